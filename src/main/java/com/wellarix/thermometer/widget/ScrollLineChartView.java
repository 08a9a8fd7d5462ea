/*
 * Draws a horizontally scrolling line chart of daily temperature records, with the selected day
 * fixed at the horizontal centre under a highlighted band and arrow. setData picks the selected
 * index and triggers a layout. onLayout runs computeScale, which stores each record's pixel y in
 * its firstY field. onDraw lays out days outward from the centre, shifted by dragOffset. Touch
 * moves and OverScroller fling steps add to dragOffset. applyScrollOffset turns each whole day
 * width of it into a selectedIndex change, and snapToDay rounds the remainder on release or at the
 * end of a fling, notifying the listener.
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
import android.widget.OverScroller;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.BBTData;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * （拖动、惯性滑动、滑到首日/末日等边缘情况自己计算和控制）
 */
public class ScrollLineChartView extends View {

    /**
     * In dp; the constructor multiplies it by the screen density to get the pixel text size.
     */
    private static final int TEXT_SIZE = 14;

    /**
     * 数值区间最大值 最小值
     */
    private float maxValue, minValue;
    // 视图的实际宽高
    private int viewWidth, viewHeight;

    /**
     * Created in the constructor and styled by initPaints; pointPaint's colour is reset for every
     * drawn point.
     */
    private Paint pointPaint, linePaint, framePaint;
    private TextPaint textPaint;
    /**
     * The forward and backward paths are rebuilt on every drawChart call and reset at its end, so
     * segments never pile up across frames.
     */
    private Path forwardPath;
    private Path backwardPath;
    private Path baselinePath;
    private List<BBTData> dataList;
    private Paint backgroundPaint;
    private Paint indicatorPaint;
    private Path indicatorPath;

    /**
     * 参考温度线的y值
     */
    private float baselineY;

    /**
     * 手指滑动位移距离值
     */
    private int dragOffset;

    /**
     * 屏幕密度
     */
    private float density;

    /**
     * 上次触摸点的x坐标
     */
    private int lastTouchX;

    /**
     * 数据的总条数
     */
    private int dataCount;

    /**
     * 取的是手指放下那一刻中间显示的那一天的Index,
     * 但是在手指没有释放的这一刻到手指释放的一系列过程中,滑动的那个公式中获取的值应该是根据
     * lastTouchX - currX来获取,而不能使用该值来计算坐标
     */
    private int selectedIndex;

    /**
     * 参考温度值，只记录
     */
    private float referenceTemp;
    private float indicatorTop;

    private OverScroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    /**
     * Scratch values shared by the drawing loops; they carry no state between frames.
     */
    private float moveX;
    private float pointY;
    /**
     * When true, the next point added starts a new subpath with moveTo instead of extending the
     * current one.
     */
    private boolean needMove;
    /**
     * 值的区间范围，最大值减去最小值
     */
    private float valueRange;
    /**
     * 当前绘制或选中的日期文字
     */
    private String selectedDate;

    /**
     * Called whenever the selected day changes through setData, dragging, flinging or snapping; it
     * may stay null.
     */
    private OnDateSelectedListener listener;

    public interface OnDateSelectedListener {
        void onDateSelected(BBTData bbtData, int position);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Spacing between neighbouring days in dp; the code multiplies it by density wherever it
     * becomes a pixel distance. Zooming moves it in steps of 6.33.
     */
    private float dayWidth = 51;
    private float circleRadius = 6;
    private float strokeWidthDp = 38f;
    private boolean showAllLabels = true;
    /**
     * Ranges from 1 to 5. A zoomOut call made while already at 5 hides most date labels, and a
     * zoomIn call made at 3 shows them again.
     */
    int zoomLevel = 1;

    public ScrollLineChartView(Context context) {
        this(context, null);
    }

    /**
     * All setup happens here, after chaining to the three-argument constructor, which only calls
     * super.
     */
    public ScrollLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        scroller = new OverScroller(context);
        density = getContext().getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Pixel-per-second threshold that startFling compares the release velocity against.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        pointPaint = new Paint();
        linePaint = new Paint();
        framePaint = new Paint();
        forwardPath = new Path();
        backwardPath = new Path();
        dataList = new ArrayList<>();

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.calendar_bkg));

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(density * TEXT_SIZE);
        setBackgroundColor(getResources().getColor(R.color.color_bbt_line_bg));

        baselinePath = new Path();
        indicatorPaint = new Paint();
        indicatorPath = new Path();

        // Must run after the paints above are created, because initPaints only configures existing
        // objects.
        initPaints();

    }

    public ScrollLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private int dpToPx(int i) {
        return CommonUtils.dp2px(getContext(), i);
    }

    /**
     * Keeps the list by reference, and computeScale later writes firstY into its elements. The
     * selected index defaults to the last record, or the first record whose day equals
     * selectedDate. With a null or empty list, selectedIndex and dataCount keep their old values.
     */
    public void setData(List<BBTData> list, String selectedDate) {
        dataList = list;
        referenceTemp = 0;
        if (dataList != null && dataList.size() > 0) {
            selectedIndex = dataList.size() - 1;
            dataCount = dataList.size();
            if (!TextUtils.isEmpty(selectedDate)) {
                for (int i = 0; i < list.size(); i++) {
                    if (selectedDate.equals(list.get(i).day)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        // The layout pass reaches onLayout, where computeScale recomputes the point positions for
        // the new data.
        requestLayout();
        invalidate();
        lastTouchX = 0;
        dragOffset = 0;
        notifyDateSelected();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        indicatorTop = viewHeight - CommonUtils.dp2px(getContext(), 33);
        indicatorTop += 3;
        indicatorTop = indicatorTop - 26;
        if (dataList != null && dataList.size() > 0) {
            // Point y values depend on viewHeight, so they are recomputed on every layout rather
            // than once in setData.
            computeScale(dataList);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 数据计算处理,主要是各个数据点的y值
     */
    private void computeScale(List<BBTData> data) {
        // The y scale is fixed at 34.5 to 38.5 by the assignments after the loop, so valueRange is
        // always 4.
        maxValue = 0;
        minValue = data.get(0).getBbt();
        int offset = 0;
        for (BBTData bbt : data) {
            if (bbt.getBbt() > maxValue && bbt.getBbt() <= 39) {
                maxValue = bbt.getBbt();
            } else if (bbt.getBbt() < minValue) {
                minValue = bbt.getBbt();
            }
            // Counts records whose isExist is false; referenceTemp depends on whether every record
            // is missing.
            if (!bbt.isExist()) {
                offset++;
            }
        }
        maxValue = 38.5f;
        minValue = 34.5f;
        // With at least one existing record, the midpoint (38.5 + 34.5) / 2 = 36.5 is rounded to
        // two decimals. Otherwise 36.5 is used directly.
        if (offset != data.size()) {
            referenceTemp = (maxValue + minValue) / 2;
            referenceTemp = Math.round(referenceTemp * 100.0f) / 100.0f;
        } else {
            referenceTemp = 36.5f;
        }
        valueRange = maxValue - minValue;
        int paddingTop = dpToPx(50);
        int paddingBottom = dpToPx(45);
        int chartFullHeight = viewHeight - paddingTop - paddingBottom;
        // Horizontal middle of the plot area between the 50 dp top padding and the 45 dp bottom
        // padding. The dashed reference line is drawn here.
        baselineY = paddingTop + chartFullHeight / 2f;
        if (valueRange > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                // 通过最大值和最小值折算出数据点的相对的（相对于paddingTop）y值
                float valueOffset = dataList.get(i).getBbt() - minValue;
                // A value equal to the minimum lands on the bottom of the plot area and one equal
                // to the maximum on the top. Others are linear: 36.5 gives (4 - 2) / 4 = 0.5,
                // which is baselineY. Values outside the range are not clamped, so 39 gives a
                // fraction of -0.125, above the top padding.
                if (valueOffset == 0) {
                    pointY = viewHeight - paddingBottom;
                } else if (valueOffset == valueRange) {
                    pointY = dpToPx(50);
                } else {
                    pointY = ((valueRange - valueOffset) / valueRange) * chartFullHeight;
                    // 数据点的绝对位置的y值
                    pointY = paddingTop + pointY;
                }
                dataList.get(i).firstY = pointY;
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).firstY = baselineY + dpToPx(10);
            }
        }

    }

    /**
     * The indicator is drawn even without data, so the centre band and arrow always show.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList != null && dataList.size() > 0) {
            drawChart(canvas);
        }
        drawIndicator(canvas);
    }

    private int roundPx(float px) {
        return Math.round(px);
    }

    /**
     * Runs two passes outward from the centre, to the right for later days and to the left for
     * earlier days. Each day sits at x = viewWidth / 2 - dragOffset ± k * dayWidth * density. Both
     * loops step by two day widths until they pass 4 * viewWidth. With a width of 1080, dayWidth
     * 51 and density 3, the step is 306, so k runs from 0 to 14.
     */
    private void drawChart(Canvas canvas) {
        canvas.save();
        // Width of "18" is the unit for the bottom band height and the label offsets.
        float tmpStrWidth = Layout.getDesiredWidth("18", textPaint);
        if (dataList != null && dataList.size() > 0) {
            // framePaint carries the dash effect, so this is the dashed reference line across the
            // full width.
            baselinePath.moveTo(0, baselineY);
            baselinePath.lineTo(viewWidth, baselineY);
            canvas.drawPath(baselinePath, framePaint);
            needMove = true;
            // 背景色
            canvas.drawRect(0, viewHeight - (tmpStrWidth * 2), viewWidth,
                    viewHeight, backgroundPaint);

            int minFlingDistance = 0;
            int flingIndex = 0;
            while (minFlingDistance <= viewWidth * 4) {
                float x = viewWidth / 2 - dragOffset + flingIndex * dayWidth * density;
                // Lines extend a quarter view width past the right edge, so the polyline leaves
                // the screen instead of stopping at the last visible point.
                if (x + getPaddingRight() < viewWidth + viewWidth / 4 && (selectedIndex + flingIndex) < dataList.size()) {
                    pointY = dataList.get(selectedIndex + flingIndex).firstY;
                    if (needMove) {
                        moveX = x;
                        forwardPath.moveTo(moveX, pointY);
                        needMove = false;
                    }
                    forwardPath.lineTo(x, pointY);
                }
                // to left
                float toLeft = viewWidth / 2 - dragOffset - flingIndex * dayWidth * density;
                // Left points are used down to half a view width beyond the left edge. Setting
                // needMove at k = 0 makes the backward path start at the centre point, so both
                // halves meet there.
                if (toLeft > getPaddingLeft() - viewWidth / 2 && (selectedIndex - flingIndex) >= 0 && ((selectedIndex - flingIndex) < dataList.size())) {
                    if (flingIndex == 0) {
                        needMove = true;
                    }

                    pointY = dataList.get(selectedIndex - flingIndex).firstY;
                    if (needMove) {
                        moveX = toLeft;
                        backwardPath.moveTo(moveX, pointY);
                        needMove = false;
                    }
                    backwardPath.lineTo(toLeft, pointY);
                }
                minFlingDistance += 2 * dayWidth * density;
                flingIndex++;
            }
            canvas.drawPath(forwardPath, linePaint);
            canvas.drawPath(backwardPath, linePaint);
            // ***********************************for loop after the line is drawn is to draw the point************************************

            int i = 0;
            // Point radius in pixels, one dp larger than circleRadius.
            float tmp = CommonUtils.dp2px(getContext(), circleRadius + 1);
            int curTotalOffset = 0;
            while (curTotalOffset <= viewWidth * 4) {
                //向右画点和日期
                float toRight = viewWidth / 2 - dragOffset + i * dayWidth * density;
                // Points and labels reach half a view width past the right edge, further than the
                // line pass.
                if ((toRight + getPaddingRight() < (viewWidth + viewWidth / 2)) && (selectedIndex + i) < dataList.size()) {
                    pointY = dataList.get(selectedIndex + i).firstY;
                    String str;
                    // The last record is labelled "今天" and shifted left by almost a full text
                    // width so it stays readable; every other record shows its date.
                    if (selectedIndex + i != dataList.size() - 1) {
                        tmpStrWidth = Layout.getDesiredWidth("18", textPaint);
                        // selectedDate is reassigned for every drawn label, so after a draw it
                        // holds the text of the last point visited.
                        str = selectedDate = dataList.get(selectedIndex + i).getDate();
                        if (showAllLabels) {
                            canvas.drawText(str, toRight - tmpStrWidth / 2,
                                    viewHeight - tmpStrWidth / 2, textPaint);
                        } else {
                            // With labels reduced, only records whose index is a multiple of 4 are
                            // labelled.
                            if ((selectedIndex + i) % 4 == 0) {
                                canvas.drawText(str, toRight - tmpStrWidth / 2,
                                        viewHeight - tmpStrWidth / 2, textPaint);
                            }
                        }
                    } else {
                        str = selectedDate = "今天";
                        if (showAllLabels) {
                            canvas.drawText(str, toRight - tmpStrWidth + 5,
                                    viewHeight - tmpStrWidth / 2, textPaint);
                        } else {
                            // The last record's label is skipped only when the list size leaves
                            // remainder 2 mod 4; for example, 10 records hide it.
                            int b = (dataList.size()) % 4;
                            if (b != 2) {//余数为0或者1或者3时，才绘制
                                canvas.drawText(str, toRight - tmpStrWidth + 5,
                                        viewHeight - tmpStrWidth / 2, textPaint);
                            }
                        }
                    }
                    pointPaint.setColor(dataList.get(selectedIndex + i).getColor());
                    canvas.drawCircle(toRight, pointY, tmp, pointPaint);
                }
                //向左画点和日期
                float toLeft = viewWidth / 2 - dragOffset - i * dayWidth * density;
                // At i = 0 this branch draws the centre day a second time, over the right-hand
                // pass.
                if (toLeft > getPaddingLeft() - viewWidth / 2 && (selectedIndex - i) >= 0 && ((selectedIndex - i) < dataList.size())) {
                    pointY = dataList.get(selectedIndex - i).firstY;

                    pointPaint.setColor(dataList.get(selectedIndex - i).getColor());
                    String curText;
                    if (selectedIndex - i != dataList.size() - 1) {
                        tmpStrWidth = Layout.getDesiredWidth("18", textPaint);
                        curText = selectedDate = dataList.get(selectedIndex - i).getDate();
                    } else {
                        curText = selectedDate = "今天";
                    }
                    canvas.drawCircle(toLeft, pointY, tmp, pointPaint);
                    if (selectedIndex - i != dataList.size() - 1) {
                        if (showAllLabels) {
                            canvas.drawText(curText, toLeft - tmpStrWidth / 2,
                                    viewHeight - tmpStrWidth / 2, textPaint);
                        } else {
                            if ((selectedIndex - i) % 4 == 0) {
                                canvas.drawText(curText, toLeft - tmpStrWidth / 2,
                                        viewHeight - tmpStrWidth / 2, textPaint);
                            }
                        }
                    } else {
                        if (showAllLabels) {
                            canvas.drawText(curText, toLeft - tmpStrWidth + 5,
                                    viewHeight - tmpStrWidth / 2, textPaint);
                        } else {
                            int b = dataList.size() % 4;
                            if (b != 2) {//余数为0或者1或者3时，才绘制
                                canvas.drawText(curText, toLeft - tmpStrWidth + 5,
                                        viewHeight - tmpStrWidth / 2, textPaint);
                            }
                        }
                    }
                }
                curTotalOffset += 2 * dayWidth * density;
                i++;
            }
        }
        // Clearing the paths here means the next frame starts from empty paths.
        baselinePath.reset();
        forwardPath.reset();
        backwardPath.reset();
        canvas.restore();
    }

    /**
     * The background band is drawn here only for a non-null empty list; drawChart draws it when
     * there is data.
     */
    private void drawIndicator(Canvas canvas) {
        canvas.save();
        if (dataList != null && dataList.size() == 0) {
            float desiredWidth = Layout.getDesiredWidth("18", textPaint);
            float backHeight = desiredWidth * 2;
            canvas.drawRect(0, viewHeight - backHeight, viewWidth,
                    viewHeight, backgroundPaint);
        }

        // The arrow height comes from the view height. At viewHeight 900 and 33 dp = 99 px, this
        // gives 400, then indicatorY is 400 / 8 = 50 by integer division. indicatorTop becomes 900
        // - 99 + 3 - 25 = 779, with the arrow's base at y 804.
        int referTempHeight = roundPx((viewHeight - CommonUtils.dp2px(getContext(), 33)) / 2);
        indicatorTop = viewHeight - CommonUtils.dp2px(getContext(), 33);
        indicatorTop += 3;
        double indicatorY = referTempHeight / 8;
        indicatorTop = (float) (indicatorTop - (indicatorY * 0.5));
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));


        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 5));

        canvas.drawLine(0, viewHeight - CommonUtils.dp2px(getContext(), 30), viewWidth, viewHeight - CommonUtils.dp2px(getContext(), 30), indicatorPaint);
        // The centre band's width follows strokeWidthDp, which zoom changes together with
        // dayWidth.
        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), strokeWidthDp + 1));
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        // setColor also sets alpha, so this call must come after it. The setColor below restores
        // full opacity for the arrow.
        indicatorPaint.setAlpha(124);
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight - CommonUtils.dp2px(getContext(), 32) - 1, indicatorPaint);

        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 1));
        // 指示条下面的箭头

        indicatorPath.reset();
        indicatorPath.moveTo(viewWidth / 2, indicatorTop);
        indicatorPath.lineTo(viewWidth / 2 + dpToPx(5), viewHeight - CommonUtils.dp2px(getContext(), 33) + 3);
        indicatorPath.lineTo(viewWidth / 2 - dpToPx(5), viewHeight - CommonUtils.dp2px(getContext(), 33) + 3);
        indicatorPath.close();
        canvas.drawPath(indicatorPath, indicatorPaint);
        canvas.restore();
    }

    /**
     * On ACTION_DOWN, an active fling stops and dragOffset restarts from zero. During a move, a
     * leftward finger motion makes dragOffset positive and moves toward later days. Release
     * returns false after snapping and starting a fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchX = x;
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += lastTouchX - x;
                applyScrollOffset();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                snapToDay();
                startFling(event);
                return false;
        }
        lastTouchX = x;
        return true;
    }

    /**
     * 松手后对齐到最近的一天
     */
    private void snapToDay() {
        // Rounds the leftover drag to the nearest day. At 153 px per day, an offset of 80 (0.52)
        // moves one day and 70 (0.46) stays. The result is then clamped to the first and last
        // index.
        int snap = Math.round(dragOffset / (dayWidth * density));
        selectedIndex += snap;

        selectedIndex = selectedIndex <= 0 ? 0 : selectedIndex;
        selectedIndex = selectedIndex > dataCount - 1 ? dataCount - 1 : selectedIndex;
        // Resetting lastTouchX to 0 matches the fling, which starts at x = 0, so computeScroll's
        // deltas measure from the same origin.
        lastTouchX = 0;
        dragOffset = 0;
        if (dataList != null && dataList.size() > 0) {
            notifyDateSelected();
            postInvalidateDelayed(60);
        }
    }

    /**
     * An index past the last position reports the entry at selectedIndex - 1 instead.
     */
    private void notifyDateSelected() {
        if (listener != null && dataList != null && dataList.size() > 0) {
            if (selectedIndex > dataList.size() - 1) {
                selectedDate = "" + dataList.get(selectedIndex - 1).getDate();
                listener.onDateSelected(dataList.get(selectedIndex - 1), selectedIndex - 1);
            } else {
                selectedDate = "" + dataList.get(selectedIndex).getDate();
                listener.onDateSelected(dataList.get(selectedIndex), selectedIndex);
            }
        }
    }

    /**
     * Velocity is measured in pixels per second. Only x moves, with no bounds, since the index
     * clamp in applyScrollOffset limits the range.
     */
    private void startFling(MotionEvent event) {
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity) {
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * Each step adds the x change since the previous step to dragOffset with the same sign rule as
     * a drag. computeScrollOffset advances the scroller as part of the condition. Further steps
     * run because applyScrollOffset posts another redraw. Reaching the final x snaps to the
     * nearest day.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                snapToDay();
            } else {
                int curX = scroller.getCurrX();
                dragOffset += lastTouchX - curX;
                applyScrollOffset();
                lastTouchX = curX;
            }
        }
    }

    /**
     * Moves whole days from dragOffset into selectedIndex and keeps the remainder, truncating
     * toward zero. At 153 px per day, 400 gives 2 days with 400 - 306 = 94 left. Reaching or
     * passing either end clamps the index, drops the remainder and stops any fling.
     */
    private void applyScrollOffset() {
        int existSnap = (int) (dragOffset / (dayWidth * density));
        if (Math.abs(existSnap) > 0) {
            // shift date
            selectedIndex += existSnap;
            dragOffset -= (existSnap * dayWidth * density);
            if (selectedIndex <= 0 || selectedIndex >= dataCount - 1) {
                selectedIndex = selectedIndex <= 0 ? 0 : dataCount - 1;
                dragOffset = 0;
                scroller.forceFinished(true);
            }
            notifyDateSelected();
        }
        postInvalidateDelayed(60);
    }

    /**
     * Each call widens the band by 4.67 dp, the day spacing by 6.33 dp and the point radius by 1.
     * Each growth only happens while the value is below its cap of 38, 51 or 6.
     */
    public void zoomIn(int flag) {
        if (strokeWidthDp < 38f) {
            strokeWidthDp += 4.67f;
        }
        if (dayWidth < 51) {
            dayWidth = dayWidth + 6.33f;
        }
        if (circleRadius < 6) {
            circleRadius += 1;
        }
        if (zoomLevel == 3) {
            showAllLabels = true;
            zoomLevel += -1;
        } else if (zoomLevel > 1) {
            zoomLevel += -1;
        }
        postInvalidate();
    }

    public void zoomOut(int flag) {
        if (strokeWidthDp > 10) {
            strokeWidthDp -= 4.67f;
        }
        // Rounding to two decimals keeps repeated 6.33 steps from drifting. From 51, six steps
        // reach 13.02, which fails the 13.1 check and stops.
        dayWidth = Math.round(dayWidth * 100.0f) / 100.0f;
        if (dayWidth > 13.1f) {
            dayWidth = dayWidth - 6.33f;
        }
        if (circleRadius > 3) {
            circleRadius -= 1;
        }
        if (zoomLevel == 5) {
            showAllLabels = false;
        } else if (zoomLevel < 5) {
            zoomLevel += 1;
        }
        postInvalidate();
    }

    /**
     * Public, but it only configures paints, so it requires the constructor to have created them.
     * The baseline dash is 10 dp on and 5 dp off, with phase 3.
     */
    public void initPaints() {
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeWidth(10);
        pointPaint.setAntiAlias(true);

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(getResources().getColor(R.color.today_frame_color));
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 2));

        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(CommonUtils.dp2px(getContext(), 3));
        linePaint.setAntiAlias(true);
        DashPathEffect effect = new DashPathEffect(new float[]{dpToPx(10), dpToPx(5),
                dpToPx(10), dpToPx(5)}, 3);
        framePaint.setPathEffect(effect);
    }
}
