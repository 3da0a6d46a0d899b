/*
 * Timer task that, once the delay ends, adds the ring container and gesture view to the window
 * unless the screen is landscape. It then marks the quick-settings delayed display as enabled on
 * Android N and later.
 */
package app.service.timer;

import android.os.Build;
import android.os.Looper;

import app.device.RingState;

import java.util.TimerTask;

import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.QSDelayedDisplayService;

/**
 * 延迟显示悬浮窗
 */

public class DelayedDisplayTask extends TimerTask {

    public final DelayedTaskScheduler owner;

    public DelayedDisplayTask(DelayedTaskScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Nothing happens if the scheduler's holder has not been set by the time the timer fires.
        if (owner.holder != null) {
            // The timer thread has no Looper of its own; loop() does not return until the looper
            // quits, so this run keeps the thread serving its messages.
            Looper.prepare();
            FloatWindowService.EventReceiver receiver = owner.holder.target;
            if (!RingState.landscape) {
                FloatWindowService service = receiver.getService();
                service.windowController.addView(service.ringContainer, service.ringParams);
                service.windowController.addView(service.gestureView, service.sideParams);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                QSDelayedDisplayService.delayedEnabled = true;
            }
            cancel();
            Looper.loop();
        }
    }
}
