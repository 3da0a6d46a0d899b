/*
 * Reacts to full-screen visibility changes unless RingState.ignoreFullScreen is set. A shown
 * full-screen app pauses the ring animation, and when it goes away the ring is re-added after 200
 * ms if it isn't hidden, using a Handler on the calling thread's Looper.
 */
package app.service.tasks;

import android.os.Handler;

import app.device.RingState;
import app.view.fullscreen.FullScreenView;
import top.pdev.halo.service.FloatWindowService;

/**
 * 应用显示监听器
 */

public final class VisibilityListenerImpl implements FullScreenView.FullScreenListener {
    public final FloatWindowService service;

    public VisibilityListenerImpl(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (!RingState.ignoreFullScreen) {
            if (visible) {
                service.pauseRingAnimation();
            } else if (!service.ringHidden) {
                // 延迟后重新显示环形悬浮窗
                new Handler().postDelayed(new ReloadWindowTask(service), 200L);
            }
        }
    }
}
