/*
 * Starts the floating-ring service under Robolectric and checks its windows, its foreground
 * notification, its receiver, and its replies to system and app broadcasts. Each test resets the
 * statics the service reads and calls start(). It then sends broadcasts through send(), which
 * advances the main looper 20 ms so the receiver runs. Which windows are shown is read from the
 * shadow window manager. Because the choreographer is paused, animations and delayed posts only
 * advance as idle() moves the clock, so each idle amount decides whether a fade or delay has ended
 * when an assertion runs.
 */
package top.pdev.halo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import app.device.RingState;
import app.util.ColorUtils;
import app.window.manager.WindowManagerHelper;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.QSDelayedDisplayService;

@RunWith(RobolectricTestRunner.class)
public class RingServiceTest {
    Application app;
    ServiceController<FloatWindowService> controller;
    FloatWindowService s;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, so endless pulses end
        FloatWindowService.isRunning = false;
        WindowManagerHelper.instance = null;
        // Statics persist across tests in one process, so each is set to its baseline before the
        // service is created.
        QSDelayedDisplayService.delayedEnabled = true;
        // Level equal to maxLevel counts as full, so a freshly started ring shows progress 100
        // without any battery broadcast.
        RingState.level = RingState.maxLevel = 100;
        RingState.charging = RingState.batteryLow = RingState.powerSaving = RingState.landscape = false;
        RingState.screenOff = RingState.musicPlaying = false;
    }

    /**
     * Starts the service as Android does. Robolectric has no status bar, so the strip first lands at
     * y=0 (full screen, ring taken off); it is then laid out below a 60 px status bar, as on a phone.
     */
    void start() {
        controller = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        s = controller.get();
        // The first 100 ms lets the service add its windows and react to the strip landing at y=0.
        idle(100);
        s.gestureView.layout(0, 60, 100, 470);
        // 200 ms is longer than the delay before the ring comes back after the strip moves below
        // the status bar; fullScreenStripTakesRingOffAndBack places that delay between 150 and 200
        // ms.
        idle(200);
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Robolectric delivers registered broadcasts on the main looper, so the 20 ms idle is what
     * runs the receiver before the caller asserts.
     */
    void send(Intent intent) {
        app.sendBroadcast(intent);
        idle(20);
    }

    void send(String action, String key, int value) {
        send(new Intent(action).putExtra(key, value));
    }

    /**
     * Plugged follows BatteryManager: 0 is on battery, 1 is AC and 2 is USB.
     */
    void battery(int level, int scale, int plugged) {
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /**
     * Views currently added to the window manager; a removed window drops out of this list.
     */
    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    boolean ringShown() {
        return windows().contains(s.ringContainer);
    }

    WindowManager.LayoutParams ringWindow() {
        return (WindowManager.LayoutParams) s.ringContainer.getLayoutParams();
    }

    @Test
    public void startAddsRingNotificationStripAndReceiver() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ring_size", 40).putInt("ring_horizontal", 33)
                .putInt("ring_vertical", 44).putInt("ring_width", 7).putInt("float_size", 90)
                .putString("ring_color", "FF00FF00").putString("notification_title", "T").commit();
        start();

        assertTrue(ringShown());
        assertTrue(windows().contains(s.gestureView));
        WindowManager.LayoutParams p = ringWindow();
        // The ring window takes its position from ring_horizontal and ring_vertical and its width
        // from float_size, while ring_size becomes the view's radius and ring_width its stroke.
        assertEquals(33, p.x);
        assertEquals(44, p.y);
        assertEquals(90, p.width);
        assertEquals(40, s.ringView.ringRadius);
        assertEquals(7f, s.ringView.roundWidth, 0);
        assertEquals(ColorUtils.parseHexColor("FF00FF00"), s.ringView.progressColor);
        assertEquals(100, s.ringView.progress);

        // The foreground notification uses id 1303. Its title comes from notification_title; with
        // no content preference set, its text falls back to the app's default string.
        assertEquals(1303, shadowOf(s).getLastForegroundNotificationId());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1303);
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.notification_content), n.extras.getString(Notification.EXTRA_TEXT));

        // Every action in receivedActions must be registered on the service's own eventReceiver,
        // not on some other receiver.
        for (String action : FloatWindowService.receivedActions) {
            boolean found = false;
            for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
                found |= w.broadcastReceiver == s.eventReceiver && w.intentFilter.hasAction(action);
            assertTrue(action, found);
        }

        // Progress is level over scale in percent: 50 of 100 shows 50.
        battery(50, 100, 0);
        assertEquals(50, s.ringView.progress);
    }

    @Test
    public void batteryLowFullChargingAndPowerSave() {
        start();
        int red = ColorUtils.parseHexColor("FF1100"), white = ColorUtils.parseHexColor("FFFFFF");
        // Low battery starts at 15 percent: 16 leaves it off, while 15 sets it and paints the ring
        // red.
        battery(16, 100, 0);
        assertFalse(s.ringView.batteryLow);
        battery(15, 100, 0);
        assertTrue(RingState.batteryLow);
        assertEquals(red, s.ringView.progressColor);
        battery(40, 100, 0);
        assertEquals(white, s.ringView.progressColor);
        assertFalse(s.ringView.batteryFull);
        // Level 50 of scale 50 counts as full. Even though USB is plugged, charging stays false at
        // full.
        battery(50, 50, 2);
        assertTrue(s.ringView.batteryFull);
        assertFalse(RingState.charging);
        // Plugged in below full sets charging, and one rotation turn shortens from 60000 ms to
        // 1200 ms.
        battery(40, 100, 1);
        assertFalse(s.ringView.batteryFull);
        assertTrue(RingState.charging);
        assertEquals(1200, s.ringView.animator.rotationAnimator.getDuration());
        // Power connect and disconnect broadcasts flip charging on their own, with no battery
        // broadcast needed.
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(RingState.charging);
        assertEquals(60000, s.ringView.animator.rotationAnimator.getDuration());
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(RingState.charging);

        // Power-save mode is picked up on the next battery broadcast, and the ring window is gone
        // within 250 ms.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        battery(40, 100, 0);
        idle(250);
        assertFalse(ringShown());
        assertTrue(RingState.powerSaving);
        // Moving the strip to full screen and back would normally bring the ring back, but while
        // power saving it stays off.
        s.gestureView.layout(0, 0, 100, 480);
        s.gestureView.layout(0, 60, 100, 480);
        idle(250);
        assertFalse(ringShown());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(false);
        battery(40, 100, 0);
        assertTrue(ringShown());
        // Later battery broadcasts must not restart the fade-in: the same alpha animator object
        // stays in place.
        Object fadeIn = s.ringView.animator.alphaAnimator;
        battery(41, 100, 0);
        assertSame(fadeIn, s.ringView.animator.alphaAnimator);
    }

    @Test
    public void screenAndRotation() {
        start();
        // Screen off pauses the rotation animator, and screen on resumes it.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(RingState.screenOff);
        assertTrue(s.ringView.animator.rotationAnimator.isPaused());
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(RingState.screenOff);
        assertFalse(s.ringView.animator.rotationAnimator.isPaused());

        WindowManager wm = (WindowManager) s.getSystemService(Context.WINDOW_SERVICE);
        // Rotating to 90 degrees and sending a configuration change sets landscape and takes the
        // ring off at once; strip layouts do not bring it back while landscape.
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertTrue(RingState.landscape);
        assertFalse(ringShown());
        s.gestureView.layout(0, 60, 100, 480);
        idle(1000);
        assertFalse(ringShown());
        shadowOf(wm.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        send(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        assertFalse(RingState.landscape);
        // Back in portrait, the ring returns only after a delay between 500 and 600 ms.
        idle(500);
        assertFalse(ringShown());
        idle(100);
        assertTrue(ringShown());
    }

    @Test
    public void ringRotationOffShowsTheLevelWithoutIdleRotation() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ring_rotation", false).commit();
        start();
        assertEquals(100, s.ringView.progress);
        // With ring_rotation off, the ring shows the level and has no running rotation, or no
        // rotation animator at all yet.
        assertTrue(s.ringView.animator.rotationAnimator == null || !s.ringView.animator.rotationAnimator.isStarted());
        // Setting the static and then sending a power event is enough to start rotation, since
        // that event's handling reads RingState.ringRotation.
        RingState.ringRotation = true;
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(s.ringView.animator.rotationAnimator.isStarted());
    }

    @Test
    public void geometryColourAndNotificationText() {
        start();
        // Each geometry broadcast carries its value under an extra whose key equals the action
        // name.
        send("top.pdev.halo.SIZE", "top.pdev.halo.SIZE", 30);
        send("top.pdev.halo.HORIZONTAL", "top.pdev.halo.HORIZONTAL", 12);
        send("top.pdev.halo.VERTICAL", "top.pdev.halo.VERTICAL", 13);
        send("top.pdev.halo.WIDTH", "top.pdev.halo.WIDTH", 5);
        // FLOAT has no extra; the service reads RingState.floatSize, which sets both the window's
        // width and its height.
        RingState.floatSize = 80;
        send(new Intent("top.pdev.halo.FLOAT"));
        assertEquals(30, s.ringView.ringRadius);
        assertEquals(5f, s.ringView.roundWidth, 0);
        assertEquals(12, ringWindow().x);
        assertEquals(13, ringWindow().y);
        assertEquals(80, ringWindow().width);
        assertEquals(80, ringWindow().height);

        RingState.colorHex = "FF0000FF";
        send(new Intent("top.pdev.halo.CHANGE_RING_COLOR"));
        assertEquals(ColorUtils.parseHexColor("FF0000FF"), s.ringView.progressColor);
        // Dark status-bar mode swaps the ring to a fixed colour, and leaving it restores the
        // colour chosen earlier.
        send(new Intent("top.pdev.halo.HALO_STATUS_BAR_MODE").putExtra("DARK", true));
        assertEquals(ColorUtils.parseHexColor("FF2C2C2C"), s.ringView.progressColor);
        send(new Intent("top.pdev.halo.HALO_STATUS_BAR_MODE").putExtra("DARK", false));
        assertEquals(ColorUtils.parseHexColor("FF0000FF"), s.ringView.progressColor);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty title stays empty while the content C replaces the default text.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_title", "")
                .putString("notification_content", "C").commit();
        send(new Intent("top.pdev.halo.NOTIFICATION_CHANGE"));
        assertEquals("", shadowOf(nm).getNotification(1303).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C", shadowOf(nm).getNotification(1303).extras.getString(Notification.EXTRA_TEXT));
        // With both title and content empty, the title falls back to the app's default title
        // string.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification_content", "").commit();
        send(new Intent("top.pdev.halo.NOTIFICATION_CHANGE"));
        assertEquals(app.getString(R.string.notification_title), shadowOf(nm).getNotification(1303).extras.getString(Notification.EXTRA_TITLE));
        // The notification is updated in place, so only one is ever posted.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void notifySettingsBatteryShownAndAniOut() {
        start();
        send(new Intent("top.pdev.halo.ENTER_SETTINGS"));
        assertTrue(s.ringView.notifyMode);
        send(new Intent("top.pdev.halo.EXIT_SETTINGS"));
        assertFalse(s.ringView.notifyMode);
        // A posted notification keeps notify mode on across entering and leaving settings; only
        // its removal turns notify mode off.
        send(new Intent("top.pdev.halo.NOTIFICATION_POSTED"));
        send(new Intent("top.pdev.halo.ENTER_SETTINGS"));
        send(new Intent("top.pdev.halo.EXIT_SETTINGS"));
        assertTrue(s.ringView.notifyMode);
        send(new Intent("top.pdev.halo.NOTIFICATION_REMOVED"));
        assertFalse(s.ringView.notifyMode);

        // Turning battery_shown off fades the ring to alpha 0 within 300 ms, and turning it back
        // on fades it to 1 within 400 ms.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("battery_shown", false).commit();
        send(new Intent("top.pdev.halo.BATTERY_SHOWN_CHANGE"));
        idle(300);
        assertFalse(RingState.batteryShown);
        assertEquals(0f, s.ringView.getAlpha(), 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("battery_shown", true).commit();
        send(new Intent("top.pdev.halo.BATTERY_SHOWN_CHANGE"));
        idle(400);
        assertEquals(1f, s.ringView.getAlpha(), 0);

        // ANI_OUT keeps the window while it animates out and removes it within 250 ms.
        send(new Intent("top.pdev.halo.ANI_OUT"));
        assertTrue(ringShown());
        idle(250);
        assertFalse(ringShown());
    }

    @Test
    public void delayTileHidesBothWindowsUntilTimerAddsThemBackAndDestroyCancelsIt() throws Exception {
        start();
        QSDelayedDisplayService tile = Robolectric.buildService(QSDelayedDisplayService.class).create().get();
        // A tile click broadcasts HALO_DELAYED with TIME 10, and both windows leave at once.
        tile.onClick();
        idle(20);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("top.pdev.halo.HALO_DELAYED", sent.get(sent.size() - 1).getAction());
        assertEquals(10, sent.get(sent.size() - 1).getIntExtra("TIME", 0));
        assertFalse(ringShown());
        assertFalse(windows().contains(s.gestureView));

        // With TIME 1, the windows come back on a timer that needs real time to pass, so the test
        // polls the wall clock for up to 10 s instead of idling the looper.
        send("top.pdev.halo.HALO_DELAYED", "TIME", 1);
        long end = System.currentTimeMillis() + 10000;
        while (!(ringShown() && windows().contains(s.gestureView)) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertTrue(ringShown());
        assertTrue(windows().contains(s.gestureView));

        // Destroy must cancel a pending delay: 1.5 s after a 1 s delay was set, the strip has
        // still not been added back.
        send("top.pdev.halo.HALO_DELAYED", "TIME", 1);
        controller.destroy();
        Thread.sleep(1500);
        assertFalse(windows().contains(s.gestureView));
    }

    @Test
    public void fullScreenStripTakesRingOffAndBack() {
        start();
        // A strip at y=0 means the screen is full-screen, and the ring leaves at once. After the
        // strip returns to y=60, the ring comes back between 150 and 200 ms later.
        s.gestureView.layout(0, 0, 100, 530);
        assertFalse(ringShown());
        s.gestureView.layout(0, 60, 100, 530);
        idle(150);
        assertFalse(ringShown());
        idle(50);
        assertTrue(ringShown());
    }

    @Test
    public void destroyRemovesWindowsNotificationAndReceiver() {
        start();
        // Destroy clears isRunning, removes both windows, cancels the foreground notification,
        // unregisters the receiver, and ends by broadcasting MUSIC_CAPTURED_STOPPED.
        controller.destroy();
        idle(250);
        assertFalse(FloatWindowService.isRunning);
        assertFalse(ringShown());
        assertFalse(windows().contains(s.gestureView));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            assertNotSame(s.eventReceiver, w.broadcastReceiver);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("top.pdev.halo.MUSIC_CAPTURED_STOPPED", sent.get(sent.size() - 1).getAction());
    }
}
