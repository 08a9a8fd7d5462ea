/*
 * Draws a live temperature curve on a SurfaceView from a background thread. surfaceCreated starts
 * a thread that calls drawFrame about once a second until surfaceDestroyed stops and joins it.
 * Each frame locks the surface, fills the background, draws a dashed reference line with its
 * label, then builds a polyline from the list given to setTemperatures and posts the canvas.
 * Temperatures map to height over a fixed range of 32 to 39 degrees, and points are spaced by the
 * width divided by pointCount.
 */
package com.wellarix.thermometer.widget.customhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wellarix.thermometer.R;
import com.wellarix.thermometer.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 体温变化曲线图
 */
public class RtdDynamicCurve extends SurfaceView implements SurfaceHolder.Callback, Runnable {


    private SurfaceHolder surfaceHolder;
    private Canvas canvas;

    /**
     * Running x of the curve; it advances by one step per point during a frame and is reset to 0
     * afterwards.
     */
    private int xPosition = 0;

    private int pointCount = 20;

    Paint paint;

    private Path curvePath;

    private final int gridLines = 5;

    private final float minTemp = 32f;

    private final float maxTemp = 39f;

    private final float normalTemp = 36.6f;

    private Path axisPath;

    private List<Float> temperatures = new ArrayList<>();

    private volatile boolean running = false;

    private Thread drawThread;

    public RtdDynamicCurve(Context context) {
        super(context);
        initialize();
    }

    public RtdDynamicCurve(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public RtdDynamicCurve(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * 画图形框架
     */
    private void drawFrame() {
        try {
            this.canvas = surfaceHolder.lockCanvas();
            this.canvas.drawColor(getResources().getColor(R.color.today_frame_color));
            // 画一条分段线
            drawAxis();
            drawLabel("36.6\u2103");
            // reset clears the dash effect and text size left by drawAxis and drawLabel, so the
            // curve is drawn solid.
            paint.reset();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);

            float y;
            if (temperatures.size() > 0) {
                // Higher readings sit higher: y = (1 − (t − 32) / 7) × height, so 35.5 on a 700 px
                // view gives 350, 39 gives 0 and 32 gives 700.
                y = (1.0f - (temperatures.get(0) - minTemp) / (maxTemp - minTemp)) * getHeight();
                curvePath.moveTo(0, y);
            } else {
                curvePath.moveTo(0, getHeight() / 2);
            }

            for (int index = 0; index < temperatures.size(); index++) {
                // The step uses integer division; a width of 1000 with 20 points gives 50 px, so
                // the first reading is plotted at x 0 by moveTo and again at 50.
                xPosition += (getWidth() / pointCount);
                y = (1.0f - (temperatures.get(index) - minTemp) / (maxTemp - minTemp)) * getHeight();
                curvePath.lineTo(xPosition, y);
            }
            canvas.drawPath(curvePath, paint);
        } catch (Exception e) {

        } finally {
            // The path and x are cleared on every exit so the next frame rebuilds the curve from
            // scratch; the canvas is posted only if lockCanvas returned one.
            curvePath.reset();
            xPosition = 0;
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 画简单的坐标位置
     */
    private void drawAxis() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(R.color.color_arc_line_color));
        paint.setStrokeWidth(CommonUtils.dp2px(getContext(), 1));
        // The dash intervals alternate 6 dp on and 2 dp off, with a phase of 1 px.
        DashPathEffect effect = new DashPathEffect(new float[]{dpToPx(6), dpToPx(2), dpToPx(6), dpToPx(2)}, 1);
        paint.setPathEffect(effect);
        axisPath.moveTo(5, getHeight()*0.34285736f);
        axisPath.lineTo(getWidth() - 5, getHeight()*0.34285736f);
        canvas.drawPath(axisPath,paint);
    }

    private int dpToPx(int dp) {
        return CommonUtils.dp2px(getContext(), dp);
    }

    private void drawLabel(String temperature) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(dpToPx(14));
        paint.setColor(getResources().getColor(R.color.color_arc_line_color));
        canvas.drawText(temperature, getWidth()-paint.measureText(temperature)-5-10, getHeight()*0.34285736f + dpToPx(20), paint);
    }

    private void initialize() {
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        this.curvePath = new Path();
        this.paint = new Paint();
        axisPath = new Path();
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setKeepScreenOn(true);
        // Places the surface above the window so the curve shows on top.
        setZOrderOnTop(true);
    }

    @Override
    public void run() {
        // Redraws once a second. After surfaceDestroyed clears the flag and interrupts the sleep,
        // the loop ends.
        while (running) {
            drawFrame();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag and interrupting the sleep end the loop in run; join waits for the
        // last frame so nothing draws on a destroyed surface.
        running = false;
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                // Restores the caller's interrupt status, because catching the exception clears
                // it.
                Thread.currentThread().interrupt();
            }
            drawThread = null;
        }
    }

    public void setTemperatures(List<Float> temperatures) {
        // The list is stored as given and read by the draw thread on its next frame.
        this.temperatures = temperatures;
    }
}
