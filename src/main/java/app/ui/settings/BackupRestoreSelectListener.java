/*
 * Handles a choice from the backup and restore list. Position 0 serializes settings into a JSON
 * string; any other position leaves the string empty. Either way, the position and string go to
 * the fragment's backup dialog. The JSON holds the device model, every shared preference, the
 * ignored package names and per-app notification colors.
 */
package app.ui.settings;

import android.content.DialogInterface;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db.RingDatabase;
import app.device.ColorPalette;
import app.settings.model.AppSettings;
import app.util.Logger;
import app.util2.BroadcastUtil;
import top.pdev.halo.service.NotificationService;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class BackupRestoreSelectListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public BackupRestoreSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Stays empty for a restore choice and whenever building the backup throws, because it is
        // only assigned after the whole JSON is built.
        String config = "";
        if (which == 0) {
            try {
                JSONObject json = new JSONObject();
                Map<String, ?> map = fragment.prefs.prefs.getAll();
                // Put first, so a stored preference with the key "model" replaces it in the loop
                // below.
                json.put("model", Build.MODEL);
                for (String key : map.keySet()) {
                    json.put(key, map.get(key));
                }

                HashSet<String> ignoredList = NotificationService.ignoredPackages;
                JSONArray jsonArray = new JSONArray();
                for (String packageName : ignoredList) {
                    jsonArray.put(packageName);
                }
                json.put("ignored_list", jsonArray);

                HashMap<String, AppSettings> settings = new RingDatabase(fragment.context).getAll();
                HashMap<String, Integer> map2 = new HashMap<>();
                for (String packageName : settings.keySet()) {
                    ColorPalette.ColorMode mode = settings.get(packageName).notificationColor;
                    // Entries in WHITE mode are skipped and so are absent from app_color.
                    if (mode == ColorPalette.ColorMode.WHITE) {
                        continue;
                    }

                    map2.put(packageName, ColorPalette.toValue(mode));
                }
                JSONArray colorArray = new JSONArray();
                for (String packageName : map2.keySet()) {
                    Integer color = map2.get(packageName);
                    // Each color becomes its own one-key object, e.g. [{"pkg.a":3},{"pkg.b":5}],
                    // rather than one object keyed by package.
                    JSONObject entry = new JSONObject();
                    entry.put(packageName, color);
                    colorArray.put(entry);
                }
                json.put("app_color", colorArray);
                config = json.toString();
            } catch (Exception e) {
                BroadcastUtil.logError("backupAndRestore: ", e);
            }
            Logger.logDebug("backup: " + config);
        }
        fragment.showBackupDialog(which, config);
    }
}
