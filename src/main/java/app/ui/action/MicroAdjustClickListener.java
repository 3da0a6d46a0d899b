/*
 * Opens the fine-tune dialog for one geometry setting, chosen by the position held in the incoming
 * broadcast's extras. The dialog pairs a ProgressView showing the setting's current value with a
 * SeekBar whose centre means no change. MicroAdjustSeekListener applies drags as they happen. The
 * dialog cannot be cancelled, so its OK button, which sends the confirm broadcast, is the way to
 * close it.
 */
package app.ui.action;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.util.Logger;
import top.pdev.halo.R;
import top.pdev.halo.ui.activity.MainActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;
import top.pdev.halo.ui.view.progressview.ProgressView;

public final class MicroAdjustClickListener implements View.OnClickListener
{
    public final MainActivity.SnackbarReceiver parent;
    public final Intent                        intent;

    public MicroAdjustClickListener(MainActivity.SnackbarReceiver parent, Intent intent)
    {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public final void onClick(View v)
    {
        int position = intent.getExtras().getInt("top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST");
        Logger.logInfo("SnackBarBroadCast -> onReceive -> pos: " + position);
        MainActivity activity = parent.activity;
        View view = LayoutInflater.from(activity.context).inflate(R.layout.dialog_micro_adjust, null);
        ProgressView progressView = view.findViewById(R.id.dialog_micro_adjust_progress);
        SeekBar seekBar = view.findViewById(R.id.dialog_micro_adjust_seekBar);

        int defaultValue = 25;
        // The bar spans 0 to 50 around a middle of 25, giving an offset of -25 to +25 on the base
        // value. Its starting position is set before the listener is attached, so setting it
        // triggers no adjustment.
        seekBar.setMax(defaultValue * 2);
        seekBar.setProgress(defaultValue);
        AlertDialog.Builder b = new AlertDialog.Builder(activity.context);
        int base = SettingsFragment.progressValues[position];
        new Handler().postDelayed(new ProgressUpdateRunnable(progressView, base), 10);
        seekBar.setOnSeekBarChangeListener(new MicroAdjustSeekListener(activity, base, position, progressView));
        b.setView(view).setPositiveButton(android.R.string.ok, new MicroAdjustDialogClickListener(activity)).setCancelable(false);
        b.show();
    }
}
