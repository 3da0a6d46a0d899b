/*
 * Opens a list dialog whose entries come from the backup_restore string array. The tapped position
 * goes to BackupRestoreSelectListener, where position 0 means backup.
 */
package app.ui.settings;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class BackupRestoreClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public BackupRestoreClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String[] items = fragment.getResources().getStringArray(R.array.backup_restore);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.context);
        // Entry order in the array decides which position is taken as backup.
        alertDialogBuilder.setItems(items, new BackupRestoreSelectListener(fragment)).show();
    }
}
