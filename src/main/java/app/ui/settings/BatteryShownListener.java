/*
 * Updates the battery display flag in RingState, broadcasts the change and stores it. All three
 * steps are skipped when the state did not change.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.device.RingState;
import app.util2.BroadcastUtil;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class BatteryShownListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public BatteryShownListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (RingState.batteryShown == isChecked) {
            return;
        }
        RingState.batteryShown = isChecked;
        // Sent after RingState is updated, so receivers reading that flag already see the new
        // value.
        BroadcastUtil.sendBroadcast("top.pdev.halo.BATTERY_SHOWN_CHANGE", fragment.context);
        fragment.prefs.putValue("battery_shown", isChecked);
    }
}
