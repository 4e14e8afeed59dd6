// Stand-in for com.chanven.lib.cptr.loadmore.OnLoadMoreListener (chanven CommonPullToRefresh).
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
