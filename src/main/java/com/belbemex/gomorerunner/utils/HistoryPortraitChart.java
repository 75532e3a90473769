/*
 * Draws one workout's chart as a custom Android View: pace or speed with a shaded elevation area,
 * heart rate with stamina, or power with a dashed average line, each plotted against distance.
 * Callers set the workout kind and the label step, then call setData, which loads samples, unit,
 * indoor flag and scale bounds from GMDBManager into fields. onDraw reads those fields, places the
 * origin at the bottom-left of the plot area and hands off to one draw method chosen by mType.
 * Each draw method spaces samples evenly by index, not by distance, adds vertical distance
 * gridlines and puts Y labels just right of the last sample. setData must run before the first
 * draw, since onDraw switches on mType and a null enum there throws NullPointerException.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMWorkoutData;
import com.belbemex.gomorerunner.R;

import java.util.List;
import java.util.Locale;

/**
 * The fields below are filled by initial and setData and read only while drawing, so changing data
 * through the setters takes effect on the next onDraw; none of the setters requests a redraw
 * itself.
 */
public class HistoryPortraitChart extends View {

    /**
     * Selects which chart onDraw draws; SPEED_RUN and SPEED_CYCLE share one branch, where mWorkout
     * rather than this value decides between speed and pace.
     */
    public enum TYPE {
        SPEED_RUN,
        SPEED_CYCLE,
        HR,
        POWER
    }

    /**
     * Only CYCLE changes behaviour: it draws speed, while any other value, including null when
     * setWorkoutType was never called, draws pace.
     */
    public enum WORKOUT {
        RUN,
        CYCLE
    }

    /**
     * Recomputed at the start of every onDraw from the current view height, so the origin follows
     * size changes.
     */
    private float mOriginalX;
    private float mOriginalY;
    private float mMarginStart;
    private float mMarginEnd;
    /**
     * Blank band above and below the chart; the vertical gridlines run from this inset at the
     * bottom to this inset at the top.
     */
    private float mMarginTopBottom;
    private float mYLabelMarginStart;
    private float mYLabelMarginTopBottom;
    /**
     * Only the HR chart subtracts this from the margins, which makes its plot 20dp wider than the
     * others.
     */
    private float mYLabelAdjustLength;
    private Paint mLinePaint;
    private Paint mAxisPaint;
    private Paint mAvgLinePaint;
    private Paint mAxisLabelPaint;
    private Paint mAltitudePaint;
    private TYPE mType;
    private WORKOUT mWorkout;
    /**
     * Rebuilt on each draw as the closed polygon of the elevation fill.
     */
    private Path mPath;
    private List<GMWorkoutData> mGMWorkoutDataList;
    private double mMaxDistance;
    /**
     * Distance between gridlines in whole kilometres or miles, compared against the integer part
     * of each sample's distance.
     */
    private int mLabelValue;
    /**
     * For both speed types this is the highest recorded altitude plus 40, so the highest sample
     * plots 40 units below the top of the band.
     */
    private double mMaxAltitude;
    private double mMinAltitude;
    /**
     * For SPEED_CYCLE this is the top of the speed scale in km/h; for SPEED_RUN it is the bound of
     * the pace scale, compared with 1000 divided by speed, which is seconds per kilometre when
     * speed is in m/s, as the 3.6 factor used elsewhere implies.
     */
    private double mMaxSpeed;
    private int mMaxPower;
    private int mAvgPower;
    /**
     * True when the workout's type id equals "indoorcycle"; the speed and pace charts then draw
     * nothing, and the HR and power charts add gridlines at both ends.
     */
    private boolean mIsIndoor;
    private boolean mIsMile = false;
    /**
     * Assigned only for SPEED_RUN, so other types keep the value left by the previous setData
     * call.
     */
    private boolean mHasSpeed = true;

    /**
     * Each of the three constructors calls initial, so the paints and margins exist before any
     * draw.
     */
    public HistoryPortraitChart(Context context) {
        super(context);
        initial();
    }

    public HistoryPortraitChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public HistoryPortraitChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    /**
     * Builds the paints once and turns the dp margins into pixels by multiplying with the display
     * density; loads no data.
     */
    private void initial() {

        mAxisPaint = new Paint();
        mAxisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        // An alpha of 112 out of 255 makes the gridlines semi-transparent white.
        mAxisPaint.setAlpha(112);

        mAvgLinePaint = new Paint();
        mAvgLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAvgLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mAvgLinePaint.setAlpha(112);
        // Dashes of 10 px drawn and 10 px skipped, starting 3 px into the pattern; used only for
        // the average power line.
        DashPathEffect effect = new DashPathEffect(new float[]{10, 10}, 3);
        mAvgLinePaint.setPathEffect(effect);

        mAxisLabelPaint = new Paint();
        mAxisLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        // A 10dp text size converted to pixels, so labels keep their size across screen densities.
        mAxisLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The stroke is fixed at 3 px; the colour is set by each draw method before it plots its
        // series.
        mLinePaint.setStrokeWidth(3);

        mAltitudePaint = new Paint();
        mAltitudePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAltitudePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_9B9B9B, null));
        mAltitudePaint.setAlpha(112);
        // Filled semi-transparent gray for the area under the elevation outline.
        mAltitudePaint.setStyle(Paint.Style.FILL);

        mMarginStart = 15 * getResources().getDisplayMetrics().density;
        // The 70dp on the right holds the Y labels, which are drawn just after the last sample's
        // x.
        mMarginEnd = 70 * getResources().getDisplayMetrics().density;
        mYLabelMarginStart = 5 * getResources().getDisplayMetrics().density;
        mYLabelMarginTopBottom = 15 * getResources().getDisplayMetrics().density;
        mMarginTopBottom = 15 * getResources().getDisplayMetrics().density;
        mYLabelAdjustLength = 20 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: with height 600 px and density 2, both vertical insets are 30 px, so mOriginalY
        // is 600 - 30 - 30 = 540.
        mOriginalX = mMarginStart;
        mOriginalY = getHeight() - mYLabelMarginTopBottom - mMarginTopBottom;

        switch (mType) {
            case SPEED_RUN:
            case SPEED_CYCLE:
                if (mWorkout == WORKOUT.CYCLE) {
                    drawSpeedElevation(canvas);
                } else {
                    drawPaceElevation(canvas);
                }
                break;
            case HR:
                drawHRStaminaData(canvas);
                break;
            case POWER:
                drawPowerData(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the cycling speed line and the elevation fill in a single pass over the samples, then
     * three speed labels at zero, half and full mMaxSpeed.
     */
    private void drawSpeedElevation(Canvas canvas) {

        // Indoor workouts get an empty chart here; the list is used without a null check.
        if (!mIsIndoor) {
            int length = mGMWorkoutDataList.size();
            // Example: width 1080 px at density 3 leaves 1080 - 45 - 210 = 825 px, so 166 samples
            // sit 5 px apart.
            float stepX = (float) (getWidth() - (mMarginStart + mMarginEnd)) / (length - 1);
            // The plot band runs from mOriginalY up to mMarginTopBottom + mYLabelMarginTopBottom,
            // which is exactly this height.
            float maxHeight = getHeight() - 2 * mMarginTopBottom - 2 * mYLabelMarginTopBottom;
            // The first segment starts at the origin, so the speed line rises from the bottom-left
            // corner.
            float speedPreX = mOriginalX;
            float speedPreY = mOriginalY;
            float speedX;
            float speedY;

            mPath = new Path();
            // Starting the path on the baseline lets the later close step shade down to the axis.
            mPath.moveTo(mOriginalX, mOriginalY);

            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));

            for (int i = 0, k = 0; i < length; i++) {

                // speed data
                speedX = mOriginalX + (i * stepX);
                // Speed in m/s times 3.6 gives km/h, taken as a fraction of mMaxSpeed; example: 5
                // m/s is 18 km/h, which with a maximum of 36 sits half of maxHeight above the
                // origin.
                speedY = (float) (mOriginalY - ((mGMWorkoutDataList.get(i).getSpeed() * 3.6 / mMaxSpeed) * maxHeight));
                canvas.drawLine(speedPreX, speedPreY, speedX, speedY, mLinePaint);

                // altitude data
                float altitudeX = mOriginalX + (i * stepX);
                // Example: with min 100 and max 200, an altitude of 130 sits 0.3 of maxHeight
                // above the origin.
                float altitudeY = (float) (mOriginalY - (maxHeight * ((mGMWorkoutDataList.get(i).getAltitude() - mMinAltitude) / (mMaxAltitude - mMinAltitude))));
                mPath.lineTo(altitudeX, altitudeY);

                // X Axis label
                if (mIsMile) {
                    // The last sample always gets a gridline and the total distance to two
                    // decimals, drawn starting at the line instead of centred on it.
                    if (i == length - 1) {
                        canvas.drawLine(speedX, getHeight() - mMarginTopBottom, speedX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.mile), GoMoreUtils.ConvertImperialDistance(mMaxDistance));
                        canvas.drawText(str, speedX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(i).getDistanceKm()) == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(speedX, getHeight() - mMarginTopBottom, speedX, mMarginTopBottom, mAxisPaint);
                        // At k equal to zero the gridline marks the start of the workout without a
                        // text label.
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            // Subtracting half the text width centres the number on its gridline.
                            canvas.drawText(str, speedX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                } else {
                    if (i == length - 1) {
                        canvas.drawLine(speedX, getHeight() - mMarginTopBottom, speedX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.km), mMaxDistance);
                        canvas.drawText(str, speedX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) mGMWorkoutDataList.get(i).getDistanceKm() == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(speedX, getHeight() - mMarginTopBottom, speedX, mMarginTopBottom, mAxisPaint);
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            canvas.drawText(str, speedX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                }

                speedPreY = speedY;
                speedPreX = speedX;
            }

            // Dropping to the baseline at the last x and closing the path gives a filled area
            // under the elevation outline.
            mPath.lineTo(speedPreX, mOriginalY);
            mPath.close();
            canvas.drawPath(mPath, mAltitudePaint);

            // The labels go from bottom to top: the default text at the origin, half of mMaxSpeed
            // at mid-height and mMaxSpeed at the top, all converted to miles in mile mode.
            String str0 = getContext().getString(R.string.default_text);
            String str1;
            if (mIsMile) {
                str1 = getContext().getString(R.string.speed_mile_value, GoMoreUtils.ConvertImperialDistance(mMaxSpeed / 2));
            } else {
                str1 = getContext().getString(R.string.speed_value, (mMaxSpeed / 2));
            }
            String str2;
            if (mIsMile) {
                str2 = getContext().getString(R.string.speed_mile_value, GoMoreUtils.ConvertImperialDistance(mMaxSpeed));
            } else {
                str2 = getContext().getString(R.string.speed_value, (mMaxSpeed));
            }

            canvas.drawText(str0, speedPreX + mYLabelMarginStart, mOriginalY + getTextHeight(str0, mAxisLabelPaint) / 2, mAxisLabelPaint);
            // The middle label sits halfway between mOriginalY and the top of the band; half the
            // text height shifts each label so it is centred on its level.
            canvas.drawText(str1, speedPreX + mYLabelMarginStart, mOriginalY - (mOriginalY - mYLabelMarginTopBottom - mMarginTopBottom) / 2 + getTextHeight(str1, mAxisLabelPaint) / 2, mAxisLabelPaint);
            canvas.drawText(str2, speedPreX + mYLabelMarginStart, mMarginTopBottom + mYLabelMarginTopBottom + getTextHeight(str2, mAxisLabelPaint) / 2, mAxisLabelPaint);
        }
    }

    /**
     * Draws the elevation fill first so the pace line is painted on top of it; pace is inverted,
     * with faster pace nearer the top.
     */
    private void drawPaceElevation(Canvas canvas) {

        // Requires outdoor data, a loaded list and speed samples, otherwise the chart stays empty.
        if (!mIsIndoor && mGMWorkoutDataList != null && mHasSpeed) {
            int length = mGMWorkoutDataList.size();
            float stepX = (float) (getWidth() - (mMarginStart + mMarginEnd)) / (length - 1);
            float maxHeight = getHeight() - 2 * mMarginTopBottom - 2 * mYLabelMarginTopBottom;
            float paceX = mOriginalX;
            float paceY = mOriginalY;
            float altitudeX = mOriginalX;
            float altitudeY = mOriginalY;

            mPath = new Path();
            mPath.moveTo(mOriginalX, mOriginalY);

            for (int i = 0; i < length; i++) {
                // altitude data
                altitudeX = mOriginalX + (i * stepX);
                float altitudePointY = (float) (mOriginalY - (maxHeight * ((mGMWorkoutDataList.get(i).getAltitude() - mMinAltitude) / (mMaxAltitude - mMinAltitude))));
                mPath.lineTo(altitudeX, altitudePointY);
            }

            // altitudeX still holds the last sample's x here, so the fill closes down to the
            // baseline at the right edge.
            mPath.lineTo(altitudeX, mOriginalY);
            mPath.close();
            canvas.drawPath(mPath, mAltitudePaint);

            // pace data
            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_27BAEB, null));

            for (int i = 0, k = 0; i < length; i++) {

                paceX = mOriginalX + (i * stepX);
                // Pace is 1000 / speed, measured down from the top of the band as a fraction of
                // mMaxSpeed; zero speed, or a pace slower than mMaxSpeed, is pinned to the
                // baseline. Example: 4 m/s gives 250, and 250 / 1080 places it about 0.23 of
                // maxHeight below the top.
                paceY = mGMWorkoutDataList.get(i).getSpeed() > 0 ? ( 1000 / mGMWorkoutDataList.get(i).getSpeed() > mMaxSpeed ? getHeight() - (mYLabelMarginTopBottom + mMarginTopBottom) : (mYLabelMarginTopBottom + mMarginTopBottom) + (float) (maxHeight * ((1000 / mGMWorkoutDataList.get(i).getSpeed()) / mMaxSpeed))) : getHeight() - (mYLabelMarginTopBottom + mMarginTopBottom);

                // The first point starts from itself, so no segment is drawn up from the origin.
                if (i == 0) {
                    altitudeX = paceX;
                    altitudeY = paceY;
                }

                canvas.drawLine(altitudeX, altitudeY, paceX, paceY, mLinePaint);

                // X Axis label
                if (mIsMile) {
                    if (i == length - 1) {
                        canvas.drawLine(paceX, getHeight() - mMarginTopBottom, paceX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.mile), GoMoreUtils.ConvertImperialDistance(mMaxDistance));
                        canvas.drawText(str, paceX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(i).getDistanceKm()) == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(paceX, getHeight() - mMarginTopBottom, paceX, mMarginTopBottom, mAxisPaint);
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            canvas.drawText(str, paceX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                } else {
                    if (i == length - 1) {
                        canvas.drawLine(paceX, getHeight() - mMarginTopBottom, paceX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.km), mMaxDistance);
                        canvas.drawText(str, paceX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) mGMWorkoutDataList.get(i).getDistanceKm() == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(paceX, getHeight() - mMarginTopBottom, paceX, mMarginTopBottom, mAxisPaint);
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            canvas.drawText(str, paceX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                }

                // altitudeX and altitudeY now hold the previous pace point; after the loop
                // altitudeX is the last x, where the Y labels go.
                altitudeY = paceY;
                altitudeX = paceX;

            }

            String str0 = getContext().getString(R.string.default_text);
            String str1;
            if (mIsMile) {
                // Labels show half and all of mMaxSpeed as a time; in mile mode the seconds per km
                // are multiplied by 1.609344 to give seconds per mile, and the two parts of
                // ConvertTimeFormat's result are passed in index order 1 then 0.
                int[] time = GoMoreUtils.ConvertTimeFormat((long) (mMaxSpeed * 1.609344 / 2));
                str1 = getContext().getString(R.string.pace_mile_value, time[1], time[0]);
            } else {
                int[] time = GoMoreUtils.ConvertTimeFormat((long) (mMaxSpeed / 2));
                str1 = getContext().getString(R.string.pace_value, time[1], time[0]);
            }
            String str2;
            if (mIsMile) {
                int[] time = GoMoreUtils.ConvertTimeFormat((long) (mMaxSpeed * 1.609344));
                str2 = getContext().getString(R.string.pace_mile_value, time[1], time[0]);
            } else {
                int[] time = GoMoreUtils.ConvertTimeFormat((long) mMaxSpeed);
                str2 = getContext().getString(R.string.pace_value, time[1], time[0]);
            }

            // The order is reversed from the speed chart: the default text sits just above the top
            // of the band, and the slowest pace, mMaxSpeed, sits at the baseline.
            canvas.drawText(str0, altitudeX + mYLabelMarginStart, mYLabelMarginTopBottom + mMarginTopBottom - getTextHeight(str0, mAxisLabelPaint) / 2, mAxisLabelPaint);
            canvas.drawText(str1, altitudeX + mYLabelMarginStart, mYLabelMarginTopBottom + mMarginTopBottom + (mOriginalY - mYLabelMarginTopBottom - mMarginTopBottom) / 2 + getTextHeight(str1, mAxisLabelPaint) / 2, mAxisLabelPaint);
            canvas.drawText(str2, altitudeX + mYLabelMarginStart, mOriginalY + getTextHeight(str2, mAxisLabelPaint) / 2, mAxisLabelPaint);
        }


    }

    /**
     * Heart rate and stamina share one plot area and one set of labels; unlike the speed charts
     * this one is drawn for indoor workouts too.
     */
    private void drawHRStaminaData(Canvas canvas) {

        if (mGMWorkoutDataList != null) {
            int length = mGMWorkoutDataList.size();
            float stepX = (float) (getWidth() - (mMarginStart + mMarginEnd - mYLabelAdjustLength)) / (length - 1);
            float maxHeight = getHeight() - 2 * mMarginTopBottom - 2 * mYLabelMarginTopBottom;
            // A zero pair marks "no previous point", so the first sample joins itself instead of
            // the view's corner.
            float hrPreX = 0;
            float hrPreY = 0;
            float hrX;
            float hrY;

            // hr data
            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.red_F04444, null));

            for (int i = 0; i < length; i++) {
                hrX = mOriginalX + (i * stepX);
                // Heart rate is scaled against a fixed 220 at the top; example: 110 plots at half
                // of maxHeight.
                hrY = mOriginalY - (mGMWorkoutDataList.get(i).getHR() / 220f) * maxHeight;
                if (hrPreX == 0 && hrPreY == 0) {
                    hrPreX = hrX;
                    hrPreY = hrY;
                }
                canvas.drawLine(hrPreX, hrPreY, hrX, hrY, mLinePaint);

                hrPreX = hrX;
                hrPreY = hrY;
            }

            // stamina data
            mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.yellow_FFDC53, null));

            float staminaPreX = 0;
            float staminaPreY = 0;
            float staminaX;
            float staminaY;

            for (int i = 0, k = 0; i < length; i++) {

                staminaX = mOriginalX + (i * stepX);
                // Stamina is scaled against 100, so the 0/50/100 percent labels match this line
                // exactly.
                staminaY = mOriginalY - ((float) mGMWorkoutDataList.get(i).getStamina() / 100f) * maxHeight;
                if (staminaPreX == 0 && staminaPreY == 0) {
                    staminaPreX = staminaX;
                    staminaPreY = staminaY;
                }
                canvas.drawLine(staminaPreX, staminaPreY, staminaX, staminaY, mLinePaint);

                // X Axis label
                if (mIsMile) {
                    if (i == length - 1) {
                        canvas.drawLine(staminaX, getHeight() - mMarginTopBottom, staminaX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.mile), GoMoreUtils.ConvertImperialDistance(mMaxDistance));
                        canvas.drawText(str, staminaX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(i).getDistanceKm()) == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(staminaX, getHeight() - mMarginTopBottom, staminaX, mMarginTopBottom, mAxisPaint);
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            canvas.drawText(str, staminaX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                } else {
                    if (i == length - 1) {
                        canvas.drawLine(staminaX, getHeight() - mMarginTopBottom, staminaX, mMarginTopBottom, mAxisPaint);
                        String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.km), mMaxDistance);
                        canvas.drawText(str, staminaX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                    } else if ((int) mGMWorkoutDataList.get(i).getDistanceKm() == (mLabelValue * k) && mMaxDistance - (mLabelValue * k) > 0.5) {
                        canvas.drawLine(staminaX, getHeight() - mMarginTopBottom, staminaX, mMarginTopBottom, mAxisPaint);
                        if (k > 0) {
                            String str = String.valueOf(mLabelValue * k);
                            canvas.drawText(str, staminaX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        }
                        k++;
                    }
                }

                staminaPreX = staminaX;
                staminaPreY = staminaY;

            }

            String str0 = getContext().getString(R.string.percentage_value, 0);
            String str1 = getContext().getString(R.string.percentage_value, 50);
            String str2 = getContext().getString(R.string.percentage_value, 100);

            canvas.drawText(str0, staminaPreX + mYLabelMarginStart, mOriginalY + getTextHeight(str0, mAxisLabelPaint) / 2, mAxisLabelPaint);
            canvas.drawText(str1, staminaPreX + mYLabelMarginStart, mOriginalY - (mOriginalY - mYLabelMarginTopBottom - mMarginTopBottom) / 2 + getTextHeight(str1, mAxisLabelPaint) / 2, mAxisLabelPaint);
            canvas.drawText(str2, staminaPreX + mYLabelMarginStart, mMarginTopBottom + mYLabelMarginTopBottom + getTextHeight(str2, mAxisLabelPaint) / 2, mAxisLabelPaint);


            // Indoor charts get extra vertical lines at the first and last sample's x.
            if (mIsIndoor) {
                canvas.drawLine(mOriginalX, getHeight() - mMarginTopBottom, mOriginalX, mMarginTopBottom, mAxisPaint);
                canvas.drawLine(mOriginalX + (length - 1) * stepX, getHeight() - mMarginTopBottom, mOriginalX + (length - 1) * stepX, mMarginTopBottom, mAxisPaint);
            }
        }
    }

    /**
     * Draws the power line scaled to the workout's maximum power, then 0 and max labels plus a
     * dashed average line.
     */
    private void drawPowerData(Canvas canvas) {

        if (mGMWorkoutDataList != null) {

            int length = mGMWorkoutDataList.size();
            float stepX = (float) (getWidth() - (mMarginStart + mMarginEnd)) / (length - 1);
            float maxHeight = getHeight() - 2 * mMarginTopBottom - 2 * mYLabelMarginTopBottom;
            float powerPreX = 0;
            float powerPreY = 0;

            // Skipping the line when mMaxPower is zero keeps the division below from running with
            // a zero divisor.
            if (mMaxPower > 0) {
                // power data
                float powerX;
                float powerY;
                mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_53A0FE, null));

                for (int i = 0, l = 0; i < length; i++) {
                    powerX = mOriginalX + (i * stepX);
                    // Example: 150 W with a maximum of 300 plots half of maxHeight above the
                    // origin.
                    powerY = mOriginalY - ((float) mGMWorkoutDataList.get(i).getPower() / mMaxPower * maxHeight);
                    if (powerPreX == 0 && powerPreY == 0) {
                        powerPreX = powerX;
                        powerPreY = powerY;
                    }
                    canvas.drawLine(powerPreX, powerPreY, powerX, powerY, mLinePaint);

                    // X Axis label
                    if (mIsMile) {
                        if (i == length - 1) {
                            canvas.drawLine(powerX, getHeight() - mMarginTopBottom, powerX, mMarginTopBottom, mAxisPaint);
                            String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.mile), GoMoreUtils.ConvertImperialDistance(mMaxDistance));
                            canvas.drawText(str, powerX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        } else if ((int) GoMoreUtils.ConvertImperialDistance(mGMWorkoutDataList.get(i).getDistanceKm()) == (mLabelValue * l) && mMaxDistance - (mLabelValue * l) > 0.5) {
                            canvas.drawLine(powerX, getHeight() - mMarginTopBottom, powerX, mMarginTopBottom, mAxisPaint);
                            if (l > 0) {
                                String str = String.valueOf(mLabelValue * l);
                                canvas.drawText(str, powerX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                            }
                            l++;
                        }
                    } else {
                        if (i == length - 1) {
                            canvas.drawLine(powerX, getHeight() - mMarginTopBottom, powerX, mMarginTopBottom, mAxisPaint);
                            String str = String.format(Locale.getDefault(), "%.2f " + getResources().getString(R.string.km), mMaxDistance);
                            canvas.drawText(str, powerX, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                        } else if ((int) mGMWorkoutDataList.get(i).getDistanceKm() == (mLabelValue * l) && mMaxDistance - (mLabelValue * l) > 0.5) {
                            canvas.drawLine(powerX, getHeight() - mMarginTopBottom, powerX, mMarginTopBottom, mAxisPaint);
                            if (l > 0) {
                                String str = String.valueOf(mLabelValue * l);
                                canvas.drawText(str, powerX - mAxisLabelPaint.measureText(str) / 2, getHeight() - mMarginTopBottom + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
                            }
                            l++;
                        }
                    }

                    powerPreX = powerX;
                    powerPreY = powerY;
                }
            }

            // Labels and the average line appear only for a positive average; if the line was
            // skipped, powerPreX is still 0 and the labels sit near the left edge.
            if (mAvgPower > 0) {
                String str0 = String.valueOf(0);
                String str1 = String.valueOf(mMaxPower);
                canvas.drawText(str0, powerPreX + mYLabelMarginStart, mOriginalY + getTextHeight(str0, mAxisLabelPaint) / 2, mAxisLabelPaint);
                canvas.drawText(str1, powerPreX + mYLabelMarginStart, mMarginTopBottom + mYLabelMarginTopBottom + getTextHeight(str1, mAxisLabelPaint) / 2, mAxisLabelPaint);

                if (mIsIndoor) {
                    canvas.drawLine(mOriginalX, getHeight() - mMarginTopBottom, mOriginalX, mMarginTopBottom, mAxisPaint);
                    canvas.drawLine(mOriginalX + (length - 1) * stepX, getHeight() - mMarginTopBottom, mOriginalX + (length - 1) * stepX, mMarginTopBottom, mAxisPaint);
                }

                String str2 = "Avg:" + String.valueOf(mAvgPower);
                // The average's height is mAvgPower / mMaxPower of maxHeight; example: 150 of 300
                // with maxHeight 400 puts it 200 px above the origin, and the dashed line shares
                // the label's y, including the half-text-height shift.
                canvas.drawText(str2, powerPreX + mYLabelMarginStart, mOriginalY - mAvgPower * (maxHeight / mMaxPower) + getTextHeight(str2, mAxisLabelPaint) / 2, mAxisLabelPaint);
                canvas.drawLine(mOriginalX, mOriginalY - mAvgPower * (maxHeight / mMaxPower) + getTextHeight(str2, mAxisLabelPaint) / 2, mOriginalX + (length - 1) * stepX, mOriginalY - mAvgPower * (maxHeight / mMaxPower) + getTextHeight(str2, mAxisLabelPaint) / 2, mAvgLinePaint);

            }
        }
    }

    /**
     * Returns the height of the glyphs' tight bounding box, so it depends on the characters in the
     * text; the draw methods use it to shift labels vertically.
     */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Read on the next draw as the gridline step, in whole kilometres or miles depending on the
     * user's unit.
     */
    public void setLabelValue(int value) {
        mLabelValue = value;
    }

    public void setWorkoutType(WORKOUT workout) {
        mWorkout = workout;
    }

    /**
     * Loads everything the draw methods need from GMDBManager on the calling thread; the view is
     * not asked to redraw.
     */
    public void setData(long workoutId, TYPE type) {

        mIsIndoor = GMDBManager.getUserWorkoutById(workoutId).getFK_TypeId().equals("indoorcycle");
        // Mile mode follows the stored user unit and changes both the distance labels and the
        // speed and pace labels.
        mIsMile = GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile);
        mType = type;

        mGMWorkoutDataList = GMDBManager.getWorkoutDataById(workoutId);

        switch (mType) {
            case SPEED_RUN:
                mMaxDistance = GMDBManager.getUserWorkoutById(workoutId).getDistanceKm();
                // SPEED_RUN always uses this fixed bound as the pace scale, and the pace labels
                // show it and half of it as times.
                mMaxSpeed = 1080.0;
                mMaxAltitude = GMDBManager.getAltitudeMax(workoutId) + 40;
                mMinAltitude = GMDBManager.getAltitudeMin(workoutId);
                mHasSpeed = GMDBManager.containsSpeed(workoutId);
                break;
            case SPEED_CYCLE:
                mMaxDistance = GMDBManager.getUserWorkoutById(workoutId).getDistanceKm();
                // The stored maximum speed is converted from m/s to km/h to match the 3.6 factor
                // applied to each sample when drawing.
                mMaxSpeed = GMDBManager.getSpeedMax(workoutId) * 3.6;
                mMaxAltitude = GMDBManager.getAltitudeMax(workoutId) + 40;
                mMinAltitude = GMDBManager.getAltitudeMin(workoutId);
                break;
            // HR and stamina use fixed scales (220 and 100), so only the total distance is needed
            // here.
            case HR:
                mMaxDistance = GMDBManager.getUserWorkoutById(workoutId).getDistanceKm();
                break;
            case POWER:
                mMaxDistance = GMDBManager.getUserWorkoutById(workoutId).getDistanceKm();
                mMaxPower = GMDBManager.getUserWorkoutById(workoutId).getPowerMax();
                // The average is truncated to an int; it is used both as the label value and to
                // place the dashed line.
                mAvgPower = (int) GMDBManager.getUserWorkoutById(workoutId).getPowerAvg();
                break;
            default:
                break;
        }
    }

}
