/*
 * Draws a horizontal bar of five equal coloured zones and lets a touch pick one. onDraw lays the
 * zones out left to right across the width minus a margin on each side. It fills the selected
 * zone, outlines the rest, and rebuilds each zone's Path and Region. onTouchEvent hit-tests
 * against those Regions, so touches select nothing until the view has drawn once. The selection
 * lives in mClickedRegion and is changed either by touch, which also notifies the registered
 * listener, or by updateView, which does not; both call invalidate so onDraw repaints with the new
 * selection.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gomorerunner.R;

public class HRZoneView extends View {
    /**
     * Horizontal gap in pixels at each end of the bar; initial() replaces this value with 20dp
     * scaled by screen density.
     */
    private float mMarginStartEnd = 50;

    private Paint mPaint;
    private RectF mRectF;
    private Region mRegion;

    /**
     * Radius for the outer corners of zone 1 and zone 5; initial() replaces it with 6dp in pixels.
     */
    private float mCornerRadius = 20.0f;

    private Path mZone1Path;
    private Path mZone2Path;
    private Path mZone3Path;
    private Path mZone4Path;
    private Path mZone5Path;

    /**
     * Hit areas rebuilt on every onDraw; they stay empty before the first draw, so contains
     * returns false until then.
     */
    private Region mZone1Region;
    private Region mZone2Region;
    private Region mZone3Region;
    private Region mZone4Region;
    private Region mZone5Region;

    private OnSelectedListener mOnSelectedListener;

    /**
     * Selected zone, 1 to 5, starting at zone 1; any other value draws every zone outlined.
     */
    private int mClickedRegion = 1;
    /**
     * Gate for touch selection, set only through the overridden setClickable.
     */
    private boolean mClickable = true;

    public interface OnSelectedListener {
        /**
         * region is the 1-based zone index that was touched.
         */
        void onSelected(int region);
    }

    public HRZoneView(Context context) {
        super(context);
        initial();
    }

    public HRZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public HRZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    public void registerListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    private void initial() {
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        // 2dp stroke converted to pixels so the outline looks the same thickness on every screen
        // density.
        mPaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
        mRectF = new RectF();
        mRegion = new Region();

        mZone1Region = new Region();
        mZone1Path = new Path();

        mZone2Region = new Region();
        mZone2Path = new Path();

        mZone3Region = new Region();
        mZone3Path = new Path();

        mZone4Region = new Region();
        mZone4Path = new Path();

        mZone5Region = new Region();
        mZone5Path = new Path();

        // With density 3, the margin becomes 60px and the corner radius 18px.
        mMarginStartEnd = 20.0f * getResources().getDisplayMetrics().density;
        mCornerRadius = 6.0f * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 1080 and density 3 give viewWidth 1080 - 120 = 960 and zoneWidth 192, so
        // zone 1 spans 60 to 252 and zone 5 spans 828 to 1020.
        float viewWidth = getWidth() - (mMarginStartEnd) * 2;
        // each of the five zones takes a fifth of the usable width
        float zoneWidth = (float) (viewWidth * 0.2);

        // The selected zone is filled and shifted down 1px (top and bottom both +1), while the
        // others are stroked only at top 0.
        float topOffset;
        if(mClickedRegion == 1) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            topOffset = 1;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            topOffset = 0;
        }
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_1C9FF8, null));
        mRectF.left = mMarginStartEnd;
        mRectF.right = mRectF.left + zoneWidth;
        mRectF.bottom = getHeight() + topOffset;
        mRectF.top = topOffset;
        // addRoundRect reads x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so zone 1 rounds only its left corners.
        float[] radii = new float[8];
        radii[0] = mCornerRadius; radii[1] = mCornerRadius;
        radii[2] = 0; radii[3] = 0;
        radii[4] = 0; radii[5] = 0;
        radii[6] = mCornerRadius; radii[7] = mCornerRadius;

        mZone1Path.reset();
        mZone1Path.addRoundRect(mRectF, radii, Path.Direction.CCW);
        mZone1Path.close();
        canvas.drawPath(mZone1Path, mPaint);
        // The rect is truncated to ints and setPath clips the zone path to it, giving the area
        // that onTouchEvent tests.
        mRegion.set((int)mRectF.left, (int)mRectF.top, (int)mRectF.right, (int)mRectF.bottom);
        mZone1Region.setPath(mZone1Path, mRegion);

        if(mClickedRegion == 2) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            topOffset = 1;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            topOffset = 0;
        }
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.green_7ED321, null));
        // Zones 2 to 4 are plain rectangles, each offset by one more zoneWidth from the margin.
        mRectF.left = mMarginStartEnd + zoneWidth;
        mRectF.right = mMarginStartEnd + zoneWidth + zoneWidth;
        mRectF.bottom = getHeight() + topOffset;
        mRectF.top = topOffset;
        mZone2Path.reset();
        mZone2Path.addRect(mRectF, Path.Direction.CCW);
        canvas.drawPath(mZone2Path, mPaint);
        mRegion.set((int)mRectF.left, (int)mRectF.top, (int)mRectF.right, (int)mRectF.bottom);
        mZone2Region.setPath(mZone2Path, mRegion);

        if(mClickedRegion == 3) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            topOffset = 1;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            topOffset = 0;
        }
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.yellow_F5CA19, null));
        mRectF.left = mMarginStartEnd + zoneWidth + zoneWidth;
        mRectF.right = mMarginStartEnd + zoneWidth + zoneWidth + zoneWidth;
        mRectF.bottom = getHeight() + topOffset;
        mRectF.top = topOffset;
        mZone3Path.reset();
        mZone3Path.addRect(mRectF, Path.Direction.CCW);
        canvas.drawPath(mZone3Path, mPaint);
        mRegion.set((int)mRectF.left, (int)mRectF.top, (int)mRectF.right, (int)mRectF.bottom);
        mZone3Region.setPath(mZone3Path, mRegion);

        if(mClickedRegion == 4) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            topOffset = 1;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            topOffset = 0;
        }
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
        mRectF.left = mMarginStartEnd + zoneWidth + zoneWidth + zoneWidth;
        mRectF.right = mMarginStartEnd + zoneWidth + zoneWidth + zoneWidth + zoneWidth;
        mRectF.bottom = getHeight() + topOffset;
        mRectF.top = topOffset;
        mZone4Path.reset();
        mZone4Path.addRect(mRectF, Path.Direction.CCW);
        canvas.drawPath(mZone4Path, mPaint);
        mRegion.set((int)mRectF.left, (int)mRectF.top, (int)mRectF.right, (int)mRectF.bottom);
        mZone4Region.setPath(mZone4Path, mRegion);

        if(mClickedRegion == 5) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            topOffset = 1;
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            topOffset = 0;
        }
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.red_FF001F, null));
        mRectF.left = mMarginStartEnd + zoneWidth + zoneWidth + zoneWidth + zoneWidth;
        mRectF.right = mMarginStartEnd + zoneWidth + zoneWidth + zoneWidth + zoneWidth + zoneWidth;
        mRectF.bottom = getHeight() + topOffset;
        mRectF.top = topOffset;
        // The mirror of zone 1: only the top-right and bottom-right corners are rounded, closing
        // the bar's right end.
        float[] radii2 = new float[8];
        radii2[0] = 0; radii2[1] = 0;
        radii2[2] = mCornerRadius; radii2[3] = mCornerRadius;
        radii2[4] = mCornerRadius; radii2[5] = mCornerRadius;
        radii2[6] = 0; radii2[7] = 0;
        mZone5Path.reset();
        mZone5Path.addRoundRect(mRectF, radii2, Path.Direction.CCW);
        canvas.drawPath(mZone5Path, mPaint);
        mRegion.set((int)mRectF.left, (int)mRectF.top, (int)mRectF.right, (int)mRectF.bottom);
        mZone5Region.setPath(mZone5Path, mRegion);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here means the view does not take the down event, so it gets no further
        // events of that gesture while no listener is registered.
        if(mOnSelectedListener == null) return false;

        int action = event.getAction();
        // MOVE is handled as well as DOWN, so sliding a finger along the bar changes the selection
        // as it crosses zones.
        if((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) && mClickable) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Zones are tested in order and the first match wins; a touch in the margins or
            // outside every zone leaves the selection as it was.
            if (mZone1Region.contains(x, y)) {
                // The listener fires on every DOWN or MOVE inside a zone, even when that zone is
                // already selected, and it runs before the state changes and the redraw.
                mOnSelectedListener.onSelected(1);
                mClickedRegion = 1;
                invalidate();
            } else if (mZone2Region.contains(x, y)) {
                mOnSelectedListener.onSelected(2);
                mClickedRegion = 2;
                invalidate();
            } else if (mZone3Region.contains(x, y)) {
                mOnSelectedListener.onSelected(3);
                mClickedRegion = 3;
                invalidate();
            } else if (mZone4Region.contains(x, y)) {
                mOnSelectedListener.onSelected(4);
                mClickedRegion = 4;
                invalidate();
            } else if (mZone5Region.contains(x, y)) {
                mOnSelectedListener.onSelected(5);
                mClickedRegion = 5;
                invalidate();
            }
        }

        // The return value comes from View's own touch handling, which this class's setClickable
        // does not change.
        return super.onTouchEvent(event);
    }

    @Override
    public void setClickable(boolean clickable) {
        mClickable = clickable;
    }

    /**
     * Sets the selection from code without calling the listener and without checking that region
     * is between 1 and 5.
     */
    public void updateView(int region) {
        mClickedRegion = region;
        invalidate();
    }
}
