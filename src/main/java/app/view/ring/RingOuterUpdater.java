/*
 * Animator update listener that copies each animated float into the RingView's fastRotationAngle
 * field. The animator must produce Float values, such as those from ofFloat.
 */
package app.view.ring;

import android.animation.ValueAnimator;

import top.pdev.halo.ui.view.ring.RingView;

public final class RingOuterUpdater implements ValueAnimator.AnimatorUpdateListener {

    public final RingView ring;

    // Event implementation

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        ring.fastRotationAngle = (float) animator.getAnimatedValue();
    }

    // Constructor -------------------------------------------------------------

    public RingOuterUpdater(RingView ring) {
        this.ring = ring;
    }
}
