/*
 * Saves the follow-app-theme choice and recreates the activity so the theme applies. It does this
 * only when the choice differs from the stored value.
 */
package app.ui.settings;

import android.widget.CompoundButton;

import app.base.BaseActivity;
import app.util.PreferenceStore;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class AppThemeFollowingListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment fragment;

    public AppThemeFollowingListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean following) {
        PreferenceStore prefs = fragment.prefs;
        // An unready store counts as true, matching the getBoolean default, so both fall back to
        // following. Setting the switch to its stored value therefore never triggers recreate().
        boolean currentFollowing = prefs.isReady() ? prefs.prefs.getBoolean("app_theme_following", true) : true;
        if (following != currentFollowing) {
            fragment.prefs.putValue("app_theme_following", following);
            ((BaseActivity) fragment.context).recreate();
        }
    }
}
