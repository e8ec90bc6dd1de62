// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter: pull-to-refresh / load-more callbacks with no-op defaults.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
