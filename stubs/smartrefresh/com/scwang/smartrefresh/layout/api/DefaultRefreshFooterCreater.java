/*
 * Part of the SmartRefreshLayout 1.0 stand-in (see com.scwang.smartrefresh.layout.SmartRefreshLayout).
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
