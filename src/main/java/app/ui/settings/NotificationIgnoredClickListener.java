/*
 * Click handler that opens the screen for ignored notification apps with an explicit intent from
 * the settings fragment's context.
 */
package app.ui.settings;

import android.content.Intent;
import android.view.View;

import top.pdev.halo.ui.activity.NotificationIgnoredActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class NotificationIgnoredClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public NotificationIgnoredClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without FLAG_ACTIVITY_NEW_TASK, this call needs an activity context.
        fragment.context.startActivity(new Intent(fragment.context, NotificationIgnoredActivity.class));
    }
}
