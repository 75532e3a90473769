/*
 * Draws a five-segment heart-rate zone bar, with each segment labelled 1 to 5 and a triangle
 * marking the current zone. Each onDraw reads workout settings from GMSharedPreferences to decide
 * whether only the target segment is colored or all five are. setTarget stores the highlighted
 * zone without redrawing, while update stores the marked zone and requests a redraw.
 */
package com.belbemex.gomorerunner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.belbemex.gomorerunner.R;

public class TrainingHRZoneView extends View {

    /**
     * Stroke paint for the segments; onDraw sets its color again for every segment.
     */
    private Paint mPaint;
    /**
     * Fill paint shared by the number labels and the zone triangle.
     */
    private Paint mLabelPaint;
    /**
     * Zone, from 1 to 5, that keeps its color when the other segments are gray.
     */
    private int mTargetZone = 1;
    private int mZone = 1;
    /**
     * Both margin defaults are replaced in init by values scaled to screen density.
     */
    private float mMarginStartEnd = 80;
    private float mMargin = 30;
    private Path mIndicatorPath;

    public TrainingHRZoneView(Context context) {
        super(context);
        init();
    }

    public TrainingHRZoneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrainingHRZoneView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.mPaint = new Paint();
        // A 10dp stroke sets the thickness of each segment line.
        this.mPaint.setStrokeWidth(10 * getResources().getDisplayMetrics().density);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_D2D2D2, null));

        this.mLabelPaint = new Paint();
        this.mLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
        this.mLabelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.mLabelPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

        this.mIndicatorPath = new Path();
        this.mMarginStartEnd = 30 * getResources().getDisplayMetrics().density;
        this.mMargin = 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Five segments share the width left after the two outer margins and four gaps. With width
        // 1080 and density 3, the margins are 90 and 30, so lineWidth is (1080 - 180 - 120) / 5 =
        // 156.
        float lineWidth = (getWidth() - (mMarginStartEnd * 2) - (mMargin * 4)) / 5;

        float left = mMarginStartEnd;

        int zone;
        boolean mIsInterval = false;

        // Any workout type other than run or indoorrun reads the cycle settings instead.
        if (GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("run") || GMSharedPreferences.getString("KEY_WORKOUT_TYPE").equals("indoorrun")) {
            // Here zone is a flag and not a zone number: it is 1 when free or race mode is on.
            zone = GMSharedPreferences.getBoolean("KEY_RUN_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_RUN_RACE_MODE") ? 1 : 0;
            if (GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION") != null) {
                mIsInterval = GMSharedPreferences.getString("KEY_RUN_TRAINING_SESSION").equals("interval");
            }
        } else {
            zone = GMSharedPreferences.getBoolean("KEY_CYCLE_FREE_MODE") || GMSharedPreferences.getBoolean("KEY_CYCLE_RACE_MODE") ? 1 : 0;
        }

        for (int i = 1; i <= 5; i++) {
            // Only the target zone is highlighted; free/race modes and intervals color all zones
            if (zone == 0 && !mIsInterval) {
                if (i == 1 && mTargetZone == 1) {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_4998D8, null));
                } else if (i == 2 && mTargetZone == 2) {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.green_7ED321, null));
                } else if (i == 3 && mTargetZone == 3) {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.yellow_F5CA19, null));
                } else if (i == 4 && mTargetZone == 4) {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
                } else if (i == 5 && mTargetZone == 5) {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.red_FF001F, null));
                } else {
                    this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.gray_D2D2D2, null));
                }
            } else {
                switch (i) {
                    case 1:
                        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.blue_4998D8, null));
                        break;
                    case 2:
                        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.green_7ED321, null));
                        break;
                    case 3:
                        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.yellow_F5CA19, null));
                        break;
                    case 4:
                        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.orange_E63F00, null));
                        break;
                    case 5:
                        this.mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.red_FF001F, null));
                        break;
                }
            }

            // Segments sit on the vertical center. Each label is centered under its segment by
            // subtracting half its measured width, with its baseline 10 raw pixels above the
            // bottom.
            canvas.drawLine(left, getHeight() / 2,  left + lineWidth, getHeight() / 2, this.mPaint);
            canvas.drawText(String.valueOf(i), left + (lineWidth / 2) - (mLabelPaint.measureText(String.valueOf(i)) / 2), getHeight() - 10, this.mLabelPaint);
            // Moves to the next segment's start by adding one segment width plus one gap.
            left = left + lineWidth + this.mMargin;
        }

        // Moves the canvas origin to the center of segment mZone at one third of the height.
        // Values outside 1 to 5 leave the origin at the top-left corner.
        switch (mZone) {
            case 1:
                canvas.translate(mMarginStartEnd + (lineWidth / 2), getHeight() / 3);
                break;
            case 2:
                canvas.translate(mMarginStartEnd + lineWidth + mMargin + (lineWidth / 2), getHeight() / 3);
                break;
            case 3:
                // Using the widths above, zone 3 gives 90 + 186 * 2 + 78 = 540, the middle of a
                // 1080-pixel view.
                canvas.translate(mMarginStartEnd + ((lineWidth + mMargin) * 2) + (lineWidth / 2), getHeight() / 3);
                break;
            case 4:
                canvas.translate(mMarginStartEnd + ((lineWidth + mMargin) * 3) + (lineWidth / 2), getHeight() / 3);
                break;
            case 5:
                canvas.translate(mMarginStartEnd + ((lineWidth + mMargin) * 4) + (lineWidth / 2), getHeight() / 3);
                break;
        }

        // The path starts at the translated origin, so the apex points down at the segment center
        // and the 30-pixel base lies 25 pixels above it. These are raw pixels, not density-scaled.
        this.mIndicatorPath.lineTo(-15, -25);
        this.mIndicatorPath.lineTo(15, -25);
        this.mIndicatorPath.close();
        canvas.drawPath(this.mIndicatorPath, this.mLabelPaint);
    }

    /**
     * No invalidate here, so a new target appears only at the next redraw, for example after
     * update.
     */
    public void setTarget(int zone) {
        mTargetZone = zone;
    }

    /**
     * Sets the zone the triangle points at and schedules onDraw.
     */
    public void update(int zone) {
        mZone = zone;
        invalidate();
    }
}
