/*
 * Robolectric tests for the Settings switches: a click saves the switch's preference key, updates
 * RingState and can send a broadcast. The notification and music switches depend on notification
 * listener access, and music also depends on the audio permissions. grantAccess and grantRecord
 * grant these outside the app, the way a user would in system settings. resume() plays the user's
 * return to the app and reports which snackbar text, if any, the app asked for, so each test can
 * check the prompt given at each step.
 */
package top.pdev.halo.settings;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.device.RingState;
import top.pdev.halo.R;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.pdev.halo.settings.SettingsScreen.*;

/** The Settings switches. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {
    private final SettingsScreen s = new SettingsScreen();

    @Before
    public void openSettings() {
        s.open();
    }

    /**
     * Compared with the action of the intent started when listener access is missing.
     */
    private static final String ACCESS_SCREEN = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    private void grantAccess() {
        // Writes the app's listener component into the secure setting that lists the enabled
        // notification listeners.
        Settings.Secure.putString(s.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(s.app, NotificationService.class).flattenToString());
    }

    private void grantRecord() {
        shadowOf(s.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /** The user comes back to the app: the snackbar text asked for, or null. */
    private String resume() {
        // Clearing first means only the snackbar sent by this resume is found.
        shadowOf(s.app).clearBroadcastIntents();
        s.controller.pause().resume();
        ShadowLooper.idleMainLooper();
        Intent snackbar = s.sent("top.pdev.halo.SNACKBAR");
        return snackbar == null ? null : snackbar.getStringExtra("top.pdev.halo.SNACKBAR");
    }

    @Test
    public void switchesSaveTheirKeysAndState() {
        SettingsFragment f = s.fragment;
        // Both start disabled; the asserts below show a click on oledProtectionSwitch enables
        // rotation, and turning music on enables haptic.
        assertFalse(f.hapticSwitch.isEnabled());
        assertFalse(f.ringRotationSwitch.isEnabled());
        // open() set batteryShown to true, so this click turns it off.
        f.batteryShownSwitch.performClick();
        assertFalse(s.saved("battery_shown", true));
        assertFalse(RingState.batteryShown);
        assertNotNull(s.sent("top.pdev.halo.BATTERY_SHOWN_CHANGE"));
        f.batterySaveSwitch.performClick();
        assertFalse(s.saved("battery_save", true));
        assertFalse(RingState.batterySave);
        f.oledProtectionSwitch.performClick();
        assertFalse(s.saved("oled_protection", true));
        assertTrue(f.ringRotationSwitch.isEnabled());
        f.ringRotationSwitch.performClick();
        assertFalse(s.saved("ring_rotation", true));
        assertFalse(RingState.ringRotation);
        f.themeSwitch.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(s.saved("app_theme_following", true));
        // The theme switch recreates the activity, so the controller now holds a different
        // instance.
        assertNotSame(s.activity, s.controller.get());
    }

    @Test
    public void batterySaveSwitchShowsTheStoredChoice() {
        s.activity.settings.putValue("battery_save", false);
        // Resuming makes the switch show the stored false.
        resume();
        assertFalse(s.fragment.batterySaveSwitch.isChecked());
        assertFalse(s.saved("battery_save", true));
    }

    @Test
    public void notificationAsksForAccessAndIsSavedOnOnceGranted() {
        SettingsFragment f = s.fragment;
        f.notificationSwitch.performClick();
        // Without access, the click opens the listener settings screen and leaves the switch off
        // and unsaved.
        assertEquals(ACCESS_SCREEN, shadowOf(s.activity).getNextStartedActivity().getAction());
        assertFalse(f.notificationSwitch.isChecked());
        assertFalse(s.saved("notification", true));
        assertEquals(s.activity.getString(R.string.snack_bar_message_tip_notification), resume());
        // The tip is asked for once: a second return brings no snackbar.
        assertNull(resume());

        f.notificationSwitch.performClick();
        grantAccess();
        grantRecord();
        // Access and recording are granted while the user is away, so the switch comes back on,
        // saved and set in RingState.
        resume();
        assertTrue(f.notificationSwitch.isChecked());
        assertTrue(s.saved("notification", false));
        assertTrue(RingState.notification);
        // turned off later, it stays off when the user comes back
        f.notificationSwitch.performClick();
        resume();
        assertFalse(f.notificationSwitch.isChecked());
        assertFalse(RingState.notification);
    }

    @Test
    public void musicWaveAsksForAccessThenRecordPermission() {
        SettingsFragment f = s.fragment;
        f.musicSwitch.performClick();
        assertEquals(ACCESS_SCREEN, shadowOf(s.activity).getNextStartedActivity().getAction());
        assertFalse(f.musicSwitch.isChecked());
        // Music reports that notification access is required, a different text from the
        // notification switch's tip.
        assertEquals(s.activity.getString(R.string.snack_bar_tip_notification_required), resume());

        f.musicSwitch.performClick();
        grantAccess();
        // With access but no record permission, the return brings no snackbar; RECORD_AUDIO is
        // requested instead.
        assertNull(resume());
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(s.activity).getLastRequestedPermission().requestedPermissions[0]);
        // The next return shows the music tip.
        assertEquals(s.activity.getString(R.string.snack_bar_message_tip_music), resume());

        f.musicSwitch.performClick();
        // Clicking again asks for RECORD_AUDIO once more and keeps the switch off and unsaved.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(s.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(f.musicSwitch.isChecked());
        assertFalse(s.saved("music_wave", true));
        grantRecord();
        resume();
        assertTrue(f.musicSwitch.isChecked());
        assertTrue(s.saved("music_wave", false));
        assertTrue(RingState.musicStatus);
        // Once recording is granted, the switch turns on, is saved, sets musicStatus, broadcasts
        // MUSIC_ENABLED and enables haptic.
        assertNotNull(s.sent("top.pdev.halo.MUSIC_ENABLED"));
        assertTrue(f.hapticSwitch.isEnabled());
    }

    @Test
    public void hapticTipShowsOnFirstEnableOnly() {
        grantAccess();
        grantRecord();
        s.fragment.musicSwitch.performClick();
        assertTrue(s.fragment.hapticSwitch.isEnabled());
        // The first haptic enable shows a tip dialog and saves the setting right away.
        s.fragment.hapticSwitch.performClick();
        AlertDialog tip = dialog();
        assertTrue(tip.isShowing());
        assertTrue(RingState.musicHaptic);
        assertTrue(s.saved("music_haptic", false));
        press(tip, AlertDialog.BUTTON_POSITIVE);
        s.fragment.hapticSwitch.performClick();
        s.fragment.hapticSwitch.performClick();
        // Turning haptic off and on again shows no new dialog, so the newest dialog is still the
        // first tip.
        assertSame(tip, dialog());
    }
}
