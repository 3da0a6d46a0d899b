/*
 * Applies fine-tune slider moves as they happen. Each change turns the SeekBar position into a new
 * value around the base and clamps and adjusts it. The value is shown in the ProgressView, stored
 * in SettingsFragment.progressValues and MainActivity.microAdjustValue, and broadcast under the
 * action for the setting type.
 */
package app.ui.action;

import android.content.Intent;
import android.widget.SeekBar;

import app.device.RingState;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;
import top.pdev.halo.ui.view.progressview.ProgressView;

/**
 * @description: 模块几何参数微调监听器
 */
public class MicroAdjustSeekListener implements SeekBar.OnSeekBarChangeListener
{
    public final int          baseValue;
    public final int          type;
    public final MainActivity activity;
    public final ProgressView progressView;

    public MicroAdjustSeekListener(MainActivity activity, int baseValue, int position, ProgressView progressView)
    {
        this.activity = activity;
        this.baseValue = baseValue;
        this.type = position;
        this.progressView = progressView;
    }

    /**
     * 当拖动条的滑块位置发生改变时触发该方法,在拖动中触发。
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // The bar centre, 25, means no change: with base 40, progress 30 gives 45 and progress 0
        // gives 15.
        this.activity.microAdjustValue = this.baseValue + (progress - 25);
        // A negative result is replaced by 25 and the slider is moved back to the centre. For
        // example, base 10 with progress 0 gives -15 and triggers this.
        if (this.activity.microAdjustValue < 0) {
            this.activity.microAdjustValue = 25;
            seekBar.setProgress(25);
        }
        if (this.type == 4) {
            // Type 4 only takes even values, so an odd result is raised by one: 45 becomes 46.
            if (this.activity.microAdjustValue % 2 != 0) {
                this.activity.microAdjustValue++;
            }
        }
        this.progressView.setProgress(this.activity.microAdjustValue);

        SettingsFragment.progressValues[type] = this.activity.microAdjustValue;

        String action = "";
        // Only types 1, 2 and 4 pick an action. Type 4 also copies the value just stored into
        // RingState.floatSize.
        switch (this.type) {
            case 1:
                action = "top.pdev.halo.HORIZONTAL";
                break;
            case 2:
                action = "top.pdev.halo.VERTICAL";
                break;
            case 4:
                action = "top.pdev.halo.FLOAT";
                RingState.floatSize = SettingsFragment.progressValues[4];
                break;
            default:
                break;
        }
        activity.context.sendBroadcast(new Intent(action).putExtra(action, this.activity.microAdjustValue));
    }

    /**
     * 当用户开始拖动滑块时触发该方法。
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Saves the float size from before this drag begins; the MICRO_ADJUST receiver saves all
        // three types once the fine-tune is confirmed.
        if (this.type == 4) {
            this.activity.settings.putValue("float_size", SettingsFragment.progressValues[4]);
        }
    }

    /**
     * 当用户结束拖动滑块时触发该方法。
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
