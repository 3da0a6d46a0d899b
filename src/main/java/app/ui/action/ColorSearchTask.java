/*
 * Filters the color screen's list by a substring of each app's lowercased name, in one of two
 * modes chosen by activity.queryShrinking. When it is false, rows of the current apps that no
 * longer match are sent one by one to the activity's handler as what=1 removals. When it is true,
 * the matches are rebuilt from the full allApps and swapped into apps, and a what=2 message
 * follows.
 */
package app.ui.action;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.async.AsyncTask;
import app.util2.BroadcastUtil;
import app.settings.model.AppSettings;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;

public class ColorSearchTask extends AsyncTask
{
    public final AppNotificationColorActivity activity;
    public final String query;

    public ColorSearchTask(AppNotificationColorActivity activity, String query)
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
                // Only the name is lowercased, so a query that holds capital letters matches
                // nothing.
                if (!shown.get(i).name.toLowerCase().contains(this.query)) {
                    Message message = new Message();
                    // The index is shifted by the rows already removed. With shown rows A, B, C, D
                    // where B and C miss, B is sent as 1 and C is also sent as 1, its place once B
                    // is gone.
                    message.obj = i - cancelCount;
                    message.what = 1;
                    this.activity.handler.sendMessage(message);
                    cancelCount++;
                }
            }
        } else {
            ArrayList<AppSettings> filterApps = new ArrayList<>();
            for (int i = 0; i < this.activity.allApps.size(); i++) {
                AppSettings appInfo = this.activity.allApps.get(i);
                if (appInfo.name.toLowerCase().contains(this.query)) {
                    filterApps.add(appInfo);
                }
            }
            // Set on the main thread, where the adapter reads apps, before the refresh below.
            this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.apps = filterApps;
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
