/*
 * Runs on boot broadcast. It reads the "enabled" flag from the default SharedPreferences and, if
 * it is true, starts FloatWindowService. From Android O the service is started as a foreground
 * service.
 */
package top.pdev.halo.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.ui.support.AppUtils;

import app.util.Logger;

import top.pdev.halo.service.FloatWindowService;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("自启动");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // When this check fails, enabled stays false and no service is started.
        Boolean result = (prefs != null && editor != null);

        boolean enabled = false;

        if (result) {
            enabled = prefs.getBoolean("enabled", false);
        }

        if (enabled) {
            // From API 26, background apps must use startForegroundService, and the service must
            // then call startForeground soon after.
            if (AppUtils.isAtLeastO()) {
                context.startForegroundService(new Intent(context, FloatWindowService.class));
            } else {
                context.startService(new Intent(context, FloatWindowService.class));
            }

        }
    }
}
