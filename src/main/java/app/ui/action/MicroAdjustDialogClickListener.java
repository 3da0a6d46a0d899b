/*
 * Confirms a fine-tune: pressing the dialog's button sends the MICRO_ADJUST broadcast through
 * BroadcastUtil with the activity's context, whatever button index is passed in.
 */
package app.ui.action;

import android.content.DialogInterface;

import app.util2.BroadcastUtil;
import top.pdev.halo.ui.activity.MainActivity;

public final class MicroAdjustDialogClickListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;

    public MicroAdjustDialogClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        BroadcastUtil.sendBroadcast("top.pdev.halo.MICRO_ADJUST", this.activity.context);
    }
}
