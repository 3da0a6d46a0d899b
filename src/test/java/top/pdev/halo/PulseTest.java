/*
 * Drives the notification listener by hand and checks which events it broadcasts, and how a
 * running ring reacts to them. Each test resets the static flags that the ring service, ring state
 * and listener share. It then calls the listener's posted and removed callbacks with synthetic
 * status-bar notifications. The application's broadcast log shows which pulse or music events were
 * sent. One test starts the real ring service, so the broadcast reaches its receiver and the
 * ring's notify mode and colour can be read once the clock advances.
 */
package top.pdev.halo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.RingState;
import app.window.manager.WindowManagerHelper;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class PulseTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationService listener;

    @Before
    public void reset() {
        // Frames run only as the clock moves; the ring's endless rotation never lets the looper idle.
        ShadowChoreographer.setPaused(true);
        // Static state outlives a single test in the same process. Each flag the listener or ring
        // reads is therefore put back to its baseline here; a leftover isRunning or notification
        // flag would let posts send events in a later test.
        FloatWindowService.isRunning = false;
        WindowManagerHelper.instance = null;
        RingState.ringView = null;
        RingState.notification = RingState.musicStatus = RingState.batteryLow = false;
        NotificationService.packageThemes.clear();
        // The ignore list is only added to, never cleared, and the second test expects posts from
        // this package to send nothing at all.
        NotificationService.ignoredPackages.add("com.miui.notification");
        // Built through Robolectric so the listener has a context to broadcast from; it is created
        // only, never bound.
        listener = Robolectric.buildService(NotificationService.class).create().get();
    }

    /**
     * Builds a notification from pkg with the given flag bits OR-ed onto the built ones, using id
     * 1, no tag, and this process's uid and user. A post and a removal built with the same package
     * therefore describe the same notification.
     */
    static StatusBarNotification sbn(String pkg, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setContentTitle("t").build();
        n.flags |= flags;
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0);
    }

    /**
     * Returns the actions broadcast since the previous call, in order, and clears the log, so each
     * assertion sees only what the calls just before it sent.
     */
    List<String> sent() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        shadowOf(app).clearBroadcastIntents();
        return actions;
    }

    @Test
    public void postedNotificationPulsesTheRunningRingInTheAppColour() {
        // Written before the ring service is created, so the service starts with the notification
        // setting on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification", true).commit();
        FloatWindowService ring = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1).get();
        // Theme colours are six hex digits with no alpha, and the ring shows them opaque: 00FF00
        // is read back as 0xFF00FF00.
        NotificationService.packageThemes.put("com.chat", "00FF00");

        listener.onNotificationPosted(sbn("com.chat", 0));
        // With the choreographer paused, the clock has to advance for the broadcast and the frames
        // it schedules to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(ring.ringView.notifyMode);
        assertEquals(0xFF00FF00, ring.ringView.getProgressColor());

        listener.onNotificationRemoved(sbn("com.chat", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(ring.ringView.notifyMode);
    }

    @Test
    public void onlyClearableNotificationsOfHeededAppsPulseWhileRingAndNotificationsAreOn() {
        FloatWindowService.isRunning = RingState.notification = true;
        NotificationService.packageThemes.put("com.chat", "00FF00");
        listener.onNotificationPosted(sbn("com.chat", 0));
        // FLAG_NO_CLEAR alone still pulses. Because this last post comes from a package with no
        // theme, themeColor is left at opaque white.
        listener.onNotificationPosted(sbn("com.mail", Notification.FLAG_NO_CLEAR));
        assertEquals(List.of("top.pdev.halo.NOTIFICATION_POSTED", "top.pdev.halo.NOTIFICATION_POSTED"), sent());
        assertEquals(0xFFFFFFFF, NotificationService.themeColor);

        // Ongoing events send neither a posted nor a removed event, and the ignored package sends
        // nothing.
        listener.onNotificationPosted(sbn("com.mail", Notification.FLAG_ONGOING_EVENT));
        listener.onNotificationRemoved(sbn("com.mail", Notification.FLAG_ONGOING_EVENT));
        listener.onNotificationPosted(sbn("com.miui.notification", 0));
        assertEquals(List.of(), sent());

        // Each gate on its own is enough to stop both posted and removed events.
        RingState.notification = false;
        listener.onNotificationPosted(sbn("com.mail", 0));
        listener.onNotificationRemoved(sbn("com.mail", 0));
        FloatWindowService.isRunning = false;
        RingState.notification = true;
        listener.onNotificationPosted(sbn("com.mail", 0));
        listener.onNotificationRemoved(sbn("com.mail", 0));
        assertEquals(List.of(), sent());
    }

    @Test
    public void musicPlayersSendMusicChangeWhileMusicWaveIsOn() {
        FloatWindowService.isRunning = RingState.notification = RingState.musicStatus = true;
        // Player posts send MUSIC_CHANGE whatever their flags, including ongoing ones. The removal
        // still sends it after the notification setting is turned off, so these events depend on
        // musicStatus.
        listener.onNotificationPosted(sbn("com.tencent.qqmusic", Notification.FLAG_ONGOING_EVENT));
        listener.onNotificationPosted(sbn("com.tencent.qqmusic", 0));
        RingState.notification = false;
        listener.onNotificationRemoved(sbn("com.tencent.qqmusic", 0));
        assertEquals(List.of("top.pdev.halo.MUSIC_CHANGE", "top.pdev.halo.MUSIC_CHANGE", "top.pdev.halo.MUSIC_CHANGE"), sent());

        // With musicStatus off as well, posts and removals from the player send nothing.
        RingState.musicStatus = false;
        listener.onNotificationPosted(sbn("com.tencent.qqmusic", 0));
        listener.onNotificationRemoved(sbn("com.tencent.qqmusic", 0));
        assertEquals(List.of(), sent());
    }
}
