/*
 * Draws a circular progress indicator. setProgress turns a fraction into a sweep angle, and onDraw
 * paints a grey disc, a thin white ring and a red arc of that sweep starting 55 degrees clockwise
 * from the 3 o'clock direction. Radii come from the width, so the layers line up only when the
 * view is square.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressView extends View {
    private int progressAngle = 0;

    public MyProgressView(Context context) {
        super(context);
    }

    public MyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置进度条
     *
     * @param percent
     */
    public synchronized void setProgress(float percent) {
        // Negative fractions throw. Values above 1 are clamped, so the arc never exceeds a full
        // circle.
        if (percent < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (percent > 1.0f) {
            percent = 1.0f;
        }
        if (percent <= 1.0f) {
            // Example: 0.25 becomes 90 degrees. postInvalidate and synchronized allow calls from a
            // background thread.
            progressAngle = (int) (percent * 360);
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);

        canvas.drawColor(Color.TRANSPARENT);
        int measuredWidth = this.getWidth();
        int measuredHeight = this.getHeight();

        paint.setColor(Color.parseColor("#e4e4e4"));
        paint.setStyle(Paint.Style.FILL);
        // Example: width 200 gives a disc radius of 95 and a ring radius of 80.
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, measuredWidth / 2 - 5, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(measuredWidth / 2, measuredHeight / 2, measuredWidth / 2 - 20, paint);

        paint.setColor(Color.RED);
        paint.setStrokeWidth(7);
        // Insetting the oval by 20 makes its radius width / 2 - 20, the same as the white ring, so
        // the arc traces over it.
        RectF oval = new RectF(20, 20, measuredWidth - 20, measuredHeight - 20); //扇形所在椭圆的轮廓 float left, float top, float right, float bottom
        canvas.drawArc(oval, 55, progressAngle, false, paint); //绘制进度圆环,有缺口
    }
}
