/*
 * Robolectric tests of the Home tab's ring switch. With overlay permission, switching on stores
 * enabled, shows the enabled status and starts FloatWindowService. Without permission, it asks for
 * ACTION_MANAGE_OVERLAY_PERMISSION with request code 200 and leaves the switch, the flag and the
 * service off. The tests move the main looper's clock with idleFor, letting 200 ms pass after a
 * click before checking. Real touch events are used where the switch's hold period after a toggle
 * matters.
 */
package top.pdev.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import androidx.appcompat.widget.SwitchCompat;

import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.home.HomeFragment;

/** The ring switch on Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SwitchCompat toggle;
    private TextView status;

    @Before
    public void start() {
        // The tip flag is static; clearing it makes each test start with no pending float-window
        // tip.
        HomeFragment.showFloatWindowTip = false;
        prefs.edit().putBoolean("set_default", true).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toggle = activity.findViewById(R.id.fragment_home_switch);
        status = activity.findViewById(R.id.fragment_home_status_tip);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends real down and up events instead of performClick, so the switch's touch handling,
     * including the hold after a toggle, applies.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchWithPermissionStartsRingAndOffStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        idle(200);
        assertEquals(activity.getString(R.string.fragment_status_enable), status.getText().toString());
        assertTrue(prefs.getBoolean("enabled", false));
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // touches are held for 700 ms after a toggle
        tap(toggle);
        // About 200 ms after the toggle, inside the 700 ms hold, the tap is swallowed and the
        // switch stays on.
        assertTrue(toggle.isChecked());
        idle(500);
        tap(toggle);
        // After 500 ms more, 700 ms in total, the tap goes through and the ring is turned off.
        assertFalse(toggle.isChecked());
        assertEquals(activity.getString(R.string.fragment_status_disable), status.getText().toString());
        assertFalse(prefs.getBoolean("enabled", true));
        assertEquals(FloatWindowService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchWithoutPermissionAsksForItAndTipShowsOnce() {
        toggle.performClick();
        idle(200);
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        // The permission screen is requested with code 200.
        assertEquals(200, asked.requestCode);
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("enabled", false));
        assertNull(shadowOf(app).getNextStartedService());

        String tip = activity.getString(R.string.snack_bar_message_tip_float_windows);
        // The tip appears on the next resume, as when coming back from the permission screen.
        controller.pause().resume();
        assertTrue(StartTest.snackbars(activity).contains(tip));
        controller.pause().resume();
        // A second resume does not send it again: exactly one matching broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> tip.equals(i.getStringExtra("top.pdev.halo.SNACKBAR"))).count());
        assertEquals(activity.getString(R.string.fragment_status_disable), status.getText().toString());
    }

    @Test
    public void resumeFollowsTheStoredFlag() {
        prefs.edit().putBoolean("enabled", true).commit();
        // Stored as enabled but without overlay permission, a new screen neither asks for
        // permission nor shows the switch on.
        MainActivity denied = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(200);
        assertNull(shadowOf(denied).getNextStartedActivityForResult());
        assertFalse(((SwitchCompat) denied.findViewById(R.id.fragment_home_switch)).isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        prefs.edit().putBoolean("enabled", true).commit();
        ActivityController<MainActivity> held = Robolectric.buildActivity(MainActivity.class).setup();
        SwitchCompat on = held.get().findViewById(R.id.fragment_home_switch);
        assertTrue(on.isChecked());
        // Cleared so that the final check sees only services started after this point.
        shadowOf(app).clearStartedServices();
        on.performClick();
        // A full stop and restart after switching off must not read an old flag and turn the ring
        // back on.
        held.pause().stop().restart().start().resume();
        idle(200);
        assertFalse(on.isChecked());
        assertFalse(prefs.getBoolean("enabled", true));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
