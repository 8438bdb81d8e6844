// Stand-in for SmartRefreshLayout (a pull-to-refresh layout, not served here): the layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishLoadMore();
}
