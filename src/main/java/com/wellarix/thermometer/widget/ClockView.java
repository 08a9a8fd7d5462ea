/*
 * Countdown clock: startCountdown records a start time and launches a thread that posts a message
 * every second to a Handler. The Handler recomputes the remaining time and redraws on its own
 * thread. updateDisplay turns elapsed seconds into an HH:MM:SS label and an arc angle, which
 * onDraw paints over a ring. Once the duration has passed, updateDisplay stops the thread and
 * notifies the OnFinishListener, and detaching the view also stops the thread.
 */
package com.wellarix.thermometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class ClockView extends View {
    private final Context context;
    private final Paint ringPaint, textPaint;
    private String timeText = "";
    private TickThread ticker;
    /**
     * tickHandler reads this each second. updateDisplay's parameter of the same name shadows it,
     * while the finish listener receives this field.
     */
    public long startTime;
    public int durationSeconds;
    private float sweepAngle = 0;


    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
    }

    /**
     * Passing the current time as the start shows the full duration with an empty arc. A duration
     * of 0 or less instead takes the finished branch at once and calls the listener.
     */
    public void setDuration(int durationSeconds) {
        this.durationSeconds = durationSeconds;
        updateDisplay(System.currentTimeMillis());
        invalidate();
    }

    public void startCountdown() {
        // Any running thread is stopped first, so only one thread posts ticks.
        stopTicking();
        startTime = System.currentTimeMillis();
        ticker = new TickThread();
        ticker.running = true;
        ticker.start();
    }

    public void stopTicking() {
        if (ticker != null) {
            ticker.running = false;
            // interrupt wakes the thread from its sleep so it sees running is false without
            // waiting out the second.
            ticker.interrupt();
            ticker = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTicking();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centre y equals centre x, so the drawing fits only when the view is at least as tall as
        // it is wide. Example: 300px wide at density 2 gives a 10px ring and an inner radius of
        // 150 - 10 - 30 = 110.
        int cx = getWidth() / 2;
        int cy = cx;
        int ringWidth = dpToPx(context, 5f);
        int radius = cx - ringWidth - dpToPx(context, 15f);

        //内圈
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStrokeWidth(0);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        //第一圈
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.parseColor("#FF94a3"));
        ringPaint.setStrokeWidth(ringWidth);
        // The stroke is centred on radius + ringWidth; in the example it spans 115 to 125px,
        // leaving a gap of ringWidth/2 around the filled circle.
        radius += ringWidth;
        canvas.drawCircle(cx, cy, radius, ringPaint);

        //第2圈 扇形
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        ringPaint.setColor(Color.parseColor("#EEEEEE"));
        // Starts at -90 degrees, the top, and sweeps clockwise over the same ring by the elapsed
        // fraction.
        canvas.drawArc(oval, -90, sweepAngle, false, ringPaint);

        int textYPaddingTop = dpToPx(context, 10f);
        int textYPaddingBot = getWidth() - textYPaddingTop;
        //画文本，效果同 android:gravity="center"
        Rect mBounds = new Rect(textYPaddingTop, cy - dpToPx(context, 20f), textYPaddingBot, cy + dpToPx(context, 20f));
        textPaint.setTextSize(dpToPx(context, 28f));
        textPaint.setColor(Color.parseColor("#333333"));
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Subtracting the font's top and bottom from the box edges centres the glyphs vertically
        // in the 40dp box around cy.
        int baseline = (mBounds.bottom + mBounds.top - fmi.bottom - fmi.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(timeText, mBounds.centerX(), baseline, textPaint);

        super.onDraw(canvas);
    }


    public void updateDisplay(long startTime) {
        // Elapsed time is truncated to whole seconds. Example: a duration of 3600 with 125 seconds
        // gone leaves 3475, shown as 00:57:55, and sweeps 125*360/3600 = 12.5 degrees.
        long timePassed = (System.currentTimeMillis() - startTime) / 1000;//已经经过的时间, 单位 秒
        if (timePassed < durationSeconds) {
            long remain = durationSeconds - timePassed;
            timeText = String.format("%02d:%02d:%02d", remain / 3600, (remain % 3600) / 60, remain % 60);
            sweepAngle = (timePassed * 360f / durationSeconds);
        } else {
            stopTicking();
            timeText = "00:00:00";
            sweepAngle = 360;
            if (finishListener != null) {
                finishListener.onFinished(durationSeconds, this.startTime);
            }
        }
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs the
     * view, normally the UI thread, where invalidate is allowed.
     */
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001) {
                updateDisplay(startTime);
                ClockView.this.invalidate();
            }

        }

    };

    public interface OnFinishListener {
        void onFinished(int durationSecond, long startTime);
    }

    OnFinishListener finishListener;

    /**
     * 传入单位为dp的值返回px值
     */
    public static int dpToPx(Context context, float dpSize) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5dp at density 2.75 is
        // 13.75, which becomes 14.
        return (int) ((dpSize * scale) + 0.5f);
    }


    public class TickThread extends Thread {
        boolean running = false;

        @Override
        public void run() {
            while (running) {
                // An interrupt during sleep is swallowed, and the loop then rechecks running,
                // which stopTicking has already cleared.
                try {
                    sleep(1000);
                    Message msg = new Message();
                    msg.what = 1001;
                    tickHandler.sendMessage(msg);
                } catch (InterruptedException e) {

                }

            }
        }
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}
