/*
 * Keeps the battery save setting in three places at once: the switch, the stored preference and
 * the shared RingState flag.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.device.RingState;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class BatterySaveListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public BatterySaveListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // CompoundButton notifies listeners only on a real change, so setting the same state here
        // does not recurse.
        fragment.batterySaveSwitch.setChecked(isChecked);
        fragment.prefs.putValue("battery_save", isChecked);
        RingState.batterySave = isChecked;
    }
}
