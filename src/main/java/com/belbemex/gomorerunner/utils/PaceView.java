/*
 * Draws a horizontal distance picker: a rounded white bar with five circles for 3, 5, 10, 21 and
 * 42, each with its number as a label near the bottom edge, and lets the user pick one by touch.
 * onDraw places the circles at fractions of the view width and also rebuilds the Region each touch
 * test uses, so touches find nothing until the view has drawn once. onTouchEvent tests those
 * regions, stores the picked distance in mClickedRegion, calls the registered OnSelectedListener
 * and invalidates, so the next onDraw moves the orange highlight. setMissionStatus picks which
 * circles get a dashed outline over a dark fill instead of solid white.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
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

public class PaceView extends View {

    /**
     * Scratch rectangle shared within onDraw: it first holds the bar's bounds, then each circle's
     * path bounds, and is reset from the view size at the start of every draw.
     */
    private RectF mRectF;
    private Paint mPaint;

    /**
     * Sizes in pixels, converted from dp in init by multiplying by the screen density.
     */
    private float mTextMarginBottom;
    private float mLineHeight;
    private float mLineRectCornerRadius;

    /**
     * Scratch clip region reused for each circle; it is set to the circle's bounds before each
     * setPath call.
     */
    private Region mRegion;

    /**
     * One path and region per distance. The paths are built in onDraw and the regions are the
     * touch targets that onTouchEvent tests.
     */
    private Path m3KmPath;
    private Region m3KmRegion;
    private Path m5KmPath;
    private Region m5KmRegion;
    private Path m10KmPath;
    private Region m10KmRegion;
    private Path m21KmPath;
    private Region m21KmRegion;
    private Path m42KmPath;
    private Region m42KmRegion;

    /**
     * Selected distance, holding the same number that is passed to the listener; it starts at 3,
     * so the 3 circle is highlighted before any touch.
     */
    private int mClickedRegion = 3;

    private Paint mSpotPaint;
    private Paint mMissionPaint;
    private Paint mMissionPaintBackground;

    /**
     * Null until setMissionStatus is called; while it is null every circle is drawn solid white.
     */
    private MISSION_STATUS mMissionStatus;

    public enum MISSION_STATUS {
        MISSION_3, MISSION_4
    }

    /**
     * Called from onTouchEvent with the touched distance.
     */
    private OnSelectedListener mOnSelectedListener;

    public interface OnSelectedListener {
        void onSelected(int distance);
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void registerListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    public PaceView(Context context) {
        super(context);
        init();
    }

    public PaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds the paints and the reusable path and region objects once, so onDraw only updates
     * them. All sizes here are dp values scaled by density, for example 10dp text becomes 30px at
     * density 3.
     */
    private void init() {

        //线条
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);

        mRectF = new RectF();
        mRegion = new Region();
        m3KmPath = new Path();
        m3KmRegion = new Region();
        m5KmPath = new Path();
        m5KmRegion = new Region();
        m10KmPath = new Path();
        m10KmRegion = new Region();
        m21KmPath = new Path();
        m21KmRegion = new Region();
        m42KmPath = new Path();
        m42KmRegion = new Region();

        //高亮
        mSpotPaint = new Paint();
        mSpotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mSpotPaint.setStyle(Paint.Style.FILL);
        mSpotPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
        mSpotPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        //任务
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 3);
        mMissionPaint = new Paint();
        mMissionPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMissionPaint.setStyle(Paint.Style.STROKE);
        mMissionPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mMissionPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mMissionPaint.setPathEffect(dashPathEffect);

        // Dark fill that onDraw paints over a mission circle after its dashed outline.
        mMissionPaintBackground = new Paint();
        mMissionPaintBackground.setFlags(Paint.ANTI_ALIAS_FLAG);
        mMissionPaintBackground.setStyle(Paint.Style.FILL);
        mMissionPaintBackground.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_222222, null));

        // Height of the bar; its centre line is where every circle sits.
        mLineHeight = 5 * getResources().getDisplayMetrics().density;
        mLineRectCornerRadius = 10 * getResources().getDisplayMetrics().density;

        mTextMarginBottom = 8 * getResources().getDisplayMetrics().density;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar starts at 30% of the height and is inset 5% of the width on each side. For a
        // 1000x200 view: lineTop 60, lineLeft 50, so the bar spans x 50 to 950.
        float lineTop = (float) (getHeight() * .3);
        float lineLeft = (float) (getWidth() * .05);

        // Both radii scale with the width (for width 1000: highlight dot 20px, circle 30px), so
        // the dot always fits inside a circle.
        float spotRadius = (float) (getWidth() * .02);
        float circleRadius = (float) (getWidth() * .03);
        // Vertical centre of the bar, shared by all circles so they sit on the line.
        float y = lineTop + mLineHeight / 2;
        // Text baseline sits mTextMarginBottom above the bottom edge, the same for every label.
        float textY = getHeight() - mTextMarginBottom;

        mRectF.left = lineLeft;
        mRectF.right = getWidth() - lineLeft;
        mRectF.top = lineTop;
        mRectF.bottom = lineTop + mLineHeight;

        // The bar is drawn before mRectF is reused for circle bounds below.
        canvas.drawRoundRect(mRectF, mLineRectCornerRadius, mLineRectCornerRadius, mPaint);

        // 3km
        float cx3km = lineLeft * 2;
        String m3km = String.valueOf(3);
        // MISSION_3 marks the 3, 5 and 10 circles with the dashed style; MISSION_4 leaves these
        // three solid white.
        if (mMissionStatus == MISSION_STATUS.MISSION_3) {
            canvas.drawCircle(cx3km, y, circleRadius, mMissionPaint);
            canvas.drawCircle(cx3km, y, circleRadius, mMissionPaintBackground);
        } else {
            canvas.drawCircle(cx3km, y, circleRadius, mPaint);
        }
        // Subtracting half the measured text width centres the label under the circle's centre.
        canvas.drawText(m3km, cx3km - mPaint.measureText(m3km) / 2, textY, mPaint);
        // The touch target uses the same centre and radius as the drawn circle, so the touchable
        // area matches what the user sees.
        m3KmPath.addCircle(cx3km, y, circleRadius, Path.Direction.CW);
        m3KmPath.close();
        m3KmPath.computeBounds(mRectF, true);
        // The float bounds are cut to ints to form the clip that Region.setPath needs; setPath
        // then keeps only the parts of the circle inside this clip.
        mRegion.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        m3KmRegion.setPath(m3KmPath, mRegion);
        // Highlight draws an orange dot on top of the circle and redraws the label in orange over
        // the white one; the width is measured with mPaint, which has the same text size as
        // mSpotPaint.
        if (mClickedRegion == 3) {
            canvas.drawCircle(cx3km, y, spotRadius, mSpotPaint);
            canvas.drawText(m3km, cx3km - mPaint.measureText(m3km) / 2, textY, mSpotPaint);
        }

        //5km
        float cx5km = lineLeft * 4;
        String m5km = String.valueOf(5);
        if (mMissionStatus == MISSION_STATUS.MISSION_3) {
            canvas.drawCircle(cx5km, y, circleRadius, mMissionPaint);
            canvas.drawCircle(cx5km, y, circleRadius, mMissionPaintBackground);
        } else {
            canvas.drawCircle(cx5km, y, circleRadius, mPaint);
        }
        canvas.drawText(m5km, cx5km - mPaint.measureText(m5km) / 2, textY, mPaint);
        m5KmPath.addCircle(cx5km, y, circleRadius, Path.Direction.CW);
        m5KmPath.close();
        m5KmPath.computeBounds(mRectF, true);
        mRegion.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        m5KmRegion.setPath(m5KmPath, mRegion);
        if (mClickedRegion == 5) {
            canvas.drawCircle(cx5km, y, spotRadius, mSpotPaint);
            canvas.drawText(m5km, cx5km - mPaint.measureText(m5km) / 2, textY, mSpotPaint);
        }

        //10km
        float cx10km = lineLeft * 6;
        String m10km = String.valueOf(10);
        if (mMissionStatus == MISSION_STATUS.MISSION_3) {
            canvas.drawCircle(cx10km, y, circleRadius, mMissionPaint);
            canvas.drawCircle(cx10km, y, circleRadius, mMissionPaintBackground);
        } else {
            canvas.drawCircle(cx10km, y, circleRadius, mPaint);
        }
        canvas.drawText(m10km, cx10km - mPaint.measureText(m10km) / 2, textY, mPaint);
        m10KmPath.addCircle(cx10km, y, circleRadius, Path.Direction.CW);
        m10KmPath.close();
        m10KmPath.computeBounds(mRectF, true);
        mRegion.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        m10KmRegion.setPath(m10KmPath, mRegion);
        if (mClickedRegion == 10) {
            canvas.drawCircle(cx10km, y, spotRadius, mSpotPaint);
            canvas.drawText(m10km, cx10km - mPaint.measureText(m10km) / 2, textY, mSpotPaint);
        }

        //21km
        float cx21km = lineLeft * 10;
        String m21km = String.valueOf(21);
        // Both MISSION_3 and MISSION_4 dash the 21 and 42 circles.
        if (mMissionStatus == MISSION_STATUS.MISSION_3 || mMissionStatus == MISSION_STATUS.MISSION_4) {
            canvas.drawCircle(cx21km, y, circleRadius, mMissionPaint);
            canvas.drawCircle(cx21km, y, circleRadius, mMissionPaintBackground);
        } else {
            canvas.drawCircle(cx21km, y, circleRadius, mPaint);
        }
        canvas.drawText(m21km, cx21km - mPaint.measureText(m21km) / 2, textY, mPaint);
        m21KmPath.addCircle(cx21km, y, circleRadius, Path.Direction.CW);
        m21KmPath.close();
        m21KmPath.computeBounds(mRectF, true);
        mRegion.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        m21KmRegion.setPath(m21KmPath, mRegion);
        if (mClickedRegion == 21) {
            canvas.drawCircle(cx21km, y, spotRadius, mSpotPaint);
            canvas.drawText(m21km, cx21km - mPaint.measureText(m21km) / 2, textY, mSpotPaint);
        }

        // 42km
        float cx42km = getWidth() - lineLeft - spotRadius / 2;
        String m42km = String.valueOf(42);
        if (mMissionStatus == MISSION_STATUS.MISSION_3 || mMissionStatus == MISSION_STATUS.MISSION_4) {
            canvas.drawCircle(cx42km, y, circleRadius, mMissionPaint);
            canvas.drawCircle(cx42km, y, circleRadius, mMissionPaintBackground);
        } else {
            canvas.drawCircle(cx42km, y, circleRadius, mPaint);
        }
        canvas.drawText(m42km, cx42km - mPaint.measureText(m42km) / 2, textY, mPaint);
        m42KmPath.addCircle(cx42km, y, circleRadius, Path.Direction.CW);
        m42KmPath.close();
        m42KmPath.computeBounds(mRectF, true);
        mRegion.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
        m42KmRegion.setPath(m42KmPath, mRegion);
        if (mClickedRegion == 42) {
            canvas.drawCircle(cx42km, y, spotRadius, mSpotPaint);
            canvas.drawText(m42km, cx42km - mPaint.measureText(m42km) / 2, textY, mSpotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and move events pick a distance, so dragging a finger across the bar changes
        // the selection circle by circle.
        int action = event.getAction();
        // Touch coordinates are cut to ints, because Region.contains takes integer points.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Regions are tested in order 3, 5, 10, 21, 42 and the first hit wins; a touch outside
            // every circle leaves the selection unchanged.
            if (m3KmRegion.contains(x, y)) {
                mOnSelectedListener.onSelected(3);
                // The listener is called before the field and redraw are updated, so during the
                // callback mClickedRegion still holds the previous choice.
                mClickedRegion = 3;
                invalidate();
            } else if (m5KmRegion.contains(x, y)) {
                mOnSelectedListener.onSelected(5);
                mClickedRegion = 5;
                invalidate();
            } else if (m10KmRegion.contains(x, y)) {
                mOnSelectedListener.onSelected(10);
                mClickedRegion = 10;
                invalidate();
            } else if (m21KmRegion.contains(x, y)) {
                mOnSelectedListener.onSelected(21);
                mClickedRegion = 21;
                invalidate();
            } else if (m42KmRegion.contains(x, y)) {
                mOnSelectedListener.onSelected(42);
                mClickedRegion = 42;
                invalidate();
            }
        }

        // The event is always passed on to View's own handling, whether or not a circle was hit.
        return super.onTouchEvent(event);
    }

    /**
     * Only stores the status; the new circle styles appear the next time the view draws.
     */
    public void setMissionStatus(MISSION_STATUS missionStatus) {
        this.mMissionStatus = missionStatus;
    }
}
