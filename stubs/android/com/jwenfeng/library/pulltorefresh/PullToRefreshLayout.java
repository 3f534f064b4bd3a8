package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for com.jwenfeng.library.pulltorefresh.PullToRefreshLayout (not served by the
 * registry). The pull down is the support SwipeRefreshLayout, which calls refresh(); a pull up
 * while the content (the one child given in the layout) cannot scroll further down calls
 * loadMore(), once until finishLoadMore().
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {
    private BaseRefreshListener listener;
    private boolean loadingMore;
    private float downY;
    private final int pullDistance;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows the refresh spinner and calls refresh() after the current event, like a pull down. */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !loadingMore && !isRefreshing()
                && listener != null && downY - ev.getY() > pullDistance && getChildCount() > 0) {
            // SwipeRefreshLayout adds its spinner first, so the content is the last child.
            View content = getChildAt(getChildCount() - 1);
            if (!content.canScrollVertically(1)) {
                loadingMore = true;
                listener.loadMore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
