/*
 * Runs ObjectAnimator animations on one View's alpha and rotation properties. Each start method
 * first cancels the animator it replaces, so at most one alpha and one rotation animation run at a
 * time. Rotation repeats until cancelRotation or the next startRotation stops it.
 */
package app.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 使用 ObjectAnimator 为视图提供透明度和旋转动画
 *
 */
public class ViewAnimationController {

    public final View view;

    public ObjectAnimator alphaAnimator;

    public ObjectAnimator rotationAnimator;

    public ObjectAnimator scaleXAnimator;

    public ObjectAnimator scaleYAnimator;

    public ViewAnimationController(View view) {
        this.view = view;
    }

    /**
     * Update listeners are detached before cancel(), so they get no further frames; other animator
     * listeners stay attached.
     */
    public void cancelRotation() {
        if (rotationAnimator != null) {
            rotationAnimator.removeAllUpdateListeners();
            rotationAnimator.cancel();
        }
    }

    public void startAlpha(int duration
            , int repeat
            , Animator.AnimatorListener listener
            , float... value) {


        // Removing listeners before cancel() keeps the old listener from receiving the cancel and
        // end callbacks that cancel() fires.
        if (alphaAnimator != null) {
            alphaAnimator.removeAllListeners();
            alphaAnimator.cancel();
        }

        this.alphaAnimator = ObjectAnimator.ofFloat(view
                , "alpha"
                , value);

        // repeat is the number of extra runs after the first, so 0 plays once.
        this.alphaAnimator.setRepeatCount(repeat);
        this.alphaAnimator.setDuration(duration);
        if (listener != null) this.alphaAnimator.addListener(listener);

        this.alphaAnimator.setInterpolator(new LinearInterpolator());
        this.alphaAnimator.start();
    }

    public void startRotation(int duration
            , ValueAnimator.AnimatorUpdateListener updateListener
            , Animator.AnimatorListener listener
            , float... value) {

        if (this.rotationAnimator != null) {
            rotationAnimator.removeAllUpdateListeners();
            rotationAnimator.removeAllListeners();
            rotationAnimator.cancel();
        }

        this.rotationAnimator = ObjectAnimator.ofFloat(view
                , "rotation"
                , value);

        this.rotationAnimator.setDuration(duration);
        // A null interpolator on an animator means linear interpolation, giving constant angular
        // speed.
        this.rotationAnimator.setInterpolator(null);
        this.rotationAnimator.addUpdateListener(updateListener);
        // The listener is added without a null check, unlike in startAlpha.
        this.rotationAnimator.addListener(listener);
        // The animation never ends by itself; it stops only through cancelRotation or the next
        // startRotation.
        this.rotationAnimator.setRepeatCount(ValueAnimator.INFINITE); // 设置循环，无限循环
        this.rotationAnimator.start();
    }
}
