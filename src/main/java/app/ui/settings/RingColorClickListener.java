/*
 * Opens the color picker for the ring, preloading its four channels from the stored ring_color
 * string and setting a RingColorChangeListener as the target.
 */
package app.ui.settings;

import android.view.View;

import app.util.ColorUtils;
import app.ui.colorpicker.ColorPickerDialog;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RingColorClickListener implements View.OnClickListener {

    public final SettingsFragment fragment;

    public RingColorClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ColorPickerDialog dialog = new ColorPickerDialog(fragment.context);
        // The default string applies when nothing is stored. The returned array is read as alpha,
        // red, green, blue.
        int[] rgba = ColorUtils.splitArgbChannels(fragment.prefs.getString("ring_color", "FFFFFFFF"));
        dialog.alpha = rgba[0];
        dialog.red = rgba[1];
        dialog.green = rgba[2];
        dialog.blue = rgba[3];
        dialog.target = new RingColorChangeListener(fragment);
        dialog.showDialog();
    }
}
