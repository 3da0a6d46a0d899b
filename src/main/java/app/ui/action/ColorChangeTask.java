/*
 * Updates shared state after ColorSelectAction changes one app's color. The entry in the full
 * allApps list with the same package is replaced by the new settings. The palette color string,
 * found through ColorPalette.indexOf, is then stored for that package in
 * NotificationService.packageThemes. onError logs any failure through BroadcastUtil.
 */
package app.ui.action;

import app.async.AsyncTask;
import app.util2.BroadcastUtil;
import app.device.ColorPalette;
import app.settings.model.AppSettings;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;

public class ColorChangeTask extends AsyncTask
{
    public final AppNotificationColorActivity activity;
    public final AppSettings appInfo;

    public ColorChangeTask(AppNotificationColorActivity activity, AppSettings appInfo)
    {
        this.activity = activity;
        this.appInfo = appInfo;
    }

    @Override
    public Object doInBackground()
    {
        for (int i = 0; i < this.activity.allApps.size(); i++) {
            if (this.activity.allApps.get(i).pkgName.equals(this.appInfo.pkgName)) {
                this.activity.allApps.set(i, this.appInfo);
            }
            // This call sits inside the loop, so with an empty allApps no theme is stored.
            NotificationService.packageThemes.put(this.appInfo.pkgName, ColorPalette.colors[ColorPalette.indexOf(this.appInfo.notificationColor)]);
        }
        return null;
    }

    @Override
    public void onError(Exception e)
    {
        BroadcastUtil.logError("changeColor -> onExecuteFailed: ", e);
    }
}
