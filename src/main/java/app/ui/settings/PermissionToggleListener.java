/*
 * Turns notification access on only when the system notification listener is already enabled.
 * Otherwise it opens the listener settings, marks that the tip was shown and keeps the feature off
 * for now.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.ui.support.AppUtils;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class PermissionToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public PermissionToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (AppUtils.isNotificationListenerEnabled(fragment.context)) {
                fragment.setNotification(true);
            } else {
                // The user grants access in system settings, and this call does not wait for the
                // result.
                AppUtils.openNotificationListenerSettings(fragment.context);
                fragment.notificationTipShown = true;
                fragment.setNotification(false);
            }
        } else {
            fragment.setNotification(false);
        }
    }
}
