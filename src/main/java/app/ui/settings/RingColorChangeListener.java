/*
 * Color picker target that carries the settings fragment; RingColorClickListener assigns it to the
 * dialog's target before showing.
 */
package app.ui.settings;

import app.ui.colorpicker.ColorPickerDialog;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RingColorChangeListener implements ColorPickerDialog.ColorTarget {

    public final SettingsFragment fragment;

    public RingColorChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
