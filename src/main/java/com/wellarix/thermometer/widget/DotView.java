/*
 * Draws a filled circle centred in the view, red when selected and a translucent light grey
 * otherwise; selection is set only by the boolean constructor, so dots inflated from XML always
 * draw grey.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.thermometer.utils.CommonUtils;

/**
 * 圆点控件
 *
 */
public class DotView extends View {

	private boolean selected;

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DotView(Context context, boolean selected) {
		super(context);
		this.selected = selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(CommonUtils.getSampleLevel());

		paint.setAntiAlias(true);

		canvas.drawColor(Color.TRANSPARENT);
		int width = getWidth();
		int height = getHeight();

		if (selected) {
			paint.setColor(Color.RED);
		} else {
			paint.setColor(android.graphics.Color.parseColor("#88e4e4e4"));
		}
		paint.setStyle(Paint.Style.FILL);
		// Integer halves: a 25-pixel-wide view gives centre x 12 and radius 12, and since the
		// radius follows width only, a view shorter than it is wide clips the circle.
		canvas.drawCircle(width / 2, height / 2, width / 2, paint);
	}

}
