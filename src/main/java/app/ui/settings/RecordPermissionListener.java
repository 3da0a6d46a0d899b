/*
 * Enables music wave only when two conditions hold, checked in order: notification listener access
 * first, then audio permission. Each missing condition opens its settings or permission request,
 * sets its tip flag and leaves music wave off.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.util.Logger;
import app.ui.support.AppUtils;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RecordPermissionListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public RecordPermissionListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!AppUtils.isNotificationListenerEnabled(fragment.context)) {
                AppUtils.openNotificationListenerSettings(fragment.context);
                fragment.notificationRequiredTipShown = true;
                fragment.setMusicWave(false);
            } else if (!AppUtils.hasAudioPermissions(fragment.context)) {
                Logger.logInfo("!isRecordPermissionEnabled");
                AppUtils.requestAudioPermissions(fragment.context);
                fragment.musicTipShown = true;
                fragment.setMusicWave(false);
            } else {
                fragment.setMusicWave(true);
                Logger.logInfo("isRecordPermissionEnabled");
            }
        } else {
            fragment.setMusicWave(false);
        }

        // Follows isChecked, the requested state, rather than which branch above ran.
        fragment.hapticSwitch.setEnabled(isChecked);
    }
}
