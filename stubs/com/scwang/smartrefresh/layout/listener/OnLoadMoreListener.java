package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Stand-in for SmartRefreshLayout 1.x (no Maven registry serves it): told when loading more starts. */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
