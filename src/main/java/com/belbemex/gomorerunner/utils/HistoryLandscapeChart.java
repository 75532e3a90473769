/*
 * Plots one workout's per-sample data as a wide chart, one sample per equal horizontal step.
 * setData reads the samples and summary values from GMDBManager and works out the distance tick
 * spacing. setDraw switches single series on or off and redraws. onDraw derives the plot geometry
 * from the view size on each pass, draws the axis grid, then draws each enabled series in a fixed
 * order, so later lines paint over earlier ones and over the filled elevation area. Nothing but
 * the geometry is drawn until setData has loaded a non-null list.
 */
package com.belbemex.gomorerunner.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Locale;

public class HistoryLandscapeChart extends View {
    private Paint            mAxisPaint;
    private Paint            mAxisLabelPaint;
    private Paint            mLinePaint;
    private Paint            mAltitudePaint;
    /**
     * Vertical padding in pixels (30dp), kept both above and below the plot area; the axis labels
     * go into the bottom padding.
     */
    private float            mMarginTopBottom;
    private float            mXLabelMarginTop;
    private boolean          mElevationDraw = true;
    private boolean          mSpeedDraw     = false;
    private boolean          mHRDraw        = true;
    private boolean          mStaminaDraw   = true;
    private boolean          mAerobicDraw   = false;
    private boolean          mAnaerobicDraw = false;
    private boolean          mPowerDraw     = false;

    private List<GMWorkoutData> mGMWorkoutDataList;
    private boolean mIsIndoor;
    private boolean mIsMile;
    private boolean mIsCycling;
    /**
     * Bottom-left corner of the plot area, recomputed in every onDraw.
     */
    private float   mOriginalX, mOriginalY;
    /**
     * Horizontal pixels between consecutive samples.
     */
    private float   mXAxisInterval;
    private float   mYAxisLength;
    private int     mCount;
    private double  mMaxDistance;
    private double  mMaxSpeed;
    private double  mMaxAltitude;
    private double  mMinAltitude;
    private int     mMaxPower;
    private int     mScreenWidth;
    /**
     * mLabelCount is the number of distance ticks, counting the one at the origin; mLabelValue is
     * the step between ticks in km or miles, set by setData.
     */
    private int     mLabelCount;
    private int     mLabelValue;
    public HistoryLandscapeChart(Context context) {
        super(context);
        initial();
    }

    public HistoryLandscapeChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public HistoryLandscapeChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    /**
     * Builds the paints with sizes scaled by display density, so 10dp text is 30px at density 3.
     * The context must be an Activity, because the cast is needed to reach its WindowManager.
     * getRealSize gives the full display width, including any system bars.
     */
    private void initial() {
        mAxisPaint = new Paint();
        mAxisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mAxisPaint.setAlpha(50);

        mAxisLabelPaint = new Paint();
        mAxisLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mAxisLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);

        mAltitudePaint = new Paint();
        mAltitudePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAltitudePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
        mAltitudePaint.setAlpha(80);
        mAltitudePaint.setStyle(Paint.Style.FILL);

        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenWidth = size.x;
        mMarginTopBottom = 30 * getResources().getDisplayMetrics().density;
        mXLabelMarginTop = 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the height follows the parent's spec; the width is always twice the real screen
        // width, whatever the spec allows.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(mScreenWidth * 2, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division, then widening to float. On a 1080px screen the view is 2160px wide and
        // the origin sits at 540, so the plot spans 540 to 1620. With 361 samples the interval is
        // (2160 - 1080) / 360 = 3px.
        mOriginalX    = mScreenWidth / 2;
        mOriginalY    = getHeight() - mMarginTopBottom;
        mXAxisInterval = (getWidth() - mOriginalX * 2) / (mCount - 1);
        // With a 900px height and a 90px margin (30dp at density 3), the origin y is 810 and the
        // usable height is 720.
        mYAxisLength   = getHeight() - mMarginTopBottom * 2;

        if(mGMWorkoutDataList != null) {
            drawXAxis(canvas);

            // Elevation is a filled area, so it is drawn before any line series to stay behind
            // them.
            if(mElevationDraw) drawElevation(canvas);

            if(mSpeedDraw) {
                // Cycling workouts show speed; other workouts show pace.
                if(mIsCycling) {
                    drawSpeed(canvas);
                } else {
                    drawPace(canvas);
                }
            }
            if(mHRDraw) drawHR(canvas);

            if(mStaminaDraw) drawStamina(canvas);

            if(mAerobicDraw) drawAerobic(canvas);

            if(mAnaerobicDraw) drawAnaerobic(canvas);

            if(mPowerDraw) drawPower(canvas);
        }
    }

    /**
     * Outdoors, each tick i marks distance i * mLabelValue. The method scans the samples for the
     * first one whose cumulative distance passes that value, and draws the tick line at the sample
     * before it. Tick 0 is always the origin line. The extra tick counted by setData is never
     * passed, so its scan reaches the last sample and draws the end line with the total distance
     * instead.
     */
    private void drawXAxis(Canvas canvas) {
        if (!mIsIndoor) {
            for (int i = 0; i < mLabelCount; i++) {
                for (int j = 0; j < mCount; j++) {
                    double distanceKmOrMile;
                    distanceKmOrMile = mIsMile ? GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(j).getDistanceKm()) : mGMWorkoutDataList.get(j).getDistanceKm();
                    if (i == 0) {
                        canvas.drawLine(mOriginalX, getHeight() - mMarginTopBottom, mOriginalX, mMarginTopBottom, mAxisPaint);
                        break;
                    } else if (distanceKmOrMile > mLabelValue * i) {
                        float x1 = mOriginalX + mXAxisInterval * (j - 1);
                        float y1 = getHeight() - mMarginTopBottom;
                        float x2 = mOriginalX + mXAxisInterval * (j - 1);
                        float y2 = mMarginTopBottom;
                        // A tick and its label are drawn only when at least 100px remain before
                        // the last sample's x, which keeps them clear of the end label.
                        if (mOriginalX + mXAxisInterval * (mCount - 1) - x1 >= 100) {
                            canvas.drawLine(x1, y1, x2, y2, mAxisPaint);
                            String label = String.valueOf(mLabelValue * i);
                            // Half the text width, so the label is centred under its tick line.
                            float textWidth      = mAxisLabelPaint.measureText(String.valueOf(label)) / 2f;
                            int   textHeight     = getTextHeight(label, mAxisLabelPaint);
                            canvas.drawText(String.valueOf(label), x1 - textWidth, y1 + textHeight + mXLabelMarginTop, mAxisLabelPaint);
                        }
                        break;
                    } else {
                        // Only the last tick, with no sample beyond it, reaches this branch. For
                        // 7.3 km the ticks are 0, 5 and 10; 10 is never passed, so the end line is
                        // labelled "7.30 km".
                        if (i == mLabelCount - 1 && j == mCount - 1) {
                            canvas.drawLine(mOriginalX + mXAxisInterval * j, getHeight() - mMarginTopBottom, mOriginalX + mXAxisInterval * j, mMarginTopBottom, mAxisPaint);
                            String label;
                            if (mIsMile) {
                                label = String.format(Locale.getDefault(),"%.2f " + getResources().getString(R.string.mile), GoMoreUtils.ConvertImperialDistance(mMaxDistance));
                            } else {
                                label = String.format(Locale.getDefault(),"%.2f " + getResources().getString(R.string.km), mMaxDistance);
                            }
                            float x1 = mOriginalX + mXAxisInterval * j;
                            float y1 = getHeight() - mMarginTopBottom;
                            int textHeight = getTextHeight(label, mAxisLabelPaint);
                            float textWidth      = mAxisLabelPaint.measureText(String.valueOf(label)) / 2f;
                            canvas.drawText(String.valueOf(label), x1 - textWidth, y1 + textHeight + mXLabelMarginTop, mAxisLabelPaint);
                            break;
                        }
                    }
                }
            }
        } else {
            // Indoor workouts have no distance, so only the baseline and the two vertical edges of
            // the plot are drawn.
            canvas.drawLine(mOriginalX, mOriginalY, mOriginalX + mXAxisInterval * (mCount - 1), mOriginalY, mAxisPaint);
            canvas.drawLine(mOriginalX, mOriginalY, mOriginalX, mMarginTopBottom, mAxisPaint);
            canvas.drawLine(mOriginalX + mXAxisInterval * (mCount - 1), mOriginalY,
                    mOriginalX + mXAxisInterval * (mCount - 1), mMarginTopBottom, mAxisPaint);
        }
    }

    /**
     * Traces altitude normalised between the workout's minimum and padded maximum, drops to the
     * baseline at the last x, then closes back to the origin to form a filled shape. With min 100
     * and a max of 160 + 40 = 200, an altitude of 150 plots at half height.
     */
    private void drawElevation(Canvas canvas) {
        if (!mIsIndoor) {
            float x = 0, y = 0;
            Path path = new Path();
            path.moveTo(mOriginalX, mOriginalY);
            for (int i = 0; i < mCount; i++) {
                x = mOriginalX + mXAxisInterval * i;
                double altitude = mGMWorkoutDataList.get(i).getAltitude();
                y = (float) (mOriginalY - mYAxisLength * ((altitude - mMinAltitude) / (mMaxAltitude - mMinAltitude)));
                path.lineTo(x, y);
            }
            path.lineTo(x, mOriginalY);
            path.close();
            canvas.drawPath(path, mAltitudePaint);
        }
    }

    private void drawSpeed(Canvas canvas) {
        if (!mIsIndoor) {
            // Starting from the origin means the first segment rises from the baseline to the
            // first sample.
            float preX = mOriginalX;
            float preY = mOriginalY;

            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));

            for (int i = 0; i < mCount; i++) {
                // Speed is multiplied by 3.6 and divided by mMaxSpeed, so a sample equal to the
                // maximum reaches the top of the plot.
                double speedKmH = mGMWorkoutDataList.get(i).getSpeed() * 3.6;
                float x = mOriginalX + mXAxisInterval * i;
                float y = (float) (mOriginalY - mYAxisLength * (speedKmH / mMaxSpeed));
                canvas.drawLine(preX, preY, x, y, mLinePaint);
                preX = x;
                preY = y;
            }
        }
    }

    /**
     * Pace is plotted downward from the top margin. A faster pace has fewer seconds per km, so it
     * sits higher. At 6:00/km (360 s), y is a third of the plot height below the top.
     */
    private void drawPace(Canvas canvas) {

        if (!mIsIndoor) {
            float x, y, preX, preY;
            preX = mOriginalX;
            preY = mOriginalY;
            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));
            for (int i = 0; i < mCount; i++) {

                x = mOriginalX + mXAxisInterval * i;
                // Paces slower than 18 min/km, or no movement, sit on the bottom edge
                if(mGMWorkoutDataList.get(i).getSpeed() > 0){
                    // Seconds per km, from a speed in m/s.
                    double paceMSecond = 1000.0 / mGMWorkoutDataList.get(i).getSpeed();
                    if(paceMSecond > 18 * 60){
                        y = getHeight() - mMarginTopBottom;
                    } else {
                        y = (float) (mYAxisLength * (paceMSecond / (18 * 60))) + mMarginTopBottom;
                    }
                } else {
                    y = getHeight() - mMarginTopBottom;
                }
                // The first point has no predecessor, so a zero-length segment is drawn there
                // instead of a line from the origin.
                if (i == 0) {
                    preX = x;
                    preY = y;
                }
                canvas.drawLine(preX, preY, x, y, mLinePaint);

                preX = x;
                preY = y;
            }
        }
    }

    /**
     * Heart rate is scaled against 220, so 154 bpm plots at 70% of the plot height.
     */
    private void drawHR(Canvas canvas) {
        float x, y, preX, preY;
        preX = 0;
        preY = 0;
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.red_F04444, null));
        for (int i = 0; i < mCount; i++) {
            x     = mOriginalX + mXAxisInterval * i;
            y     = mOriginalY - mYAxisLength * (mGMWorkoutDataList.get(i).getHR() / 220f);
            // Zero-zero serves as the "no previous point" marker, so the first segment starts at
            // the first sample. The same pattern is used in the stamina, aerobic, anaerobic and
            // power methods below.
            if (preX == 0 && preY == 0) {
                preX = x;
                preY = y;
            }
            canvas.drawLine(preX, preY, x, y, mLinePaint);

            preX = x;
            preY = y;
        }
    }

    private void drawStamina(Canvas canvas) {
        float x, y, preX, preY;
        preX = 0;
        preY = 0;
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.yellow_FFDC53, null));
        for (int i = 0; i < mCount; i++) {
            x = mOriginalX + mXAxisInterval * i;
            // Stamina is read as a percentage, with 100 at the top of the plot. The float cast
            // keeps the division from truncating.
            y     = (mOriginalY - mYAxisLength * ((float) mGMWorkoutDataList.get(i).getStamina() / 100));
            if (preX == 0 && preY == 0) {
                preX = x;
                preY = y;
            }

            canvas.drawLine(preX, preY, x, y, mLinePaint);

            preX = x;
            preY = y;
        }
    }

    private void drawAerobic(Canvas canvas) {
        float x, y, preX, preY;
        preX = 0;
        preY = 0;
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_2AC3D4, null));
        for (int i = 0; i < mCount; i++) {
            x = mOriginalX + mXAxisInterval * i;
            // The aerobic share is scaled the same way as stamina, with 0 to 100 spanning the plot
            // height.
            y     = (mOriginalY - mYAxisLength * ((float) mGMWorkoutDataList.get(i).getStaminaAerobic() / 100));
            if (preX == 0 && preY == 0) {
                preX = x;
                preY = y;
            }
            canvas.drawLine(preX, preY, x, y, mLinePaint);

            preX = x;
            preY = y;
        }
    }

    private void drawAnaerobic(Canvas canvas) {
        float x, y, preX, preY;
        preX = 0;
        preY = 0;
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
        for (int i = 0; i < mCount; i++) {
            x = mOriginalX + mXAxisInterval * i;
            // The anaerobic share uses the same 0 to 100 scaling.
            y     = (mOriginalY - mYAxisLength * ((float) mGMWorkoutDataList.get(i).getStaminaAnaerobic() / 100));
            if (preX == 0 && preY == 0) {
                preX = x;
                preY = y;
            }

            canvas.drawLine(preX, preY, x, y, mLinePaint);

            preX = x;
            preY = y;
        }
    }

    private void drawPower(Canvas canvas) {
        float x, y, preX, preY;
        preX = 0;
        preY = 0;
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_53A0FE, null));
        for (int i = 0; i < mCount; i++) {
            x = mOriginalX + mXAxisInterval * i;
            // Power is scaled against the workout's maximum power, so the peak sample touches the
            // top. The float cast avoids integer division of two ints.
            y     = (mOriginalY - mYAxisLength * ((float) mGMWorkoutDataList.get(i).getPower() / mMaxPower));
            if (preX == 0 && preY == 0) {
                preX = x;
                preY = y;
            }

            canvas.drawLine(preX, preY, x, y, mLinePaint);

            preX = x;
            preY = y;
        }
    }

    /**
     * Returns the height of the actual glyph bounds of this text, so the result depends on the
     * characters in it, not only on the font size.
     */
    private int getTextHeight(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Selects which series setDraw switches.
     */
    public enum TYPE {
        ELEVATION,
        SPEED,
        HR,
        STAMINA,
        AEROBIC,
        ANAEROBIC,
        POWER
    }

    /**
     * Loads the samples and the summary values that onDraw scales against. A null list leaves
     * every other field as it was. This method does not invalidate; the values are used on the
     * next draw.
     */
    public void setData (long workoutId) {
        mGMWorkoutDataList = GMDBManager.getWorkoutDataById(workoutId);
        if(mGMWorkoutDataList != null) {
            mCount         = mGMWorkoutDataList.size();
            // "indoorcycle" counts both as indoor and as cycling; "cycle" counts only as cycling.
            mIsIndoor      = GMDBManager.getUserWorkoutById(workoutId).getFK_TypeId().equals("indoorcycle");
            mMaxDistance   = GMDBManager.getUserWorkoutById(workoutId).getDistanceKm();
            mMaxSpeed      = GMDBManager.getUserWorkoutById(workoutId).getSpeedMax();
            // 40 units of headroom above the highest point keep the elevation fill below the top
            // of the plot.
            mMaxAltitude   = GMDBManager.getAltitudeMax(workoutId) + 40;
            mMinAltitude   = GMDBManager.getAltitudeMin(workoutId);
            mMaxPower      = GMDBManager.getUserWorkoutById(workoutId).getPowerMax();
            mIsMile        = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);
            mIsCycling     = (GMDBManager.getUserWorkoutById(workoutId).getFK_TypeId().equals("cycle")
                    || GMDBManager.getUserWorkoutById(workoutId).getFK_TypeId().equals("indoorcycle"));

            BigDecimal bigDecimal = null;
            if (mIsMile) {
                bigDecimal = new BigDecimal(GoMoreUtils.ConvertImperialDistance(GMDBManager.getUserWorkoutById(workoutId).getDistanceKm()));
            } else {
                bigDecimal = new BigDecimal(GMDBManager.getUserWorkoutById(workoutId).getDistanceKm());
            }
            // The total distance, in the user's unit, is rounded half-up to two decimals before
            // the tick spacing is chosen.
            double distance = bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue();
            // Tick spacing is 1 under 5, 5 from 5 up to 25, and 10 at 25 and above.
            if (distance < 5) {
                mLabelValue = 1;
            } else if (distance >= 5 && distance < 25) {
                mLabelValue = 5;
            } else if (distance >= 25) {
                mLabelValue = 10;
            }
            // One tick per whole step, plus the origin, plus one more when a remainder is left.
            // For 23.4 km: step 5, 4 whole steps, so 4 + 1 + 1 = 6 ticks (0 to 25). The unreached
            // 25 triggers the end label in drawXAxis.
            if (distance % mLabelValue > 0) {
                mLabelCount = (int) (distance / mLabelValue) + 1 + 1;
            } else {
                mLabelCount = (int) (distance / mLabelValue) + 1;
            }
        }
    }

    /**
     * Updates one series flag and schedules a redraw, so the change appears without reloading
     * data.
     */
    public void setDraw(TYPE t, boolean draw) {
        switch (t) {
            case ELEVATION:
                mElevationDraw = draw;
                break;
            case SPEED:
                mSpeedDraw = draw;
                break;
            case HR:
                mHRDraw = draw;
                break;
            case STAMINA:
                mStaminaDraw = draw;
                break;
            case AEROBIC:
                mAerobicDraw = draw;
                break;
            case ANAEROBIC:
                mAnaerobicDraw = draw;
                break;
            case POWER:
                mPowerDraw = draw;
                break;
        }
        invalidate();
    }
}
