/*
 * Handles a tap on one row of the app color list by opening a SingleColorDialog on the activity's
 * context. The chosen color goes to a ColorSelectAction that carries the row's AppSettings and
 * adapter position, so the selection updates that exact row. The tap is then logged at debug
 * level.
 */
package app.ui.action;

import android.view.View;

import app.settings.model.AppSettings;
import app.ui.colorpicker.SingleColorDialog;
import app.util.Logger;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;

public final class ColorItemClickListener implements View.OnClickListener
{
    public final AppNotificationColorActivity.AppAdapter owner;
    public final int          position;
    public final AppSettings appInfo;

    public ColorItemClickListener(AppNotificationColorActivity.AppAdapter owner, int position, AppSettings appInfo)
    {
        this.owner = owner;
        this.position = position;
        this.appInfo = appInfo;
    }

    @Override
    public final void onClick(View v)
    {
        AppNotificationColorActivity activity = owner.activity;
        SingleColorDialog singleColorDialog = new SingleColorDialog(activity.context);
        // The listener must be set before showDialog so the selection reaches ColorSelectAction.
        singleColorDialog.listener = new ColorSelectAction(activity, appInfo, position);
        singleColorDialog.showDialog();
        Logger.logDebug("click: " + appInfo.toString());
    }
}
