/*
 * When the edit dialog's OK button is pressed, saves the edited notification title and content,
 * trimmed, then broadcasts that the notification text changed.
 */
package app.ui.settings;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Objects;

import app.util2.BroadcastUtil;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class NotificationEditListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public final TextInputEditText titleInput;

    public final TextInputEditText contentInput;

    public NotificationEditListener(SettingsFragment fragment, TextInputEditText titleInput, TextInputEditText contentInput) {
        this.fragment = fragment;
        this.titleInput = titleInput;
        this.contentInput = contentInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // requireNonNull throws if the field has no Editable. Trimming turns "  Hi  " into "Hi".
        fragment.prefs.putValue("notification_title", Objects.requireNonNull(titleInput.getText()).toString().trim());
        fragment.prefs.putValue("notification_content", Objects.requireNonNull(contentInput.getText()).toString().trim());
        // Broadcast after both writes, so receivers reading the preferences see both new values.
        BroadcastUtil.sendBroadcast("top.pdev.halo.NOTIFICATION_CHANGE", fragment.context);
    }
}
