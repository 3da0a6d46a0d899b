/*
 * Flips one app's ignore flag when its switch row is tapped. The flipped settings are stored in
 * apps at the row's position, and IgnoreChangeTask is started for allApps and the service's ignore
 * set. The settings are then saved in the database under the app's id, and the switch is set to
 * the new state.
 */
package app.ui.action;

import android.view.View;

import app.settings.model.AppSettings;
import top.pdev.halo.ui.activity.NotificationIgnoredActivity;

/**
 * 忽略按钮点击事件
 * <p>
 */
public final class IgnoreToggleClickListener implements View.OnClickListener
{
    public final NotificationIgnoredActivity.IgnoredAdapter                   owner;
    public final AppSettings                                                  appInfo;
    public final int                                                          position;
    public final NotificationIgnoredActivity.IgnoredAdapter.IgnoredViewHolder holder;

    public IgnoreToggleClickListener(NotificationIgnoredActivity.IgnoredAdapter owner, AppSettings appInfo, int position, NotificationIgnoredActivity.IgnoredAdapter.IgnoredViewHolder holder)
    {
        this.owner = owner;
        this.appInfo = appInfo;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view)
    {
        appInfo.notificationIgnored = !appInfo.notificationIgnored;
        // position is the index captured when this listener was built. It must still be valid in
        // apps, or List.set throws.
        owner.activity.apps.set(position, appInfo);
        new IgnoreChangeTask(owner, appInfo).execute();
        owner.activity.database.update(appInfo.id, appInfo);
        holder.switchView.setChecked(appInfo.notificationIgnored);
    }
}
