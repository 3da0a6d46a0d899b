/*
 * Builds the settings screen: switches, clickable rows, five seek bars for the ring's size,
 * horizontal and vertical position, width and float size, and a color preview. Each control is
 * wired to a listener object that receives this fragment. Values come from a PreferenceStore and
 * from static fields shared with other code. One of these is progressValues, which onCreateView
 * fills from the store and the micro-adjust receiver reads back. The receiver is registered in
 * onCreateView and unregistered in onDestroyView. onResume re-reads every switch from the store
 * and advances a few tip flags according to the notification-listener and audio permissions.
 * restoreBackup parses backup JSON, writes per-app entries to the database and returns the
 * remaining keys.
 */
package top.pdev.halo.ui.fragment.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.util2.BroadcastUtil;
import app.device.ColorPalette;
import app.device.RingState;
import app.db.RingDatabase;
import app.settings.listener.MicroAdjustListener;
import app.settings.model.AppSettings;
import app.ui.base.BaseFragment;
import app.ui.settings.AppNotificationColorClickListener;
import app.ui.settings.AppThemeFollowingListener;
import app.ui.settings.BackupRestoreClickListener;
import app.ui.settings.BatterySaveListener;
import app.ui.settings.BatteryShownListener;
import app.ui.settings.FragmentHolder;
import app.ui.settings.MusicHapticListener;
import app.ui.settings.MusicStyleClickListener;
import app.ui.settings.NotificationEditClickListener;
import app.ui.settings.NotificationIgnoredClickListener;
import app.ui.settings.OledProtectionListener;
import app.ui.settings.PermissionToggleListener;
import app.ui.settings.ProgressViewModel;
import app.ui.settings.RecordPermissionListener;
import app.ui.settings.RestoreConfirmListener;
import app.ui.settings.RestoreProgressTask;
import app.ui.settings.RingColorClickListener;
import app.ui.settings.RingRotationListener;
import app.ui.settings.RingStyleDialogClickListener;
import app.ui.support.AppUtils;
import app.util.ColorUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.pdev.halo.R;
import top.pdev.halo.ui.view.circleview.CircleView;
import top.pdev.halo.ui.view.progressview.ProgressView;

public class SettingsFragment extends BaseFragment {

    /**
     * Static and shared. onCreateView sets it from "music_wave" and setMusicWave keeps it in step
     * with the switch.
     */
    public static boolean musicWaveEnabled = false;

    /**
     * Upper bounds for the five seek bars, indexed like progressIds, seekBarIds and ringKeys:
     * size, horizontal, vertical, width, float size.
     */
    public static int[] maxValues = {100, 1000, 100, 40, 400};
    /**
     * Static current value for each seek bar, indexed like maxValues. The first entry starts from
     * RingState.ringSize when the class is initialised, but onCreateView overwrites every entry
     * from the store.
     */
    public static int[] progressValues = {RingState.ringSize, 1000, 100, 40, 400};

    public SwitchCompat notificationSwitch;
    public SwitchCompat musicSwitch;
    public SwitchCompat hapticSwitch;
    public SwitchCompat batteryShownSwitch;
    public SwitchCompat oledProtectionSwitch;
    public SwitchCompat ringRotationSwitch;
    public SwitchCompat themeSwitch;
    public SwitchCompat batterySaveSwitch;

    public LinearLayout ringColorLayout;
    public LinearLayout notificationIgnoredLayout;
    public LinearLayout appNotificationColorLayout;
    public LinearLayout notificationLayout;
    public LinearLayout musicStyleLayout;
    public LinearLayout defaultLayout;
    public LinearLayout backupRestoreLayout;

    public CircleView ringPreview;

    /**
     * Non-null only while registered; onDestroyView sets it back to null.
     */
    public MicroAdjustReceiver microAdjustReceiver;

    public ProgressDialog progressDialog = null;

    /**
     * Filled in onCreateView from progressIds. Index i in this array, seekBars, progressIds,
     * seekBarIds, ringKeys, maxValues and progressValues always refers to the same setting.
     */
    public ProgressView[] progressViews = new ProgressView[5];
    public final AppCompatSeekBar[] seekBars = new AppCompatSeekBar[5];

    public final int[] progressIds = new int[]{
            R.id.fragment_settings_progress_size,
            R.id.fragment_settings_progress_horizontal,
            R.id.fragment_settings_progress_vertical,
            R.id.fragment_settings_progress_width,
            R.id.fragment_settings_progress_float_size
    };

    public final int[] seekBarIds = new int[]{
            R.id.fragment_settings_seekBar_size,
            R.id.fragment_settings_seekBar_horizontal,
            R.id.fragment_settings_seekBar_vertical,
            R.id.fragment_settings_seekBar_width,
            R.id.fragment_settings_seekBar_float_size
    };

    /**
     * Preference keys in seek-bar order. The receiver writes indices 1, 2 and 4 back under these
     * same names.
     */
    public final String[] ringKeys = new String[]{
            "ring_size",
            "ring_horizontal",
            "ring_vertical",
            "ring_width",
            "float_size"
    };

    public Context context;

    public PreferenceStore prefs;

    /**
     * onResume consumes these and clears each one after acting on it. It also sets musicTipShown
     * itself after requesting the audio permission.
     */
    public boolean notificationTipShown = false;
    public boolean notificationRequiredTipShown = false;
    public boolean musicTipShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        // look up the ProgressViewModel in the fragment's store, creating it on first use
        ProgressViewModel progressViewModel = new ViewModelProvider(this).get(ProgressViewModel.class);

        // A receiver still registered from an earlier view is unregistered, and a new one is
        // registered either way, so exactly one is left registered.
        if(microAdjustReceiver != null){
            context.unregisterReceiver(microAdjustReceiver);
        }
        microAdjustReceiver = new MicroAdjustReceiver();
        context.registerReceiver(microAdjustReceiver, new IntentFilter("top.pdev.halo.MICRO_ADJUST"));

        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        prefs = new PreferenceStore(context);
        // Off when the store is not ready. The static is refreshed each time a view is created.
        musicWaveEnabled = prefs.isReady() && prefs.prefs.getBoolean("music_wave", false);

        for(int i = 0;i < progressViews.length;i++){
            progressViews[i] = rootView.findViewById(progressIds[i]);
        }
        notificationSwitch = rootView.findViewById(R.id.fragment_settings_switch_notification);
        musicSwitch = rootView.findViewById(R.id.fragment_settings_switch_music);
        hapticSwitch = rootView.findViewById(R.id.fragment_settings_switch_haptic);
        batteryShownSwitch = rootView.findViewById(R.id.fragment_settings_switch_battery_shown);
        oledProtectionSwitch = rootView.findViewById(R.id.fragment_settings_switch_oled_protection);
        ringRotationSwitch = rootView.findViewById(R.id.fragment_settings_switch_ring_rotation);
        themeSwitch = rootView.findViewById(R.id.fragment_settings_switch_theme);
        batterySaveSwitch = rootView.findViewById(R.id.fragment_settings_switch_battery_save);
        ringColorLayout = rootView.findViewById(R.id.fragment_settings_ring_color);
        notificationIgnoredLayout = rootView.findViewById(R.id.fragment_settings_notification_ignored);
        appNotificationColorLayout = rootView.findViewById(R.id.fragment_settings_app_notification_color);
        notificationLayout = rootView.findViewById(R.id.fragment_settings_notification);
        musicStyleLayout = rootView.findViewById(R.id.fragment_settings_music_style);
        defaultLayout = rootView.findViewById(R.id.fragment_settings_default);
        backupRestoreLayout = rootView.findViewById(R.id.fragment_settings_backup_restore);
        ringPreview = rootView.findViewById(R.id.fragment_settings_ring_preview);

        LiveData liveData = progressViewModel.progressViews;
        // The observer is tied to the view's lifecycle owner.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        liveData.observe(lifecycleOwner, new FragmentHolder(this));

        for(int i = 0;i < seekBars.length;i++){
            // Each stored value is read with 10 as the default and replaces the static entry. For
            // the size bar, RingState.ringSize therefore only matters until a view is created.
            progressValues[i] = prefs.getInt(ringKeys[i], 10);
            seekBars[i] = rootView.findViewById(seekBarIds[i]);
            // The maximum is set before the progress because a SeekBar defaults to a maximum of
            // 100. A stored horizontal value of 500 set first would be clipped to 100, while
            // setting max 1000 first keeps 500.
            seekBars[i].setMax(maxValues[i]);
            seekBars[i].setProgress(progressValues[i]);
            MicroAdjustListener listener = new MicroAdjustListener(i);
            seekBars[i].setOnSeekBarChangeListener(listener);
            // The task for index i is queued on this thread's looper to run 10 ms later, so it
            // runs after onCreateView has returned.
            new Handler().postDelayed(new RestoreProgressTask(this, i), 10);
            // The listener receives its host only after being attached to the bar. HostImpl gives
            // it a way back to this fragment.
            listener.host = new HostImpl();
        }

        notificationSwitch.setOnCheckedChangeListener(new PermissionToggleListener(this));
        musicSwitch.setOnCheckedChangeListener(new RecordPermissionListener(this));
        hapticSwitch.setOnCheckedChangeListener(new MusicHapticListener(this));
        batteryShownSwitch.setOnCheckedChangeListener(new BatteryShownListener(this));
        oledProtectionSwitch.setOnCheckedChangeListener(new OledProtectionListener(this));
        ringRotationSwitch.setOnCheckedChangeListener(new RingRotationListener(this));
        themeSwitch.setOnCheckedChangeListener(new AppThemeFollowingListener(this));
        batterySaveSwitch.setOnCheckedChangeListener(new BatterySaveListener(this));
        ringColorLayout.setOnClickListener(new RingColorClickListener(this));
        notificationIgnoredLayout.setOnClickListener(new NotificationIgnoredClickListener(this));
        appNotificationColorLayout.setOnClickListener(new AppNotificationColorClickListener(this));

        notificationLayout.setOnClickListener(new NotificationEditClickListener(this));

        musicStyleLayout.setOnClickListener(new MusicStyleClickListener(this));
        defaultLayout.setOnClickListener(new RingStyleDialogClickListener(this));
        backupRestoreLayout.setOnClickListener(new BackupRestoreClickListener(this));

        // Uses the stored "ring_color" when the store is ready, otherwise RingState.colorHex.
        // ColorUtils turns either hex string into the preview's color.
        ringPreview.setColor(ColorUtils.parseHexColor(prefs.isReady() ? prefs.prefs.getString("ring_color", RingState.colorHex) : RingState.colorHex));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The exit broadcast goes out before the receiver is unregistered. The field is cleared so
        // a later onCreateView registers a new one.
        BroadcastUtil.sendBroadcast("top.pdev.halo.EXIT_SETTINGS", context);
        if(microAdjustReceiver != null) {
            context.unregisterReceiver(microAdjustReceiver);
            microAdjustReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The branches are checked in order. With the notification listener off, the first pending
        // tip among the two notification flags is shown and cleared. With it on but audio
        // permission missing, a pending music tip is shown; failing that, a pending required tip
        // triggers the audio request and arms musicTipShown for the next resume. With both
        // granted, a pending tip is turned into its stored setting.
        if(!AppUtils.isNotificationListenerEnabled(context)){
            if(notificationTipShown){
                showSnackbarRes(context, R.string.snack_bar_message_tip_notification);
                notificationTipShown = false;
            }else if(notificationRequiredTipShown){
                showSnackbarRes(context, R.string.snack_bar_tip_notification_required);
                notificationRequiredTipShown = false;
            }
        }else if(!AppUtils.hasAudioPermissions(context)){
            if(musicTipShown){
                musicTipShown = false;
                showSnackbarRes(context, R.string.snack_bar_message_tip_music);
            }else if(notificationRequiredTipShown){
                // notificationRequiredTipShown is not cleared in this branch, so it still counts
                // on later resumes.
                AppUtils.requestAudioPermissions(context);
                musicTipShown = true;
            }
        }else{
            if(notificationTipShown){
                // Writing the key before the switches are refreshed below means the notification
                // switch comes up on in this same resume.
                prefs.putValue("notification", true);
                notificationTipShown = false;
            }else if(musicTipShown){
                prefs.putValue("music_wave", true);
                musicTipShown = false;
            }
        }
        // Every switch is re-read here, after the branches above may have written to the store.
        // setChecked fires a switch's listener only when its state actually changes.
        musicSwitch.setChecked(prefs.isReady() && prefs.prefs.getBoolean("music_wave", false));
        hapticSwitch.setChecked(prefs.isReady() && prefs.prefs.getBoolean("music_haptic", false));
        // The haptic switch is usable only while the music switch is on, as just set on the line
        // above.
        hapticSwitch.setEnabled(musicSwitch.isChecked());
        // These four default to on, including when the store is not ready.
        batterySaveSwitch.setChecked(!prefs.isReady() || prefs.prefs.getBoolean("battery_save", true));
        batteryShownSwitch.setChecked(!prefs.isReady() || prefs.prefs.getBoolean("battery_shown", true));
        oledProtectionSwitch.setChecked(!prefs.isReady() || prefs.prefs.getBoolean("oled_protection", true));
        ringRotationSwitch.setChecked(!prefs.isReady() || prefs.prefs.getBoolean("ring_rotation", true));
        // Rotation can be changed only while OLED protection is off. This reads the switch set on
        // the line above, so the order of these lines matters.
        ringRotationSwitch.setEnabled(!oledProtectionSwitch.isChecked());
        themeSwitch.setChecked(!prefs.isReady() || prefs.prefs.getBoolean("app_theme_following", true));
        notificationSwitch.setChecked(prefs.isReady() && prefs.prefs.getBoolean("notification", false));
        super.onResume();
    }

    /**
     * The JSON is Base64-encoded with NO_WRAP so it sits in the edit field as one line; for
     * example "{}" becomes "e30=". The dialog can't be dismissed by back or by tapping outside. OK
     * hands the mode and the edit field itself to RestoreConfirmListener, and cancel only closes.
     */
    public final void showBackupDialog(final int mode, String json){
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_backup_restore, null);
        final EditText jsonEdit = rootView.findViewById(R.id.dialog_layout_edit_content);
        jsonEdit.setText(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(rootView);
        builder.setPositiveButton(android.R.string.ok,
                new RestoreConfirmListener(this, mode, jsonEdit));
        builder.setNegativeButton(android.R.string.cancel,null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The "model" key is skipped. A versionCode above the installed one shows an error before
     * anything is written and returns null. Otherwise versionCode lands in the result. ignored_list
     * and app_color are written to the database, and every other key is returned for the caller
     * to apply.
     */
    public static HashMap restoreBackup(SettingsFragment fragment, String jsonStr) throws JSONException {
        ColorPalette.ColorMode defaultColor = ColorPalette.ColorMode.WHITE;
        // One helper serves the whole restore, and each insert below opens and closes it around
        // its own row.
        RingDatabase ringDatabase = new RingDatabase(fragment.context);
        HashMap result = new HashMap<>();
        // Text that isn't a JSON object throws JSONException to the caller before anything is
        // written.
        JSONObject json = new JSONObject(jsonStr);
        // A versionCode equal to or below the installed code is stored like any other key.
        if(json.has("versionCode") && json.getInt("versionCode") > AppUtils.getVersionCode(fragment.context)){
            showSnackbar(fragment.context, fragment.getString(R.string.snack_bar_error_restore_higher_version));
            return null;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()){
            String key = keys.next();
            if(key.equals("model")) continue;
            // Values keep whatever type org.json parsed, such as Boolean, Integer or String, so
            // the caller receives them untyped.
            Object value = json.get(key);
            if(key.equals("ignored_list")){
                // Each entry is a package name. An app with no row gets a new one marked ignored
                // with the default color, while an existing row only has its ignored flag set and
                // keeps its color.
                JSONArray ignoredApp = json.getJSONArray("ignored_list");
                for(int i = 0;i < ignoredApp.length();i++){
                    final String pkgName = ignoredApp.getString(i);
                    AppSettings settings = ringDatabase.queryByPackage(pkgName);
                    if(settings == null){
                        ColorPalette.ColorMode color = ColorPalette.fromValue(ColorPalette.toValue(defaultColor));
                        Logger.logDebug("addData");
                        ringDatabase.open();
                        ContentValues values = new ContentValues();
                        values.put("pkgName", pkgName);
                        values.put("notificationIgnored", true);
                        values.put("color", ColorPalette.toValue(color));
                        // The row goes straight into the "SuperRing" table through the helper's
                        // database field, with three columns: package, ignored flag and color
                        // value.
                        ringDatabase.database.insert("SuperRing", null, values);
                        ringDatabase.close();
                    }else{
                        settings.notificationIgnored = true;
                        ringDatabase.update(settings.id, settings);
                    }
                }
            }else if(key.equals("app_color")){
                // An array of objects, each mapping package names to color integers; [{"a": 2,
                // "b": 0}] visits both a and b. New rows get that color and are not ignored, while
                // existing rows only get a new color and keep their ignored flag.
                JSONArray appColor = json.getJSONArray("app_color");
                for(int i = 0;i < appColor.length(); i++){
                    JSONObject object = appColor.getJSONObject(i);
                    Iterator<String> pkgNames = object.keys();
                    while (pkgNames.hasNext()){
                        String pkgName = pkgNames.next();
                        // getInt throws JSONException for a value that can't be read as an int,
                        // which ends the restore with earlier rows already written.
                        int color = object.getInt(pkgName);
                        AppSettings settings = ringDatabase.queryByPackage(pkgName);
                        if(settings == null){
                            ColorPalette.ColorMode colorMode = ColorPalette.fromValue(color);
                            Logger.logDebug("addData");
                            ringDatabase.open();
                            ContentValues values = new ContentValues();
                            values.put("pkgName", pkgName);
                            values.put("notificationIgnored", false);
                            values.put("color", ColorPalette.toValue(colorMode));
                            ringDatabase.database.insert("SuperRing", null, values);
                            ringDatabase.close();
                        }else{
                            settings.notificationColor = ColorPalette.fromValue(color);
                            ringDatabase.update(settings.id, settings);
                        }
                    }
                }
            }else{
                // Every other key, including an accepted versionCode, goes back to the caller
                // unchanged.
                result.put(key, value);
            }
        }
        return result;
    }

    /**
     * Acts only when the static or the switch differs from the request, so repeating a value sends
     * no broadcast. The static is set before setChecked, and a switch updates its state before
     * calling its listener, so a listener that calls back here with the same value finds both
     * equal and stops. Otherwise it updates the switch, "music_wave", both RingState music fields,
     * and broadcasts either the enabled or the stopped action.
     */
    public final void setMusicWave(boolean enable){
        if(musicWaveEnabled != enable || musicSwitch.isChecked() != enable){
            musicWaveEnabled = enable;
            musicSwitch.setChecked(musicWaveEnabled);
            prefs.putValue("music_wave", musicWaveEnabled);
            RingState.musicStatus = enable;
            RingState.musicModeEnabled = enable;
            context.sendBroadcast(new Intent(enable ? "top.pdev.halo.MUSIC_ENABLED" : "top.pdev.halo.MUSIC_CAPTURED_STOPPED"));
        }
    }

    /**
     * Has no guard, unlike setMusicWave, so it sets the switch, the store and
     * RingState.notification on every call, even when nothing changes.
     */
    public final void setNotification(boolean enable){
        notificationSwitch.setChecked(enable);
        prefs.putValue("notification", enable);
        RingState.notification = enable;
    }

    /**
     * Inner class, so each instance holds this fragment and getFragment returns it. onCreateView
     * gives one to each MicroAdjustListener.
     */
    public class HostImpl implements MicroAdjustListener.SettingsHost {
        public SettingsFragment getFragment() {
            return SettingsFragment.this;
        }
    }

    /**
     * Non-static inner class, so it writes this fragment's prefs and views directly. It receives
     * only the MICRO_ADJUST action, the one it is registered for.
     */
    public class MicroAdjustReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo("RefreshDataBroadCast -> onReceive");
            if(intent.getAction().equals("top.pdev.halo.MICRO_ADJUST")){
                // Values come from the static progressValues, not from the seek bars. Horizontal,
                // vertical and the float size are saved and shown.
                int horizontal = progressValues[1];
                int vertical = progressValues[2];
                int floatSize = progressValues[4];

                // For example, with progressValues {40, 500, 60, 20, 200}, the receiver stores
                // 500, 60 and 200 and moves views and bars 1, 2 and 4 there, leaving size and
                // width alone.
                prefs.putValue("ring_horizontal", horizontal);
                prefs.putValue("ring_vertical", vertical);
                prefs.putValue("float_size", floatSize);

                progressViews[1].setProgress(horizontal);
                progressViews[2].setProgress(vertical);
                progressViews[4].setProgress(floatSize);

                // setProgress on a seek bar calls its listener's onProgressChanged with fromUser
                // false whenever the value changes.
                seekBars[1].setProgress(horizontal);
                seekBars[2].setProgress(vertical);
                seekBars[4].setProgress(floatSize);
            }
        }
    }
}
