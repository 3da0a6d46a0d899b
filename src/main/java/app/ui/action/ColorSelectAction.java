/*
 * Applies a color picked in SingleColorDialog to one app. The color string is mapped to a
 * ColorPalette mode and written into the row at the stored position of apps, and the adapter is
 * refreshed. The settings are then saved in appStore under the app's id and handed to
 * ColorChangeTask, which updates allApps and the service's theme map.
 */
package app.ui.action;

import app.device.ColorPalette;
import app.settings.model.AppSettings;
import app.ui.colorpicker.SingleColorDialog;
import top.pdev.halo.ui.activity.AppNotificationColorActivity;

/**
 * 颜色选择回调: 更新应用的通知颜色
 * <p>
 */
public final class ColorSelectAction implements SingleColorDialog.OnColorSelectedListener
{
    public final AppNotificationColorActivity activity;
    public final AppSettings                  appInfo;
    public final int                          position;

    public ColorSelectAction(AppNotificationColorActivity activity, AppSettings appInfo, int position)
    {
        this.activity = activity;
        this.appInfo = appInfo;
        this.position = position;
    }

    @Override
    public final void onColorSelected(String color)
    {
        // 根据选中的颜色值设置通知颜色, 未匹配时为白色
        // Reset to white first so a color string that matches no palette entry leaves white rather
        // than the previous color.
        appInfo.notificationColor = ColorPalette.ColorMode.WHITE;
        for (int i = 0; i < ColorPalette.colors.length; i++)
        {
            // Matching uses exact string equality against the palette entries, and the first hit
            // wins.
            if (color.equals(ColorPalette.colors[i]))
            {
                appInfo.notificationColor = ColorPalette.fromIndex(i);
                break;
            }
        }
        // position must still be a valid index in apps, or List.set throws.
        this.activity.apps.set(position, appInfo);
        this.activity.adapter.notifyDataSetChanged();
        this.activity.appStore.update(appInfo.id, appInfo);
        new ColorChangeTask(activity, appInfo).execute();
    }
}
