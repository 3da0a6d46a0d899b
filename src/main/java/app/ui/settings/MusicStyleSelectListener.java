/*
 * Applies a picked music style: it stores the position, sets the matching MusicStyle in RingState
 * and broadcasts the change.
 */
package app.ui.settings;

import android.content.DialogInterface;

import app.device.MusicStyle;
import app.device.RingState;
import app.util2.BroadcastUtil;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class MusicStyleSelectListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public MusicStyleSelectListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.prefs.putValue("music_style", which);
        // which indexes values() directly; for example, position 1 selects the second constant. A
        // position past the enum's length throws after the preference is already written.
        RingState.musicStyle = MusicStyle.values()[which];
        BroadcastUtil.sendBroadcast("top.pdev.halo.CHANGE_MUSIC_STYLE", fragment.context);
    }
}
