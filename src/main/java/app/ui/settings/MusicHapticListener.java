/*
 * Turns music haptics on or off in RingState and in preferences. On older Android releases it
 * shows a version tip, and the first time it is switched on it shows a one-off explanation dialog.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import app.device.RingState;
import app.ui.base.BaseFragment;
import app.util.PreferenceStore;
import app.ui.support.AppUtils;
import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class MusicHapticListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public MusicHapticListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shown on every toggle below Android R, off as well as on, and the setting is still saved
        // afterwards.
        if (!AppUtils.isAtLeastR()) {
            BaseFragment.showSnackbarRes(fragment.context, R.string.snack_bar_message_tip_android_r);
        }
        if (isChecked) {
            PreferenceStore prefs = fragment.prefs;
            boolean musicHapticTip = prefs.isReady() ? prefs.prefs.getBoolean("music_haptic_tip", true) : true;
            if (musicHapticTip) {
                // The flag is cleared before the dialog appears, so later toggles never show it
                // again.
                fragment.prefs.putValue("music_haptic_tip", Boolean.FALSE);
                new AlertDialog.Builder(fragment.context).setMessage(R.string.dialog_tip_music_haptic)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }

        RingState.musicHaptic = isChecked;
        fragment.prefs.putValue("music_haptic", isChecked);
    }
}
