/*
 * Runs shortly after the float window switch is turned on. Without overlay permission it resets
 * the status and opens the system overlay settings for this package. Otherwise it records the
 * switch as enabled and starts the float window service.
 */
package app.ui.home.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.base.BaseActivity;
import app.util.Logger;
import app.ui.support.AppUtils;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.ui.fragment.home.HomeFragment;

public final class OverlayPermissionTask implements Runnable {

    public final HomeFragment fragment;

    public OverlayPermissionTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!AppUtils.canDrawOverlays(fragment.context)) {
            fragment.updateStatus(false);
            HomeFragment.showFloatWindowTip = true;

            Context context = fragment.context;
            // Request code 200 comes back in the activity's onActivityResult. The cast requires
            // the fragment's context to be a BaseActivity. A failed cast or a missing settings
            // screen is only logged.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((BaseActivity) context).startActivityForResult(intent, 200);
            } catch (Exception e1) {
                Logger.logError(e1);
            }
        } else {
            fragment.updateStatus(true);
            fragment.prefs.putValue("enabled", Boolean.TRUE);
            fragment.context.startService(new Intent(fragment.context, FloatWindowService.class));
        }
    }
}
