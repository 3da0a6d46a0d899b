/*
 * Holds the float window service's event receiver; DelayedDisplayTask reads target from it to
 * reach the service.
 */
package app.service.tasks;

import top.pdev.halo.service.FloatWindowService;

/**
 * Service 对象引用持有者
 */

public final class ServiceRef {
    public final FloatWindowService.EventReceiver target;
    public ServiceRef(FloatWindowService.EventReceiver target) {
        this.target = target;
    }
}
