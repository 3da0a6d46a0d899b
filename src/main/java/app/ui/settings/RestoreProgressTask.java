/*
 * Runnable that sets one progress view to the matching shared progress value. index must be valid
 * for both progressViews and progressValues.
 */
package app.ui.settings;

import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RestoreProgressTask implements Runnable {

    public final SettingsFragment fragment;

    public final int index;

    public RestoreProgressTask(SettingsFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        fragment.progressViews[index].setProgress(SettingsFragment.progressValues[index]);
    }
}
