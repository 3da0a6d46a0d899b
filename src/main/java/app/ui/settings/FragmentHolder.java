/*
 * Lifecycle observer that holds the settings fragment; onChanged ignores every value it receives.
 */
package app.ui.settings;

import androidx.lifecycle.Observer;

import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class FragmentHolder implements Observer {

    public final SettingsFragment fragment;

    public FragmentHolder(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
    }
}
