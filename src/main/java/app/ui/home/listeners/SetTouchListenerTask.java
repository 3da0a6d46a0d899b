/*
 * Delayed task that swaps the switch's touch listener back to pass-through, ending the touch block
 * set by FloatWindowToggleListener.
 */
package app.ui.home.listeners;

import top.pdev.halo.ui.fragment.home.HomeFragment;

public final class SetTouchListenerTask implements Runnable {

    public final HomeFragment fragment;

    public SetTouchListenerTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.enableSwitch.setOnTouchListener(PassThroughTouchListener.instance);
    }
}
