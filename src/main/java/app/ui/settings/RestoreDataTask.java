/*
 * Restores settings from backup JSON in the background. doInBackground() turns the text into a
 * key-value map through SettingsFragment.restoreBackup and writes every entry into the fragment's
 * prefs. Any failure is thrown, and onError() logs it and closes the progress dialog.
 * onPostExecute() closes that dialog, rereads five slider values into the shared static
 * progressValues, pushes them to the sliders and progress views, and shows a success snackbar.
 */
package app.ui.settings;

import java.util.HashMap;

import app.async.AsyncTask;
import app.device.RingState;
import app.ui.base.BaseFragment;
import app.util.Logger;
import app.util2.BroadcastUtil;
import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

// ===== 恢复数据异步任务 =====
// 将备份的 JSON 内容解析为 键值对 恢复到本地
public class RestoreDataTask extends AsyncTask {

    public final SettingsFragment settingsFragment;
    public final String jsonData;

    public RestoreDataTask(SettingsFragment fragment, String data) {
        this.settingsFragment = fragment;
        this.jsonData = data;
    }

    @Override
    public Object doInBackground() {
        HashMap<String, Object> jsonMap;

        try {
            // json解析为map
            jsonMap = SettingsFragment.restoreBackup(settingsFragment, jsonData);
        } catch (Exception e) {
            BroadcastUtil.logError("json2List: ", e);
            BaseFragment.showSnackbarRes(settingsFragment.context, R.string.snack_bar_error_restore);
            // The snackbar is shown before rethrowing, so the user sees the failure even though
            // onError only logs and dismisses.
            throw new RuntimeException(e);
        }
        // A backup from a higher version has shown its own error; onError dismisses the dialog.
        if (jsonMap == null) {
            throw new IllegalStateException("backup from a higher version");
        }

        // 遍历每个设置 重新写入SharedPrefs
        for (String key : jsonMap.keySet()) {
            Object value = jsonMap.get(key);
            // Only keys present in the backup are written; other settings are not touched here.
            this.settingsFragment.prefs.putValue(key, value);
        }

        return null;
    }

    @Override
    public void onError(Exception e) {
        BroadcastUtil.logError("restore: ", e);
        this.settingsFragment.progressDialog.dismiss();
    }

    @Override
    public void onPostExecute(Object result) {
        // 数据写入完成后重新加载参数
        // 1 关闭进度对话框
        this.settingsFragment.progressDialog.dismiss();
        // 2 重新加载参数到 seekBars，prefs 不可用时使用默认值
        SettingsFragment.progressValues[0] = this.settingsFragment.prefs.isReady()
                ? this.settingsFragment.prefs.prefs.getInt("ring_size", RingState.ringSize) : RingState.ringSize;
        // The index order is ring size, horizontal, vertical, width and float size. When prefs are
        // not ready, each value falls back to its default, here 10.
        SettingsFragment.progressValues[1] = this.settingsFragment.prefs.isReady()
                ? this.settingsFragment.prefs.prefs.getInt("ring_horizontal", 10) : 10;
        SettingsFragment.progressValues[2] = this.settingsFragment.prefs.isReady()
                ? this.settingsFragment.prefs.prefs.getInt("ring_vertical", 10) : 10;
        SettingsFragment.progressValues[3] = this.settingsFragment.prefs.isReady()
                ? this.settingsFragment.prefs.prefs.getInt("ring_width", 8) : 8;
        SettingsFragment.progressValues[4] = this.settingsFragment.prefs.isReady()
                ? this.settingsFragment.prefs.prefs.getInt("float_size", 100) : 100;
        // Bounded by progressValues, so seekBars and progressViews need at least that many
        // entries.
        for (int i = 0; i < SettingsFragment.progressValues.length; i++) {
            this.settingsFragment.seekBars[i].setProgress(SettingsFragment.progressValues[i]);
            this.settingsFragment.progressViews[i].setProgress(SettingsFragment.progressValues[i]);
        }

        Logger.logDebug("已恢复数据");

        // 3 提示恢复完成
        BaseFragment.showSnackbarRes(settingsFragment.context, R.string.snack_bar_message_tip_restore_ok);
    }
}
