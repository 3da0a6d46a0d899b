/*
 * Loads the rows for the ignored-notifications screen by merging settings saved in
 * activity.database with the apps the package manager reports, and stores any newly seen package.
 * The merged list is sorted by name through IgnoredPackageComparator, becomes apps and is copied
 * into allApps. onPostExecute refreshes the adapter, runs the layout animation and hides the
 * progress bar.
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
import top.pdev.halo.ui.activity.NotificationIgnoredActivity;

public class IgnoredLoadTask extends AsyncTask
{
    public final NotificationIgnoredActivity activity;

    public IgnoredLoadTask(NotificationIgnoredActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public Object doInBackground()
    {
        ArrayList<AppSettings> loadedApps = new ArrayList<>();
        HashMap<String, AppSettings> fromDatabase = this.activity.database.getAll();
        HashMap<String, AppSettings> fromPackage = AppUtils.loadInstalledApps(this.activity.getPackageManager());
        for (String pkg : fromPackage.keySet())
        {
            AppSettings appInfo;
            // A stored entry keeps the rest of its stored fields, such as notificationIgnored, and
            // takes only the current icon and name. Packages that are in the database but no
            // longer installed get no row.
            if (fromDatabase.containsKey(pkg))
            {
                appInfo = fromDatabase.get(pkg);
                AppSettings appSettings = fromPackage.get(pkg);
                appInfo.icon = appSettings.icon;
                appInfo.name = appSettings.name;
            } else
            {
                appInfo = fromPackage.get(pkg);
                // Keeping the id returned by insert lets later database.update calls by id reach
                // this new record.
                appInfo.id = this.activity.database.insert(Objects.requireNonNull(fromPackage.get(pkg)));
            }
            loadedApps.add(appInfo);
        }
        this.activity.apps = loadedApps;
        this.activity.allApps.clear();
        Collections.sort(this.activity.apps, IgnoredPackageComparator.INSTANCE);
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
        NotificationIgnoredActivity.runLayoutAnimation(this.activity);
        this.activity.hide(this.activity.progressBar);
    }
}
