/*
 * Draws one legend entry: a filled circle, then a gap, then a text label, placed together around
 * the middle of the view's width. Values come from styled XML attributes at construction. setText
 * and setCircleColor redraw straight away, while the other setters take effect on the next redraw.
 * invalidate must be called on the UI thread, unlike the postInvalidate used by
 * CustomCalendarCircle.
 */
package com.wellarix.thermometer.widget.customcalender;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.R;

/**
 * 用于显示日历中图例说明
 */
public class CustomCalendarColorDesc extends View {

    private Paint paint = new Paint();
    private int circleColor;
    private int textColor;
    private float circleSize;   //直径
    private float gap;   //圆与文字的间距
    private float textSize;
    private String text = "";

    /**
     * 一般在使用代码创建对象时
     *
     * @param context 上下文
     */
    public CustomCalendarColorDesc(Context context) {
        this(context, null);
    }

    /**
     * 依照xml样式方式进行布局
     *
     * @param context 上下文
     * @param attrs   xml中声明的相关属性
     */
    public CustomCalendarColorDesc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Dimension defaults are raw pixels. text keeps the "" initial value when the attribute is
     * absent.
     */
    public CustomCalendarColorDesc(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.v);
        circleSize = a.getDimension(2, 2);
        circleColor = a.getColor(0, Color.RED);
        gap = a.getDimension(1, 2);
        textColor = a.getColor(4, Color.RED);
        textSize = a.getDimension(5, 16);
        text = a.getString(3) != null ? a.getString(3) : text;
        a.recycle();
    }

    //-------------设置相关属性和方法----------------

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleSize(float size) {
        this.circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getGap() {
        return gap;
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setGap(float gap) {
        this.gap = gap;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    //----------------绘制---------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();//画布高度
        int center = height / 2;//圆心y值坐标
        int radius = (int) (circleSize / 2);//半径
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        paint.setColor(textColor);
        paint.setTextSize(textSize);//文字大小
        paint.setTypeface(Typeface.DEFAULT);//文字字体
        paint.setAntiAlias(true);//抗锯齿
        // The cast applies to the subtraction, and integer division then halves the result.
        // Example: width 200, text width 60, no right padding and gap 10 give startX 65. With
        // radius 10 and no left padding, the circle is centred at 65 and the text starts at 85,
        // which leaves the gap between the circle's edge and the text.
        int startX = (int) (getWidth() - (paint.measureText(text) + paddingRight + gap)) / 2;
        // The extra 4 pixels lower the baseline further than the quarter-text-size offset alone.
        canvas.drawText(text, startX + radius + gap, center + textSize / 4 + 4, paint);//画文字

        paint.setColor(circleColor);//颜色设置
        paint.setStyle(Paint.Style.FILL);//实心
        paint.setAntiAlias(true);//抗锯齿
        canvas.drawCircle(paddingLeft + startX, center, radius, paint);//在画布上画这个圆


    }
}
