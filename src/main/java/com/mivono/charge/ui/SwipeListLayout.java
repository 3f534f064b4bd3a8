/*
 * Lets a row slide its content sideways to uncover a button behind it, using ViewDragHelper. Touch
 * events go to the helper, DragCallback keeps the drag between zero and minus the hidden view's
 * width, and on release setStatus chooses the end state and settles the content there. Layout,
 * dragging and settling all read hiddenViewWidth and status, which onLayout and setStatus keep in
 * step.
 */
package com.mivono.charge.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that swipes left to reveal the view behind it. It holds two children: the first is
 * the hidden view (the delete button), placed at the right edge; the second is the row's content,
 * laid over it at full width. Dragging the content left by more than half the hidden view's width
 * (or flinging it left) opens the row; setStatus opens or closes it from code.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    private final ViewDragHelper mDragHelper;
    private View hiddenView;
    private View itemView;
    /**
     * Taken from each layout pass; it is 0 before the first layout, so a drag or setStatus at that
     * point moves nothing.
     */
    private int hiddenViewWidth;
    /**
     * onLayout reads this, so any relayout puts the content where status says, even after a drag.
     */
    private Status status = Status.Close;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child order matters: index 0 is the hidden view and index 1 the content. With fewer than
        // two children itemView is null and the custom placement is skipped.
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (itemView == null) {
            return;
        }
        hiddenViewWidth = hiddenView.getMeasuredWidth();
        int width = getWidth();
        // Pins the hidden view to the right edge, e.g. a 120 px button in a 720 px row spans 600
        // to 720.
        hiddenView.layout(width - hiddenViewWidth, hiddenView.getTop(), width, hiddenView.getBottom());
        // Open moves the content left by the hidden width, to -120 in that example, which uncovers
        // the button.
        int itemLeft = status == Status.Open ? -hiddenViewWidth : 0;
        itemView.layout(itemLeft, itemView.getTop(), itemLeft + itemView.getMeasuredWidth(), itemView.getBottom());
    }

    /**
     * Opens or closes the row, sliding the content when smooth is true and moving it at once
     * otherwise.
     */
    public void setStatus(Status status, boolean smooth) {
        // status is stored before the null check, so a call made before inflation finishes still
        // takes effect at the next layout.
        this.status = status;
        if (itemView == null) {
            return;
        }
        int left = status == Status.Open ? -hiddenViewWidth : 0;
        if (smooth) {
            // smoothSlideViewTo returns true while there is still distance to cover; the frame
            // posted here leads to computeScroll, which keeps stepping until settling ends.
            if (mDragHelper.smoothSlideViewTo(itemView, left, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // requestLayout makes onLayout place the content from the new status, with no
            // animation.
            requestLayout();
        }
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the release.
        return true;
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content can be dragged; the hidden view stays where it is.
            return child == itemView;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper start a horizontal drag even when the content's
            // children take clicks.
            return hiddenViewWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamps to the range from -hiddenViewWidth to 0, e.g. with a 120 px button a drag to
            // -200 stops at -120 and a drag to 30 stops at 0.
            return Math.max(-hiddenViewWidth, Math.min(0, left));
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // The list must not take over the gesture while the row is being dragged sideways.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens the row and any rightward fling closes it. With no speed
            // the position decides: for half-width 60, a left edge at -70 opens and one at -50
            // closes.
            boolean open = xvel < 0 || (xvel == 0 && releasedChild.getLeft() < -hiddenViewWidth / 2);
            setStatus(open ? Status.Open : Status.Close, true);
        }
    }
}
