/*
 * Posts a test notification from the developer screen on Android O and later, where a notification
 * needs a channel. On older versions the click does nothing.
 */
package app.ui.action;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;

import app.ui.support.AppUtils;
import top.pdev.halo.R;
import top.pdev.halo.ui.activity.DeveloperActivity;

/**
 * 开发者选项-测试通知按钮点击事件
 * <p>
 */
public final class NotificationTestClickListener implements View.OnClickListener
{
    public final DeveloperActivity activity;

    public NotificationTestClickListener(DeveloperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if (AppUtils.isAtLeastO()) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            final String TEXT_TEST_ID = "CHANNEL_TEXT_TEST_ID";
            // The channel uses minimum importance and turns off the badge, sound, vibration and
            // lights. Creating a channel whose id already exists is allowed, so each click can
            // repeat this step.
            NotificationChannel notificationChannel = new NotificationChannel(TEXT_TEST_ID, activity.getString(R.string.notification_name), NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder = new Notification.Builder(activity, TEXT_TEST_ID).setSmallIcon(R.mipmap.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)).setContentTitle("通知测试").setContentText("真的是测试来的").setAutoCancel(false);
            // The fixed id 13 makes each click replace the previous test notification instead of
            // adding another.
            notificationManager.notify(13, notificationBuilder.build());
        }
    }
}
