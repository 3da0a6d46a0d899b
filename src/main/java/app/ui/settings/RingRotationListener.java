/*
 * Stores the ring rotation choice and mirrors it into the shared RingState flag, so both change
 * together on every toggle.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.device.RingState;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RingRotationListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public RingRotationListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.prefs.putValue("ring_rotation", isChecked);
        RingState.ringRotation = isChecked;
    }
}
