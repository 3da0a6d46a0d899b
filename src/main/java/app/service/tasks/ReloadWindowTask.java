/*
 * Runnable that re-adds the ring view through the float window service; VisibilityListenerImpl
 * posts it 200 ms after a full-screen app goes away.
 */
package app.service.tasks;

import top.pdev.halo.service.FloatWindowService;

/**
 * 重新显示环形悬浮窗
 */

public final class ReloadWindowTask implements Runnable{
    public final FloatWindowService service;

    public ReloadWindowTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.addRingView();
    }
}
