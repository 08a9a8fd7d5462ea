/*
 * Draws a ring split into six coloured arcs, one per phase of a CycleInfo, each sized by its share
 * of the cycle length, with the cycle length and a day unit written in the middle. The ring's
 * diameter is the height recorded in onLayout, and the circle is centred at half that height on
 * both axes. setCycleInfo redraws with new data, while setStrokeWidth takes effect only on the
 * next draw.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.entity.CycleInfo;
import com.wellarix.thermometer.utils.CommonUtils;

/**
 * 环形进度条
 * 
 */
public class HistoryCycleProgressBar extends View {

	// 进度条内圆表示的周期
	private CycleInfo cycleInfo;
	// 画弧的矩形区域
	private RectF arcBounds;
	// 画笔
	private Paint paint;
	// 进度条宽度
	private float strokeWidth = CommonUtils.px2sp(getContext(), 15);

	private String unitLabel = "天";
	/**
	 * Captured in onLayout; it stays zero until the first layout, which gives a zero-size ring.
	 */
	private int viewHeight;

	public HistoryCycleProgressBar(Context context) {
		this(context, null);
	}

	public HistoryCycleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HistoryCycleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		cycleInfo = new CycleInfo();
		arcBounds = new RectF();
	}

	/**
	 * 设置经期信息
	 * 
	 * @param cycleInfo
	 */
	public void setCycleInfo(CycleInfo cycleInfo) {
		this.cycleInfo = cycleInfo;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int centre = viewHeight / 2;// 获取圆心的x坐标
		float radius = centre;// 半径
		// Arcs are stroked along their centre line, so pulling the radius in by half the stroke
		// keeps the band inside the view: height 200 and stroke 15 give centre 100 and radiusInner
		// 92, so the band spans radius 84.5 to 99.5.
		int radiusInner = (int) (radius - strokeWidth / 2f); // 画内部段弧的半径

		paint.setStyle(Paint.Style.STROKE);// 设置空心
		paint.setStrokeWidth(strokeWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 抗锯齿

		arcBounds.set(centre - radiusInner, centre - radiusInner, centre + radiusInner, centre + radiusInner);

		// 周期
		int period = cycleInfo.cycle_day;
		// 经期周期数
		int perioCycle = cycleInfo.menstrual_period;
		// 卵泡发育期
		int folCycle = cycleInfo.foliiculi_cycle;
		// 前排卵期
		int ovuBeforeCycle = cycleInfo.front_ovulatory_period;
		// 排卵日
		int ovuCycle = cycleInfo.ovulation_day;
		// 后排卵期
		int ovuAfterCycle = cycleInfo.later_ovulatory_period;
		// 黄体期
		int metCycle = cycleInfo.metoarion_cycle;

		// 各阶段所占的角度
		float pcSweep = perioCycle * 360f / period;
		// Each sweep is days times 360 over the cycle length, so 5 days of a 28-day cycle give
		// about 64.3 degrees; being float arithmetic, a zero cycle length yields infinite or NaN
		// sweeps rather than an exception.
		float fcSweep = folCycle * 360f / period;
		float obcSweep = ovuBeforeCycle * 360f / period;
		float ocSweep = ovuCycle * 360f / period;
		float oacSweep = ovuAfterCycle * 360f / period;
		float mcSweep = metCycle * 360f / period;

		// Android measures angles clockwise from three o'clock, so the first phase starts at the
		// bottom of the ring and each later phase begins where the previous one ended.
		float start = 90;

		// 经期
		paint.setColor(Color.parseColor("#FF776D"));
		canvas.drawArc(arcBounds, start, pcSweep, false, paint);

		start += pcSweep;

		// 卵泡发育
		paint.setColor(Color.parseColor("#92CF6B"));
		canvas.drawArc(arcBounds, start, fcSweep, false, paint);

		start += fcSweep;

		// 前排卵
		paint.setColor(Color.parseColor("#AD65F6"));
		canvas.drawArc(arcBounds, start, obcSweep, false, paint);

		start += obcSweep;

		// 排卵
		paint.setColor(Color.parseColor("#FFB03E"));
		canvas.drawArc(arcBounds, start, ocSweep, false, paint);

		start += ocSweep;

		// 后排卵
		paint.setColor(Color.parseColor("#AD65F6"));
		canvas.drawArc(arcBounds, start, oacSweep, false, paint);

		start += oacSweep;

		// 黄体
		paint.setColor(Color.parseColor("#92CF6B"));
		canvas.drawArc(arcBounds, start, mcSweep, false, paint);

		// Switching to a zero-width fill so the text glyphs are filled rather than outlined with
		// the ring stroke.
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(R.color.color_seelp_text_color));
		paint.setTextSize(CommonUtils.px2sp(getContext(), 23));
		float width = paint.measureText(period + "");
		// The number's right edge sits 10 pixels right of the centre, and its baseline drops by a
		// third of its width to roughly centre it vertically.
		canvas.drawText(period + "", centre - width + 10, centre + (width / 3), paint);

		paint.setColor(getResources().getColor(R.color.color_text_color));
		paint.setTextSize(CommonUtils.px2sp(getContext(), 16));
		float w = paint.measureText(unitLabel);
		// The unit label starts where the number ends, so the two read side by side.
		canvas.drawText(unitLabel, centre + 10, (centre + (w / 2.5f) + 2), paint);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		viewHeight = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
