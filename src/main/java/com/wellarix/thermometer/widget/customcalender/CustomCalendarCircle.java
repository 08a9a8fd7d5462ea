/*
 * Draws one calendar day in layers: an optional ring, a filled disc, an optional dot below the
 * centre, and the day text on top. Colours, sizes, text and the three show flags come from styled
 * XML attributes at construction. CalendarAdapter.getView then changes them per cell. The colour
 * and text setters post an invalidation, while the flag and size setters only store the value, so
 * those changes appear on the next redraw, whatever triggers it. All geometry is computed from the
 * view's width alone.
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
 * 日历表格视图中的圆形和数字
 */
public class CustomCalendarCircle extends View {

    private Paint paint = new Paint();
    private int strokeColor;                       //描边颜色
    private int dotColor;                          //点的颜色
    private int textColor;                         //文字颜色
    private float dotSize;                         //点的直径
    private float strokeWidth;                     //描边线宽
    private float textSize;                        //文字大小
    private String text = "30";                      //文字内容
    private boolean showDot;                        //是否显示点
    private boolean showFill;                       //是否填充背景色
    private int fillColor;                          //背景颜色
    private boolean showStroke;                     //是否描边

    /**
     * 一般在使用代码创建对象时
     *
     * @param context 上下文
     */
    public CustomCalendarCircle(Context context) {
        this(context, null);
    }

    /**
     * 依照xml样式方式进行布局
     *
     * @param context 上下文
     * @param attrs   xml中声明的相关属性
     */
    public CustomCalendarCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCalendarCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Values are read by index within the styled array, and unset attributes take the given
        // defaults, with dimensions in raw pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.u);
        strokeColor = a.getColor(1, Color.RED);
        strokeWidth = a.getDimension(3, 2);
        fillColor = a.getColor(0, Color.RED);
        dotColor = a.getColor(8, Color.RED);
        dotSize = a.getDimension(9, 10);
        textColor = a.getColor(6, Color.RED);
        textSize = a.getDimension(7, 16);
        // getString returns null when the attribute is absent; the "30" initial value is then
        // kept.
        String textAttr = a.getString(5);
        if (textAttr != null) {
            text = textAttr;
        }
        showStroke = a.getBoolean(2, false);
        showFill = a.getBoolean(4, false);
        showDot = a.getBoolean(10, false);
        // The TypedArray goes back to the pool once every value is read and must not be touched
        // after this.
        a.recycle();
    }

    //----------get和set方法----------

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getDotColor() {
        return dotColor;
    }

    public float getDotSize() {
        return dotSize;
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

    public boolean isShowStroke() {
        return showStroke;
    }

    public boolean isShowFill() {
        return showFill;
    }

    public boolean isShowDot() {
        return showDot;
    }

    /**
     * 设置是否显示点
     *
     * @param showDot 是否显示点
     */
    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        postInvalidate();
    }


    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        postInvalidate();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }


    public void setDotSize(float dotSize) {
        this.dotSize = dotSize;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        postInvalidate();
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setShowStroke(boolean showStroke) {
        this.showStroke = showStroke;
    }

    public void setShowFill(boolean showFill) {
        this.showFill = showFill;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    //--------------绘制--------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both centre coordinates use half the width, so the circles sit centred horizontally and
        // that same distance from the top. Example: width 100 and strokeWidth 2 give a ring radius
        // of 50 - 1 = 49, so the ring's outer edge meets the border, and a disc radius of 46.
        int canvasWidth = getWidth() / 2;//画布宽度的一半
        int center = canvasWidth + 0;//圆心坐标
        int strokeRadius = (int) (canvasWidth - strokeWidth / 2);//空心圆的半径
        int radius = (strokeRadius - 3);//实心圆的半径

        if (showStroke) {
            //设置描边
            paint.setColor(strokeColor);//描边颜色设置
            paint.setStyle(Paint.Style.STROKE);//空心
            paint.setStrokeWidth(strokeWidth);//描边宽度设置
            paint.setAntiAlias(true);//抗锯齿
            canvas.drawCircle(center, center, strokeRadius, paint);//画空心圆
        }

        // The disc is painted on every draw, in white when showFill is off.
        if (showFill) {
            //填充背景色
            paint.setColor(fillColor);
        } else {
            paint.setColor(Color.WHITE);
        }
        paint.setStyle(Paint.Style.FILL);//实心

        paint.setAntiAlias(true);//抗锯齿
        canvas.drawCircle(center, center, radius, paint);//画实心圆

        if (showDot) {
            //绘制背景下方的圆点
            paint.setColor(dotColor);
            paint.setStyle(Paint.Style.FILL);//实心
            paint.setAntiAlias(true);//抗锯齿
            // The dot's centre sits dotSize + strokeWidth above a y equal to the width. Example:
            // width 100, dotSize 10 and strokeWidth 2 put it at y 88 with radius 5.
            canvas.drawCircle(center, canvasWidth * 2 - dotSize - strokeWidth, dotSize / 2, paint);//画实心圆
        }

        //绘制文字
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(textColor);//文字颜色
        paint.setTextSize(textSize);//文字大小
        paint.setTypeface(Typeface.DEFAULT);//文字字体
        float textWidth = paint.measureText(text);//文字宽度
        // Subtracting half the measured width centres the text horizontally. Adding a quarter of
        // the text size to the centre lowers the baseline so the digits sit roughly in the middle
        // of the circle.
        canvas.drawText(text, center - textWidth / 2, center + textSize / 4, paint);//画文字
    }
}
