/*
 * Runnable that calls the float window service's addRingView when run, so showing the ring can be
 * posted to a handler.
 */
package app.service.tasks;

import top.pdev.halo.service.FloatWindowService;

/**
 * 显示环形悬浮窗
 */

public final class ShowWindowTask implements Runnable{
    public final FloatWindowService service;

    public ShowWindowTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.addRingView();
    }
}
