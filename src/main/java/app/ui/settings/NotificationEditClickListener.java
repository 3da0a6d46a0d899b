/*
 * Opens a non-cancelable dialog for editing the notification title and content, prefilled from
 * preferences with string resources as defaults. OK hands both fields to NotificationEditListener;
 * Cancel just closes the dialog.
 */
package app.ui.settings;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class NotificationEditClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public NotificationEditClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        View view = LayoutInflater.from(fragment.context).inflate(R.layout.dialog_layout_edit, null);
        TextInputEditText titleInput = view.findViewById(R.id.dialog_layout_edit_title);
        TextInputEditText contentInput = view.findViewById(R.id.dialog_layout_edit_content);

        // With no saved value, the resource strings are shown, so a first edit starts from the
        // default text.
        titleInput.setText(fragment.prefs.getString("notification_title", fragment.getString(R.string.notification_title)));
        contentInput.setText(fragment.prefs.getString("notification_content", fragment.getString(R.string.notification_content)));

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.context);
        // setCancelable(false) means back presses and outside taps do not close the dialog; only a
        // button does. The inflated view needs no parent because setView attaches it.
        alertDialogBuilder.setView(view)
                .setPositiveButton(android.R.string.ok, new NotificationEditListener(fragment, titleInput, contentInput))
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false).show();
    }
}
