/*
 * Mirrors one app's toggled ignore flag into shared state. The first allApps entry with the same
 * package is replaced. NotificationService.ignoredPackages then gains or loses that package to
 * match notificationIgnored.
 */
package app.ui.action;

import app.async.AsyncTask;
import app.settings.model.AppSettings;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.activity.NotificationIgnoredActivity;

public class IgnoreChangeTask extends AsyncTask
{
    public final NotificationIgnoredActivity.IgnoredAdapter owner;
    public final AppSettings appInfo;

    public IgnoreChangeTask(NotificationIgnoredActivity.IgnoredAdapter owner, AppSettings appInfo)
    {
        this.owner = owner;
        this.appInfo = appInfo;
    }

    @Override
    public Object doInBackground()
    {
        for (int i = 0; i < this.owner.activity.allApps.size(); i++) {
            // Matches on package name.
            if (!this.owner.activity.allApps.get(i).pkgName.equals(this.appInfo.pkgName)) continue;

            this.owner.activity.allApps.set(i, this.appInfo);

            if (this.appInfo.notificationIgnored) {
                NotificationService.ignoredPackages.add(this.appInfo.pkgName);
            } else {
                NotificationService.ignoredPackages.remove(this.appInfo.pkgName);
            }
            // The loop stops after the first match. If no entry shares the package, neither
            // allApps nor ignoredPackages changes.
            break;
        }
        return null;
    }
}
