/*
 * HorizontalScrollView that passes each scroll position change on to one optional listener after
 * the base class has handled it. Only one listener is kept: setting another replaces it, and null
 * turns forwarding off.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewCompat extends HorizontalScrollView {

    private ScrollViewListener mScrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public HorizontalScrollViewCompat(Context context) {
        super(context);
    }

    public HorizontalScrollViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base class handles the change first; the listener then gets the new x and y followed
        // by the old ones, unchanged.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(x, y, oldX, oldY);
        }
    }
}
