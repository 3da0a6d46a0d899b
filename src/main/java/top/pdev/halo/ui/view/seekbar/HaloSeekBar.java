/*
 * Builds a vertical LinearLayout holding a text label above a SeekBar, and routes the bar's change
 * events to a SeekBarProgressListener that is given this view. The label starts fully transparent.
 * Six ObjectAnimators, bound to the label, pair an "in" and an "out" animation for alpha (0 to 1)
 * and for scaleX and scaleY (0.5 to 1). The fields are public so the listener object can reach the
 * label, the animators, maxValue and the ProgressListener stored by setListener.
 */
package top.pdev.halo.ui.view.seekbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.view.seekbar.SeekBarProgressListener;

/**
 * 带数值标签的滑块: the label follows the thumb and fades in while the bar is dragged.
 */
public class HaloSeekBar extends LinearLayout {

    public TextView label;
    public SeekBar seekBar;
    /**
     * Field initialisers run before the constructor body, so the bar's first setMax call sees this
     * 100.
     */
    public int maxValue = 100;
    public ProgressListener listener;
    public ObjectAnimator alphaIn, scaleXIn, scaleYIn, alphaOut, scaleXOut, scaleYOut;

    public HaloSeekBar(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        setOrientation(VERTICAL);
        label = new TextView(context);
        // Alpha 0 hides the label but leaves its wrap-content space in the layout, so the bar does
        // not jump when the label appears.
        label.setAlpha(0);
        addView(label, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        seekBar = new SeekBar(context);
        seekBar.setMax(maxValue);
        addView(seekBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        alphaIn = ObjectAnimator.ofFloat(label, "alpha", 0, 1);
        scaleXIn = ObjectAnimator.ofFloat(label, "scaleX", 0.5f, 1);
        scaleYIn = ObjectAnimator.ofFloat(label, "scaleY", 0.5f, 1);
        alphaOut = ObjectAnimator.ofFloat(label, "alpha", 1, 0);
        scaleXOut = ObjectAnimator.ofFloat(label, "scaleX", 1, 0.5f);
        scaleYOut = ObjectAnimator.ofFloat(label, "scaleY", 1, 0.5f);
        // Registered last so that the listener sees a view whose label, bar and animators all
        // exist.
        seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
    }

    public void setMax(int max) {
        // Keeps maxValue equal to the bar's own maximum; calling seekBar.setMax directly would let
        // the two drift apart.
        maxValue = max;
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSeekBarColor(int color) {
        // The same tint goes on both the progress track and the thumb.
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
        seekBar.setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Mirrors the three callbacks of SeekBar.OnSeekBarChangeListener.
     */
    public interface ProgressListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
