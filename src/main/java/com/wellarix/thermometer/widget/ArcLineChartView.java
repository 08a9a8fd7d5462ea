/*
 * Draws a line chart of daily body temperature readings. setData stores the readings and finds
 * their highest, lowest and middle values. onLayout turns each reading into a y coordinate, which
 * is stored on the BBTData item itself. onDraw joins those points into a rounded line over a
 * dashed reference line, with one evenly spaced column per list entry. loadMarkers reads saved
 * section markers from preferences and keeps one that starts on or after the first reading's day,
 * and onDraw shades that section as a translucent full-height band; setData must run first,
 * because both the filter and the band position count from that day.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.entity.net.CalendarHealthy.CurveChartHealthSectionBean;
import com.wellarix.thermometer.preferences.PreferenceStore;
import com.wellarix.thermometer.utils.CommonUtils;
import com.wellarix.thermometer.utils.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class ArcLineChartView extends View {
    public ArcLineChartView(Context context) {
        this(context, null);
    }

    public ArcLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    //曲线左右padding
    private int horizontalMargin = 20;
    private List<BBTData> bbtList;
    private int viewWidth, viewHeight;
    private float midLineY;
    /**
     * maxTemp, minTemp and midTemp change only when setData gets a non-empty list, while tempRange
     * is recomputed on every layout.
     */
    private float tempRange, midTemp, maxTemp, minTemp;
    private Path curvePath, baselinePath;
    private Paint curvePaint, dashPaint, highlightPaint;
    private boolean hasPathological = false;
    //默认size
    private int defaultSize = 16;
    /**
     * Day of the first reading: loadMarkers parses it as an integer and onDraw counts day offsets
     * from it.
     */
    private String cycleStartDay = DateUtils2.getCurrentDay();
    private CurveChartHealthSectionBean pathologicalSection = null;

    public ArcLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        curvePaint = new Paint();
        dashPaint = new Paint();
        highlightPaint = new Paint();
        curvePaint.setAntiAlias(true);
        curvePaint.setColor(getResources().getColor(R.color.color_arc_line_color));
        curvePaint.setStrokeWidth(8);
        curvePaint.setStyle(Paint.Style.STROKE);
        // The corner radius rounds every joint of the polyline, which turns the straight segments
        // between points into a smooth curve.
        curvePaint.setPathEffect(new CornerPathEffect(dpToPx(20)));

        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        dashPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 2));
        DashPathEffect pathEffect = new DashPathEffect(new float[]{dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5)}, 3);
        dashPaint.setPathEffect(pathEffect);
        curvePath = new Path();
        bbtList = new ArrayList<>();
        baselinePath = new Path();

        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        // An alpha of 76 out of 255 leaves the band about 30% opaque, so the curve drawn before it
        // still shows through.
        highlightPaint.setAlpha(76);
    }

    /**
     * 将dp值转换为px
     *
     * @param dp
     * @return
     */
    private int dpToPx(int dp) {
        return CommonUtils.dp2px(getContext(), dp);
    }

    /**
     * 计算参考线高度和各体温描点的y轴坐标
     */
    private void layoutPoints() {
        // Example: a 200px view at density 2 has a 16px margin and 168px of usable height; with
        // min 36.2 and max 37.0 (range 0.8), a reading of 36.6 gives ti 0.4 and y = (0.4/0.8)*168
        // + 16 = 100.
        tempRange = this.maxTemp - this.minTemp;
        // 上下边距各8dp，扣除后得到可用高度
        int margin = dpToPx(8);
        float usableHeight = viewHeight - margin - margin;

        // 通过温差范围来计算中心点高度
        if (maxTemp != minTemp) {
            // Because setData makes midTemp the mean of max and min, midTemp - minTemp is half the
            // range, so this comes to usableHeight/2 + margin, half the view height.
            midLineY = ((tempRange - (midTemp - minTemp)) / tempRange) * usableHeight + margin;
        } else {
            midLineY = usableHeight / 2F;
        }

        // 计算曲线参数
        // 单个temperature值对应绘图区域占比
        if (tempRange > 0) {
            for (int i = 0; i < bbtList.size(); i++) {
                float ti = bbtList.get(i).getBbt() - minTemp;
                float yi;
                // The lowest and highest readings are pinned to the bottom and top margins
                // directly; the general formula would give the same values.
                if (ti == 0) {
                    yi = viewHeight - dpToPx(8);
                } else if (ti != tempRange) {
                    yi = ((tempRange - ti) / tempRange) * usableHeight + margin;
                } else {
                    yi = dpToPx(8);
                }
                // The y is written onto the caller's BBTData objects, and onDraw reads it back
                // from there.
                bbtList.get(i).firstY = yi;
            }
        } else {
            //温差为0时，所有点描在同一高度
            for (int i = 0; i < bbtList.size(); i++) {
                // With a single reading or all readings equal, every point sits at usableHeight/2
                // + 10dp, which is 2dp below the view's vertical centre.
                bbtList.get(i).firstY = (usableHeight / 2F) + dpToPx(10);
            }
        }

    }

    /**
     * 设置体温数据，计算最高体温、最低体温和参考体温
     *
     * @param bbtList 每日体温信息
     */
    public void setData(List<BBTData> bbtList) {
        // When a different list replaces the current one, the old list object is emptied in place,
        // so a caller still holding it sees it cleared.
        if (this.bbtList != null && this.bbtList != bbtList && this.bbtList.size() > 0) {
            this.bbtList.clear();
        }

        this.bbtList = bbtList;
        if (bbtList != null && bbtList.size() > 0) {
            //计算最大值和最小值
            cycleStartDay = bbtList.get(0).day;
            // maxTemp starts at 0, so the first positive reading becomes the maximum. The else-if
            // is enough because a reading that raises the maximum cannot also be below the
            // minimum: 36.5, 36.9, 36.3 give max 36.9, min 36.3 and mid 36.6.
            maxTemp = 0;
            minTemp = bbtList.get(0).getBbt();

            for (int i = 0; i < bbtList.size(); i++) {
                BBTData bbtData = bbtList.get(i);
                if (bbtData.getBbt() > maxTemp) {
                    maxTemp = bbtData.getBbt();
                } else if (bbtData.getBbt() < minTemp) {
                    minTemp = bbtData.getBbt();
                }

            }
            midTemp = (maxTemp + minTemp) / 2;
        }

        // requestLayout leads to onLayout, which computes the y values onDraw needs. With a null
        // or empty list the old temperatures are kept, but only the baseline is drawn.
        this.requestLayout();
        invalidate();
    }

    /**
     * 重写onLayout，记录View宽高并计算各体温描点的y轴坐标
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (this.bbtList != null && this.bbtList.size() > 0) {
            layoutPoints();
        } else {
            // Integer division, so an odd height rounds the baseline down by half a pixel.
            midLineY = viewHeight / 2;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //绘制参考线
        baselinePath.reset();
        baselinePath.moveTo(getPaddingLeft() + horizontalMargin, midLineY);
        baselinePath.lineTo(viewWidth - horizontalMargin - getPaddingRight() , midLineY);
        canvas.drawPath(baselinePath, dashPaint);

        // horizontalMargin is in raw pixels, not dp.
        float startX = getPaddingLeft() + horizontalMargin;

        if (bbtList != null && bbtList.size() > 0) {
            //绘制曲线
            float columnWidth = Math.round(((viewWidth - horizontalMargin) / bbtList.size()) * 100f) / 100f;
            boolean first = true;
            for (int i = 0; i < bbtList.size(); i++) {
                float y = bbtList.get(i).firstY;
                // The first point starts the path, and the following lineTo to that same point
                // adds a zero-length segment.
                if (first) {
                    curvePath.moveTo(startX, y);
                    first = false;
                }
                curvePath.lineTo(startX, y);
                startX += columnWidth;
            }
            // curvePath is reset once the band is drawn, so each frame rebuilds the path instead
            // of appending to the previous one.
            canvas.drawPath(curvePath, curvePaint);

            // The band is measured from the same left start as the curve, so a day offset d lands
            // on the x of list entry d.
            startX = getPaddingLeft() + horizontalMargin;
            //如果有病理期存在，则绘制
            if (hasPathological && pathologicalSection != null) {

                // Concatenating with an empty string passes the numeric start date to daysBetween
                // as text.
                int deltaStart = DateUtils2.daysBetween(cycleStartDay, pathologicalSection.getStart_date() + "");
                try {
                    // If the section's color cannot be parsed, the paint keeps its previous color.
                    // setAlpha runs after setColor because setColor replaces the alpha with the
                    // color's own.
                    highlightPaint.setColor(Color.parseColor(pathologicalSection.getColor()));
                    highlightPaint.setAlpha(76);
                } catch (Exception e) {

                }
                startX = startX + deltaStart * columnWidth;
                float deltaEnd = DateUtils2.daysBetween(pathologicalSection.getStart_date() + "", pathologicalSection.getEnd_date() + "") * columnWidth;
                // Example: a section starting 5 days after cycleStartDay and ending 3 days after
                // its own start, with 32px columns, is shaded from startX + 160 to startX + 256.
                canvas.drawRect(startX, 0, startX + deltaEnd, viewHeight, highlightPaint);
            }

            //清空曲线路径
            curvePath.reset();
            //移除当前直线
            baselinePath.reset();

        }
    }

    public void loadMarkers() {
        try {
            String jsonString = PreferenceStore.getString(getContext(), "pathological_markers_key");
            // If the stored string is empty or parses to no sections, the previous selection and
            // flag are left as they were.
            if (!TextUtils.isEmpty(jsonString)) {
                List<CurveChartHealthSectionBean> pathologicalMarkers = JSON.parseArray(jsonString, CurveChartHealthSectionBean.class);
                if (pathologicalMarkers != null && pathologicalMarkers.size() > 0) {
                    // A cycleStartDay that is not numeric throws here, and the catch then skips
                    // the relayout and redraw.
                    int thisRecordsDate = Integer.parseInt(cycleStartDay);
                    pathologicalSection = null;
                    hasPathological = false;
                    // Keeps the last section in list order whose start is on or after the first
                    // day, which is not necessarily the one starting soonest.
                    for (int i = 0; i < pathologicalMarkers.size(); i++) {
                        if (pathologicalMarkers.get(i).getStart_date() >= thisRecordsDate) {
                            pathologicalSection = pathologicalMarkers.get(i);
                        }
                    }
                    
                    if (pathologicalSection != null) {
                        hasPathological = true;
                    }
                }
            }
            this.requestLayout();
            // Unlike invalidate, postInvalidate may be called from a thread other than the UI
            // thread.
            this.postInvalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
