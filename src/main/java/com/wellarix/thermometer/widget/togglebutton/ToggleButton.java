/*
 * Custom View whose only state is toggleOn; the click listener set in the constructor flips it and
 * onDraw paints from it, so both user taps and the setters redraw the same way.
 */
package com.wellarix.thermometer.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (pink when on, grey when off) with a white knob. A tap toggles it
 * and reports the new state; setToggleOn/Off only set the state.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and redraws before reporting, so the listener sees the new state already
                // on screen.
                toggleOn = !toggleOn;
                invalidate();
                if (listener != null) {
                    listener.onToggle(toggleOn);
                }
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    /**
     * No listener call here, so setting the state from code does not trigger onToggle.
     */
    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default 50x30 dp, which resolveSize uses unless the spec is exact or smaller: at density
        // 2 wrap_content gives 100x60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? Color.parseColor("#ff94a3") : Color.parseColor("#dddddd"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // Radius h/2 makes the track ends semicircles; the knob centre sits r from the off or on
        // end, so 100x60 gives x 30 off and 70 on, radius 25.5.
        canvas.drawCircle(toggleOn ? w - r : r, r, r * 0.85f, paint);
    }
}
