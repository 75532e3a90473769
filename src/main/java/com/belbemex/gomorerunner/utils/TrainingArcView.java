/*
 * Draws a half-circle progress gauge whose look depends on a target value held in mTargetTE. At
 * 6.0 it shows one 180-degree track with a single fill. At 2.5, 3.0 or 4.0 it shows two tracks
 * split by a 15-degree gap, a label, and a triangle marker in that gap. The caller sets the target
 * with setTE, then feeds values to update (split gauge) or updateFree (single gauge). Both store
 * fill angles and call invalidate, and onDraw paints from those stored fields.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gomorerunner.R;

public class TrainingArcView extends View {

    private Paint mDefaultArcPaint;
    private Paint mFillArcPaint;
    private Paint mIndicatorPaint;
    private RectF mRectF;
    /**
     * Sweep in degrees of the single-arc fill, set by updateFree.
     */
    private float mFillDegree;
    /**
     * Sweeps of the fill over the first and second tracks, set by update; a zero second sweep
     * means the value has not passed the target.
     */
    private float mFillStage1Degree;
    private float mFillStage2Degree;
    /**
     * Track lengths in degrees. The two tracks always add up to 165, so with the gap they span
     * 180.
     */
    private float mStage1Arc;
    private float mStage2Arc;
    private float mArc = 180;
    private Path mIndicatorPath;
    private float mMargin;

    /**
     * Target value that chooses the layout. The default 6.0 gives the single-arc gauge.
     */
    private double mTargetTE = 6.0;

    public TrainingArcView(Context context) {
        super(context);
        init();
    }

    public TrainingArcView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrainingArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the paints, scaling pixel sizes by screen density. The gray track and orange fill
     * share a 12dp round-capped stroke, so the fill lies exactly over its track.
     */
    private void init() {
        this.mDefaultArcPaint = new Paint();
        this.mDefaultArcPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        this.mDefaultArcPaint.setStyle(Paint.Style.STROKE);
        this.mDefaultArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mDefaultArcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mDefaultArcPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_D2D2D2, null));

        this.mFillArcPaint = new Paint();
        this.mFillArcPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
        this.mFillArcPaint.setStyle(Paint.Style.STROKE);
        this.mFillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mFillArcPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mFillArcPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));

        this.mRectF = new RectF();

        this.mIndicatorPaint = new Paint();
        this.mIndicatorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        this.mIndicatorPaint.setStyle(Paint.Style.FILL);
        this.mIndicatorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mIndicatorPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
        this.mIndicatorPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        this.mIndicatorPath = new Path();

        this.mMargin = 30 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer halving happens before the float widening, so odd sizes lose half a pixel.
        float mViewHeight = getHeight() / 2;
        float mViewWidth = getWidth() / 2;

        // Radius comes from the width alone. For example, width 300 with density 1 gives (300 - 30
        // - 30) / 2 = 120.
        float radius = ((getWidth() - mMargin - mMargin) / 2);

        mRectF.left = mViewWidth - radius;
        mRectF.right = mViewWidth + radius;
        mRectF.top = mViewHeight - radius;
        mRectF.bottom = mViewHeight + radius;

        // 6.0 means no target: a single half-circle arc without indicator
        if (mTargetTE == 6.0) {
            // The track is drawn first and the fill over it. Angle 180 is the left end, and the
            // sweep runs clockwise over the top.
            canvas.drawArc(mRectF, 180, 180, false, mDefaultArcPaint);

            this.mArc = 180;

            canvas.drawArc(mRectF, 180, mFillDegree, false, mFillArcPaint);
        } else if (mTargetTE == 2.5) {
            // The first track covers 180 to 240 and the second starts at 255, leaving a 15-degree
            // gap between them.
            canvas.drawArc(mRectF, 180, 60, false, mDefaultArcPaint);
            canvas.drawArc(mRectF, 255, 105, false, mDefaultArcPaint);

            this.mStage1Arc = 60;
            this.mStage2Arc = 105;

            // Both branches draw the first fill, and the second fill is added only once the value
            // passes the target.
            if (mFillStage2Degree == 0) {
                canvas.drawArc(mRectF, 180, mFillStage1Degree, false, mFillArcPaint);
            } else {
                canvas.drawArc(mRectF, 180, mFillStage1Degree, false, mFillArcPaint);
                canvas.drawArc(mRectF, 255, mFillStage2Degree, false, mFillArcPaint);
            }


            double angle = 4.1887902047863905;
            // Horizontal position on the circle at the given angle, used to place the label near
            // it.
            float x = (float) (mViewWidth + radius * Math.cos(angle));

            canvas.drawText(getResources().getString(R.string.target) + " " + mTargetTE, x - 50, 30, mIndicatorPaint);
        } else if (mTargetTE == 3.0) {
            canvas.drawArc(mRectF, 180, 90, false, mDefaultArcPaint);
            canvas.drawArc(mRectF, 285, 75, false, mDefaultArcPaint);

            this.mStage1Arc = 90;
            this.mStage2Arc = 75;

            if (mFillStage2Degree == 0) {
                canvas.drawArc(mRectF, 180, mFillStage1Degree, false, mFillArcPaint);
            } else {
                canvas.drawArc(mRectF, 180, mFillStage1Degree, false, mFillArcPaint);
                canvas.drawArc(mRectF, 285, mFillStage2Degree, false, mFillArcPaint);
            }

            double angle = 4.71238898038469;
            float x = (float) (mViewWidth + radius * Math.cos(angle));

            canvas.drawText(getResources().getString(R.string.target) + " " + mTargetTE, x, 30, mIndicatorPaint);
        } else if (mTargetTE == 4.0) {
            canvas.drawArc(mRectF, 180, 120, false, mDefaultArcPaint);
            canvas.drawArc(mRectF, 315, 45, false, mDefaultArcPaint);

            this.mStage1Arc = 120;
            this.mStage2Arc = 45;

            if (mFillStage2Degree == 0) {
                canvas.drawArc(this.mRectF, 180, mFillStage1Degree, false, this.mFillArcPaint);
            } else {
                canvas.drawArc(mRectF, 180, mFillStage1Degree, false, mFillArcPaint);
                canvas.drawArc(mRectF, 315, mFillStage2Degree, false, mFillArcPaint);
            }

            double angle = 5.235987755982989;
            float x = (float) (mViewWidth + radius * Math.cos(angle));

            canvas.drawText(getResources().getString(R.string.target) + " " + mTargetTE, x, 80, mIndicatorPaint);
        }

        // The marker is drawn only for the split layouts. The canvas is moved to the center so the
        // rotation pivots there.
        if (mTargetTE != 6.0) {
            canvas.translate(mViewWidth, mViewHeight);


            if (mTargetTE == 2.5) {
                // The triangle is built on the +y axis, which points to 90 degrees. Rotating by
                // 157.5 puts it at 247.5, the middle of the 240–255 gap. Likewise 187.5 gives
                // 277.5 and 217.5 gives 307.5.
                canvas.rotate(157.5f);
            } else if (mTargetTE == 3) {
                canvas.rotate(187.5f);
            } else if (mTargetTE == 4) {
                canvas.rotate(217.5f);
            }

            // The triangle lies outside the stroke, between 1.1 and 1.2 times the radius, with its
            // tip toward the center.
            this.mIndicatorPath.moveTo(-20, 1.2f* radius);
            this.mIndicatorPath.lineTo(0, 1.1f *radius);
            this.mIndicatorPath.lineTo(20, 1.2f * radius);
            this.mIndicatorPath.close();

            canvas.drawPath(mIndicatorPath, mIndicatorPaint);
        }
    }

    /**
     * Sets the same track lengths that onDraw sets, so update can scale correctly before the first
     * draw. It does not call invalidate itself.
     */
    public void setTE(double te) {
        mTargetTE = te;
        if (te == 2.5) {
            mStage1Arc = 60;
            mStage2Arc = 105;
        } else if (te == 3.0) {
            mStage1Arc = 90;
            mStage2Arc = 75;
        } else if (te == 4.0) {
            mStage1Arc = 120;
            mStage2Arc = 45;
        }
    }

    public void update(double te) {
        if (te <= mTargetTE) {
            // The value is scaled so that reaching the target fills the first track. With target
            // 3.0 and value 2.0, the sweep is 2 × 90 / 3 = 60.
            mFillStage1Degree = (float) te * (mStage1Arc / (float) mTargetTE);
            mFillStage2Degree = 0;
        } else {
            // Degrees per unit past the target. With target 3.0 this is 75 / 2.9 ≈ 25.86, so a
            // value of 4.5 gives 1.5 × 25.86 ≈ 38.8.
            float unitDegree = mStage2Arc / (float) (6.0 - mTargetTE - 0.1);

            mFillStage1Degree = mStage1Arc;
            mFillStage2Degree = (float) (te - mTargetTE) * unitDegree;
        }

        invalidate();
    }

    public void updateFree(double mVO2Max) {
        // A value of 5.9 maps to the full 180 degrees, and 2.95 maps to 90.
        mFillDegree = (float) mVO2Max * (mArc / 5.9f);

        invalidate();
    }
}
