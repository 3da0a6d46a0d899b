/*
 * Robolectric tests for the Settings backup and restore dialogs. A backup is Base64 text without
 * line wraps, encoding a JSON object. It holds the preferences plus model, ignored_list and
 * app_color, where each app_color entry maps a package to a colour int. Restore decodes such text,
 * writes preferences and database rows, and reports the outcome through a SNACKBAR broadcast that
 * the tests read back from the shadow application. setUp must select the settings tab and drain
 * the looper before the SettingsFragment can be found as the nav host's primary child.
 */
package top.pdev.halo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.db.RingDatabase;
import app.device.ColorPalette;
import app.settings.model.AppSettings;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsFragment fragment;
    private SharedPreferences prefs;
    private RingDatabase db;

    @Before
    public void setUp() {
        // The ignored set is static and feeds the backup's ignored_list, so it must start empty.
        NotificationService.ignoredPackages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_settings);
        ShadowLooper.idleMainLooper();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        fragment = (SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        // The SharedPreferences the fragment reads and writes, compared whole before and after a
        // restore.
        prefs = fragment.prefs.prefs;
        db = new RingDatabase(app);
    }

    /** Clicks the backup row, picks an entry and returns the dialog's text field. */
    private EditText open(int which) {
        fragment.backupRestoreLayout.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs an item view, so one is built from the adapter for that position.
        // Entry 0 is backup and entry 1 is restore.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        // Both dialogs use the same text-field id, so one lookup serves for reading a backup and
        // for pasting a restore.
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_layout_edit_content);
    }

    private void restore(String json) throws Exception {
        // Clears earlier broadcasts so that snackbars() reports only what this restore sent.
        shadowOf(app).clearBroadcastIntents();
        EditText text = open(1);
        // Encoded the same way the backup is, so the text reaches the JSON step.
        text.setText(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        long end = System.currentTimeMillis() + 20000;
        // The restore runs off the main thread; the progress dialog closing marks its end, with a
        // 20 s limit.
        while (fragment.progressDialog.isShowing()) {
            assertTrue("progress dialog stays up", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private List<String> snackbars() {
        List<String> texts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // The message travels as an extra whose key equals the action string.
            if ("top.pdev.halo.SNACKBAR".equals(i.getAction())) texts.add(i.getStringExtra("top.pdev.halo.SNACKBAR"));
        }
        return texts;
    }

    private void putRow(String pkg, boolean ignored, ColorPalette.ColorMode color) {
        AppSettings row = new AppSettings();
        row.pkgName = pkg;
        row.notificationIgnored = ignored;
        row.notificationColor = color;
        db.insert(row);
    }

    private void clearRows() {
        db.open();
        // Deletes every row in the SuperRing table directly, since the test needs an empty table
        // rather than a removed row.
        db.database.delete("SuperRing", null, null);
        db.close();
    }

    @Test
    public void backupThenRestoreIntoClearedState() throws Exception {
        // commit() writes synchronously, so the snapshot below already holds these values.
        prefs.edit().putInt("ring_size", 55).putString("notification_title", "T").putBoolean("music_haptic", true).commit();
        // This package exists only in the static set, with no database row, yet it still appears
        // in the backup.
        NotificationService.ignoredPackages.add("a.ignored");
        putRow("a.red", false, ColorPalette.ColorMode.RED);
        putRow("a.white", false, ColorPalette.ColorMode.WHITE);
        Map<String, ?> before = prefs.getAll();

        String backup = open(0).getText().toString();
        JSONObject json = new JSONObject(new String(Base64.decode(backup, Base64.NO_WRAP)));
        assertEquals("robolectric", json.getString("model"));
        assertEquals("[\"a.ignored\"]", json.getJSONArray("ignored_list").toString());
        // Only a.red is listed; the a.white row, whose colour is the default white, is not
        // exported.
        assertEquals("[{\"a.red\":" + ColorPalette.toValue(ColorPalette.ColorMode.RED) + "}]", json.getJSONArray("app_color").toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Clears both stores so that everything checked afterwards comes from the restore alone.
        prefs.edit().clear().commit();
        clearRows();
        restore(json.toString());

        // Every preference comes back equal, so the backup carries all of them.
        assertEquals(before, prefs.getAll());
        // The restored ring_size of 55 also reaches the first seek bar on the open screen.
        assertEquals(55, fragment.seekBars[0].getProgress());
        // Two rows: a.ignored from ignored_list and a.red from app_color; a.white was not in the
        // backup.
        assertEquals(2, db.getAll().size());
        AppSettings ignored = db.queryByPackage("a.ignored");
        assertTrue(ignored.notificationIgnored);
        // A row created only from ignored_list gets the default white colour.
        assertEquals(ColorPalette.ColorMode.WHITE, ignored.notificationColor);
        AppSettings red = db.queryByPackage("a.red");
        assertFalse(red.notificationIgnored);
        assertEquals(ColorPalette.ColorMode.RED, red.notificationColor);
        assertEquals(List.of(app.getString(R.string.snack_bar_message_tip_restore_ok)), snackbars());
    }

    @Test
    public void restoreUpdatesExistingRowsAndKeepsTheirOtherField() throws Exception {
        putRow("a.blue", false, ColorPalette.ColorMode.BLUE);
        putRow("a.quiet", true, ColorPalette.ColorMode.WHITE);
        restore("{\"model\":\"x\",\"versionCode\":1,\"ignored_list\":[\"a.blue\"],\"app_color\":[{\"a.quiet\":"
                + ColorPalette.toValue(ColorPalette.ColorMode.GREEN) + "}]}");

        // model is read as backup metadata and is not written to preferences, while versionCode
        // is.
        assertFalse(prefs.contains("model"));
        assertEquals(1, prefs.getInt("versionCode", 0));
        AppSettings blue = db.queryByPackage("a.blue");
        // Named in ignored_list, so the flag is set while the stored BLUE is kept.
        assertTrue(blue.notificationIgnored);
        assertEquals(ColorPalette.ColorMode.BLUE, blue.notificationColor);
        AppSettings quiet = db.queryByPackage("a.quiet");
        // Named in app_color, so the colour changes while the stored ignored flag is kept.
        assertTrue(quiet.notificationIgnored);
        assertEquals(ColorPalette.ColorMode.GREEN, quiet.notificationColor);
        // Both packages already had rows, so the restore updates them and adds none.
        assertEquals(2, db.getAll().size());
    }

    @Test
    public void restoreErrors() throws Exception {
        // a backup from a higher version is refused whole, wherever its versionCode stands
        Map<String, ?> before = prefs.getAll();
        restore("{\"ring_width\":20,\"versionCode\":99,\"ring_size\":33}");
        // ring_width comes before versionCode in the text, yet it is not written either.
        assertEquals(before, prefs.getAll());
        assertEquals(List.of(app.getString(R.string.snack_bar_error_restore_higher_version)), snackbars());

        // text that is not a backup: error snackbar, dialog gone, nothing written
        restore("not a backup");
        assertEquals(List.of(app.getString(R.string.snack_bar_error_restore)), snackbars());
        assertEquals(before, prefs.getAll());

        // pasted text that is not Base64: the same snackbar, nothing written
        shadowOf(app).clearBroadcastIntents();
        // Typed directly, without encoding, so the Base64 decode itself fails.
        open(1).setText("not base64!");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(app.getString(R.string.snack_bar_error_restore)), snackbars());
        assertEquals(before, prefs.getAll());
    }
}
