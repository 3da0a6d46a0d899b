/*
 * Runnable that calls the float window service's pauseRingAnimation when run, so the pause can be
 * posted as a deferred step.
 */
package app.service.tasks;

import top.pdev.halo.service.FloatWindowService;

/**
 * 暂停环形悬浮窗动画
 */

public final class UpdateWindowTask implements Runnable {
    public final FloatWindowService service;

    public UpdateWindowTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.pauseRingAnimation();
    }
}
