/*
 * Stores the OLED protection choice and disables the ring rotation switch while protection is on,
 * enabling it again when off.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class OledProtectionListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public OledProtectionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.prefs.putValue("oled_protection", isChecked);
        // The rotation preference itself is left as it was; only the switch's enabled state
        // changes.
        fragment.ringRotationSwitch.setEnabled(!isChecked);
    }
}
