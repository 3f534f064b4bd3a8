package com.jwenfeng.library.pulltorefresh;

/**
 * Stand-in for the jwenfeng pull-to-refresh library's listener (the registry does not serve the
 * library): refresh() on a pull down, loadMore() on a pull up at the end of the content.
 */
public interface BaseRefreshListener {
    void refresh();

    void loadMore();
}
