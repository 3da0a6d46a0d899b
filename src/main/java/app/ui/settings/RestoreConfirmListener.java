/*
 * Confirms a restore. For mode 1 it reads the pasted text and decodes it from Base64 into a JSON
 * string. It then shows a non-cancelable progress dialog stored on the fragment and starts
 * RestoreDataTask with that JSON. Any other mode does nothing.
 */
package app.ui.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.widget.EditText;

import app.ui.base.BaseFragment;
import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RestoreConfirmListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public final int mode;

    public final EditText input;

    public RestoreConfirmListener(SettingsFragment fragment, int mode, EditText input) {
        this.fragment = fragment;
        this.mode = mode;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 1) {
            String config = input.getText().toString();
            // Input must be Base64 without line breaks; bad text shows the restore error, before
            // any progress dialog appears.
            String json;
            try {
                // Bytes become text with the platform default charset, which is UTF-8 on Android.
                json = new String(Base64.decode(config, Base64.NO_WRAP));
            } catch (IllegalArgumentException e) {
                BaseFragment.showSnackbarRes(fragment.context, R.string.snack_bar_error_restore);
                return;
            }
            // Stored in a fragment field, so the dialog stays reachable after this call and after
            // execute() returns.
            fragment.progressDialog = new ProgressDialog(fragment.context);
            fragment.progressDialog.setTitle(R.string.dialog_message_restore);
            fragment.progressDialog.setCancelable(false);
            fragment.progressDialog.show();
            // Started only after the dialog is shown, so the dialog is visible before any restore
            // work begins.
            new RestoreDataTask(fragment, json).execute();
        }
    }
}
