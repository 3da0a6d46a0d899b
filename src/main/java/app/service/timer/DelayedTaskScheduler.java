/*
 * Starts a one-shot DelayedDisplayTask on a new Timer as soon as it is built, with the delay
 * converted to milliseconds, so 3 seconds gives 3000 ms. holder must be set before the delay ends
 * for the task to do anything.
 */
package app.service.timer;

import java.util.Timer;
import java.util.TimerTask;

import app.service.tasks.ServiceRef;

/**
 * 延迟调度器
 */

public class DelayedTaskScheduler {
    public TimerTask task;
    public int delaySeconds;
    public ServiceRef holder;

    public DelayedTaskScheduler(int delaySeconds) {
        this.delaySeconds = delaySeconds;
        task = new DelayedDisplayTask(this);
        new Timer().schedule(task, delaySeconds * 1000);
    }
}
