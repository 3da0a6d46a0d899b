/*
 * Loads every saved per-app setting from the float window service's config store on a background
 * thread and copies it into the notification service's static tables. Each package's palette color
 * goes into packageThemes, and ignored apps' package names go into ignoredPackages; failures are
 * only logged, through onError.
 */
package app.service.tasks;

import java.util.HashMap;

import app.async.AsyncTask;
import app.device.ColorPalette;
import app.settings.model.AppSettings;
import app.util2.BroadcastUtil;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.NotificationService;

public class InitValuesTask extends AsyncTask {

    public final FloatWindowService service;

    @Override
    public Object doInBackground() {
        HashMap<String, AppSettings> map = service.configStore.getAll();
        for (String packageName : map.keySet()) {
            AppSettings settings = map.get(packageName);
            // The stored color mode is turned into a palette index, then into the color at that
            // index.
            NotificationService.packageThemes.put(packageName, ColorPalette.colors[ColorPalette.indexOf(settings.notificationColor)]);
            if (settings.notificationIgnored) {
                NotificationService.ignoredPackages.add(settings.pkgName);
            }
        }
        return null;
    }

    @Override
    public void onError(Exception e) {
        BroadcastUtil.logError("FloatWindowService -> initValues -> onExecuteFailed: ", e);
    }

    public InitValuesTask(FloatWindowService service) {
        super();
        this.service = service;
    }
}
