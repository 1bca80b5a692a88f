/*
 * Part of the SmartRefreshLayout 1.0 stand-in (see com.scwang.smartrefresh.layout.SmartRefreshLayout).
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
