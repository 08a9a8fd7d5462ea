/*
 * Static helpers that build and start view animations on the calling view: an endless spin,
 * slide-and-fade sets for showing and hiding, a scale-in and a frame animation. showWithAnimation
 * and hideWithAnimation combine the create* factories at 1000 ms. hideWithAnimation removes the
 * view from layout only after a delay that matches that duration.
 */
package com.wellarix.thermometer.parser2;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 动画帮助类.
 *
 */
public class AnimationHelper {

    /**
     * Turns the image counterclockwise from 0 to -360 degrees around its own centre, because both
     * pivots are 0.5 of its size. One turn takes 700 ms, and with repeat count -1 it keeps
     * spinning until the view's animation is cleared or replaced.
     */
    public static void startRotate(ImageView imgLoad) {
        RotateAnimation animation = new RotateAnimation(0, -360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(700);// 设置动画持续时间
        animation.setRepeatCount(-1);// 无限重复
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator()); // 不停顿
        imgLoad.startAnimation(animation);
    }
    /**
     * 播放渐隐渐现 滑动动画
     * @param view
     */
    public static void playFadeSlide(View view){
        // 渐变持续时间
        long duration = 500;
        // 由下向上滑入
        AnimationSet s = new AnimationSet(false);
        // translate
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF
                , 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF,0);
        // The translate above starts one full view height below the view (fromY 1, relative to
        // self) and ends at its laid-out spot. Slide and fade share the same 500 ms, so they
        // finish together.
        ta.setDuration(duration);
        ta.setRepeatCount(0);
        // alpha
        AlphaAnimation aa=new AlphaAnimation(0.5f,1);
        // The fade starts at half opacity, not 0, so the view is already partly visible on the
        // first frame.
        aa.setDuration(duration);
        aa.setRepeatCount(0);

        // With AnimationSet(false) each child keeps its own interpolator. Both children start at
        // the same moment when the set is started.
        s.addAnimation(ta);
        s.addAnimation(aa);
        view.startAnimation(s);
    }

    public static void showWithAnimation(View view) {
        // Visibility is set before the animation starts so that a GONE or INVISIBLE view is
        // actually drawn while it slides down from one height above and fades in.
        view.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(createSlideInFromTop(1000, 0));
        animationSet.addAnimation(createFadeIn(1000, 0));
        view.startAnimation(animationSet);
    }

    public static void scaleIn(View view) {
        // The view grows from 30% to full size on both axes. The pivot is (1, 1) relative to
        // itself, so the bottom-right corner stays fixed while the view grows toward it.
        ScaleAnimation s = new ScaleAnimation(0.3f, 1f, 0.3f, 1f, ScaleAnimation.RELATIVE_TO_SELF,
                1f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
        s.setDuration(500);
        s.setRepeatCount(0);
        view.startAnimation(s);
    }

    /**
     * 从顶部滑入
     *
     * @param duration    时长,单位为毫秒
     * @param repeatCount 重复次数，0为一次，1为两次
     * @return the animation
     */
    public static Animation createSlideInFromTop(long duration, int repeatCount) {
        // fromY is -1 relative to self: the view starts one full height above its position and
        // moves down to 0.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        return animation;
    }

    /**
     * 向顶部滑出
     *
     * @param duration    时长,单位为毫秒
     * @param repeatCount 重复次数，0为一次，1为两次
     * @return the animation
     */
    public static Animation createSlideOutToTop(long duration, int repeatCount) {
        // This is the reverse of createSlideInFromTop: the view moves from its position (0) to one
        // full height above (-1).
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        return animation;
    }

    /**
     * 逐帧动画
     * @param image
     * @param frameAnimationRes
     */
    public static void startFrameAnimation(ImageView image, int frameAnimationRes) {
        // The resource must be a frame-animation drawable. The background has to be set first
        // because the AnimationDrawable is read back from it, and any other drawable type makes
        // the cast throw.
        image.setBackgroundResource(frameAnimationRes);
        AnimationDrawable bbtAnimation = (AnimationDrawable) image.getBackground();
        bbtAnimation.start();
    }

    /**
     * 消失动画
     *
     * @param view 要消失的视图
     */
    public static void hideWithAnimation(final View view) {
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(createSlideOutToTop(1000, 0));
        animationSet.addAnimation(createFadeOut(1000, 0));
        view.startAnimation(animationSet);
        // The 1000 ms delay equals the slide-out and fade-out durations, so the view is set GONE
        // only after it has left. If those durations change, this delay must change with them.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * 渐显命令
     *
     * @param duration    时长,单位为毫秒
     * @param repeatCount 重复次数，0为一次，1为两次
     * @return the animation
     */
    public static Animation createFadeIn(long duration, int repeatCount) {
        // Opacity goes from fully transparent (0) to fully opaque (1). createFadeOut is the same
        // with the ends swapped.
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        return animation;
    }

    /**
     * 渐隐命令.
     *
     * @param duration    时长,单位为毫秒
     * @param repeatCount 重复次数，0为一次，1为两次
     * @return the animation
     */
    public static Animation createFadeOut(long duration, int repeatCount) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);
        return animation;
    }

}
