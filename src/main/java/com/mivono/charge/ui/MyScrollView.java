/*
 * Extends ScrollView so that one listener can follow vertical scrolling. onScrollChanged passes
 * the previous and current top scroll offsets, in pixels, to the listener set through
 * setOnScrollistener, and the horizontal offsets are dropped.
 */
package com.mivono.charge.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each vertical scroll as the old and new scroll positions.
 */
public class MyScrollView extends ScrollView {
    /**
     * Null until it is set, and scrolls before then are not reported; only one listener is kept,
     * and a later set replaces it.
     */
    private OnScrollistener onScrollistener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollistener(OnScrollistener onScrollistener) {
        this.onScrollistener = onScrollistener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call keeps ScrollView's own handling in place before the listener runs.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollistener != null) {
            onScrollistener.onScroll(oldt, t);
        }
    }

    public interface OnScrollistener {
        void onScroll(int startY, int endY);
    }
}
