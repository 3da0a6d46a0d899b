/*
 * Animator update listener that copies each animated float into the RingView's rotationAngle
 * field. The animator must produce Float values, as ObjectAnimator.ofFloat does, or the cast
 * fails.
 */
package app.view.ring;

import android.animation.ValueAnimator;

import top.pdev.halo.ui.view.ring.RingView;

public final class RingInnerUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final RingView ring;

    // Event implementation

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ring.rotationAngle = (float) animator.getAnimatedValue();
    }

    // Constructor -------------------------------------------------------------

    public RingInnerUpdater(RingView viewRing) {
        this.ring = viewRing;
    }
}
