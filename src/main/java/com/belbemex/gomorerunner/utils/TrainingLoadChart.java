/*
 * Draws a one-week training-load chart on a Canvas: seven day columns over a 0–6 grid, bars for
 * per-day work load, a polyline for legacy load, and a V or X marker per day showing whether any
 * workout was recorded. setData fetches both load lists from GMDBManager, stores the date range,
 * and calls invalidate so that onDraw runs. onDraw first recomputes the layout fields from the
 * current view size, then calls drawChart, drawWorkLoadData, drawLegacyLoadData and drawMarker in
 * that order. Each draw method reads those layout fields, so none of them is valid before onDraw
 * has set them. Later draws paint over earlier ones, so the bars and the line sit on top of the
 * grid.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserTLLegacy;
import com.belbemex.gmdbsdk.GMUserTLWork;
import com.belbemex.gomorerunner.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 此類別為使用Canvas描繪折線圖，需要注意的是function call順序問題
 */
public class TrainingLoadChart extends View {
    /**
     * White fill paint with 10dp text, shared by the grid lines, tick marks, axis labels and day
     * markers.
     */
    private Paint mPaint;
    private Paint mColorPaint;
    /**
     * Orange paint with a 25dp stroke, so each work-load line is drawn as a wide bar.
     */
    private Paint mNowBarPaint;
    /**
     * Golden 2dp paint for the legacy-load polyline or, when there is no legacy data, the flat
     * baseline.
     */
    private Paint mPrePaint;
    /**
     * Margins and gaps are in pixels: init multiplies fixed dp values by screen density, so 25dp
     * at density 2 becomes 50px.
     */
    private float mMarginStart;
    private float mMarginEnd;
    private float mMarginTop;
    private float mMarginBottom;
    private float mXLabelMargin;
    private float mYLabelMargin;
    /**
     * mLineMargin, mUnitLength and the two origin fields are layout values that onDraw recomputes
     * from the view size on every draw; they stay zero until the first draw.
     */
    private float mLineMargin;
    private float mUnitLength;
    private float mOriginalX;
    private float mOriginalY;
    private float mUnitMargin;
    private float mMarkerMargin;
    private float mIndicatorLength;
    /**
     * Per-day work load for the range passed to setData; drawWorkLoadData reads its first seven
     * entries as the seven columns. Null until setData runs.
     */
    private List<GMUserTLWork> mWorkGMUserTrainingLoadList;
    /**
     * Legacy load samples for the same range, spread evenly across the chart width; null until
     * setData runs.
     */
    private List<GMUserTLLegacy> mLegacyGMUserTrainingLoadList;
    /**
     * mToday is fixed when the view is created, and setData does not change it; mStart and mEnd
     * keep that creation time until setData replaces them.
     */
    private Date mToday = new Date(), mStart = new Date(), mEnd = new Date();

    /**
     * Column labels in Calendar order with Sunday first, so index i matches DAY_OF_WEEK value i +
     * 1.
     */
    private static final String[] WEEKDAY = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * Colours of the six left-axis segments, bottom band first; bands 0 and 1 share blue, and
     * bands 3 and 4 share yellow.
     */
    private static final int[] COLORS = {R.color.blue_4998D8, R.color.blue_4998D8, R.color.green_7ED321, R.color.yellow_F5CA19, R.color.yellow_F5CA19, R.color.red_D0021B};

    public TrainingLoadChart(Context context) {
        super(context);
        init();
    }

    public TrainingLoadChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrainingLoadChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds all paints and converts the dp margins to pixels once; every constructor calls it, so
     * these fields are ready before the first draw.
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(ResourcesCompat.getColor(getResources(),R.color.white,null));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        mColorPaint = new Paint();
        mColorPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mColorPaint.setStyle(Paint.Style.FILL);
        mColorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPrePaint = new Paint();
        mPrePaint.setStyle(Paint.Style.FILL);
        mPrePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPrePaint.setColor(ResourcesCompat.getColor(getResources(),R.color.golden_DCC6A8,null));
        mPrePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);

        mNowBarPaint = new Paint();
        mNowBarPaint.setStrokeWidth(25 * getResources().getDisplayMetrics().density);
        mNowBarPaint.setStyle(Paint.Style.FILL);
        mNowBarPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mNowBarPaint.setColor(ResourcesCompat.getColor(getResources(),R.color.orange_E63F00,null));

        mMarginStart  = 10 * getResources().getDisplayMetrics().density;
        mMarginEnd    = 25 * getResources().getDisplayMetrics().density;
        mMarginTop    = 5 * getResources().getDisplayMetrics().density;
        mMarginBottom = 25 * getResources().getDisplayMetrics().density;
        mXLabelMargin = 15 * getResources().getDisplayMetrics().density;
        mMarkerMargin = 10 * getResources().getDisplayMetrics().density;
        mYLabelMargin = 6 * getResources().getDisplayMetrics().density;
        mUnitMargin   = 10 * getResources().getDisplayMetrics().density;
        mIndicatorLength = 5 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout comes from the current size on each draw. At density 1 and 360×200 px: mOriginalY
        // = 200 − 25 − 5 = 170 and mLineMargin = (170 − 5) / 6 = 27.5, so the seven grid lines
        // span y 170 up to y 5.
        mOriginalX = mMarginStart;
        mOriginalY = getHeight() - mMarginBottom - mMarginTop;
        mLineMargin = (mOriginalY - mMarginTop) / 6;
        // Width left for seven day columns after the right label area and one unit margin on each
        // side: (360 − 25 − 6 − 10 − 20) / 7 ≈ 42.7 px per column.
        mUnitLength = (getWidth() - mMarginEnd - mYLabelMargin - mOriginalX - (2 * mUnitMargin)) / 7;

        // Order matters: the grid comes first, then the bars, the line and the markers, each
        // painted over the previous ones.
        drawChart(canvas);
        drawWorkLoadData(canvas);
        drawLegacyLoadData(canvas);
        drawMarker(canvas);
    }

    /**
     * draw chart label
     *
     * @param canvas canvas
     */
    private void drawChart(Canvas canvas) {
        /*
         * y label
         */
        int index = 7;
        // Seven horizontal grid lines for values 0 to 6, each with its value at the right edge;
        // because i is a double, the labels read 0.0, 1.0 and so on.
        for (double i = 0; i < index; i++) {
            canvas.drawLine(mOriginalX, mOriginalY - mLineMargin * (int)i,
                    getWidth() - mMarginEnd - mYLabelMargin, mOriginalY - mLineMargin * (int)i, mPaint);
            String number = String.valueOf(i);
            // Adding half the text height moves the label down so it sits vertically centred on
            // its grid line.
            canvas.drawText(number, getWidth() - mMarginEnd, mOriginalY - mLineMargin * (int)i + getTextHeight(number,mPaint) / 2, mPaint);
        }

        /*
         * color indicator
         */
        for (int i = 0; i < 6; i++) {
            // Six coloured segments run up the left axis, one per band from the bottom; segment i
            // spans from grid line i to line i + 1.
            mColorPaint.setColor(ResourcesCompat.getColor(getResources(),COLORS[i],null));
            canvas.drawLine(mOriginalX, mOriginalY - (mLineMargin * i),
                    mOriginalX, mOriginalY - (mLineMargin * i) - mLineMargin, mColorPaint);
        }

        /*
         * x label
         */
        for (int i = 0; i < index+1; i++) {
            // Eight short ticks mark the boundaries of the seven columns, extending
            // mIndicatorLength above and below the baseline.
            canvas.drawLine(mOriginalX + mUnitMargin + (mUnitLength * i), mOriginalY + mIndicatorLength,
                    mOriginalX + mUnitMargin + (mUnitLength * i), mOriginalY - mIndicatorLength, mPaint);
        }

        for (int i = 0; i < WEEKDAY.length; i++) {
            // Each label is centred in its column: the column centre is mOriginalX + mUnitMargin +
            // mUnitLength × (i + 0.5), minus half the text width. With the example layout, Sun
            // centres at about 10 + 10 + 21.4 = 41.4 px.
            canvas.drawText(WEEKDAY[i], mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                    - mPaint.measureText(WEEKDAY[i]) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin, mPaint);
        }
    }

    /**
     * draw work training load data
     *
     * @param canvas canvas
     */
    private void drawWorkLoadData(Canvas canvas) {
        // Nothing is drawn when setData has not run or returned no entries.
        if(mWorkGMUserTrainingLoadList != null) {
            if (mWorkGMUserTrainingLoadList.size() > 0) {
                /*
                 * draw stamina load
                 */
                for (int i = 0; i < 7; i++) {
                    // The loop reads indexes 0 to 6, so a non-empty list must hold at least seven
                    // entries, one per column in order.
                    double stamina = mWorkGMUserTrainingLoadList.get(i).getWorkLoadStamina();
                    // Only days dated before mToday get a bar. A stamina of 1.0 reaches the first
                    // grid line, so 2.5 with mLineMargin 27.5 gives a bar 68.75 px tall.
                    if (mWorkGMUserTrainingLoadList.get(i).getTimeDate().before(mToday)) {
                        canvas.drawLine(mOriginalX + (mUnitLength * (i + 1)) - (mUnitLength / 2) + mUnitMargin, mOriginalY,
                                mOriginalX + (mUnitLength * (i + 1)) - (mUnitLength / 2) + mUnitMargin, mOriginalY - (float) (mLineMargin * stamina), mNowBarPaint);
                    }
                }
            }
        }
    }

    /**
     * draw legacy training load data
     *
     * @param canvas canvas
     */
    private void drawLegacyLoadData(Canvas canvas) {
        if(mLegacyGMUserTrainingLoadList != null) {
            if (mLegacyGMUserTrainingLoadList.size() > 0) {
                // preX starts at the first column centre; the polyline runs from there to the
                // seventh column centre, 6 × mUnitLength to the right.
                float preX = mOriginalX + mUnitMargin + (mUnitLength / 2);
                float preY = mOriginalY;
                double legacyStamina;
                float currentX;
                float currentY;
                // period spreads the n samples evenly over that span: 6 × mUnitLength / (n − 1).
                // For 13 samples it is half a column, so two samples fall in each day.
                float period = ((preX + (mUnitLength * 6)) - preX) / (mLegacyGMUserTrainingLoadList.size() - 1);

                for (int i = 0; i < mLegacyGMUserTrainingLoadList.size(); i++) {
                    legacyStamina = mLegacyGMUserTrainingLoadList.get(i).getLegacyLoadStamina();
                    // The x of sample i; for i = 0 it equals the starting preX.
                    currentX = mOriginalX + (mUnitLength / 2) + ((float) i * period) + mUnitMargin;
                    currentY = mOriginalY - (float) (mLineMargin * legacyStamina);

                    // The first sample only sets the starting point; each later sample draws a
                    // segment from the previous point.
                    if (i > 0) {
                        canvas.drawLine(preX, preY, currentX, currentY, mPrePaint);
                    }
                    preX = currentX;
                    preY = currentY;
                }
            } else {
                // With an empty list, a flat line along the baseline spans the same width the
                // polyline would.
                canvas.drawLine(mOriginalX + mUnitMargin + (mUnitLength / 2), mOriginalY,
                        mOriginalX + mUnitMargin + (mUnitLength / 2) + (mUnitLength * 6), mOriginalY, mPrePaint);
            }
        } else {
            // The same flat baseline is drawn before setData has supplied any list.
            canvas.drawLine(mOriginalX + mUnitMargin + (mUnitLength / 2), mOriginalY,
                    mOriginalX + mUnitMargin + (mUnitLength / 2) + (mUnitLength * 6), mOriginalY, mPrePaint);
        }
    }

    /**
     * draw daily workout markers
     *
     * @param canvas canvas
     */
    private void drawMarker(Canvas canvas) {
        boolean isMoreThanOneWeek;
        String dayOfMarker;
        // The end of today, 23:59:59, is compared with mEnd. If the range ends later, the shown
        // week includes days after today, and only columns up to today's weekday get a marker.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mToday);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the test i <= day − 1 keeps
        // columns 0 to day − 1. On a Wednesday, day is 4, so Sun to Wed get markers and Thu to Sat
        // stay blank.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        isMoreThanOneWeek = calendar.getTime().before(mEnd);
        int index;

        /*
         * 0 ~ 1, 1 ~ 2, 2 ~ 3, 3 ~ 4, 4 ~ 5, 5 ~ 6, 6 ~ 7
         */
        index = 7;
        // If the database returns null or no shown workouts for the whole range, every visible
        // column gets an X without a query for each day.
        if (GMDBManager.getShownUserWorkoutRange("", mStart, mEnd) != null) {
            if (GMDBManager.getShownUserWorkoutRange("", mStart, mEnd).size() > 0) {
                // start and end bound the first day of the range, from 00:00:01 to 23:59:59. Both
                // move forward one day per marked column, so column i checks the day mStart + i
                // days.
                Calendar start = Calendar.getInstance();
                start.setTime(mStart);
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 1);

                Calendar end = Calendar.getInstance();
                end.setTime(mStart);
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);

                for (int i = 0; i < index; i++) {
                    if (isMoreThanOneWeek) {
                        if (i <= day - 1) {
                            // V means at least one shown workout falls in that day's window, and X
                            // means none. Both sit at the column centre, mMarkerMargin below the
                            // weekday label.
                            if (GMDBManager.getShownUserWorkoutRange("", start.getTime(), end.getTime()).size() > 0) {
                                dayOfMarker = "V";
                                canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                        - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                            } else {
                                dayOfMarker = "X";
                                canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                        - mPaint.measureText("V") / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                            }
                            // The window advances only for marked columns; the skipped columns all
                            // come after today, so no later day is checked.
                            start.add(Calendar.DAY_OF_WEEK, 1);
                            end.add(Calendar.DAY_OF_WEEK, 1);
                        }
                    } else {
                        if (GMDBManager.getShownUserWorkoutRange("", start.getTime(), end.getTime()).size() > 0) {
                            dayOfMarker = "V";
                            canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                    - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                        } else {
                            dayOfMarker = "X";
                            canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                    - mPaint.measureText("V") / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                        }
                        start.add(Calendar.DAY_OF_WEEK, 1);
                        end.add(Calendar.DAY_OF_WEEK, 1);
                    }
                }
            } else {
                dayOfMarker = "X";
                for (int i = 0; i < index; i++) {
                    if (isMoreThanOneWeek) {
                        if (i <= day - 1) {
                            canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                    - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                        }
                    } else {
                        canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                    }
                }
            }
        } else {
            dayOfMarker = "X";
            for (int i = 0; i < index; i++) {
                if (isMoreThanOneWeek) {
                    if (i <= day - 1) {
                        canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                                - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                    }
                } else {
                    canvas.drawText(dayOfMarker, mOriginalX + mUnitMargin + (mUnitLength * (i + 1))
                            - mPaint.measureText(dayOfMarker) / 2 - (mUnitLength / 2), mOriginalY + mXLabelMargin + mMarkerMargin, mPaint);
                }
            }
        }
    }

    /**
     * get Text height
     * 取得文字尺寸
     *
     * @param text  text
     * @param paint paint
     * @return int
     */
    private int getTextHeight(String text, Paint paint) {
        // Returns the height of the tight bounding box of this text in this paint, so the value
        // depends on the glyphs and not only on the font size.
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        return rect.height();
    }

    /**
     * set user training load data
     *
     * @param start start date
     * @param end end date
     */
    public void setData(Date start, Date end) {
        // Loads both load lists for the range and keeps the range for drawMarker; invalidate then
        // schedules onDraw, which repaints everything with the new data.
        mWorkGMUserTrainingLoadList = GMDBManager.getWorkTrainingLoad(start, end);
        mLegacyGMUserTrainingLoadList = GMDBManager.getLegacyTrainingLoad(start, end);
        mStart = start;
        mEnd   = end;

        invalidate();
    }
}
