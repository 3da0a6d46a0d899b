/*
 * Applies the confirmed color: the picker's current hexColor is logged, stored in
 * RingState.colorHex, saved under "ring_color", announced by a CHANGE_RING_COLOR broadcast and
 * painted on the settings fragment's ring preview.
 */
package app.ui.colorpicker;

import android.content.DialogInterface;

import app.device.RingState;
import app.ui.settings.RingColorChangeListener;
import app.util.ColorUtils;
import app.util.Logger;
import app.util2.BroadcastUtil;

import top.pdev.halo.ui.fragment.settings.SettingsFragment;

public final class ConfirmColorClickListener implements DialogInterface.OnClickListener {

    public final ColorPickerDialog dialog;

    public ConfirmColorClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    // 确定事件：保存并广播新的光环颜色
    @Override
    public void onClick(DialogInterface d, int i) {
        ColorPickerDialog.ColorTarget target = this.dialog.target;
        String hexColor = this.dialog.hexColor;
        // Throws ClassCastException unless the picker's target is a RingColorChangeListener, which
        // is where the fragment comes from.
        SettingsFragment fragment = ((RingColorChangeListener) target).fragment;
        Logger.logDebug("hex: " + hexColor);
        RingState.colorHex = hexColor;
        fragment.prefs.putValue("ring_color", hexColor);
        BroadcastUtil.sendBroadcast("top.pdev.halo.CHANGE_RING_COLOR", fragment.context);
        fragment.ringPreview.setColor(ColorUtils.parseHexColor(hexColor));
    }
}
