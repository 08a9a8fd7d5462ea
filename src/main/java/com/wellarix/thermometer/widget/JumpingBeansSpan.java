package com.wellarix.thermometer.widget;

import a.b.a.g0;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * This class extends SuperscriptSpan and it make a Jumping Beans animation for the span text.
 * It use a {@link android.animation.ValueAnimator} with a Interpolator
 * to calculate the VerticalAlign displacement for each step of the animation.
 */
final class JumpingBeansSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener
{
    private int currentShift;
    private ValueAnimator animator;
    private final int startDelay;
    private final int duration;
    private final float amplitude;
    /**
     * The reference is weak so the endless animator does not keep the TextView alive. Once it is
     * cleared, the next update stops the animation.
     */
    private final WeakReference<TextView> viewRef;

    public JumpingBeansSpan(@g0 TextView textView, int duration, int index, int pauseDuration, float amplitude)
    {
        this.viewRef = new WeakReference<>(textView);
        // This staggers each character. For example, index 3 with a 100 ms pause starts 300 ms
        // late.
        this.startDelay = pauseDuration * index;
        this.duration = duration;
        this.amplitude = amplitude;
    }

    /**
     * Only the first call creates the animator, so any ascent passed on later calls is ignored.
     */
    private void startAnimation(float ascent)
    {
        // create the jumping Animator only one time
        if (this.animator != null)
        {
            return;
        }

        // inicialize variables
        this.currentShift = 0;
        // ascent is negative (above the baseline), so half of it shifts the glyph up by half its
        // ascent, as a superscript does.
        float bottomLimit = ascent / 2;

        // define the values of translation
        // this is a int Animator, but in fact it will be converted together with
        // the Interpolator in a translation for the fonts
        this.animator = ValueAnimator.ofInt(0, (int) bottomLimit);

        // define duration, start delay, interpolator and repeats
        this.animator.setDuration(this.duration)
                .setStartDelay(this.startDelay);
        // The interpolator turns the linear 0..bottomLimit range into a single hop followed by a
        // rest.
        this.animator.setInterpolator(new SineInterpolator(this.amplitude));
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setRepeatMode(ValueAnimator.RESTART);

        // define that for each changed event of the animator will be called
        // onAnimationUpdate method
        this.animator.addUpdateListener(this);

        // start animation
        this.animator.start();
    }

    private void stopAnimation()
    {
        this.release();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        TextView view = this.viewRef.get();
        if (view != null)
        {
            this.applyAnimatedValue(animation, view);
        }
        else
        {
            this.stopAnimation();
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint)
    {
        // these two lines update dynamically the animation of textView
        this.startAnimation(textPaint.ascent());
        // updateDrawState and updateMeasureState apply the same shift so measuring and drawing
        // agree.
        textPaint.baselineShift = this.currentShift;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint)
    {
        // these two lines update dynamically the animation of textView
        this.startAnimation(textPaint.ascent());
        textPaint.baselineShift = this.currentShift;
    }

    private void applyAnimatedValue(ValueAnimator animation, TextView view)
    {
        // The shift changes and the view redraws only while the view is attached.
        if (isViewAttached(view))
        {
            this.currentShift = (Integer) animation.getAnimatedValue();
            view.invalidate();
        }
    }

    @SuppressLint("NewApi")
    private static boolean isViewAttached(View view)
    {
        // isAttachedToWindow needs API 19. Older levels fall back to checking for a parent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return view.isAttachedToWindow();
        }
        else
        {
            return view.getParent() != null;
        }
    }

    /**
     * Release the used resources immediately.
     */
    public void release()
    {

        // Cancelling and dropping the listeners stops further updates. Clearing the reference
        // makes any later update call stopAnimation.
        if (this.animator != null)
        {
            this.animator.cancel();
            this.animator.removeAllListeners();
        }

        if (this.viewRef.get() != null)
        {
            this.viewRef.clear();
        }
    }

    /**
     * An Interpolator that makes a sine jump (vertical animation) within the given range
     * and stays at rest for the rest of the cycle.
     */
    private static class SineInterpolator implements TimeInterpolator
    {

        private final float range;

        public SineInterpolator(float amplitude)
        {
            this.range = Math.abs(amplitude);
        }

        @Override
        public float getInterpolation(float input)
        {
            // For input in 0..range this gives one sine hump 0→1→0, and 0 after it. For example,
            // with range 0.5 the peak is at input 0.25 and the second half of the cycle is at
            // rest.
            if (input > this.range)
            {
                return 0;
            }
            return (float) Math.sin((input / this.range) * Math.PI);
        }
    }
}
