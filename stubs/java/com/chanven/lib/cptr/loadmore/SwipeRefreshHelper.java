// Stand-in for com.chanven.lib.cptr.loadmore.SwipeRefreshHelper (chanven CommonPullToRefresh), a
// small working replacement: a pull on the SwipeRefreshLayout calls onfresh(), and
// refreshComplete() stops the spinner. Load-more is off, as in the library until
// setLoadMoreEnable(true), which the app never calls, so the load-more listener is only kept.
package com.chanven.lib.cptr.loadmore;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshHelper {

    public interface OnSwipeRefreshListener {
        void onfresh();
    }

    private final SwipeRefreshLayout m_layout;
    private OnSwipeRefreshListener m_refreshListener;
    private OnLoadMoreListener m_loadMoreListener;

    public SwipeRefreshHelper(SwipeRefreshLayout layout) {
        m_layout = layout;
        m_layout.setOnRefreshListener(() -> {
            if (m_refreshListener != null) {
                m_refreshListener.onfresh();
            }
        });
    }

    public void setOnSwipeRefreshListener(OnSwipeRefreshListener listener) {
        m_refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        m_loadMoreListener = listener;
    }

    public void refreshComplete() {
        m_layout.setRefreshing(false);
    }
}
