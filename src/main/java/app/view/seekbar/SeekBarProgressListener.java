/*
 * Listens to a HaloSeekBar's events. It keeps the bar's value label over the thumb, plays its show
 * and hide animators when touch tracking starts or stops, and then forwards each event to the
 * bar's own listener, if one is set.
 */
package app.view.seekbar;

import android.widget.SeekBar;

import top.pdev.halo.ui.view.seekbar.HaloSeekBar;

public class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

    public final HaloSeekBar seekBar;

    public SeekBarProgressListener(HaloSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    // Event implementation

    @Override
    public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
        float seekBarWidth = (float)(seekBar.getWidth());
        seekBar.label.setText(String.valueOf(progress));
        // The float cast avoids integer division. With width 500, label 50, progress 30 and max
        // 100: 450 × 0.3 = 135.
        float value = (seekBarWidth - seekBar.label.getWidth()) * ((float)(progress) / seekBar.maxValue);
        seekBar.label.setX(value);
        if (seekBar.listener != null) seekBar.listener.onProgressChanged(seekBar1, progress, fromUser);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar1) {
        float seekBarWidth = (float)(seekBar.getWidth());
        float value = (seekBarWidth - seekBar.label.getWidth()) * ((float)(seekBar1.getProgress()) / seekBar.maxValue);
        seekBar.label.setX(value);
        // Shows the label by fading and scaling it in together while the user drags.
        seekBar.alphaIn.start();
        seekBar.scaleXIn.start();
        seekBar.scaleYIn.start();
        if (seekBar.listener != null) seekBar.listener.onStartTrackingTouch(seekBar1);
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar1) {
        // Hides the label when the drag ends.
        seekBar.alphaOut.start();
        seekBar.scaleXOut.start();
        seekBar.scaleYOut.start();
        if (seekBar.listener != null) seekBar.listener.onStopTrackingTouch(seekBar1);
    }
}
