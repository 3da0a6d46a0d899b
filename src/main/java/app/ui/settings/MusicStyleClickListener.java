/*
 * Shows a list dialog built from the music_style string array. The tapped position is handed to
 * MusicStyleSelectListener as the style index.
 */
package app.ui.settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class MusicStyleClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public MusicStyleClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String[] items = fragment.getResources().getStringArray(R.array.music_style);

        // The array order must match the MusicStyle enum order, because the position is used
        // directly as an ordinal.
        new AlertDialog.Builder(fragment.context)
                .setItems(items, new MusicStyleSelectListener(fragment)).show();
    }
}
