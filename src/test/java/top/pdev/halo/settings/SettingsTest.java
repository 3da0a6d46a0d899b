/*
 * Robolectric tests for the five ring sliders, the fine-tune dialog that a snackbar action opens,
 * the notification text dialog, the music style list and the device preset list. Each test starts
 * from SettingsScreen.open(). A slider drag is checked everywhere it lands: the label beside it,
 * SettingsFragment.progressValues, an int broadcast, the preference and, for the float slider,
 * RingState. Fine-tune changes are broadcast at once but are saved and copied back to the slider
 * only when OK is pressed.
 */
package top.pdev.halo.settings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.DeviceModel;
import app.device.RingState;
import app.device.MusicStyle;
import top.pdev.halo.R;
import top.pdev.halo.ui.fragment.settings.SettingsFragment;
import top.pdev.halo.ui.view.progressview.ProgressView;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static top.pdev.halo.settings.SettingsScreen.*;

/** Sliders and fine-tune, notification text, music style and device presets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SettingsScreen s = new SettingsScreen();

    @Before
    public void openSettings() {
        s.open();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    /**
     * The int extra is keyed by the action string itself; this throws a NullPointerException when
     * no such broadcast was sent.
     */
    private int sentValue(String action) {
        return s.sent(action).getIntExtra(action, -1);
    }

    private SeekBar openFineTune() {
        // The snackbar action button exists only after a drag on a slider that offers fine-tune.
        s.activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        return dialog().findViewById(R.id.dialog_micro_adjust_seekBar);
    }

    @Test
    public void sliderShowsBroadcastsSavesAndFineTunes() {
        SettingsFragment f = s.fragment;
        // MainActivity's first-start values, maximum from maxValues
        assertEquals(100, f.seekBars[0].getProgress());
        assertEquals(1000, f.seekBars[1].getMax());
        // With ring_width removed, the later read of 8 shows that a drag on slider 1 writes that
        // key as well.
        s.activity.settings.prefs.edit().remove("ring_width").commit();

        // A single drag to 300 has to reach the label, the static progress array, the HORIZONTAL
        // broadcast and ring_horizontal.
        drag(f.seekBars[1], 300);
        assertEquals("300", text(f.progressViews[1]));
        assertEquals(300, SettingsFragment.progressValues[1]);
        assertEquals(300, sentValue("top.pdev.halo.HORIZONTAL"));
        assertEquals(300, s.saved("ring_horizontal"));
        assertEquals(8, s.saved("ring_width"));

        SeekBar fine = openFineTune();
        // the base value is set 10 ms after the dialog opens; a first frame drawn after that keeps it
        ProgressView shown = dialog().findViewById(R.id.dialog_micro_adjust_progress);
        // Twenty milliseconds passes the 10 ms delay, so the frame drawn next shows the base
        // value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shown.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals("300", text(shown));
        // The fine bar at 30 moves the value to 305, five above the 300 base, and broadcasts it at
        // once.
        drag(fine, 30);
        assertEquals(305, sentValue("top.pdev.halo.HORIZONTAL"));
        // float_size keeps its first-start 100 while the horizontal value is fine-tuned.
        assertEquals(100, s.saved("float_size"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // Only OK saves 305 and copies it back to slider 1 and its label.
        assertEquals(305, s.saved("ring_horizontal"));
        assertEquals(305, f.seekBars[1].getProgress());
        assertEquals("305", text(f.progressViews[1]));
    }

    @Test
    public void sliderClampsEvensFloatAndOffersFineTuneForPlaceAndFloatOnly() {
        SettingsFragment f = s.fragment;
        // Slider 0 at 0 is raised to 1, and 1 is both shown and broadcast.
        drag(f.seekBars[0], 0);
        drag(f.seekBars[3], 20);
        assertEquals("1", text(f.progressViews[0]));
        assertEquals(1, sentValue("top.pdev.halo.SIZE"));
        // Slider 3 does not offer fine-tune, so no MICRO_ADJUST broadcast is sent.
        assertNull(s.sent("top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST"));

        // On the float slider 5 becomes 10 and 15 becomes 16; each value is saved, broadcast and
        // put into RingState.
        drag(f.seekBars[4], 5);
        assertEquals(10, sentValue("top.pdev.halo.FLOAT"));
        assertEquals(10, RingState.floatSize);
        assertEquals(10, s.saved("float_size"));
        drag(f.seekBars[4], 15);
        assertEquals(16, s.saved("float_size"));
        assertEquals(16, f.seekBars[4].getProgress());
        assertEquals("16", text(f.progressViews[4]));
        // The MICRO_ADJUST broadcast carries 4, the index of the float slider.
        assertEquals(4, sentValue("top.pdev.halo.SNACKBAR_ACTION_MICRO_ADJUST"));
    }

    @Test
    public void fineTuneKeepsFloatEvenAndSavesItOnOk() {
        SettingsFragment f = s.fragment;
        drag(f.seekBars[4], 100);
        // With the float slider at 100, a fine value of 28 produces 104, which is still even.
        drag(openFineTune(), 28);
        assertEquals(104, sentValue("top.pdev.halo.FLOAT"));
        assertEquals(104, RingState.floatSize);
        // Until OK is pressed the preference keeps the slider's own 100.
        assertEquals(100, s.saved("float_size"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(104, s.saved("float_size"));
        assertEquals(104, f.seekBars[4].getProgress());
        assertEquals("104", text(f.progressViews[4]));

        drag(f.seekBars[2], 0);
        SeekBar fine = openFineTune();
        drag(fine, 10);
        // With slider 2 at 0, dragging the fine bar to 10 leaves it at 25.
        assertEquals(25, fine.getProgress());
    }

    @Test
    public void notificationTextSavesTrimmedOnOkAndKeepsOnCancel() {
        s.fragment.notificationLayout.performClick();
        AlertDialog d = dialog();
        TextInputEditText title = d.findViewById(R.id.dialog_layout_edit_title);
        TextInputEditText content = d.findViewById(R.id.dialog_layout_edit_content);
        assertEquals(s.activity.getString(R.string.notification_title), text(title));
        assertEquals(s.activity.getString(R.string.notification_content), text(content));
        // Surrounding spaces and the newline are stripped before saving, giving "Halo" and "on".
        title.setText("  Halo ");
        content.setText(" on\n");
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Halo", s.activity.settings.prefs.getString("notification_title", null));
        assertEquals("on", s.activity.settings.prefs.getString("notification_content", null));
        assertNotNull(s.sent("top.pdev.halo.NOTIFICATION_CHANGE"));

        s.fragment.notificationLayout.performClick();
        d = dialog();
        title = d.findViewById(R.id.dialog_layout_edit_title);
        assertEquals("Halo", text(title));
        title.setText("other");
        // Cancel discards the edit, so the saved title stays "Halo".
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Halo", s.activity.settings.prefs.getString("notification_title", null));
    }

    @Test
    public void musicStylePickSavesSetsStateAndBroadcasts() {
        s.fragment.musicStyleLayout.performClick();
        // Row 1 maps to MusicStyle.SIZE, and its index 1 is what gets saved.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, s.saved("music_style"));
        assertEquals(MusicStyle.SIZE, RingState.musicStyle);
        assertNotNull(s.sent("top.pdev.halo.CHANGE_MUSIC_STYLE"));
    }

    @Test
    public void presetPickWritesItsValuesAndMovesSliders() {
        SettingsFragment f = s.fragment;
        f.defaultLayout.performClick();
        ListView list = dialog().getListView();
        // One row for each DeviceModel constant.
        assertEquals(DeviceModel.values().length, list.getCount());
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // The index of the matching label is kept, or -1 if no label matches.
            if ("ONE PLUS 8T".equals(list.getItemAtPosition(i))) position = i;
        }
        list.performItemClick(null, position, position);
        // The expected values are listed in ringKeys order, one for each of the five sliders.
        int[] expected = {38, 40, 10, 8, 118};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], s.saved(f.ringKeys[i]));
            assertEquals(expected[i], f.seekBars[i].getProgress());
            assertEquals(String.valueOf(expected[i]), text(f.progressViews[i]));
        }
    }
}
