/*
 * Draws a circular gauge: a track ring, a fixed caption above the centre, and a rating word or
 * placeholder below it chosen from the percentage. A progress arc starts at the bottom of the ring
 * and sweeps clockwise in proportion to progress / max. Colours, sizes, max, label visibility and
 * style come from layout attributes with defaults.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.utils.CommonUtils;

public class SleepRoundProgressBar extends View {

    private Paint paint=new Paint();//画笔
    /*
     * attrs
     */
    private int trackColor;//追踪的颜色
    private int progressColor;//进度的颜色

    private int textColor;//text的颜色
    private float textSize;//text的大小

    private boolean showLabel;
    private float strokeWidth;//圆环的宽度
    private int max;//总进度

    private int progress;//目前的进度
    private int style;//进度的风格，区分实心和空心
    /**
     * Fixed caption drawn 10 dp above the centre.
     */
    private String centerLabel="睡眠质量";


    public SleepRoundProgressBar(Context context) {
        this(context, null);
    }

    public SleepRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepRoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position: 0 max (default 100), 1 track colour, 2 progress colour,
        // 3 stroke width, 4 style, 5 text colour, 6 label visibility, 7 text size. The dimension
        // defaults are raw pixels.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.S);

        //获取自定义属性和默认值
        trackColor = mTypedArray.getColor(1,Color.parseColor("#F9F9F9"));
        progressColor=mTypedArray.getColor(2,Color.parseColor("#FF94A3"));
        textColor=mTypedArray.getColor(5,Color.GREEN);

        textSize=mTypedArray.getDimension(7,15);

        strokeWidth=mTypedArray.getDimension(3,5);

        max=mTypedArray.getInteger(0,100);
        showLabel = mTypedArray.getBoolean(6,true);
        style=mTypedArray.getInt(4,0);
        // TypedArray must be recycled after reading.
        mTypedArray.recycle();
    }


    public int getTrackColor() {
        return trackColor;
    }

    public void setTrackColor(int trackColor) {
        this.trackColor = trackColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }


    public synchronized int getMax() {
        return max;
    }

    /**
     * Zero is accepted; onDraw skips or zeroes the arc when max is 0.
     */
    public synchronized void setMax(int max) {
        if(max<0){
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped to it. postInvalidate lets the
     * redraw be requested from a non-UI thread. The other setters do not redraw and take effect on
     * the next draw.
     */
    public synchronized void setProgress(int progress) {
        if(progress<0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress>max){
            progress=max;
        }
        if(progress<=max){
            this.progress = progress;
            postInvalidate();
        }

    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
    public static final int STYLE_STROKE=0;
    public static final int STYLE_FILL=1;


    private int dpToPx(int i) {
        return CommonUtils.dp2px(getContext(), i);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getWidth()/2;
        // Half the width serves as both centre coordinates. The ring spans the full width from the
        // top, and the radius subtracts half the stroke so it fits. A width of 200 with stroke 10
        // gives radius 95.
        float centre = getWidth()/2; //获取圆心的x坐标
        int radius = (int) (centre - strokeWidth/2) ;//圆环的半径
        paint.setColor(trackColor); //设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); //设置空心
        paint.setStrokeWidth(strokeWidth); //设置圆环的宽度
        paint.setAntiAlias(true); //消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画出圆环

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_sleep_bar_textcolor));
        paint.setTextSize(CommonUtils.dp2px(getContext(), 16));
        float  textWidth = paint.measureText(centerLabel);
        canvas.drawText(centerLabel, centre - textWidth / 2, center - dpToPx(10), paint);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        // Truncated integer percent; 1 of 3 gives 33. With max 0, progress must also be 0, so 0f /
        // 0f is NaN and the cast yields 0.
        int percent = (int)(((float)progress / (float)max) * 100);
        if (showLabel && style==STYLE_STROKE) {
            // Zero shows a string resource, up to 25 shows 差, up to 50 shows 良, and higher shows
            // 优. All appear 20 dp below the centre and only in stroke style with the label
            // enabled.
            if(percent==0){
                paint.setStrokeWidth(8);
                paint.setTextSize(dpToPx(20));
                canvas.drawText(getResources().getString(R.string.string_whippletree), center - dpToPx(20) / 2 - 10, dpToPx(20) + center, paint);
            } else if(percent <= 25){
                paint.setStrokeWidth(1);
                paint.setTextSize(textSize);
                canvas.drawText("差", centre - textSize / 2, dpToPx(20) + center, paint);
            } else if (percent > 25 && percent <= 50){
                paint.setTextSize(textSize);
                paint.setStrokeWidth(1);
                canvas.drawText("良", centre - textSize / 2, dpToPx(20) + center, paint);
            } else{
                paint.setTextSize(textSize);
                paint.setStrokeWidth(1);
                canvas.drawText("优", centre - textSize / 2, dpToPx(20) + center, paint);
            }
        }
        //内层圆弧
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval =new RectF(centre-radius, centre-radius, centre+radius, centre+radius);
        switch (style){
            case STYLE_STROKE:{
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic: progress 37 of 100 gives 13320 / 100 = 133
                // degrees, starting at 90 degrees, the bottom.
                canvas.drawArc(oval, 90, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            }
            case STYLE_FILL:{
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if(progress !=0 && max != 0)
                    canvas.drawArc(oval, 90, 360 * progress / max, true, paint);  //根据进度画圆弧
                break;
            }
        }


    }

}
