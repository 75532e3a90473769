/*
 * Draws a 30-day trend line chart for one of three metrics read from GMDBManager: stamina level,
 * VO2 max, or LTHR2 paired with either running pace or FTP power. A caller first invokes one of
 * the set...Data methods, which loads and reverses the day list, pads the value bounds and picks
 * the chart type. onDraw then fixes the plot origin and dispatches on that type to a draw method.
 * Each draw method lays out five vertical grid lines and the axis labels, then joins the positive
 * daily values with line segments, breaking the line around zero-value days. The type field is set
 * only by those setters, so one must run before the first draw.
 */
package com.belbemex.gomorerunner.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gmdbsdk.GMDBEnums;
import com.belbemex.gmdbsdk.GMDBManager;
import com.belbemex.gmdbsdk.GMUserStaminaLevel;
import com.belbemex.gomorerunner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Custom view that must be built with an Activity context, because initial() casts getContext() to
 * Activity to read the display size.
 */
public class SummaryPortraitChart extends View {
    /**
     * Full physical display size in pixels, used only as the wrap_content size in onMeasure.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Plot margins in pixels, computed in initial() from dp values; mMarginEnd is wider to leave
     * room for the value labels on the right.
     */
    private float mMarginStart;
    private float mMarginEnd;
    private float mYLabelMarginStart;
    private float mYLableMarginTopBottom;
    private float mMarginTop;
    private float mMarginBottom;
    /**
     * Plot origin, recomputed on every onDraw: x is the left margin and y is the pixel row where
     * the lower bound of the value range is drawn.
     */
    private float mOriginalX;
    private float mOriginalY;
    private Paint mLinePaint;
    /**
     * Dashed paint used only for the LTHR2 line, so it stands apart from the solid line of the
     * second series in the same chart.
     */
    private Paint mLHLinePaint;
    private Paint mAxisPaint;
    private Paint mAxisLabelPaint;
    /**
     * Value bounds per metric, padded past the stored extremes by the setters so lines do not
     * touch the plot edges; every point is placed by its fraction between min and max.
     */
    private double mMinStaminaLevel;
    private double mMaxStaminaLevel;
    private double mMinVO2Max;
    private double mMaxVO2Max;
    private double mMinLTHR2;
    private double mMaxLTHR2;
    private double mMinLTSP2_FTP;
    private double mMaxLTSP2_FTP;
    /**
     * Daily entries in plotting order after reversal; when non-empty, the draw loops read indices
     * 0 to 29, so it must hold at least 30 entries.
     */
    private List<GMUserStaminaLevel> mGMUserStaminaLevelList;
    /**
     * Set by setLTHR2Data from the user's unit; when true, run pace labels are scaled by 1.6
     * before formatting.
     */
    private boolean mIsMile = false;

    public SummaryPortraitChart(Context context) {
        super(context);
        initial();
    }

    public SummaryPortraitChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public SummaryPortraitChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    /**
     * Builds the paints, reads the real display size and converts the fixed dp margins to pixels
     * by multiplying by the display density; e.g. at density 3 the 60 dp end margin becomes 180
     * px.
     */
    private void initial() {
        mAxisPaint = new Paint();
        mAxisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mAxisPaint.setAlpha(112);

        mAxisLabelPaint = new Paint();
        mAxisLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
        mAxisLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);

        mLinePaint = new Paint();
        mLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));

        // Dashes of 10 px on and 10 px off, with the pattern shifted by 3 px.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{10, 10}, 3);
        mLHLinePaint = new Paint();
        mLHLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLHLinePaint.setStyle(Paint.Style.STROKE);
        mLHLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mLHLinePaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
        mLHLinePaint.setPathEffect(dashPathEffect);

        // getRealSize includes system decorations, so the wrap_content size below is based on the
        // whole display.
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        mScreenWidth = size.x;
        mScreenHeight = size.y;

        mMarginStart = 15 * getResources().getDisplayMetrics().density;
        mMarginEnd = 60 * getResources().getDisplayMetrics().density;
        mYLabelMarginStart = 15 * getResources().getDisplayMetrics().density;
        mYLableMarginTopBottom = 15 * getResources().getDisplayMetrics().density;
        mMarginTop = 5 * getResources().getDisplayMetrics().density;
        mMarginBottom = 15 * getResources().getDisplayMetrics().density;
    }

    /**
     * When the width mode is AT_MOST, the view takes the full display width and 30% of the display
     * height; e.g. on a 1080×2400 display that is 1080×720. Other modes keep the size from
     * super.onMeasure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(mScreenWidth, (int) (mScreenHeight * 0.3));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mOriginalX = mMarginStart;
        // The origin y sits above the bottom margin, the label band and the top margin; e.g. with
        // height 600 at density 3 it is 600 − 45 − 15 − 45 = 495.
        mOriginalY = getHeight() - mYLableMarginTopBottom - mMarginTop - mMarginBottom;

        // mTYPE is set only by the three setters; a null value here would make the switch throw,
        // so a setter has to be called before the view is drawn.
        switch (mTYPE) {
            case STAMINA:
                drawStaminaLevel(canvas);
                break;

            case VO2Max:
                drawVO2Max(canvas);
                break;

            case LTHR2:
                drawLTHR2(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the stamina chart: five grid lines with the start and today labels, the min and max
     * value labels on the right, then the daily line.
     */
    private void drawStaminaLevel(Canvas canvas) {
        // The plot width is split into 30 day slots; e.g. width 1080 at density 3 gives (1080 − 45
        // − 180) / 30 = 28.5 px per day.
        float xPositionInterval = (getWidth() - (mMarginStart + mMarginEnd)) / 30;
        // This holds the full vertical pixel span between the lower and upper bound; e.g. height
        // 600 at density 3 gives (600 − 60) − 90 = 450 px.
        float yPositionInterval = (getHeight() - (mMarginTop + mMarginBottom)) - (2 * mYLableMarginTopBottom);
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        for (int i = 0; i < 5; i++) {
            // Grid lines are 7.5 day slots apart, so the fifth line (i = 4) lands on slot 30, the
            // same x as the last data point; with 28.5 px slots that is 45 + 855 = 900.
            endX = mOriginalX + (float) (xPositionInterval * (7.5 * i));
            endY = getHeight() - mMarginBottom;
            canvas.drawLine(endX, endY, endX, mMarginTop, mAxisPaint);

            if (i == 0) {
                String str = getContext().getString(R.string.last_30_days);
                float textHeight = getTextHeight(str, mAxisLabelPaint);
                // The start label is pushed 20 px left of the origin, and its baseline is one text
                // height below the bottom of the grid line.
                canvas.drawText(str, mOriginalX - 20, endY + textHeight, mAxisLabelPaint);
            } else if (i == 4) {
                String str = getContext().getString(R.string.today);
                // The today label is centred horizontally on the last grid line.
                canvas.drawText(str, endX - mAxisLabelPaint.measureText(str) / 2, endY + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
            }
        }
        // The label paint is shared by all draw methods, and this colour stays set on it after
        // this draw.
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
        String str = String.format(Locale.getDefault(), "%.1f", mMinStaminaLevel);
        float textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
        // Value labels sit right of the last grid line; the lower bound is drawn at the origin
        // row, shifted down by a quarter of the label height because textHeight already holds half
        // of it.
        canvas.drawText(str, endX + mYLabelMarginStart, mOriginalY + textHeight / 2, mAxisLabelPaint);

        // The upper label is skipped when max is 5 or less, which includes the empty-data case
        // where the setter leaves max at 0.
        if (mMaxStaminaLevel - 5 > 0) {
            str = String.format(Locale.getDefault(), "%.1f", mMaxStaminaLevel);
            textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
            canvas.drawText(str, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
        }

        float lastStartX = 0;
        float lastStartY = 0;
        float lastStopX = 0;
        float lastStopY = 0;

        // An empty list, the setter's fallback when the database returns null, draws only the axes
        // and labels.
        if (mGMUserStaminaLevelList.size() > 0) {
            for (int i = 0; i < 30; i++) {
                // Point i sits in slot i + 1, so the first day is one slot right of the origin and
                // the last is on the today grid line.
                startX = mOriginalX + (xPositionInterval * (i + 1));
                // y maps the value linearly from the min–max range onto yPositionInterval,
                // measured up from the origin, then moves down by a quarter label height; e.g.
                // value 50 in a 40–60 range with a 450 px span gives 495 − 225 = 270, plus that
                // offset.
                startY = mOriginalY - ((float) yPositionInterval * (float) ((mGMUserStaminaLevelList.get(i).getStaminaLevel() - mMinStaminaLevel) / (mMaxStaminaLevel - mMinStaminaLevel))) + (textHeight / 2);
                // For the first day the segment start is the point itself, so a positive first
                // value draws a zero-length line.
                if (i == 0) {
                    lastStartX = startX;
                    lastStartY = startY;
                }
                if (i > 0) {
                    double previousValue = mGMUserStaminaLevelList.get(i - 1).getStaminaLevel();
                    // A zero on the previous day moves the segment start to the current point, so
                    // the line never bridges a gap day and restarts after it.
                    if (previousValue == 0) {
                        lastStartX = startX;
                        lastStartY = startY;
                    }
                }
                // Only positive values are drawn; the segment runs from the last drawn or
                // restarted point to this one, which then becomes the next start.
                if (mGMUserStaminaLevelList.get(i).getStaminaLevel() > 0) {
                    lastStopX = startX;
                    lastStopY = startY;
                    canvas.drawLine(lastStartX, lastStartY, lastStopX, lastStopY, mLinePaint);
                    lastStartX = lastStopX;
                    lastStartY = lastStopY;
                }
            }
        }
    }

    /**
     * Same layout and gap rules as drawStaminaLevel, using the VO2 max values and bounds.
     */
    private void drawVO2Max(Canvas canvas) {
        float xPositionInterval = (getWidth() - (mMarginStart + mMarginEnd)) / 30;
        float yPositionInterval = (getHeight() - (mMarginTop + mMarginBottom)) - (2 * mYLableMarginTopBottom);
        float startX = 0;
        float startY = 0;
        float endX = 0;
        float endY = 0;
        for (int i = 0; i < 5; i++) {
            endX = mOriginalX + (float) (xPositionInterval * (7.5 * i));
            // Here the grid lines end mMarginTop higher than in the stamina chart, which also
            // raises the bottom labels by that amount.
            endY = getHeight() - mMarginBottom - mMarginTop;
            canvas.drawLine(endX, endY, endX, mMarginTop, mAxisPaint);
            if (i == 0) {
                String str = getContext().getString(R.string.last_30_days);
                float textHeight = getTextHeight(str, mAxisLabelPaint);
                canvas.drawText(str, mOriginalX - 20, endY + textHeight, mAxisLabelPaint);
            } else if (i == 4) {
                String str = getContext().getString(R.string.today);
                canvas.drawText(str, endX - mAxisLabelPaint.measureText(str) / 2, endY + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
            }
        }
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.golden_DCC6A8, null));
        String str = String.format(Locale.getDefault(), "%.1f", mMinVO2Max);
        float textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
        canvas.drawText(str, endX + mYLabelMarginStart, mOriginalY + textHeight / 2, mAxisLabelPaint);

        if (mMaxVO2Max - 5 > 0) {
            str = String.format(Locale.getDefault(), "%.1f", mMaxVO2Max);
            textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
            canvas.drawText(str, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
        }

        float lastStartX = 0;
        float lastStartY = 0;
        float lastStopX = 0;
        float lastStopY = 0;

        if (mGMUserStaminaLevelList.size() > 0) {
            for (int i = 0; i < 30; i++) {
                startX = mOriginalX + (xPositionInterval * (i + 1));
                startY = mOriginalY - ((float) yPositionInterval * (float) ((mGMUserStaminaLevelList.get(i).getVO2Max() - mMinVO2Max) / (mMaxVO2Max - mMinVO2Max))) + (textHeight / 2);
                if (i == 0) {
                    lastStartX = startX;
                    lastStartY = startY;
                }
                if (i > 0) {
                    double previousValue = mGMUserStaminaLevelList.get(i - 1).getVO2Max();
                    if (previousValue == 0) {
                        lastStartX = startX;
                        lastStartY = startY;
                    }
                }
                if (mGMUserStaminaLevelList.get(i).getVO2Max() > 0) {
                    lastStopX = startX;
                    lastStopY = startY;
                    canvas.drawLine(lastStartX, lastStartY, lastStopX, lastStopY, mLinePaint);
                    lastStartX = lastStopX;
                    lastStartY = lastStopY;
                }
            }
        }
    }

    /**
     * Draws two series on one grid: LTHR2 as a dashed line with its labels on the left, and either
     * running pace or FTP power, chosen by the first entry's type id, as a solid line with its
     * labels on the right.
     */
    private void drawLTHR2(Canvas canvas) {
        // Extra left offset of 30 dp that moves the grid and the points right, leaving the space
        // where the LTHR2 labels are drawn at mYLabelMarginStart.
        float path = 30 * getResources().getDisplayMetrics().density;
        // The offset also comes out of the plot width, so the 30 slots are narrower than in the
        // other charts; e.g. width 1080 at density 3 gives (1080 − 45 − 90 − 180) / 30 = 25.5 px.
        float xPositionInterval = (getWidth() - (mMarginStart + path + mMarginEnd)) / 30;
        float yPositionInterval = (getHeight() - (mMarginTop + mMarginBottom)) - (2 * mYLableMarginTopBottom);
        float startX = 0;
        float startY;
        float endX = 0;
        float endY;

        for (int i = 0; i < 5; i++) {
            endX = mOriginalX + (float) (xPositionInterval * (7.5 * i)) + path;

            endY = getHeight() - mMarginBottom - mMarginTop;

            canvas.drawLine(endX, endY, endX, mMarginTop, mAxisPaint);

            if (i == 0) {
                String str = getContext().getString(R.string.last_30_days);
                float textHeight = getTextHeight(str, mAxisLabelPaint);
                canvas.drawText(str, mOriginalX - 20 + path, endY + textHeight, mAxisLabelPaint);
            } else if (i == 4) {
                String str = getContext().getString(R.string.today);
                canvas.drawText(str, endX - mAxisLabelPaint.measureText(str) / 2, endY + getTextHeight(str, mAxisLabelPaint), mAxisLabelPaint);
            }
        }
        // LTHR2 labels use the orange of the dashed line and are printed as whole numbers
        // truncated from the bounds.
        mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));

        String str = String.valueOf((int) mMinLTHR2);
        float textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
        canvas.drawText(str, mYLabelMarginStart, mOriginalY + textHeight / 2, mAxisLabelPaint);

        if (mMaxLTHR2 - 5 > 0) {
            str = String.valueOf((int) mMaxLTHR2);
            textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
            canvas.drawText(str, mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
        }
        // right axis labels and lines
        float lastStartX = 0;
        float lastStartY = 0;
        float lastStopX = 0;
        float lastStopY = 0;
        if (mGMUserStaminaLevelList.size() > 0) {
            // leftCOLOR is the colour given to the right-side labels of the second series.
            int leftCOLOR = R.color.golden_DCC6A8;

            // The choice follows the first entry's type id, not the typeValue passed to the
            // setter.
            if (mGMUserStaminaLevelList.get(0).getFK_TypeId().equals("run")) {
                mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), leftCOLOR, null));
                // Bounds of 5 or less fall back to a zero time label.
                if (mMinLTSP2_FTP - 5 > 0) {
                    int[] etspPaceInt;
                    if (mIsMile) {
                        // In mile mode the stored pace is multiplied by 1.6 and truncated to long
                        // before conversion; the array's entries at index 1 and 0 fill the two
                        // placeholders of the time string in that order.
                        etspPaceInt = GoMoreUtils.ConvertTimeFormat((long) (mMinLTSP2_FTP * 1.6));
                    } else {
                        etspPaceInt = GoMoreUtils.ConvertTimeFormat((long) mMinLTSP2_FTP);
                    }
                    String etspPaceStr = getContext().getString(R.string.time_value_mm_ss, etspPaceInt[1], etspPaceInt[0]);
                    textHeight = getTextHeight(etspPaceStr, mAxisLabelPaint) / 2;
                    canvas.drawText(etspPaceStr, endX + mYLabelMarginStart, mOriginalY + textHeight / 2, mAxisLabelPaint);
                } else {
                    String etspPaceStr = getContext().getString(R.string.time_value_mm_ss, 0, 0);
                    textHeight = getTextHeight(etspPaceStr, mAxisLabelPaint) / 2;
                    canvas.drawText(etspPaceStr, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
                }
                if (mMaxLTSP2_FTP - 5 > 0) {
                    int[] etspPaceInt;
                    if (mIsMile) {
                        etspPaceInt = GoMoreUtils.ConvertTimeFormat((long) (mMaxLTSP2_FTP * 1.6));
                    } else {
                        etspPaceInt = GoMoreUtils.ConvertTimeFormat((long) mMaxLTSP2_FTP);
                    }
                    String etspPaceStr = getContext().getString(R.string.time_value_mm_ss, etspPaceInt[1], etspPaceInt[0]);

                    textHeight = getTextHeight(etspPaceStr, mAxisLabelPaint) / 2;
                    canvas.drawText(etspPaceStr, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
                } else {
                    String etspPaceStr = getContext().getString(R.string.time_value_mm_ss, 0, 0);
                    textHeight = getTextHeight(etspPaceStr, mAxisLabelPaint) / 2;
                    canvas.drawText(etspPaceStr, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
                }

                // Pace points use the same mapping as the other series; setLTHR2Data stores the
                // larger padded pace as the min and the smaller as the max, so the denominator is
                // negative and larger pace values plot lower.
                for (int i = 0; i < 30; i++) {
                    startX = mOriginalX + (xPositionInterval * (i + 1)) + path;
                    // textHeight here is half the height of the last right-side label measured
                    // above.
                    startY = mOriginalY - ((float) yPositionInterval * (float) ((mGMUserStaminaLevelList.get(i).getLTSP2() - mMinLTSP2_FTP) / (mMaxLTSP2_FTP - mMinLTSP2_FTP))) + (textHeight / 2);
                    if (i == 0) {
                        lastStartX = startX;
                        lastStartY = startY;
                    }
                    if (i > 0) {
                        double previousValue = mGMUserStaminaLevelList.get(i - 1).getLTSP2();
                        if (previousValue == 0) {
                            lastStartX = startX;
                            lastStartY = startY;
                        }
                    }
                    if (mGMUserStaminaLevelList.get(i).getLTSP2() > 0) {
                        lastStopX = startX;
                        lastStopY = startY;
                        canvas.drawLine(lastStartX, lastStartY, lastStopX, lastStopY, mLinePaint);
                        lastStartX = lastStopX;
                        lastStartY = lastStopY;
                    }

                }
            } else {
                // For non-run types FTP power is labelled as whole numbers; the lower label is
                // always drawn, and the upper only when its bound exceeds 5.
                mAxisLabelPaint.setColor(ResourcesCompat.getColor(getResources(), leftCOLOR, null));
                str = String.valueOf((int) mMinLTSP2_FTP);
                textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
                canvas.drawText(str, endX + mYLabelMarginStart, mOriginalY + textHeight / 2, mAxisLabelPaint);

                if (mMaxLTSP2_FTP - 5 > 0) {
                    str = String.valueOf((int) mMaxLTSP2_FTP);
                    textHeight = getTextHeight(str, mAxisLabelPaint) / 2;
                    canvas.drawText(str, endX + mYLabelMarginStart, mMarginTop + mYLableMarginTopBottom - textHeight / 2, mAxisLabelPaint);
                }

                for (int i = 0; i < 30; i++) {
                    startX = mOriginalX + (xPositionInterval * (i + 1)) + path;
                    startY = mOriginalY - ((float) yPositionInterval * (float) ((mGMUserStaminaLevelList.get(i).getFTPPower() - mMinLTSP2_FTP) / (mMaxLTSP2_FTP - mMinLTSP2_FTP))) + (textHeight / 2);
                    if (i == 0) {
                        lastStartX = startX;
                        lastStartY = startY;
                    }
                    if (i > 0) {
                        double previousValue = mGMUserStaminaLevelList.get(i - 1).getFTPPower();
                        if (previousValue == 0) {
                            lastStartX = startX;
                            lastStartY = startY;
                        }
                    }
                    if (mGMUserStaminaLevelList.get(i).getFTPPower() > 0) {
                        lastStopX = startX;
                        lastStopY = startY;
                        canvas.drawLine(lastStartX, lastStartY, lastStopX, lastStopY, mLinePaint);
                        lastStartX = lastStopX;
                        lastStartY = lastStopY;
                    }

                }
            }

            // The LTHR2 series is drawn last, over the second series, and its segment start is
            // reset at i = 0, so the state left by the previous loop does not join the two lines.
            for (int i = 0; i < 30; i++) {
                startX = mOriginalX + (xPositionInterval * (i + 1)) + path;
                // Uses the same pixel span and quarter-label offset as the other series, with the
                // LTHR2 bounds padded by 20.
                startY = mOriginalY - ((float) yPositionInterval * (float) ((mGMUserStaminaLevelList.get(i).getLTHR2() - mMinLTHR2) / (mMaxLTHR2 - mMinLTHR2))) + (textHeight / 2);
                if (i == 0) {
                    lastStartX = startX;
                    lastStartY = startY;
                }
                if (i > 0) {
                    double previousValue = mGMUserStaminaLevelList.get(i - 1).getLTHR2();
                    if (previousValue == 0) {
                        lastStartX = startX;
                        lastStartY = startY;
                    }
                }
                if (mGMUserStaminaLevelList.get(i).getLTHR2() > 0) {
                    lastStopX = startX;
                    lastStopY = startY;
                    canvas.drawLine(lastStartX, lastStartY, lastStopX, lastStopY, mLHLinePaint);
                    lastStartX = lastStopX;
                    lastStartY = lastStopY;
                }

            }


        }
    }


    /**
     * Returns the pixel height of the tight bounding box of the text as measured by the paint, so
     * it varies with the glyphs; strings with descenders measure taller.
     */
    private int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Loads stamina data for a type value, padding the bounds by 5 each side and clamping the
     * lower bound at 0; on a null result it keeps an empty list and zero bounds. It queries the
     * database twice: once to test for null and once to keep the list.
     */
    public void setStaminaLevelData(String typeValue) {
        if (GMDBManager.getUserStaminaLevel(typeValue) != null) {
            mGMUserStaminaLevelList = GMDBManager.getUserStaminaLevel(typeValue);
            // The list is reversed in place so that index 0 plots at the left edge under the start
            // label and index 29 on the today line.
            Collections.reverse(mGMUserStaminaLevelList);
            // E.g. a stored max of 48 and min of 3 give bounds 53 and −2, and the clamp below
            // raises −2 to 0.
            mMaxStaminaLevel = GMDBManager.getUserStaminaLevelMax(typeValue) + 5;
            mMinStaminaLevel = GMDBManager.getUserStaminaLevelMin(typeValue) - 5;
        } else {
            mGMUserStaminaLevelList = new ArrayList<>();
            mMaxStaminaLevel = 0;
            mMinStaminaLevel = 0;
        }

        if (mMinStaminaLevel < 0) {
            mMinStaminaLevel = 0;
        }
        mTYPE = TYPE.STAMINA;
    }

    /**
     * Same flow as setStaminaLevelData, filling the VO2 max bounds.
     */
    public void setVO2MaxData(String typeValue) {
        if (GMDBManager.getUserStaminaLevel(typeValue) != null) {
            mGMUserStaminaLevelList = GMDBManager.getUserStaminaLevel(typeValue);
            Collections.reverse(mGMUserStaminaLevelList);
            mMaxVO2Max = GMDBManager.getVO2MaxMax(typeValue) + 5;
            mMinVO2Max = GMDBManager.getVO2MaxMin(typeValue) - 5;
        } else {
            mGMUserStaminaLevelList = new ArrayList<>();
            mMaxVO2Max = 0;
            mMinVO2Max = 0;
        }

        if (mMinVO2Max < 0) {
            mMinVO2Max = 0;
        }
        mTYPE = TYPE.VO2Max;
    }

    /**
     * Loads data for the LTHR2 chart, records whether the user's unit is miles, pads the LTHR2
     * bounds by 20 and the second series' bounds by 10, and clamps both lower bounds at 0.
     */
    public void setLTHR2Data(String typeValue) {
        if (GMDBManager.getUserStaminaLevel(typeValue) != null) {
            if (GMDBManager.getUser().getUnit().equals(GMDBEnums.Unit.mile)) {
                mIsMile = true;
            } else {
                mIsMile = false;
            }

            mGMUserStaminaLevelList = GMDBManager.getUserStaminaLevel(typeValue);
            Collections.reverse(mGMUserStaminaLevelList);
            mMaxLTHR2 = GMDBManager.getLTHR2Max(typeValue) + 20;
            mMinLTHR2 = GMDBManager.getLTHR2Min(typeValue) - 20;
            if (typeValue.equals("run")) {
                // For run, the min field gets the largest pace plus 10 and the max field the
                // smallest pace minus 10, which inverts the pace axis in drawLTHR2; the clamp
                // below applies to the min field, i.e. the padded largest pace.
                mMinLTSP2_FTP = GMDBManager.getLTSP2Max(typeValue) + 10;
                mMaxLTSP2_FTP = GMDBManager.getLTSP2Min(typeValue) - 10;
            } else {
                mMaxLTSP2_FTP = GMDBManager.getFTPPowerMax(typeValue) + 10;
                mMinLTSP2_FTP = GMDBManager.getFTPPowerMin(typeValue) - 10;
            }
        } else {
            mGMUserStaminaLevelList = new ArrayList<>();
            mMaxLTHR2 = 0;
            mMinLTHR2 = 0;
            if (typeValue.equals("run")) {
                mMinLTSP2_FTP = 0;
                mMaxLTSP2_FTP = 0;
            } else {
                mMaxLTSP2_FTP = 0;
                mMinLTSP2_FTP = 0;
            }
        }

        // Clamping keeps the lower labels from going negative; e.g. a stored LTHR2 min of 15 pads
        // to −5 and becomes 0.
        if (mMinLTHR2 < 0) {
            mMinLTHR2 = 0;
        }
        if (mMinLTSP2_FTP < 0) {
            mMinLTSP2_FTP = 0;
        }
        mTYPE = TYPE.LTHR2;
    }

    /**
     * Selects which draw method onDraw runs; each setter assigns its matching value.
     */
    public enum TYPE{
        STAMINA, VO2Max, LTHR2
    }
    private TYPE mTYPE;

}
