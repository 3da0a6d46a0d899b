/*
 * Handles one settings seek bar, chosen by mode, which indexes the fragment's progress views, seek
 * bars, stored values and ring keys. While the bar moves, each clamped value is shown, stored and
 * broadcast. On release, all values are saved to prefs, and a snackbar broadcast follows for some
 * modes. host must be a HostImpl before any callback, since every callback casts it.
 */
package app.settings.listener;

import android.content.Intent;
import android.widget.SeekBar;

import app.device.RingState;
import app.util.Logger;
import app.util2.BroadcastUtil;

import top.pdev.halo.service.FloatWindowService;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;
import top.pdev.halo.ui.fragment.settings.SettingsFragment.HostImpl;

/**
 * 微调对象
 */

public class MicroAdjustListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public SettingsHost host;

    public MicroAdjustListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SettingsFragment fragment = ((HostImpl) host).getFragment();
        // 调整进度
        int value;
        // Mode 0 never goes below 1 and mode 4 never below 10: progress 7 in mode 4 becomes 10.
        if (mode == 0 && progress == 0) value = 1;
        else if (mode == 4 && progress < 10) value = 10;
        else value = progress;
        // 设置实时倍率显示
        fragment.progressViews[mode].setProgress(value);
        SettingsFragment.progressValues[mode] = value;
        // 设置悬浮窗大小
        if (mode == 4) RingState.floatSize = value;
        // 发送广播
        String[] actions = FloatWindowService.receivedActions;
        // Actions for the modes start at index 7, so mode 4 sends receivedActions[11], using the
        // same string as the extra key.
        int i = this.mode + 7;
        Intent intent = new Intent(actions[i]);
        intent.putExtra(actions[i], value);
        fragment.context.sendBroadcast(intent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        BroadcastUtil.sendBroadcast("top.pdev.halo.ENTER_SETTINGS", ((HostImpl) host).getFragment().context);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SettingsFragment fragment = ((HostImpl) host).getFragment();
        // An odd float size is rounded up to even on release, for example 15 to 16, and both the
        // bar and the display are updated to match.
        if (mode == 4 && SettingsFragment.progressValues[4] % 2 != 0) {
            SettingsFragment.progressValues[4]++;
            fragment.seekBars[4].setProgress(SettingsFragment.progressValues[4]);
            fragment.progressViews[4].setProgress(SettingsFragment.progressValues[4]);
        }
        for (int i = 0; i < fragment.ringKeys.length; i++) {
            fragment.prefs.putValue(fragment.ringKeys[i], SettingsFragment.progressValues[i]);
        }
        Logger.logInfo("已保存值");
        if (mode >= 1 && mode <= 2 || mode == 4) {
            fragment.context.sendBroadcast(new Intent(
                    "top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST")
                    .putExtra("top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST", mode));
        }
    }

    public interface SettingsHost {

    }


}
