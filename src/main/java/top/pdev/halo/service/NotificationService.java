/*
 * Turns notifications posted and removed on the device into app broadcasts, but only while
 * FloatWindowService is running. Notifications from packages in musicPackages become MUSIC_CHANGE
 * broadcasts when the music setting is on. Others, when the notification setting is on and the
 * package is not ignored, are announced as NOTIFICATION_POSTED or NOTIFICATION_REMOVED, and a post
 * first sets themeColor from packageThemes. The static sets, map and color are public, so other
 * code can read or change them.
 */
package top.pdev.halo.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.ui.support.AppUtils;

import app.device.RingState;
import app.util.ColorUtils;
import app.util.Logger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 通知监控服务
 */
public class NotificationService extends NotificationListenerService {

    /**
     * 屏蔽的应用通知
     */
    public static HashSet<String> ignoredPackages = new HashSet<>();

    /** 通知主题配色 */
    public static int themeColor = ColorUtils.whiteColor();

    /**
     * Package name to hex color text, parsed by ColorUtils.parseHexColor when that package posts;
     * packages with no entry get white.
     */
    public static HashMap<String, String> packageThemes = new HashMap<>();


    /**
     * 通知触发
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!FloatWindowService.isRunning) {
            return; // 服务没有运行不处理
        }

        Bundle extras = sbn.getNotification().extras;
        // False only when the notification is both ongoing and not clearable; an ongoing but
        // clearable one still counts.
        boolean can = !(sbn.isOngoing() && !sbn.isClearable());

        String pack = sbn.getPackageName();
        String notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        String notificationText = extras.getString(Notification.EXTRA_TEXT);
        // isGroup is used only in the log line; the SDK check guards isGroup(), and isAppGroup is
        // tried on O and later.
        boolean isGroup = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && sbn.isGroup();
        if (AppUtils.isAtLeastO() && !isGroup) { // 支持版本，不是组
            isGroup = sbn.isAppGroup();
        }
        Logger.logDebug("onNotificationPosted, can: " + can + ", pkgName: " + pack + ", group: " + isGroup
                + ", notificationTitle: " + notificationTitle + ", notificationText: " + notificationText);

        // Player notifications only signal a possible playback change and never reach the
        // notification light branch below.
        if (musicPackages.contains(pack)) { // 来自音乐播放器
            if (RingState.musicStatus) { // 开启了音乐频谱
                // 通知音乐变化
                sendBroadcast(new Intent("top.pdev.halo.MUSIC_CHANGE"));
            }
        } else {
            if (!RingState.notification) { // 判断后台是否呼吸灯
                return;
            }
            if (can && !ignoredPackages.contains(pack)) {
                // 根据应用弹出通知计算灯光主题颜色
                if (packageThemes.containsKey(pack)) {
                    // The static color is set before the broadcast is sent, so it already holds
                    // this package's color when NOTIFICATION_POSTED goes out.
                    themeColor = ColorUtils.parseHexColor(packageThemes.get(pack));
                } else {
                    themeColor = ColorUtils.whiteColor();
                }
                sendBroadcast(new Intent("top.pdev.halo.NOTIFICATION_POSTED"));
            }
        }

        super.onNotificationPosted(sbn);
    }

    /**
     * 删除一个通知栏通知
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (!FloatWindowService.isRunning) {
            return; // 服务没有运行不处理
        }

        boolean can = !(sbn.isOngoing() && !sbn.isClearable());
        String pack = sbn.getPackageName();
        Logger.logDebug("onNotificationRemoved, can: " + can + ", pkgName: " + pack);
        // Music packages are excluded here and handled by the separate check below.
        if (can && !ignoredPackages.contains(pack) && !musicPackages.contains(pack)) {
            // 判断后台是否呼吸
            if (!RingState.notification) {
                return;
            }
            // 发送广播
            sendBroadcast(new Intent("top.pdev.halo.NOTIFICATION_REMOVED"));
        }

        // A removed player notification can mean playback stopped, so MusicCapturedService is
        // asked to re-check.
        if (RingState.musicStatus && musicPackages.contains(sbn.getPackageName())) {
            // 通知音乐变化
            sendBroadcast(new Intent("top.pdev.halo.MUSIC_CHANGE"));
        }

        super.onNotificationRemoved(sbn);
    }

    /**
     * 音乐包名
     */
    public static final HashSet<String> musicPackages = new HashSet<>();

    // 初始化忽略通知类型
    static {
        // Default ignored packages: their notifications never send NOTIFICATION_POSTED or
        // NOTIFICATION_REMOVED.
        if (ignoredPackages.size() == 0) {
            ignoredPackages.add("com.miui.notification");
            ignoredPackages.add("com.miui.player");
        }

        // 初始化可控制音乐的包名
        if (musicPackages.size() == 0) {
            // Notifications from any package in this set are treated as playback changes, not as
            // notifications to light up.
            musicPackages.add("com.netease.cloudmusic"); // 网易云
            musicPackages.add("com.kugou.android"); // 酷狗
            musicPackages.add("com.tencent.qqmusic"); // QQ音乐
            musicPackages.add("cn.kuwo.player"); // 酷我音乐
            musicPackages.add("com.hiby.music"); // 海贝音乐
            musicPackages.add("com.tencent.karaoke"); // 全民K歌
            musicPackages.add("cmccwm.mobilemusic"); // 中国移动
            musicPackages.add("com.android.mediacenter"); // 华为音乐
            musicPackages.add("com.maxmpz.audioplayer"); // UAPP
            musicPackages.add("com.sisi.musicbox");
        }
    };

}
