/*
 * A circular progress indicator drawn entirely in onDraw: a coloured ring, a white inner disc, a
 * fixed title string near the top, a logo bitmap at the centre and a percentage or "X" near the
 * bottom. setProgress clamps the target and starts ProgressAnimation. That animation ramps
 * currentProgress from 0 to the target and invalidates the view on each frame, so onDraw always
 * paints currentProgress, not progress. Colours and sizes come from styled attributes in the
 * constructor. Most setters only store a value, which shows up at the next redraw; setShowPercent
 * also requests one.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.wellarix.thermometer.R;

public class RoundProgressBar extends View {
	public static final int STYLE_STROKE = 0;
	public static final int STYLE_FILL = 1;
	private Paint paint = new Paint();

	private int ringColor;
	private int progressColor;
	private int textColor;
	private int titleColor;
	private float strokeWidth;
	private float textSize;
	private boolean showPercent;
	private float titleSize;

	private int max;
	private int progress;
	/**
	 * The value actually drawn; it lags progress while the animation runs.
	 */
	private int currentProgress;

	private int style;
	private Bitmap logo;
	
	public int getProgressColor() {
		return progressColor;
	}

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public int getRingColor() {
		return ringColor;
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public boolean isShowPercent() {
		return showPercent;
	}


	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Values above max are clamped, e.g. max 100 and setProgress(150) stores 100. The
		// animation always restarts from 0 and runs for 800 ms, replacing the 1500 ms set in the
		// constructor.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
        progressAnimation.setDuration(800);
        startAnimation(progressAnimation);
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setRingColor(int ringColor) {
		this.ringColor = ringColor;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
		this.postInvalidate();
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_wellarix);
		// Attributes are read by index from the Q styleable, with defaults such as red ring, green
		// progress and text, 15 px text and 5 px stroke; max defaults to 100 and the style to
		// stroke.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.Q);

		ringColor = mTypedArray.getColor(3,
				Color.RED);
		progressColor = mTypedArray.getColor(
				4, Color.GREEN);
		textColor = mTypedArray.getColor(7,
				Color.GREEN);
		textSize = mTypedArray.getDimension(9,
				15);
		titleColor = mTypedArray.getColor(0,
				Color.GREEN);
		titleSize = mTypedArray.getDimension(1,
				15);

		strokeWidth = mTypedArray.getDimension(
				5, 5);
		max = mTypedArray.getInteger(2, 100);
		showPercent = mTypedArray.getBoolean(
				8, true);
		style = mTypedArray.getInt(6,
				STYLE_STROKE);
		mTypedArray.recycle();
        currentProgress = 0;
        progressAnimation = new ProgressAnimation();
        progressAnimation.setDuration(1500);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the width serves as both the x and y centre. The radius is inset by half the stroke
		// so the ring's outer edge meets the view edge: width 200 and stroke 10 give centre 100,
		// radius 95 and a stroke spanning 90 to 100.
		int centre = getWidth() / 2;
		int radius = (int) (centre - strokeWidth / 2);
		paint.setColor(ringColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(centre, centre, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // This disc's radius equals the ring's inner edge, so it fills the inside without covering
        // the ring.
        canvas.drawCircle(centre, centre, radius - strokeWidth / 2, paint);


		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(progressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);

		switch (style) {
		case STYLE_STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// Angles run clockwise from 3 o'clock, so 270 starts at 12 o'clock. The sweep uses
			// integer division: 25 of 100 gives 90 degrees. A max of 0 draws no arc.
			canvas.drawArc(oval, 270, max == 0 ? 0 : currentProgress * 360  / max, false,
					paint);
			break;
		}
		case STYLE_FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0 && max != 0)
				canvas.drawArc(oval, 0, currentProgress * 360 / max, true, paint);
			break;
		}
		}

        paint.setStrokeWidth(0);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(titleColor);
        paint.setTextSize(titleSize);
        String title = "电量";
        float titleWidth = paint.measureText(title);
        canvas.drawText(title, centre - titleWidth / 2, textSize + strokeWidth + 25, paint);

        canvas.save();
        canvas.drawBitmap(logo, centre - logo.getWidth() / 2, centre - logo.getHeight() / 2, paint);
        canvas.restore();

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // Float division before scaling keeps fractions, e.g. 37 of 100 gives 37.
        int percent = (int) (((float) currentProgress / (float) max) * 100);

        float textWidth = paint.measureText(percent + "%");
		if (showPercent) {
            canvas.drawText(percent + "%", centre
                            - textWidth / 2, centre * 2 - textSize / 2 - strokeWidth - 15,
                    paint);
        } else {
			 canvas.drawText("X", centre - paint.measureText("X") / 2, centre * 2 - paint.measureText("X") / 2 - strokeWidth - 15, paint);
		}

	}
	private ProgressAnimation progressAnimation;

    public class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if(interpolatedTime < 1.0f) {
                // Before the final frame the value is scaled from 0; at the end it is set to
                // progress exactly, so truncation cannot leave it one short.
                currentProgress = (int) (interpolatedTime * progress);
            }
            else {
                currentProgress = progress;
            }
            postInvalidate();
        }
    }
}
