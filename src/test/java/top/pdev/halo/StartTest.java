/*
 * Launches the main activity under Robolectric and checks the first-run defaults, the theme,
 * bottom-bar navigation, snackbars, permission results and when the ring service is started; it
 * also checks the boot receiver. launch() runs the activity through setup and idles the main
 * looper, so posted work such as writing defaults and showing snackbars has run. snackbars() then
 * reads the text of each snackbar view attached to the coordinator layout. Preferences persist
 * within a test, so a second launch sees what the first one wrote.
 */
package top.pdev.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.device.RingState;
import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.about.AboutFragment;
import top.pdev.halo.ui.fragment.home.HomeFragment;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

/** App start and navigation, and the start at boot. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        // Statics are cleared so that one test's launch cannot change what another test sees.
        RingState.musicStatus = false;
        HomeFragment.showFloatWindowTip = false;
        AboutFragment.resumeCount = 0;
    }

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static List<String> snackbars(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < activity.coordinatorLayout.getChildCount(); i++) {
            View child = activity.coordinatorLayout.getChildAt(i);
            // Only snackbar layouts are counted; other children of the coordinator layout are
            // skipped.
            if (child instanceof Snackbar.SnackbarLayout)
                texts.add(((TextView) child.findViewById(R.id.snackbar_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void firstStartWritesPresetAndBottomBarSwitchesScreens() {
        // With a model that has a known preset, the preset is written on first start and the
        // snackbar names it.
        ShadowBuild.setModel("Mi 10 Pro");
        MainActivity activity = launch();

        assertEquals(32, prefs.getInt("ring_size", -1));
        assertEquals(75, prefs.getInt("ring_horizontal", -1));
        assertEquals(1, prefs.getInt("ring_vertical", -1));
        assertEquals(8, prefs.getInt("ring_width", -1));
        assertEquals(116, prefs.getInt("float_size", -1));
        assertTrue(prefs.getBoolean("is_oled", false));
        assertTrue(prefs.getBoolean("set_default", false));
        // statusbar_height defaults to 20 dp in pixels, rounded up; for example, a density of 2.75
        // gives ceil(55.0) = 55.
        int height = (int) Math.ceil(20 * activity.getResources().getDisplayMetrics().density);
        assertEquals(height, prefs.getInt("statusbar_height", 0));
        assertEquals(List.of(activity.getString(R.string.snack_bar_default_ok, "MI10P")), snackbars(activity));
        // -1 is AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, the result while the theme follows the
        // system.
        assertEquals(-1, activity.getDelegate().getLocalNightMode());

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Visits settings, then about, then home, so every tap changes the selection, and checks
        // that the nav host's primary fragment has the matching class.
        int[] ids = {R.id.navigation_settings, R.id.navigation_about, R.id.navigation_home};
        Class<?>[] screens = {SettingsFragment.class, AboutFragment.class, HomeFragment.class};
        for (int i = 0; i < ids.length; i++) {
            nav.setSelectedItemId(ids[i]);
            ShadowLooper.idleMainLooper();
            Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertTrue(screens[i].isInstance(shown));
        }
    }

    @Test
    public void unknownModelGetsFallbackOnceAndThemeFollowsSetting() {
        MainActivity first = launch();
        // With no preset for the model, fallback values are written and the snackbar says no
        // preset exists.
        assertEquals(100, prefs.getInt("ring_size", -1));
        assertEquals(0, prefs.getInt("ring_horizontal", -1));
        assertEquals(0, prefs.getInt("ring_vertical", -1));
        assertEquals(8, prefs.getInt("ring_width", -1));
        assertEquals(100, prefs.getInt("float_size", -1));
        assertTrue(prefs.getBoolean("is_oled", false));
        assertEquals(List.of(first.getString(R.string.snack_bar_default_not_exists)), snackbars(first));

        // set_default stops a second write; a measured status bar height is kept
        prefs.edit().putInt("ring_size", 50).putInt("statusbar_height", 77)
                .putBoolean("app_theme_following", false).commit();
        // Even with a known model, the second launch writes nothing and shows no snackbar.
        ShadowBuild.setModel("Mi 10 Pro");
        MainActivity second = launch();
        assertEquals(50, prefs.getInt("ring_size", -1));
        assertEquals(77, prefs.getInt("statusbar_height", -1));
        assertTrue(snackbars(second).isEmpty());
        // With app_theme_following off, the night mode is MODE_NIGHT_NO, which is 1.
        assertEquals(1, second.getDelegate().getLocalNightMode());
    }

    @Test
    public void snackbarBroadcastShowsOnlyNonEmptyText() {
        // set_default is already true, so no preset snackbar appears and only broadcast texts can
        // show.
        prefs.edit().putBoolean("set_default", true).commit();
        MainActivity activity = launch();
        // Both an empty extra and a missing extra show nothing.
        app.sendBroadcast(new Intent("top.pdev.halo.SNACKBAR").putExtra("top.pdev.halo.SNACKBAR", ""));
        app.sendBroadcast(new Intent("top.pdev.halo.SNACKBAR"));
        assertTrue(snackbars(activity).isEmpty());
        app.sendBroadcast(new Intent("top.pdev.halo.SNACKBAR").putExtra("top.pdev.halo.SNACKBAR", "hello"));
        assertEquals(List.of("hello"), snackbars(activity));
    }

    @Test
    public void ringServiceStartsOnlyWhenEnabledAndBothChecksPass() {
        // The flattened component name is the form the listener-access setting holds.
        String listener = new ComponentName(app, NotificationService.class).flattenToString();
        Object[][] cases = {
                // enabled, overlay, notification access, started
                {true, true, true, true}, {false, true, true, false},
                {true, false, true, false}, {true, true, false, false}};
        // Each row turns one input off; the service starts only when all three inputs are true.
        for (Object[] c : cases) {
            prefs.edit().putBoolean("enabled", (boolean) c[0]).commit();
            ShadowSettings.setCanDrawOverlays((boolean) c[1]);
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    (boolean) c[2] ? listener : "");
            // Cleared so that getNextStartedService returns only what this launch started.
            shadowOf(app).clearStartedServices();
            launch();
            Intent started = shadowOf(app).getNextStartedService();
            if ((boolean) c[3])
                assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
            else
                assertNull(started);
        }
    }

    @Test
    public void musicPermissionResultTurnsWaveOnOrShowsTip() {
        prefs.edit().putBoolean("set_default", true).commit();
        MainActivity activity = launch();
        String[] perms = {"android.permission.RECORD_AUDIO"};
        // A denied microphone result leaves music_wave and musicStatus off and shows the music
        // tip; a granted one turns both on.
        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("music_wave", false));
        assertFalse(RingState.musicStatus);
        assertEquals(List.of(activity.getString(R.string.snack_bar_message_tip_music)), snackbars(activity));

        activity.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("music_wave", false));
        assertTrue(RingState.musicStatus);
    }

    @Test
    public void bootStartsRingOnlyWhenEnabled() {
        // Without enabled, the boot broadcast starts nothing; once enabled is set, the same
        // broadcast starts FloatWindowService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("enabled", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
    }
}
