/*
 * Part of the SmartRefreshLayout 1.0 stand-in (see com.scwang.smartrefresh.layout.SmartRefreshLayout).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
