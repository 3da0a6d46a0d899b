/*
 * Reacts to the float window switch. After each toggle, touches on the switch are blocked for 700
 * ms. Turning it on defers the overlay permission check by 200 ms, and turning it off stops the
 * service at once.
 */
package app.ui.home.listeners;

import android.content.Intent;
import android.os.Handler;
import android.widget.CompoundButton;

import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.ui.fragment.home.HomeFragment;

public final class FloatWindowToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final HomeFragment fragment;

    public FloatWindowToggleListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Swallow touches on the switch until the delayed task lets them through again.
        fragment.enableSwitch.setOnTouchListener(ConsumeTouchListener.instance);
        // SetTouchListenerTask restores pass-through touches. new Handler() binds to the calling
        // thread's looper, here the UI thread that delivers the change.
        new Handler().postDelayed(new SetTouchListenerTask(fragment), 700);
        if (isChecked) {
            new Handler().postDelayed(new OverlayPermissionTask(fragment), 200);
            return;
        }

        // Switching off needs no permission, so status, preference and service all change
        // immediately.
        fragment.updateStatus(false);
        fragment.prefs.putValue("enabled", Boolean.FALSE);
        fragment.context.stopService(new Intent(fragment.context, FloatWindowService.class));
    }
}
