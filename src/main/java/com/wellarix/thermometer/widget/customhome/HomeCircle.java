/*
 * Draws a round gauge: a track ring, filled inner and center discs, a progress arc that starts at
 * the bottom and sweeps clockwise by progress/maxValue of a full turn, a ring-shaped dot at the
 * arc's end, a filled dot at highlightValue when that is positive, and a center dot. Sizes and
 * colours come from styled XML attributes, each with a default when absent, and setters can change
 * them. setProgress clamps the value and starts CircleAnimation, which ramps interpolatedProgress
 * from zero up to it and invalidates on each step. onDraw reads only interpolatedProgress to place
 * the arc and the dot.
 */
package com.wellarix.thermometer.widget.customhome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.wellarix.thermometer.R;

public class HomeCircle extends View {

  // 颜色,半径等属性
  private float strokeWidth;
  private int trackColor;
  private int progressColor;
  private float progress;
  private float maxValue;
  //点
  private float dotSize;
  private float dotStrokeWidth;
  private int dotColor;
  private float innerDotSize;
  //指示器颜色
  private int indicatorColor;
  //高亮部分
  private float highlightValue;
  //内圆颜色
  private int innerColor;
  private float innerDiameter;
  //中心部分
  private int centerColor;
  private float centerDiameter;
  private int centerDotColor;
  private float centerDotSize;


  /**
   * One Paint is reused for every shape, so each step sets the style, colour and width it needs
   * before it draws.
   */
  private Paint paint = new Paint();


  // 画出空心圆
  @SuppressLint("DrawAllocation")
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // 一、空心圆
    // 获取圆心的x坐标
    int center = getWidth() / 2;
    // 圆环的半径
    int radius = (int) (center - strokeWidth / 2)-(int) (dotSize/2);
    paint.setColor(trackColor); // 设置空心圆颜色
    paint.setStyle(Paint.Style.STROKE); // 设置空心
    paint.setStrokeWidth(strokeWidth); // 设置空心圆环的宽度
    paint.setAntiAlias(true); // 消除锯齿
    canvas.drawCircle(center, center, radius, paint); // 画出空心圆环

    // 圆圈，过度圆
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(innerColor);
    canvas.drawCircle(center, center, innerDiameter/2, paint);

    //中间圆
    paint.setColor(centerColor);
    canvas.drawCircle(center, center, centerDiameter/2, paint);

    // 二、转动的圆弧
    float sweepAngel = (interpolatedProgress / maxValue) * 360;
    // 圆环的边缘线是存在宽度的，记得减去；画一个和外圆环相切的矩形；
    float padding = (strokeWidth + dotSize) / 2;
    // 圆弧起点（正下方）的y坐标，圆点在此处绘制后旋转
    float dotY = center * 2 - padding;
    paint.setAntiAlias(true); // 消除锯齿
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(progressColor);
    // With the same numbers the padding is 15 and the box runs from 15 to 185, a circle of radius
    // 85 that matches the ring. Angle 90 is straight down, so progress 30 of maxValue 120 sweeps
    // 90 degrees clockwise to the left side.
    canvas.drawArc(
        new RectF(padding, padding, dotY, dotY), 90, sweepAngel,
        false, paint);

    // 三、圆弧末端的圆点
    paint.setAntiAlias(true); // 消除锯齿
    paint.setColor(dotColor);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(dotStrokeWidth);

    //指示器空心圆
    canvas.save();
    // Rotating the canvas by the sweep about the center moves the dot drawn at the bottom point
    // (center, dotY) to the arc's end; in the example dotY is 185, the center plus the radius.
    canvas.rotate(sweepAngel, center, center);
    canvas.drawCircle(center, dotY, dotSize / 2, paint);

    paint.setAntiAlias(true); // 消除锯齿
    paint.setStyle(Paint.Style.FILL);
    if (innerDotSize < dotStrokeWidth) {
      canvas.drawCircle(center, dotY, innerDotSize / 2, paint);
    } else {
      canvas.drawCircle(center, dotY, innerDotSize / 2, paint);

    }
    // restore undoes the rotation so the shapes drawn after it are not rotated.
    canvas.restore();

    // A highlight value of zero or less draws nothing; otherwise a filled dot is placed at its
    // angle the same way, so 60 of 120 lands at the top.
    if (highlightValue > 0) {

      float angel = (highlightValue / maxValue) * 360;
      paint.setAntiAlias(true); // 消除锯齿
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(indicatorColor);

      canvas.save();
      canvas.rotate(angel, center, center);
      //实心
      canvas.drawCircle(center, dotY, innerDotSize / 2, paint);

      canvas.restore();
    }

    //中心点
    paint.setColor(centerDotColor);
    canvas.drawCircle(center, center, centerDotSize / 2, paint);
  }


  public  HomeCircle(Context context) {
    this(context, null);
  }

  public  HomeCircle(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HomeCircle(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray tArray =
        context.obtainStyledAttributes(attrs, R.styleable.A);

    // Attributes are read by index, each with its own default; progress and maxValue default to 0.
    strokeWidth = tArray.getDimension(14,2);
    trackColor = tArray.getColor(13, Color.RED);
    progressColor = tArray.getColor(2, Color.RED);
    progress = tArray.getDimension(8, 0);
    maxValue = tArray.getDimension(3, 0);
    dotSize = tArray.getDimension(6, 2);
    dotStrokeWidth = tArray.getDimension(7, 2);
    dotColor = tArray.getColor(5,Color.RED);
    innerDotSize = tArray.getDimension(4,  2);
    indicatorColor= tArray.getColor(11, Color.RED);
    highlightValue = tArray.getDimension(12, 0);
    innerColor= tArray.getColor(0, Color.RED);
    innerDiameter = tArray.getDimension(1,0);
    centerColor= tArray.getColor(15, Color.RED);
    centerDiameter = tArray.getDimension(16,0);
    centerDotColor= tArray.getColor(9, Color.RED);
    centerDotSize = tArray.getDimension(10,0);


    tArray.recycle();


    // The first draw shows the XML progress directly, without animating.
    interpolatedProgress=progress;
    animation = new CircleAnimation();
  }

  public void setStrokeWidth(float sWidth) {
    this.strokeWidth = sWidth;
  }

  public void setTrackColor(int color) {
    this.trackColor = color;
  }

  public void setProgressColor(int color) {
    this.progressColor = color;
  }

  public float getMaxValue() {
    return maxValue;
  }

  public void setProgress(float progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("can not less than 0");
    }
    // Negative values throw; values above maxValue are cut to it, so 150 with maxValue 100 stores
    // 100.
    this.progress = (progress > maxValue) ? maxValue : progress;

    //动画时长
    animation.setDuration(800 );
    // Each call restarts the animation from zero, and it takes 800 ms to reach the new value.
    startAnimation(animation);
  }

  public float getProgress() {
    return this.progress;
  }

  public float getCenterDiameter(){
    return this.centerDiameter;
  }
  public void setCenterDiameter(float centerDiameter){
    this.centerDiameter=centerDiameter;
  }

  public float getInnerDiameter(){
    return this.innerDiameter;
  }
  public void setInnerDiameter(float innerDiameter){
    this.innerDiameter=innerDiameter;
  }


  public void setDotSize(float size){
    this.dotSize=size;
  }

  public float getDotSize(){
    return this.dotSize;
  }

  public float getInnerDotSize(){
    return this.innerDotSize;
  }

  public void setInnerDotSize(float size){
    this.innerDotSize=size;
  }

  public float getDotStrokeWidth(){
    return this.dotStrokeWidth;
  }

  public void setDotStrokeWidth(float dotStrokeWidth){
    this.dotStrokeWidth=dotStrokeWidth;
  }

  public int getDotColor(){
    return this.dotColor;
  }

  public void setDotColor(int dotColor){
    this.dotColor=dotColor;
  }

  public int getTrackColor() {
    return this.trackColor;
  }

  public float getStrokeWidth() {
    return this.strokeWidth;
  }

  public int getProgressColor() {return  this.progressColor;}

  public float getHighlightValue(){
    return this.highlightValue;
  }

  public void setHighlightValue(float v){
    this.highlightValue=v;
    postInvalidate();
  }

  public int getIndicatorColor() {return  this.indicatorColor;}

  public void setIndicatorColor(int color){
    this.indicatorColor=color;
  }

  public int getInnerColor(){
    return this.innerColor;
  }

  public void setInnerColor(int color){
    this.innerColor=color;
    postInvalidate();
  }
  public int getCenterColor(){
    return this.centerColor;
  }

  public void setCenterColor(int color){
    this.centerColor=color;
    postInvalidate();
  }

  public int getCenterDotColor(){
    return this.centerDotColor;
  }

  public void setCenterDotColor(int color){
    this.centerDotColor=color;
  }

  public float getCenterDotSize(){
    return this.centerDotSize;
  }

  public void setCenterDotSize(float size){
    this.centerDotSize=size;
  }

  public void setMaxValue(float m) {
    this.maxValue = m;
    postInvalidate();
  }

  private float interpolatedProgress;
  private float finalProgress;

  public class  CircleAnimation extends Animation {


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      // interpolatedTime runs from 0 to 1 after the interpolator; progress 80 at 0.25 shows 20,
      // and the final step sets the exact value.
      if (interpolatedTime < 1.0f) {
        interpolatedProgress = interpolatedTime * progress;
      } else {
        interpolatedProgress = progress;
        finalProgress=progress;
      }
      // postInvalidate asks for a redraw from whichever thread runs the animation step.
      postInvalidate();
    }

  }

  private CircleAnimation animation;


}
