package app.ui.settings;

import top.pdev.halo.ui.fragment.settings.SettingsFragment;

/**
 * Keeps a reference to the settings fragment.
 */
public final class FragmentHolder implements a.m.o {

    public final SettingsFragment fragment;

    public FragmentHolder(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
