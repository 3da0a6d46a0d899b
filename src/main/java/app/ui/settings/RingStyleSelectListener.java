/*
 * Applies a device's ring preset. Five overlay values are written to preferences, copied into the
 * shared progressValues array and pushed to each seek bar and progress view.
 */
package app.ui.settings;

import android.content.DialogInterface;

import java.util.HashMap;
import java.util.List;

import app.settings.model.OverlayConfig;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class RingStyleSelectListener implements DialogInterface.OnClickListener {

    public final SettingsFragment fragment;

    public final HashMap ringStyles;

    public final List keys;

    public RingStyleSelectListener(SettingsFragment fragment, HashMap ringStyles, List keys) {
        this.fragment = fragment;
        this.ringStyles = ringStyles;
        this.keys = keys;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped position, mapped to a model through keys, whose order matches the
        // dialog labels.
        OverlayConfig overlay = (OverlayConfig) ringStyles.get(keys.get(which));
        fragment.prefs.putValue("ring_size", overlay.ringSize);
        fragment.prefs.putValue("ring_horizontal", overlay.ringHorizontal);
        fragment.prefs.putValue("ring_vertical", overlay.ringVertical);
        fragment.prefs.putValue("ring_width", overlay.ringWidth);
        fragment.prefs.putValue("float_size", overlay.floatSize);

        int[] progressValues = SettingsFragment.progressValues;
        // Slots 0 to 4 hold size, horizontal, vertical, width and float size; seekBars and
        // progressViews use the same order.
        progressValues[0] = overlay.ringSize;
        progressValues[1] = overlay.ringHorizontal;
        progressValues[2] = overlay.ringVertical;
        progressValues[3] = overlay.ringWidth;
        progressValues[4] = overlay.floatSize;
        // The loop runs over progressValues.length, so seekBars and progressViews need at least
        // that many entries.
        for (int i = 0; i < SettingsFragment.progressValues.length; i++) {
            fragment.seekBars[i].setProgress(SettingsFragment.progressValues[i]);
            fragment.progressViews[i].setProgress(SettingsFragment.progressValues[i]);
        }
    }
}
