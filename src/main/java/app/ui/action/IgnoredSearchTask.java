/*
 * Filters the ignored-apps list by an app-name substring in two modes picked by
 * activity.queryShrinking. When it is false, each row of the current apps whose lowercased name
 * lacks the query is sent to the handler as a what=1 removal. When it is true, matches are
 * gathered from the full allApps and copied into apps, and a what=2 message follows.
 */
package app.ui.action;

import android.os.Message;

import app.async.AsyncTask;
import app.util2.BroadcastUtil;
import app.settings.model.AppSettings;
import top.pdev.halo.ui.activity.NotificationIgnoredActivity;

import java.util.ArrayList;
import java.util.List;

public class IgnoredSearchTask extends  AsyncTask
{
    public final NotificationIgnoredActivity activity;
    public final String query;

    public IgnoredSearchTask(NotificationIgnoredActivity activity, String query)
    {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public Object doInBackground()
    {
        if (!this.activity.queryShrinking) {
            // Reads a copy, since the main thread removes the rows sent below from apps meanwhile.
            List<AppSettings> shown = new ArrayList<>(this.activity.apps);
            int cancelCount = 0;
            for (int i = 0; i < shown.size(); i++) {
                if (!shown.get(i).name.toLowerCase().contains(this.query)) {
                    Message message = new Message();
                    // Subtracting the rows already sent gives each row's index after the earlier
                    // removals. With rows A, B, C where A and B miss, both are sent as 0.
                    message.obj = i - cancelCount;
                    message.what = 1;
                    this.activity.handler.sendMessage(message);
                    cancelCount++;
                }
            }
        } else {
            List<AppSettings> matches = new ArrayList<>();
            for (int i = 0; i < this.activity.allApps.size(); i++) {
                AppSettings appInfo = this.activity.allApps.get(i);
                if (appInfo.name.toLowerCase().contains(this.query)) {
                    matches.add(appInfo);
                }
            }
            // Done on the main thread, where the adapter reads apps, before the refresh below.
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    // apps is emptied in place, not replaced. After IgnoredLoadTask it is a
                    // separate list from allApps, so the full set in allApps survives the clear.
                    activity.apps.clear();
                    activity.apps.addAll(matches);
                }
            });
            Message message = new Message();
            message.obj = 0;
            message.what = 2;
            this.activity.handler.sendMessage(message);
        }
        return null;
    }

    @Override
    public void onError(Exception e)
    {
        BroadcastUtil.logError("search -> onExecuteFailed: ", e);
    }

    @Override
    public void onPostExecute(Object o)
    {
    }
}
