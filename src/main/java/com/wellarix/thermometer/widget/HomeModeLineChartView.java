/*
 * Draws a compact basal-temperature trend line: setData stores the readings and derives a midpoint
 * temperature, onLayout caches the view size, and onDraw maps each reading to a point around the
 * vertical centre. The midpoint temperature sits on a dashed horizontal reference line, and each
 * reading's distance from it sets how far its point sits above or below. Points are joined by a
 * line, then drawn as dots in each reading's own color. An optional translucent band covers the
 * last highlightColumns sections at the right edge. setHighlight toggles that band, and setData or
 * setHighlight must be called again to change what is shown.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeModeLineChartView extends View {
    /**
     * Pixel inset applied left and right of the line, and also subtracted from the height before
     * the vertical scale is computed.
     */
    private int horizontalMargin = 20;

    private float circleRadius = CommonUtils.dp2px(getContext(), 5);
    /**
     * When true, onDraw shades the right part of the chart. The width of that part is
     * highlightColumns sections plus one dot radius.
     */
    private boolean showHighlight = false;
    //高亮列数默认16列
    private int highlightColumns = 16;

    private Paint bbtLinePaint = new Paint();
    private Paint referencePaint = new Paint();
    private Paint dotPaint = new Paint();
    private Paint highlightPaint = new Paint();

    private Path bbtPath;
    private Path referencePath = new Path();

    private List<BBTData> bbtList;
    /**
     * Midpoint of the highest and lowest reading. A reading equal to it is drawn exactly on the
     * reference line at half height.
     */
    private float baselineBbt;

    /**
     * Filled in onLayout. Before the first layout both are 0, so onDraw would place everything at
     * the origin.
     */
    private int viewWidth;
    private int viewHeight;


    public HomeModeLineChartView(Context context) {
        this(context, null);
    }

    public HomeModeLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeModeLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        bbtLinePaint.setAntiAlias(true);
        bbtLinePaint.setColor(getResources().getColor(R.color.color_home_mode_bbt_line_color));
        bbtLinePaint.setStrokeWidth(8);
        bbtLinePaint.setStyle(Paint.Style.STROKE);

        referencePaint.setAntiAlias(true);
        referencePaint.setStyle(Paint.Style.STROKE);
        referencePaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        referencePaint.setStrokeWidth(5);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{30, 10, 30, 10}, 1);
        referencePaint.setPathEffect(dashPathEffect);

        dotPaint.setAntiAlias(true);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(2);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        highlightPaint.setAlpha(124);

        bbtPath = new Path();
        bbtList = new ArrayList<>();
    }

    /**
     * Keeps the list reference rather than a copy and scans it once for its extremes. An empty or
     * null list leaves baselineBbt at its previous value, and onDraw then draws only the reference
     * line.
     */
    public void setData(List<BBTData> bbtList) {
        this.bbtList = bbtList;
        if (bbtList != null && bbtList.size() > 0) {
            float max = 0;
            float min = bbtList.get(0).getBbt();
            for (int i = 0; i < bbtList.size(); i++) {
                BBTData bbtData = bbtList.get(i);
                if (bbtData.getBbt() > max) {
                    max = bbtData.getBbt();
                } else if (bbtData.getBbt() < min) {
                    min = bbtData.getBbt();
                }
            }
            // Example: readings from 36.2 to 36.8 give a baseline of 36.5.
            baselineBbt = (max + min) / 2;
        }
        invalidate();
    }


    /**
     * A columns value of 0 keeps the previous column count. postInvalidate lets this be called
     * from a non-UI thread.
     */
    public void setHighlight(boolean show, int columns) {
        showHighlight = show;
        if (columns != 0)
            highlightColumns = columns;

        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dashed reference line runs at half the view height. The path is reset right after
        // drawing so the next frame does not add to it.
        referencePath.moveTo(getPaddingLeft() + horizontalMargin, viewHeight / 2);
        referencePath.lineTo(viewWidth - horizontalMargin - getPaddingRight(), viewHeight / 2);
        canvas.drawPath(referencePath, referencePaint);
        referencePath.reset();

        // Integer division: with a height of 300 px, (300 - 20) / 8 = 35 px per degree.
        float heightUnit = (viewHeight - horizontalMargin) / 8;

        float i = getPaddingLeft() + horizontalMargin;
        if (bbtList != null && bbtList.size() > 0) {
            boolean first = true;
            // The width minus the margin is integer-divided by the point count before the
            // rounding, so the step is a whole number of pixels. Example: 1000 px and 30 points
            // give 32.
            float sectionWidth = Math.round((viewWidth - horizontalMargin) / bbtList.size() * 100) / (float) 100;
            for (int j = 0; j < bbtList.size(); j++) {
                BBTData bbtData = bbtList.get(j);
                float y = viewHeight / 2;

                if (bbtData.getBbt() != baselineBbt) {
                    float bbtDiff = bbtData.getBbt() - baselineBbt;
                    // Higher temperatures move up. Example: baseline 36.5, reading 36.9, unit 35,
                    // height 300 gives y = 150 - 0.4 * 35 = 136.
                    y -= bbtDiff * heightUnit;
                }

                y = Math.round(y * 100) / (float) 100;
                // Only the first point starts the subpath. Every later point extends it, producing
                // one connected polyline.
                if (first) {
                    bbtPath.moveTo(i, y);
                    first = false;
                }
                bbtPath.lineTo(i, y);
                i += sectionWidth;
            }
            canvas.drawPath(bbtPath, bbtLinePaint);

            // The dots are drawn in a second pass so they sit on top of the line. The y
            // computation repeats the first pass exactly so each dot lands on its vertex.
            float j = getPaddingLeft() + horizontalMargin;
            for (int k = 0; k < bbtList.size(); k++) {
                BBTData bbtData = bbtList.get(k);
                float y = viewHeight / 2;

                if (bbtData.getBbt() != baselineBbt) {
                    float bbtDiff = bbtData.getBbt() - baselineBbt;
                    y -= bbtDiff * heightUnit;
                }

                y = Math.round(y * 100) / (float) 100;
                dotPaint.setColor(bbtData.getColor());
                canvas.drawCircle(j, y, circleRadius, dotPaint);

                j += sectionWidth;
            }
            // Example: width 1000, 16 columns of 32 px and radius r give a left edge at 1000 - 512
            // - r. The extra radius covers the leftmost dot fully.
            if (showHighlight) {
                //draw highlight
                float left = viewWidth - highlightColumns * sectionWidth - circleRadius;
                canvas.drawRect(left, 0, viewWidth - getPaddingRight(), viewHeight, highlightPaint);
            }
            // bbtPath is reused across frames, so it must be emptied after drawing or the next
            // frame would add to the old line.
            bbtPath.reset();
        }
    }
}
