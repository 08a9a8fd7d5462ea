/*
 * Draws a horizontally scrollable chart of sleep records, one stacked vertical column per record,
 * with the selected record centred under a fixed translucent band and triangle marker. Drags and
 * flings add up to a pixel offset. applyScrollOffset and onScrollSettled turn whole column
 * spacings of that offset into changes of selectedIndex, clamp it to the data, and report the new
 * index to the registered listener. onDraw lays out columns outward from the centre using
 * selectedIndex plus the leftover offset, then draws the indicator on top. setData resets
 * selection and offsets, and zoomIn/zoomOut change column width, spacing and how many date labels
 * appear.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.SeelpInfo;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartView extends View {
    private List<SeelpInfo> records;
    private TextPaint textPaint;
    private Paint sleepPaint;
    private Paint hourLabelPaint;
    private int width;
    private int height;
    /**
     * Pixels of drag not yet turned into a column step. A positive value (finger moving left)
     * moves toward higher indices and shifts every column left when drawn; it returns to 0 on
     * settle, on a new touch and in setData.
     */
    private int scrollOffset;
    /**
     * Index of the record drawn at the horizontal centre; scrolling clamps it to 0..dataCount-1.
     */
    private int selectedIndex;
    private Scroller scroller;
    /**
     * Previous x from either the finger or the scroller. A fling starts at scroller x 0, so this
     * must be 0 when the fling begins, which onScrollSettled ensures.
     */
    private int lastTouchX;
    private int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private float density;
    private String selectedDate;
    /**
     * Column spacing, column band width and stroke width are in dp and are scaled by density or
     * dp2px wherever they become pixels.
     */
    private float itemSpacing = 55;//条柱间距
    private float barWidth = 38;
    private float lineWidth = 32;//时长线宽
    /**
     * When false, only records whose index is a multiple of 4 get a date label.
     */
    private boolean showAllLabels = true;
    /**
     * Copy of the record count from setData, used as the upper clamp for selectedIndex.
     */
    private int dataCount;
    /**
     * Runs from 1 to 5: zoomOut raises it, zoomIn lowers it.
     */
    int zoomLevel = 1;

    /**
     * The one- and two-argument constructors chain here, so all paints, paths and the scroller are
     * created only here.
     */
    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        this.density = getContext().getResources().getDisplayMetrics().density;
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        sleepPaint = new Paint();
        sleepPaint.setAntiAlias(true);
        // Only a starting value; drawChart resets the stroke to lineWidth on every draw.
        sleepPaint.setStrokeWidth((barWidth - 6) * density);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(14 * density);

        axisPath = new Path();
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        axisPaint.setStrokeWidth(5);

        hourLabelPaint = new Paint();
        hourLabelPaint.setAntiAlias(true);
        hourLabelPaint.setStrokeWidth(2.0f);
        hourLabelPaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        hourLabelPaint.setTextSize(CommonUtils.dp2px(getContext(), 16));
        hourLabelPaint.setStyle(Paint.Style.FILL);

        emptyPaint = new Paint();
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(Color.parseColor("#f9f6f7"));
        emptyPaint.setStrokeWidth(1.0f);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.color_bbt_line_bg));
        gridPaint.setStrokeWidth(1.0f);

        setBackgroundResource(R.drawable.shape_bg);
        records = new ArrayList<>();

        //指示器
        indicatorPaint = new Paint();
        indicatorPath = new Path();
    }

    private Paint indicatorPaint;
    private float indicatorY;

    /**
     * Runs on every draw, with or without data, so the base line and centre marker are always
     * visible.
     */
    private void drawIndicator(Canvas canvas) {
        canvas.save();
        // drawChart normally paints the label strip; with an empty list it is not called, so the
        // strip (twice the width of "18" tall) is painted here instead.
        if (records != null && records.size() == 0) {
            float desiredWidth = Layout.getDesiredWidth("18", textPaint);
            canvas.drawRect(0, height - desiredWidth * 2, width, height, emptyPaint);
        }

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 5));
        canvas.drawLine(0, height - CommonUtils.dp2px(getContext(), 30), width, height - CommonUtils.dp2px(getContext(), 30), indicatorPaint);

        // Vertical band at the centre, 1dp wider than barWidth, marking the selected column; alpha
        // 124 of 255 leaves columns visible beneath it.
        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), barWidth + 1));
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        indicatorPaint.setAlpha(124);
        canvas.drawLine(width / 2, 0, width / 2, height - CommonUtils.dp2px(getContext(), 32) - 1, indicatorPaint);

        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 1));
        // Triangle 10dp wide whose base sits 33dp above the bottom and whose apex is at
        // indicatorY, which drawChart moves to half a value unit above the base.
        indicatorPath.reset();
        indicatorPath.moveTo(width / 2, indicatorY);
        indicatorPath.lineTo(width / 2 + dpToPx(5), height - CommonUtils.dp2px(getContext(), 33) + 3);
        indicatorPath.lineTo(width / 2 - dpToPx(5), height - CommonUtils.dp2px(getContext(), 33) + 3);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, indicatorPaint);
        canvas.restore();
    }

    /**
     * 刷新选中日期
     */
    private void updateSelectedDate() {
        // With no listener, selectedDate is not updated either.
        if (daySelectListener == null) return;
        if (records != null && records.size() > 0) {
            // applyScrollOffset keeps selectedIndex below dataCount; should it still equal size,
            // that case reports the last record.
            if (selectedIndex > records.size() - 1) {
                int lastIndex = selectedIndex - 1;
                selectedDate = records.get(lastIndex).getDate();
                daySelectListener.onDaySelected(lastIndex);
            } else {
                selectedDate = records.get(selectedIndex).getDate();
                daySelectListener.onDaySelected(selectedIndex);
            }
        }
    }

    /**
     * 设置数据并刷新
     *
     * @param data 绑定的数据
     */
    public void setData(List<SeelpInfo> data, String loadDate) {
        // The list reference is stored as given. Selection defaults to the last record; a
        // non-empty loadDate picks the first record whose dayString equals it, e.g. a match at
        // index 2 of 7 selects 2. A null or empty list leaves selectedIndex and dataCount as they
        // were.
        this.records = data;
        if (records != null && records.size() > 0) {
            selectedIndex = records.size() - 1;
            dataCount = records.size();
            if (!TextUtils.isEmpty(loadDate)) {
                for (int i = 0; i < records.size(); i++) {
                    if (loadDate.equals(records.get(i).dayString)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        invalidate();
        // Clears leftover drag state so the new data starts exactly on the chosen column.
        this.lastTouchX = 0;
        this.scrollOffset = 0;
        updateSelectedDate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called during drawing while a fling runs. Each frame the scroller's movement since the
        // last frame is fed in as a drag delta; applyScrollOffset posts another redraw, which
        // keeps this loop going until the final position snaps.
        if (this.scroller.computeScrollOffset()) {
            if (this.scroller.getCurrX() == this.scroller.getFinalX()) {
                onScrollSettled();
            } else { // not settled yet
                int currentX = this.scroller.getCurrX();
                int deltaX = this.lastTouchX - currentX;
                this.scrollOffset += deltaX;
                applyScrollOffset();
                this.lastTouchX = currentX;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (records != null && records.size() > 0) {
            drawChart(canvas);
        }
        drawIndicator(canvas);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getWidth();
        height = getHeight();
        // Initial triangle apex 26px above its base; drawChart recomputes it from the plot height.
        indicatorY = height - CommonUtils.dp2px(getContext(), 33) + 3 - 26;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int touchX = (int) event.getX();
        // One tracker is obtained on first touch and reused for every later gesture.
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running fling and drops any partial offset so the new drag starts on the
                // current column.
                scroller.forceFinished(true);
                this.lastTouchX = touchX;
                this.scrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger moving left gives a positive delta. Example: spacing 55dp at density 2 is
                // 110px; a 120px move left steps one column and keeps 10px.
                int deltaX = this.lastTouchX - touchX;
                this.scrollOffset += deltaX;
                applyScrollOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping first resets lastTouchX to 0, which the fling's start position relies
                // on. Returning false skips the lastTouchX update below.
                onScrollSettled();
                startFling(event);
                return false;
        }
        this.lastTouchX = touchX;
        return true;
    }

    private void startFling(MotionEvent event) {
        // Velocity in pixels per second. Slower releases only snap; faster ones fling from x 0
        // with no x bounds, and computeScroll consumes the positions.
        this.velocityTracker.computeCurrentVelocity(1000);
        float velocityX = this.velocityTracker.getXVelocity();
        if (Math.abs(velocityX) > minFlingVelocity) {
            this.scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    private void applyScrollOffset() {
        // The int cast truncates toward zero, so only whole spacings move the selection and the
        // remainder stays in scrollOffset.
        int columnOffsetCount = (int) (scrollOffset / (itemSpacing * density));
        if (Math.abs(columnOffsetCount) > 0) {
            selectedIndex += columnOffsetCount;
            scrollOffset -= columnOffsetCount * itemSpacing * density;
            // Reaching either end pins the index, drops the remainder and stops any fling, so
            // scrolling cannot run past the data.
            if (selectedIndex <= 0 || selectedIndex >= dataCount) {
                selectedIndex = selectedIndex <= 0 ? 0 : dataCount - 1;
                scrollOffset = 0;
                this.scroller.forceFinished(true);
            }
            updateSelectedDate();
        }
        // The delayed redraw also triggers computeScroll, which drives fling frames.
        postInvalidateDelayed(60);
    }


    /**
     * 放大
     */
    public void zoomIn(int count) {
        // Each step undoes one zoomOut step until the defaults 38, 55 and 32 are reached.
        if (barWidth < 38) {
            barWidth += 4.67f;
        }
        if (itemSpacing < 55) {
            itemSpacing += 8.5;
        }
        if (lineWidth < 32) {
            lineWidth += 4;
        }
        // At level 3 all date labels return.
        if (zoomLevel == 3) {
            showAllLabels = true;
            --zoomLevel;
        } else {
            if (zoomLevel > 1)
                --zoomLevel;
        }
        postInvalidate();
    }

    /**
     * 缩小
     */
    public void zoomOut(int count) {
        // From the defaults, bar width steps 38, 33.33, 28.66, 23.99, 19.32, 14.65, 9.98, and line
        // width steps from 32 by 4 down to 8.
        if (barWidth > 10) {
            barWidth -= 4.67f;

        }
        if (itemSpacing > 15) {
            itemSpacing -= 8.5;
            // Rounding to two decimals keeps repeated 4.67 steps comparable with 19.32f. On the
            // fourth step from the defaults, spacing would reach 21 while the bar is 19.32, so
            // spacing is put back to 29.5; the next step gives 21 and the one after that 12.5.
            barWidth = Math.round(barWidth * 100) / 100.0f;
            if (barWidth == 19.32f && itemSpacing == 21) {
                itemSpacing += 8.5;
            }
        }
        if (lineWidth > 8) {
            lineWidth -= 4;
        }
        // Labels are thinned only when zoomOut is called again after zoomLevel has reached 5.
        if (zoomLevel == 5) {
            showAllLabels = false;
        } else {
            if (zoomLevel < 5)
                ++zoomLevel;
        }
        postInvalidate();
    }

    private Paint gridPaint;
    private Paint emptyPaint;
    private Paint axisPaint;
    private Path axisPath;

    private int dpToPx(int dp) {
        return CommonUtils.dp2px(getContext(), dp);
    }

    private int roundToInt(float f) {
        return Math.round(f);
    }

    private float unitHeight;

    /**
     * The plot area is the height minus 33dp. Its midpoint holds a dashed line (10dp dash, 5dp
     * gap, phase 3), and eight value units reach that line, where the fixed hour label is drawn.
     */
    private void drawChart(Canvas canvas) {
        canvas.save();
        int count = width;
        float degree = Layout.getDesiredWidth("18", textPaint);
        axisPath.moveTo(0, roundToInt((height - CommonUtils.dp2px(getContext(), 33)) / 2));
        axisPath.lineTo(width, roundToInt((height - CommonUtils.dp2px(getContext(), 33)) / 2));
        float[] intervals = new float[4];
        float intervalDp1 = dpToPx(10);
        intervals[0] = intervalDp1;
        intervalDp1 = dpToPx(5);
        intervals[1] = intervalDp1;
        intervalDp1 = dpToPx(10);
        intervals[2] = intervalDp1;
        intervalDp1 = dpToPx(5);
        intervals[3] = intervalDp1;
        DashPathEffect pathEffect = new DashPathEffect(intervals, 3);
        axisPaint.setPathEffect(pathEffect);
        canvas.drawPath(axisPath, axisPaint);


        canvas.drawRect(0, height - (2 * degree), count, height, emptyPaint);


        // Example: height 600 with 33dp = 66px gives a half-plot of 267 and 267 / 8 = 33 in
        // integer division. baseY is then 537 and the triangle apex is 520.5.
        unitHeight = roundToInt((float) ((height - CommonUtils.dp2px(getContext(), 33)) / 2)) / 8;
        float baseY = height - CommonUtils.dp2px(getContext(), 33) + 3;
        indicatorY = (float) (baseY - unitHeight * 0.5);
        sleepPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), lineWidth));

        if (records != null && records.size() > 0) {
            int offset = 0;
            int span = 0;

            // Each pass draws one column right and one column left of the centre. span grows by
            // two spacings per pass until it reaches four widths, e.g. width 1080 with 110px
            // spacing gives 20 passes, far more than the visible columns need.
            while (span < width * 4) {
                //向右滚动
                float axisXR = (count / 2 - scrollOffset) + offset * itemSpacing * density;
                if (axisXR + getPaddingRight() < width && Math.round(selectedIndex) + offset < records.size()) {
                    // The three values stack upward from baseY: getClearHead first,
                    // getShallowSleep above it, then getDeepSleep on top, each as value ×
                    // unitHeight. A zero segment is skipped.
                    float axisYDepth = records.get(selectedIndex + offset).getClearHead();
                    float rectTop = baseY - unitHeight * axisYDepth;
                    float axisYShallow = records.get(selectedIndex + offset).getShallowSleep();
                    float axisYShallowTop = rectTop - unitHeight * axisYShallow;
                    float axisYSober = records.get(selectedIndex + offset).getDeepSleep();
                    float axisYSoberTop = axisYShallowTop - unitHeight * axisYSober;
                    if (axisYDepth != 0) {
                        sleepPaint.setColor(getResources().getColor(R.color.color_sober_seelp_line));
                        canvas.drawLine(axisXR, rectTop, axisXR, baseY, sleepPaint);
                    }
                    if (axisYShallow != 0) {
                        sleepPaint.setColor(getResources().getColor(R.color.color_shallow_seelp_line));
                        canvas.drawLine(axisXR, axisYShallowTop, axisXR, rectTop, sleepPaint);
                    }
                    if (axisYSober != 0) {
                        sleepPaint.setColor(getResources().getColor(R.color.color_depth_seelp_line));
                        canvas.drawLine(axisXR, axisYSoberTop, axisXR, axisYShallowTop, sleepPaint);
                    }
                    // A record with all three values zero still shows a grey stub half a unit
                    // tall, up to the triangle apex.
                    if (axisYDepth == 0 && axisYShallow == 0 && axisYSober == 0) {
                        sleepPaint.setColor(Color.parseColor("#BCBCBC"));
                        canvas.drawLine(axisXR, indicatorY, axisXR, baseY, sleepPaint);
                    }
                    // Labels are drawn at width("18") / 2 left of the column. The last record
                    // instead gets the fixed label, placed width("18") − 5px left of the column.
                    if (!(selectedIndex + offset == records.size() - 1)) {
                        degree = Layout.getDesiredWidth("18", textPaint);

                        selectedDate = String.valueOf(records.get(selectedIndex + offset).getDate());
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, axisXR - degree / 2, height - (+degree / 2), textPaint);
                        } else {
                            if ((selectedIndex + offset) % 4 == 0) {
                                canvas.drawText(selectedDate, axisXR - degree / 2, height - (+degree / 2), textPaint);
                            }
                        }
                    } else {
                        selectedDate = "今天";
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, axisXR - degree + 5, height - (degree / 2), textPaint);
                        } else {
                            // With thinned labels, the last record's label is skipped when the
                            // record count leaves remainder 2 modulo 4.
                            int restItemCount = records.size() % 4;
                            if (restItemCount != 2) {
                                canvas.drawText(selectedDate, axisXR - degree + 5, height - (degree / 2), textPaint);
                            }
                        }
                    }
                }
                //向左滚动
                float axisXL = (count / 2 - scrollOffset) - (offset * itemSpacing * density);
                // Columns may start up to 20px into the left padding so partly visible ones still
                // draw; the index must also be inside the list.
                if (axisXL > getPaddingLeft() - 20 && Math.round(selectedIndex) - offset >= 0 && selectedIndex - offset < records.size()) {
                    float axisYDepth = records.get(selectedIndex - offset).getClearHead();
                    float rectTop = baseY - unitHeight * axisYDepth;
                    float axisYShallow = records.get(selectedIndex - offset).getShallowSleep();
                    float axisYShallowTop = rectTop - unitHeight * axisYShallow;
                    float axisYSober = records.get(selectedIndex - offset).getDeepSleep();
                    float axisYSoberTop = axisYShallowTop - unitHeight * axisYSober;
                    if (!(selectedIndex - offset == records.size() - 1)) {
                        degree = Layout.getDesiredWidth("18", textPaint);
                        selectedDate = String.valueOf(records.get(selectedIndex - offset).getDate());
                    } else {
                        selectedDate = "今天";
                    }
                    if (axisYDepth != 0) {
                        sleepPaint.setColor(getResources().getColor(R.color.color_sober_seelp_line));
                        canvas.drawLine(axisXL, rectTop, axisXL, baseY, sleepPaint);
                    }
                    if (axisYShallow != 0) {

                        sleepPaint.setColor(getResources().getColor(R.color.color_shallow_seelp_line));
                        canvas.drawLine(axisXL, axisYShallowTop, axisXL, rectTop, sleepPaint);
                    }
                    if (axisYSober != 0) {
                        sleepPaint.setColor(getResources().getColor(R.color.color_depth_seelp_line));
                        canvas.drawLine(axisXL, axisYSoberTop, axisXL, axisYShallowTop, sleepPaint);
                    }
                    if (axisYDepth == 0 && axisYShallow == 0 && axisYSober == 0) {
                        sleepPaint.setColor(Color.parseColor("#BCBCBC"));
                        canvas.drawLine(axisXL, indicatorY, axisXL, baseY, sleepPaint);
                    }
                    if (!(selectedIndex - offset == records.size() - 1)) {
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, axisXL - degree / 2, height - (+degree / 2), textPaint);
                        } else {
                            if ((selectedIndex - offset) % 4 == 0) {
                                canvas.drawText(selectedDate, axisXL - degree / 2, height - (+degree / 2), textPaint);
                            }
                        }
                    } else {
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, axisXL - degree + 5, height - (degree / 2), textPaint);
                        } else {
                            int restItemCount = records.size() % 4;
                            if (restItemCount != 2) {
                                canvas.drawText(selectedDate, axisXL - degree + 5, height - (degree / 2), textPaint);
                            }
                        }
                    }
                }
                // span is only a loop bound; the x positions come from offset.
                span = (int) (span + itemSpacing * 2 * density);
                offset++;
            }
        }
        // Right-aligned 5dp from the edge and 20px above the dashed line, which marks 8 units.
        float timeWidth = hourLabelPaint.measureText("8小时");
        canvas.drawText("8小时", width - timeWidth - CommonUtils.dp2px(getContext(), 5), roundToInt((height - CommonUtils.dp2px(getContext(), 33)) / 2) - 20, hourLabelPaint);
        canvas.restore();
    }


    private void onScrollSettled() {
        // Unlike applyScrollOffset, this rounds, so a remainder of half a spacing or more snaps to
        // the next column. With 110px spacing, 60px gives +1, 50px gives 0, and −60px gives −1.
        int scrollItemCount = Math.round(scrollOffset / (itemSpacing * density));
        selectedIndex += scrollItemCount;
        selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex;
        selectedIndex = selectedIndex > dataCount - 1 ? dataCount - 1 : selectedIndex;
        lastTouchX = 0;
        scrollOffset = 0;
        updateSelectedDate();
        postInvalidateDelayed(60);
    }


    /**
     * A null listener is allowed because updateSelectedDate checks for one. It is called on every
     * settle, even when the index did not change.
     */
    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.daySelectListener = listener;
    }

    private OnDaySelectListener daySelectListener;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Path indicatorPath;

    /**
     * ChartView滚动监听事件接口
     */
    public interface OnDaySelectListener {
        /**
         * Receives the index into the list passed to setData of the record now under the centre
         * marker.
         */
        void onDaySelected(int index);
    }

}
