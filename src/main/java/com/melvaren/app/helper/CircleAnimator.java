/*
 * Runs a repeating scale-and-fade pulse across a list of views, starting them one after another to
 * form a staggered ripple. start builds one AnimationSet per view from the current settings, then
 * posts one delayed message per index to an inner Handler. The Handler starts the set at that
 * index on the view at the same index. Setters only take effect on the next start call, and stop
 * drops pending messages and cancels running animations. For example, with 3 views, duration 1000
 * and delay 0, each cycle lasts 3000 ms and the views begin at 0, 1000 and 2000 ms.
 */
package com.melvaren.app.helper;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽象圆形图片动画。
 */
public class CircleAnimator {

    /** 初始缩放倍数。 */
    private float startScale = 1.0f;

    /** 最终缩放倍数。 */
    private float endScale = 1.6f;

    /** 放大动画执行时间（毫秒）。 */
    private int duration = 1000;

    /** 开始动画延时（毫秒）。 */
    private int delay = 0;

    /** 动画控件列表。 */
    private List<View> views;

    /** 动画集合。 */
    private List<AnimationSet> animationSets;

    /** 处理动画。 */
    private AnimationHandler handler;

    /**
     * 初始化一个抽象的圆形图片动画，该动画影响到多个控件。
     *
     * @param views 控件列表。
     */
    public CircleAnimator(List<View> views) {
        // The caller's list is kept by reference, so later changes to it alter the view count used
        // by start, stop and the handler.
        this.views = views;
        animationSets = new ArrayList<>();
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the animator must be created on a thread that has one.
        handler = new AnimationHandler(this);

        // A null list is rejected with a NullPointerException; nothing before this line
        // dereferences it.
        if (views == null) {
            throw new NullPointerException("Circle views cannot be null");
        }
    }

    private AnimationSet createAnimationSet() {
        // true makes the scale and alpha children share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(startScale, endScale, startScale, endScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        // The cycle length grows with the view count so that the per-view stagger spreads evenly
        // over one cycle, e.g. 1000 ms × 4 views = 4000 ms.
        scaleAnimation.setDuration(duration * getViewCount());
        // -1 is Animation.INFINITE, so the pulse repeats until stop is called.
        scaleAnimation.setRepeatCount(-1);

        // The alpha child has no duration of its own; the set's setDuration below applies the same
        // cycle length to both children.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setRepeatCount(-1);

        animationSet.setDuration(duration * getViewCount());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    private List<View> getViews() {
        return views;
    }

    private int getViewCount() {
        return views.size();
    }

    private List<AnimationSet> getAnimationSets() {
        return animationSets;
    }

    /**
     * 开始执行动画。
     */
    @SuppressWarnings("unused")
    public void start() {
        animationSets.clear();
        for (int i = 0; i < getViewCount(); i++) {
            // Sets are rebuilt on every call, so the handler reads sets made from the current
            // settings.
            animationSets.add(createAnimationSet());
        }

        // With an empty list no messages are posted, so start does nothing.
        if (views.size() > 0 && animationSets.size() > 0) {
            for (int i = 0; i < getViewCount(); i++) {
                // The message's what field carries the view index, and the delay staggers starts,
                // e.g. duration 1000, delay 200, i = 2 gives 2200 ms.
                handler.sendEmptyMessageDelayed(i, (long) (duration * i) + delay);
            }
        }
    }

    /**
     * 设置最终缩放倍数。
     *
     * @param endScale 最终缩放倍数。
     */
    @SuppressWarnings("unused")
    public void setEndScale(float endScale) {
        this.endScale = endScale;
    }

    /**
     * 设置放大动画执行时间（毫秒）。
     *
     * @param duration 放大动画执行时间（毫秒）。
     */
    @SuppressWarnings("unused")
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 停止动画。
     */
    @SuppressWarnings("unused")
    public void stop() {
        // A null token removes every pending message, so views not yet started stay idle after
        // stop.
        handler.removeCallbacksAndMessages(null);
        for (View view : views) {
            Animation animation = view.getAnimation();
            if (animation != null) {
                // Cancelling before clearAnimation ends any running animation as well as detaching
                // it from the view.
                animation.cancel();
            }
            view.clearAnimation();
        }
    }

    /**
     * 设置起始缩放倍数。
     *
     * @param startScale 起始缩放倍数。
     */
    @SuppressWarnings("unused")
    public void setStartScale(float startScale) {
        this.startScale = startScale;
    }

    /**
     * 设置开始动画延时（毫秒）。
     *
     * @param delay 开始动画延时（毫秒）。
     */
    @SuppressWarnings("unused")
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * 动画处理。
     */
    private static class AnimationHandler extends Handler {

        /**
         * A weak reference keeps queued delayed messages from holding the animator reachable.
         */
        private WeakReference<CircleAnimator> owner;

        public AnimationHandler(CircleAnimator animator) {
            owner = new WeakReference<>(animator);
        }

        @Override
        public void handleMessage(Message msg) {
            CircleAnimator circleAnimator = owner.get();
            // Messages are ignored once the animator has been collected, or if the index falls
            // outside the current view count.
            if (circleAnimator != null && msg.what >= 0 && msg.what < circleAnimator.getViewCount()) {
                List<View> views = circleAnimator.getViews();
                List<AnimationSet> animationSets = circleAnimator.getAnimationSets();
                // Views and sets are paired by the same index, and start builds exactly one set
                // per view.
                views.get(msg.what).startAnimation(animationSets.get(msg.what));
            }
            super.handleMessage(msg);
        }
    }

}
