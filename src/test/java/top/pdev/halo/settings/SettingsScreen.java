/*
 * Shared harness that opens the Settings tab the way a user would and gives the tests short
 * helpers for driving it. open() resets the static state, builds MainActivity, switches the bottom
 * navigation to Settings and takes the SettingsFragment from the navigation host. It then clears
 * the recorded broadcasts so that sent() only sees what a test caused. drag, dialog and press each
 * idle the main looper after acting, so posted work has run before the test asserts.
 */
package top.pdev.halo.settings;

import android.app.Application;
import android.content.Intent;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.device.RingState;
import app.device.MusicStyle;
import top.pdev.halo.R;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

import static org.robolectric.Shadows.shadowOf;

/** Opens the Settings tab as a user does and drives its views; shared by the settings tests. */
class SettingsScreen {
    /**
     * The application's shadow records broadcasts and takes permission grants for every test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    SettingsFragment fragment;

    SettingsScreen open() {
        // These statics outlive each activity, so they are reset before a new one is built;
        // maxValues holds the five slider maxima, such as 1000 for index 1.
        SettingsFragment.maxValues = new int[]{100, 1000, 100, 40, 400};
        RingState.batteryShown = RingState.batterySave = true;
        RingState.notification = RingState.musicStatus = RingState.musicHaptic = RingState.ringRotation = false;
        RingState.musicStyle = MusicStyle.ALPHA;
        RingState.colorHex = "FFFFFF";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        // Lets the navigation switch complete before the fragment is looked up.
        ShadowLooper.idleMainLooper();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Expects the Settings fragment to be the host's first child once the tab is selected.
        fragment = (SettingsFragment) host.getChildFragmentManager().getFragments().get(0);
        // Drops the broadcasts sent during startup.
        shadowOf(app).clearBroadcastIntents();
        return this;
    }

    /**
     * Mimics a touch drag: listeners that act when tracking stops still see the final progress.
     */
    static void drag(SeekBar bar, int value) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value);
        listener.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the last matching broadcast since the last clear, or null if there was none.
     */
    Intent sent(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) found = intent;
        }
        return found;
    }

    /**
     * Idles first so that a dialog shown by posted work already exists, then returns the most
     * recently shown one.
     */
    static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * -1 marks a missing key, since no slider value checked here is negative.
     */
    int saved(String key) {
        return activity.settings.prefs.getInt(key, -1);
    }

    /**
     * Callers pass the opposite of the value they expect, so a key that was never written fails
     * the assert.
     */
    boolean saved(String key, boolean defValue) {
        return activity.settings.prefs.getBoolean(key, defValue);
    }
}
