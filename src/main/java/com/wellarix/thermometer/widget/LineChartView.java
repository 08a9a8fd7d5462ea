/*
 * Renders a horizontally extended basal-temperature chart meant to sit inside a scroll container.
 * setData derives the minimum, maximum and average, marks month boundaries, and picks a point
 * spacing, then requests layout. onMeasure sizes the view to the points' total width and writes
 * each reading's y into BBTData.firstY. onDraw later reads those values to draw the dashed average
 * line, the polyline, the colored dots, month dividers with labels, the health-section bands
 * loaded by loadSections, and the average label. zoomOut and zoomIn change the spacing and repeat
 * the same layout then draw sequence. Because of this, firstY is only valid after a measure pass
 * that followed the latest setData.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.net.CalendarHealthy;
import com.wellarix.thermometer.entity.net.UserHealthBean;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.preferences.UserPrefs;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LineChartView extends View {
    private Paint fillPaint;
    private Paint dotStrokePaint;
    private Paint gridPaint;
    private Paint linePaint;
    private Paint labelPaint;
    private Paint monthPaint;

    private Path dividerPath;
    private Path baselinePath;
    private Path bbtPath;

    private List<BBTData> bbtList;

    /**
     * Width the view reports in onMeasure: (n - 1) spacings plus 20 dp plus horizontal padding. It
     * is also the width of the background rectangle.
     */
    private float contentWidth;

    private int dataCount;
    private int chartHeight;
    //计算生成
    private float bbtRange;
    private float maxBbt;
    private float minBbt;
    private float averageBbt;
    /**
     * Vertical origin for the background and section bands. It stays 0, so both start at the top
     * edge.
     */
    private int topOffset = 0;
    private int drawHeight;
    //预设左侧间距
    private int pointX = CommonUtils.dp2px(getContext(), 10);
    private int pointCount;
    /**
     * Y of the dashed average line, set by computeYPositions during measure and read in onDraw.
     */
    private float baselineY;

    private String startDay;

    //初始横坐标
    private int initialPointX = CommonUtils.dp2px(getContext(), 10);

    /**
     * isFirstPoint and currentY are per-draw scratch values shared between onDraw and
     * computeYPositions. They carry no state between frames.
     */
    private boolean isFirstPoint;
    private float scratchValue;
    private float currentY;

    /**
     * Set only by loadSections once it parses a non-empty list. Nothing here clears it.
     */
    private boolean hasSections = false;
    private List<CalendarHealthy.CurveChartHealthSectionBean> healthSections;
    private float scratchWidth;
    //点之间的实际距离
    private float pointSpacing = 0;
    //实际距离可见个数
    private int visibleCount;
    //可用宽度 填充屏幕可用宽度
    private float availableWidth;
    //点半径
    private float dotRadius = CommonUtils.dp2px(getContext(), 5);

    //自动填充
    private boolean autoFit = true;
    //最大间距
    private float maxSpacing = dpToPx(30);
    /**
     * True means the first point starts at the 10 dp left inset. False means points are
     * right-aligned so the last one ends 10 dp from the right edge.
     */
    private boolean fitToWidth = true;


    public LineChartView(Context context) {
        this(context, null);
    }


    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);//使用软件绘制
        fillPaint = new Paint();
        dotStrokePaint = new Paint();
        linePaint = new Paint();
        labelPaint = new Paint();
        gridPaint = new Paint();
        bbtPath = new Path();
        bbtList = new ArrayList<>();

        setBackgroundColor(getResources().getColor(R.color.color_bbt_line_bg));
        baselinePath = new Path();
        // Day zero for section placement. It is replaced by the first reading's day in setData.
        startDay = DateUtils2.getCurrentDate();
        dividerPath = new Path();
        dividerPaint = new Paint();
        monthPaint = new Paint();
        initPaints();

    }

    private Paint dividerPaint;


    private int dpToPx(int value) {
        return CommonUtils.dp2px(getContext(), value);
    }

    //更新pointX
    private void updatePointX() {
        // Example for the right-aligned case: width 1000, 20 points and spacing 40 give pointX =
        // 1000 - 760 - 10 dp. The last point then lands 10 dp from the right edge.
        if (fitToWidth) {
            pointX = initialPointX;
        } else {
            pointX = (int) (getWidth() - ((bbtList.size() - 1) * pointSpacing) - dpToPx(10));
        }
    }

    /**
     * bbtData must not be null because size() is called on it directly. An empty list only
     * triggers a relayout and keeps the old spacing and range.
     */
    public void setData(List<BBTData> bbtData, float availableWidth) {
        this.bbtList = bbtData;
        this.availableWidth = availableWidth;
        if (bbtData.size() > 0) {
            startDay = bbtData.get(0).day;
            computeRange(bbtData);
            // size / 2 is integer division before the round, so 30 readings give 16.
            visibleCount = Math.round(bbtData.size() / 2) + 1;
            UserHealthBean.Data healthData = UserPrefs.getUserHealthData(getContext());
            if (healthData != null) {

                // Spacing is chosen so one cycle fills the available width. Example: 1080 px
                // available, 10 dp = 30 px, and a 28-day cycle give 1050 / 28 = 37.5 px. Without
                // stored health data the previous spacing, initially 0, is kept.
                pointSpacing = (availableWidth - dpToPx(10)) / healthData.menses_cycle;
            }
            // Spacing is capped at maxSpacing. When the cap applies, points are right-aligned
            // instead of filling the width.
            if (pointSpacing > maxSpacing) {
                fitToWidth = false;
                pointSpacing = maxSpacing;
            }
        }
        // requestLayout must come first so onMeasure recomputes firstY before the invalidated draw
        // reads it.
        requestLayout();
        postInvalidate();
    }

    public void initPaints() {
        fillPaint.setColor(getResources().getColor(R.color.color_bbt_line_bg));
        fillPaint.setStyle(Paint.Style.FILL);

        dotStrokePaint.setColor(Color.WHITE);
        dotStrokePaint.setStyle(Paint.Style.FILL);
        dotStrokePaint.setStrokeWidth(dpToPx(2));
        dotStrokePaint.setAntiAlias(true);

        gridPaint.setColor(getResources().getColor(R.color.today_frame_color));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 2));

        float[] dash = {dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5)};
        DashPathEffect dashPathEffect = new DashPathEffect(dash, 3);//这里添加虚线，基准水平线需要这个

        gridPaint.setPathEffect(dashPathEffect);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 2));
        linePaint.setAntiAlias(true);

        labelPaint.setColor(getResources().getColor(R.color.today_frame_color));
        labelPaint.setTextSize(CommonUtils.dp2px(getContext(), 16));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);


        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dpToPx(1));
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setPathEffect(dashPathEffect);

        dividerPaint.setColor(getResources().getColor(R.color.today_frame_color));

        monthPaint.setAntiAlias(true);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setTextSize(dpToPx(15));
        monthPaint.setColor(getResources().getColor(R.color.today_frame_color));


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        //画背景
        isFirstPoint = true;
        // The background uses the measured height, covering from the left edge to contentWidth.
        drawHeight = chartHeight;
        canvas.drawRect(0, topOffset, contentWidth, topOffset + drawHeight, fillPaint);


        // This changes the stored field, not just this frame, so the label and any later measure
        // both see at least 35.
        if (averageBbt < 35) {
            averageBbt = 35;
        }

        // The dashed average line spans the whole view width at the y computed during measure.
        baselinePath.moveTo(0, baselineY);
        baselinePath.lineTo(getWidth(), baselineY);

        // pointX is the starting x of every loop, so it is reset before each pass.
        updatePointX();
        // lineX advances by one spacing per reading, so point i sits at pointX + i * spacing.
        float lineX = pointX;
        canvas.drawPath(baselinePath, gridPaint);
        baselinePath.reset();

        // Every firstY read here was written by computeYPositions in the preceding onMeasure.
        for (BBTData bbtData : bbtList) {
            currentY = bbtData.firstY;

            if (isFirstPoint) {
                bbtPath.moveTo(lineX, currentY);
                isFirstPoint = false;
            }
            bbtPath.lineTo(lineX, currentY);
            lineX += pointSpacing;
        }
        canvas.drawPath(bbtPath, linePaint);
        bbtPath.reset();

        updatePointX();

        // Dense charts get smaller dots: spacing at or below 15 dp uses a 3 dp radius, otherwise 5
        // dp.
        if (pointSpacing <= dpToPx(15)) {
            dotRadius = dpToPx(3);
            dotStrokePaint.setStrokeWidth(dpToPx(1));
        } else {
            dotRadius = dpToPx(5);
            dotStrokePaint.setStrokeWidth(dpToPx(2));
        }
        float dotX = pointX;
        for (int i = 0; i < bbtList.size(); i++) {
            BBTData bbtData = bbtList.get(i);
            currentY = bbtList.get(i).firstY;
            dotStrokePaint.setColor(bbtData.getColor());
            canvas.drawCircle(dotX, currentY, dotRadius, dotStrokePaint);
            // computeRange sets isDivide on the first reading of each new month. The dashed
            // divider is drawn half a spacing to the right of that reading.
            if (bbtData.isDivide) {
                //对齐
                dividerPath.moveTo(dotX + pointSpacing / 2, 0);
                dividerPath.lineTo(dotX + pointSpacing / 2, chartHeight);
                canvas.drawPath(dividerPath, dividerPaint);
                dividerPath.reset();


                // Characters 4 to 5 of the day string are read as the month number. The label is
                // placed to the right of the divider, and its y grows with the text width.
                String day = bbtData.day.substring(4, 6);

                float textwidth = monthPaint.measureText(Integer.parseInt(day) + "月");

                canvas.drawText(Integer.parseInt(day) + "月", dotX + pointSpacing / 2 + textwidth / 2 + 10, 20 + textwidth / 2, monthPaint);
            }


            dotX += pointSpacing;

        }
        // pointX is recomputed again because drawSections positions its bands from it.
        updatePointX();
        //画健康区间
        if (hasSections && healthSections != null && healthSections.size() > 0) {
            drawSections(canvas);
        }

        //画均值
        if (averageBbt != 0) {
            // The label is right-aligned 10 dp from the edge, just above the dashed line. The
            // value has two decimals from computeRange, unless it was raised to 35.
            String bbt = averageBbt + "°C";
            float averageWidth = labelPaint.measureText(bbt);
            canvas.drawText(bbt, getWidth() - averageWidth / 2 - dpToPx(10), baselineY - dpToPx(8), labelPaint);
        }
        canvas.restore();
    }


    /**
     * The measured width ignores the width spec and comes from spacing and point count, which is
     * what lets a scroll container hold a wider chart. The height follows the spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: 30 readings at 37.5 px and 20 dp = 60 px give 29 * 37.5 + 60 = 1147.5 px plus
        // padding.
        if (bbtList != null)
            contentWidth = pointSpacing * (bbtList.size() - 1) + dpToPx(20) + getPaddingRight() + getPaddingLeft();
        chartHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // A chart wider than the available width switches back to left-aligned placement.
        if (contentWidth > availableWidth) {
            fitToWidth = true;
        }
        setMeasuredDimension((int) contentWidth, chartHeight);
        if (bbtList != null && bbtList.size() > 0) {
            computeYPositions(bbtList);
        } else {
            // With no data, the spacing cap is derived from the height: half of the height minus
            // 16 dp.
            maxSpacing = (float) (chartHeight - dpToPx(16)) / 2;//降低控制顶底间距 8dp
        }
    }

    /**
     * Reads the first six characters of a day string as one number, so months compare in order
     * across years.
     */
    private int parseMonth(String day) {
        return Integer.parseInt(day.substring(0, 6));
    }

    /**
     * Fills the maximum, minimum, average and month-boundary flags. The flags are set on the
     * caller's BBTData objects and are never cleared here. The list must not be empty.
     */
    private void computeRange(List<BBTData> list) {
        maxBbt = 0;
        dataCount = list.size();
        minBbt = list.get(0).getBbt();
        int divideMonth = parseMonth(list.get(0).day);
        String endDay = list.get(list.size() - 1).day;
        for (BBTData bbtData : list) {
            if (bbtData.getBbt() > maxBbt) {
                maxBbt = bbtData.getBbt();
            } else if (bbtData.getBbt() < minBbt) {
                minBbt = bbtData.getBbt();
            }
            // Only the first reading of each later month is marked, and the final reading is never
            // marked, so no divider follows the last point.
            if (parseMonth(bbtData.day) > divideMonth && !endDay.equals(bbtData.day)) {
                //跨月，标记分隔
                divideMonth = parseMonth(bbtData.day);
                bbtData.isDivide = true;
            }
        }
        // The average is rounded to two decimals. Example: 36.2 and 36.8 give 36.5.
        averageBbt = (float) Math.round((maxBbt + minBbt) / 2 * 100) / (float) 100;

    }


    /**
     * Each section becomes a translucent band with alpha 76 out of 255 in its own color. Its x
     * positions come from day distances, measured from startDay, multiplied by the spacing.
     */
    private void drawSections(Canvas canvas) {
        for (int i = 0; i < healthSections.size(); i++) {
            fillPaint.setColor(Color.parseColor(healthSections.get(i).getColor()));
            fillPaint.setAlpha(76);

            CalendarHealthy.CurveChartHealthSectionBean item = healthSections.get(i);

            String endDate = item.getEnd_date() + "";
            String startDate = item.getStart_date() + "";
            int sub = DateUtils2.daysBetween(startDay, startDate);
            // Example: a section starting 3 days after startDay, with spacing 40 and radius 15,
            // begins at pointX + 120 - 15, which is just left of that day's dot.
            float left = pointX + sub * pointSpacing - dotRadius;
            float width = DateUtils2.daysBetween(startDate, endDate) * pointSpacing;
            canvas.drawRect(left, topOffset, left + width, topOffset + chartHeight, fillPaint);
            // fillPaint also paints the chart background, so its color is restored after each
            // band.
            fillPaint.setColor(getResources().getColor(R.color.color_bbt_line_bg));
        }
    }


    /**
     * Maps readings linearly into the height minus an 8 dp margin top and bottom: the lowest
     * reading goes to the bottom margin and the highest to the top margin. The results are written
     * into each item's firstY.
     */
    private void computeYPositions(List<BBTData> data) {
        bbtRange = maxBbt - minBbt;

        int padding = CommonUtils.dp2px(getContext(), 8);

        float drawableHeight = chartHeight;
        drawableHeight = drawableHeight - padding - padding;

        if (maxBbt != minBbt) {
            // Example: min 36.2, max 36.8, average 36.5, height 300 px and padding 24 give
            // drawable 252. baselineY = 0.3 / 0.6 * 252 + 24 = 150.
            baselineY = (bbtRange - (averageBbt - minBbt)) / bbtRange * drawableHeight + padding;
        } else {
            baselineY = drawableHeight / 2;
        }

        if (bbtRange > 0) {
            for (int i = 0; i < data.size(); i++) {
                BBTData bbtItem = data.get(i);
                float bbt = bbtItem.getBbt();
                float diff = bbt - minBbt;

                // The exact minimum and maximum are pinned to the margins directly. Example for
                // other readings: 36.35 gives 0.45 / 0.6 * 252 + 24 = 213.
                if (diff == 0) {
                    currentY = chartHeight - dpToPx(8);
                } else if (diff == bbtRange) {
                    currentY = dpToPx(8);
                } else {
                    currentY = (bbtRange - diff) / bbtRange * drawableHeight;

                    //把上下两端的padding距离加上
                    currentY += padding;
                }
                data.get(i).firstY = currentY;

            }
        } else {
            // When every reading is equal, all points share one y of half the drawable height plus
            // 10 dp.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).firstY = drawableHeight / 2 + dpToPx(10);
            }
        }

    }

    /**
     * Reads the stored section list as JSON. An empty string leaves the sections unchanged.
     */
    public void loadSections() {
        try {
            //获取病理标识的数据
            String healthSectionsJson = PreferenceStore.getString(getContext(), "pathological_markers_key");
            //病理标识数据不为空
            if (!TextUtils.isEmpty(healthSectionsJson)) {
                healthSections = JSON.parseArray(healthSectionsJson, CalendarHealthy.CurveChartHealthSectionBean.class);
                if (healthSections != null && healthSections.size() > 0) {
                    hasSections = true;
                }
            }
        } catch (Exception e) {
            // Any parse or read failure is only printed, and the chart redraws with whatever
            // sections it already had.
            e.printStackTrace();
        }
        postInvalidate();
    }

    /**
     * Only works in left-aligned mode. Fewer visible points means wider spacing, floored at half
     * the readings plus one. Example: 1050 px usable and 20 visible give 52.5 px, and removing 4
     * gives 16 visible at about 65.6 px, subject to the maxSpacing cap.
     */
    public void zoomOut(int count) {
        int minVisible = Math.round(bbtList.size() / 2) + 1;
        if (fitToWidth && visibleCount > minVisible) {
            autoFit = false;
            visibleCount = Math.max(visibleCount - count, minVisible);
            pointSpacing = (availableWidth - dpToPx(10)) / visibleCount;
            if (pointSpacing > maxSpacing) {
                pointSpacing = maxSpacing;
            }
            requestLayout();
            postInvalidate();
        }
    }

    /**
     * Adds count visible points, which narrows the spacing, as long as fewer than all readings
     * were visible.
     */
    public void zoomIn(int count) {
        if (fitToWidth && visibleCount < bbtList.size()) {
            autoFit = false;
            visibleCount = visibleCount + count;
            pointSpacing = (availableWidth - dpToPx(10)) / visibleCount;
            if (pointSpacing > maxSpacing) {
                pointSpacing = maxSpacing;
            }
            // If all readings would no longer span the available width, the spacing is widened so
            // they fill it exactly.
            if ((float) bbtList.size() * pointSpacing < availableWidth) {
                pointSpacing = availableWidth / bbtList.size();
            }
            requestLayout();
            postInvalidate();
        }
    }

}
