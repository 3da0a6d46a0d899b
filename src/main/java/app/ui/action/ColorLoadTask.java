/*
 * Builds the rows for the notification color screen by merging stored per-app settings with the
 * apps the package manager reports. A stored package keeps its saved settings and takes a fresh
 * icon and name, while an unseen package is inserted into appStore. The merged list is sorted by
 * name and written to both apps and allApps. onPostExecute then refreshes the adapter, animates
 * the list and hides the progress bar.
 */
package app.ui.action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import app.async.AsyncTask;
import app.util2.BroadcastUtil;
import app.ui.support.AppUtils;
import app.settings.model.AppSettings;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;

public class ColorLoadTask extends AsyncTask
{
    public final AppNotificationColorActivity activity;

    public ColorLoadTask(AppNotificationColorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public Object doInBackground()
    {
        ArrayList<AppSettings> loadedApps = new ArrayList<>();
        HashMap<String, AppSettings> fromDatabase = this.activity.appStore.getAll();
        HashMap<String, AppSettings> fromPackage = AppUtils.loadInstalledApps(this.activity.getPackageManager());
        // Only installed packages are walked, so stored entries for packages that are no longer
        // installed get no row.
        for (String pkg : fromPackage.keySet())
        {
            AppSettings appInfo;
            if (fromDatabase.containsKey(pkg))
            {
                appInfo = fromDatabase.get(pkg);
                AppSettings appSettings = fromPackage.get(pkg);
                appInfo.icon = appSettings.icon;
                appInfo.name = appSettings.name;
                appInfo.notificationColor = fromDatabase.get(pkg).notificationColor;
            } else
            {
                appInfo = fromPackage.get(pkg);
                // Keeping the id returned by insert lets the later appStore.update call in
                // ColorSelectAction reach this new record.
                appInfo.id = this.activity.appStore.insert(Objects.requireNonNull(fromPackage.get(pkg)));
            }
            loadedApps.add(appInfo);
        }
        this.activity.apps = loadedApps;
        // allApps is cleared and refilled rather than reassigned, so it stays a separate list
        // holding every row while a search narrows apps.
        this.activity.allApps.clear();
        Collections.sort(this.activity.apps, PackageNameComparator.INSTANCE);
        this.activity.allApps.addAll(this.activity.apps);
        return null;
    }

    @Override
    public void onError(Exception e)
    {
        BroadcastUtil.logError("loadData -> onExecuteFailed: ", e);
    }

    @Override
    public void onPostExecute(Object o)
    {
        this.activity.adapter.notifyDataSetChanged();
        AppNotificationColorActivity.runLayoutAnimation(this.activity);
        this.activity.hide(this.activity.progressBar);
    }
}
