/*
 * Robolectric tests for the ring colour picker on the Settings screen, driven through
 * SettingsScreen. Each test opens the picker by clicking the ring colour row, reads the newest
 * dialog with dialog(), moves its four channel bars with drag and closes it with press.
 * assertSavedAndShown then checks the four places a chosen colour must reach: the preference,
 * RingState.colorHex, the CHANGE_RING_COLOR broadcast and the ring preview dot. The palette dialog
 * is reached from the picker's neutral button and hands its pick back to a reopened picker.
 */
package top.pdev.halo.settings;

import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.ColorPalette;
import app.device.RingState;
import app.ui.colorpicker.SingleColorDialog;
import top.pdev.halo.R;
import top.pdev.halo.ui.view.seekbar.HaloSeekBar;

import static org.junit.Assert.*;
import static top.pdev.halo.settings.SettingsScreen.*;

/** The ring colour picker and its palette. */
@RunWith(RobolectricTestRunner.class)
public class RingColorTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own activity and fragment.
     */
    private final SettingsScreen s = new SettingsScreen();

    @Before
    public void openSettings() {
        s.open();
    }

    /**
     * Channel index to bar id in ARGB order, so index 0 is alpha and 3 is blue, matching the digit
     * pairs of the saved hex.
     */
    private static final int[] BARS = {R.id.dialog_pick_color_alpha, R.id.dialog_pick_color_red,
            R.id.dialog_pick_color_green, R.id.dialog_pick_color_blue};

    private static HaloSeekBar bar(AlertDialog picker, int channel) {
        return picker.findViewById(BARS[channel]);
    }

    /**
     * Reads the swatch colour from its background, which the cast requires to be a ColorDrawable.
     */
    private static int preview(AlertDialog picker) {
        return ((ColorDrawable) picker.findViewById(R.id.dialog_pick_color_preview).getBackground()).getColor();
    }

    /**
     * argb needs at least four values, given as alpha, red, green, blue, each 0 to 255.
     */
    private static void assertChannels(AlertDialog picker, int... argb) {
        for (int i = 0; i < 4; i++) assertEquals(argb[i], bar(picker, i).seekBar.getProgress());
    }

    /**
     * hex is eight ARGB digits; it is parsed as a long and then cast, because values above
     * 7FFFFFFF, such as "FFFFFF05", overflow Integer.parseInt but fit an int as 0xFFFFFF05.
     */
    private void assertSavedAndShown(String hex) {
        assertEquals(hex, s.activity.settings.prefs.getString("ring_color", null));
        assertEquals(hex, RingState.colorHex);
        assertNotNull(s.sent("top.pdev.halo.CHANGE_RING_COLOR"));
        assertEquals((int) Long.parseLong(hex, 16), s.fragment.ringPreview.color);
    }

    @Test
    public void pickerOpensOnSavedColourAndOkSavesBroadcastsAndRepaints() {
        s.fragment.ringColorLayout.performClick();
        AlertDialog picker = dialog();
        // With nothing picked yet, the picker starts with all four channels at 255.
        assertChannels(picker, 255, 255, 255, 255);
        HaloSeekBar blue = bar(picker, 3);
        drag(blue.seekBar, 5);
        assertEquals("5", blue.label.getText().toString());
        // Blue at 5 with the other channels at 255 gives 0xFFFFFF05.
        assertEquals(0xFFFFFF05, preview(picker));
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertSavedAndShown("FFFFFF05");

        s.fragment.ringColorLayout.performClick();
        picker = dialog();
        // The reopened picker starts from the saved FFFFFF05, so blue still reads 5.
        assertChannels(picker, 255, 255, 255, 5);
        drag(bar(picker, 0).seekBar, 0);
        drag(bar(picker, 1).seekBar, 16);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        // Alpha 0, red 16 (0x10), green 255 and blue 5 give 0010FF05.
        assertSavedAndShown("0010FF05");
    }

    @Test
    public void previewDotShowsTheSavedColour() {
        s.activity.settings.putValue("ring_color", "3CFF9800");
        // Reopening makes a new fragment, which picks up the colour written just before.
        s.open();
        assertEquals(0x3CFF9800, s.fragment.ringPreview.color);
    }

    @Test
    public void paletteShowsTwentyColoursAndReopensThePickerOpaque() {
        s.activity.settings.putValue("ring_color", "80102030");
        s.fragment.ringColorLayout.performClick();
        AlertDialog picker = dialog();
        // 0x80102030 splits into alpha 0x80, red 0x10, green 0x20 and blue 0x30.
        assertChannels(picker, 0x80, 0x10, 0x20, 0x30);
        press(picker, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog palette = dialog();
        RecyclerView grid = palette.findViewById(R.id.dialog_single_color);
        assertEquals(20, grid.getAdapter().getItemCount());
        SingleColorDialog.ColorAdapter.ColorViewHolder item =
                (SingleColorDialog.ColorAdapter.ColorViewHolder) grid.findViewHolderForAdapterPosition(10);
        // Palette entries are six-digit RGB strings; the dot shows them with full alpha ORed in.
        assertEquals(0xFF000000 | Integer.parseInt(ColorPalette.colors[10], 16), item.colorView.color);
        item.layout.performClick();
        picker = dialog();
        // Picking entry 10 reopens the picker with alpha 0xFF, replacing the earlier 0x80, and the
        // entry's own red, green and blue.
        assertChannels(picker, 0xFF, 0x4C, 0xAF, 0x50);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertSavedAndShown("FF4CAF50");
    }
}
