/*
 * Swipe-to-reveal row container. Child 1 is laid out just past the right edge, so scrolling the
 * group left by up to child 1's width brings it into view. onInterceptTouchEvent takes over a
 * gesture once horizontal movement passes the touch slop. onTouchEvent then follows the finger
 * with scrollTo, clamped to the range 0 to the menu width. On release a Scroller animates the row
 * fully open or closed, one frame at a time through computeScroll. At least two children are
 * needed, and any after the second are neither measured nor laid out.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Row of the history list: the first child is the content, the second the menu
 * (delete) that a swipe to the left slides in from the right edge.
 */
public class HistoryListSwipe extends ViewGroup {

    private Scroller mScroller;
    /**
     * The distance in pixels a finger may move before the movement counts as a drag.
     */
    private int mTouchSlop;
    /**
     * X of the ACTION_DOWN that started the gesture; the slop test measures from this point.
     */
    private float mDownX;
    /**
     * X at the previous move, so each move scrolls only by the change since then.
     */
    private float mLastX;
    /**
     * True once this view owns the drag; cleared on ACTION_DOWN and on release.
     */
    private boolean mSwiping;
    private boolean mSwipeEnable = true;

    public HistoryListSwipe(Context context) {
        super(context);
        init();
    }

    public HistoryListSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryListSwipe(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        View menu = getChildAt(1);
        // The content is measured against the parent's specs. Its height then sets the row height
        // and is forced on the menu as EXACTLY, so both children are the same height.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // The measured width covers only the content, so the menu lies outside the view's bounds
        // until the view is scrolled.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        View menu = getChildAt(1);
        content.layout(0, 0, getMeasuredWidth(), content.getMeasuredHeight());
        // The menu starts at the right edge. With a 1080 px row and a 200 px menu it spans 1080 to
        // 1280, and a scrollX of 200 shows all of it.
        menu.layout(getMeasuredWidth(), 0, getMeasuredWidth() + menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastX = mDownX;
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Tests only horizontal distance from the down point, so vertical drags stay with
                // the children and the parent. Returning true takes the rest of the gesture away
                // from the children.
                if (mSwipeEnable && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Once mSwiping is set, the drag keeps going even if the finger comes back inside
                // the slop. mDownX comes from onInterceptTouchEvent, which sees every ACTION_DOWN.
                // Moves reach here only if a child or this view consumed that down event.
                if (mSwipeEnable && (mSwiping || Math.abs(event.getX() - mDownX) > mTouchSlop)) {
                    if (!mSwiping) {
                        mSwiping = true;
                        setPressed(false);
                        cancelLongPress();
                        // On the first swipe move, clears the row's pressed state and pending long
                        // press, and stops the parent from intercepting, so the parent cannot take
                        // the gesture as a vertical scroll.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // Moving left lowers X, so the scroll grows and the menu appears. For example,
                    // scrollX 150, last X 500 and new X 420 give 230, which is capped at 200 for a
                    // 200 px menu.
                    int x = (int) (getScrollX() + mLastX - event.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                    mLastX = event.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Snaps at the halfway point. With a 200 px menu, scrollX 120 animates the
                    // remaining 80 px to open the menu, and scrollX 90 closes it.
                    if (getScrollX() > getMenuWidth() / 2) {
                        mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0);
                        invalidate();
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while the Scroller is animating; postInvalidate asks for the next
        // frame until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    private int getMenuWidth() {
        // Uses the measured width, so the result is 0 before the first measure pass.
        return getChildAt(1).getMeasuredWidth();
    }

    public void closeMenu() {
        // Animates from the current scroll back to 0 with the Scroller's default duration; if the
        // menu is already closed, the scroll covers zero distance.
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
        invalidate();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        // Turning swiping off stops new drags from starting and halts a drag in progress, but it
        // does not close a menu that is already open.
        mSwipeEnable = swipeEnable;
    }
}
