/*
 * Click handler that opens the per-app notification color screen with an explicit intent built
 * from the settings fragment's context.
 */
package app.ui.settings;

import android.content.Intent;
import android.view.View;

import top.pdev.halo.ui.activity.AppNotificationColorActivity;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class AppNotificationColorClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public AppNotificationColorClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // No new-task flag is set, so fragment.context needs to be an activity context for this
        // start to work.
        fragment.context.startActivity(new Intent(fragment.context, AppNotificationColorActivity.class));
    }
}
