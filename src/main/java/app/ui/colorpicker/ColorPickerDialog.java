/*
 * Edits an ARGB color with four sliders and a live preview swatch. The channel fields are the
 * shared state: showDialog() loads them into freshly inflated sliders, and each slider's listener
 * writes its field back and calls updatePreview(), which rebuilds hexColor and paints the preview.
 * The OK button hands hexColor to ConfirmColorClickListener. The neutral button opens the
 * single-color palette, whose choice comes back through updateArgbValue() and another showDialog()
 * call. Nothing is shown until target is set.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.util.ColorUtils;
import top.pdev.halo.R;
import top.pdev.halo.ui.view.seekbar.HaloSeekBar;

// 自定义颜色选择器
public class ColorPickerDialog extends AlertDialog.Builder {

    /**
     * Replaced on every showDialog() call, so the slider and preview fields always refer to the
     * most recently inflated layout.
     */
    public View view;
    public HaloSeekBar alphaSeekBar, redSeekBar, greenSeekBar, blueSeekBar;
    public LinearLayout previewLayout;
    /**
     * Channels range from 0 to 255 and default to opaque white. They persist across showDialog()
     * calls, so reopening restores the last choice.
     */
    public int alpha = 255;
    public int red = 255;
    public int green = 255;
    public int blue = 255;
    /**
     * Eight hex digits in alpha, red, green, blue order, rebuilt by updatePreview(); it stays null
     * until the first showDialog(). For example, alpha 255 and red 10 give Integer.toHexString
     * values "ff" and "a", which is why every channel goes through toHexPair before joining.
     */
    public String hexColor;
    /**
     * Only checked for null here; ConfirmColorClickListener casts it to RingColorChangeListener.
     */
    public ColorTarget target;
    public Context context;

    public ColorPickerDialog(Context context) {
        super(context);

        this.context = context;
    }

    public ColorPickerDialog showDialog() {
        // Without a target the dialog is not built at all, and the call still returns this for
        // chaining.
        if (this.target == null) {
            return this;
        }

        // 1. 创建RGB选择
        this.view =
                LayoutInflater.from(this.context).inflate(R.layout.dialog_pick_color, null);
        this.previewLayout = this.view.findViewById(R.id.dialog_pick_color_preview);
        this.alphaSeekBar = this.view.findViewById(R.id.dialog_pick_color_alpha);
        this.redSeekBar = this.view.findViewById(R.id.dialog_pick_color_red);
        this.greenSeekBar = this.view.findViewById(R.id.dialog_pick_color_green);
        this.blueSeekBar = this.view.findViewById(R.id.dialog_pick_color_blue);
        // 设置SeekBar最大值
        this.alphaSeekBar.setMax(255);
        this.redSeekBar.setMax(255);
        this.greenSeekBar.setMax(255);
        this.blueSeekBar.setMax(255);
        // 还原滑块位置(默认白)
        this.alphaSeekBar.setProgress(this.alpha);
        this.redSeekBar.setProgress(this.red);
        this.greenSeekBar.setProgress(this.green);
        this.blueSeekBar.setProgress(this.blue);
        // 设置滑块颜色
        this.alphaSeekBar.setSeekBarColor(ColorUtils.parseHexColor("000000"));
        this.redSeekBar.setSeekBarColor(ColorUtils.parseHexColor("F44336"));
        this.greenSeekBar.setSeekBarColor(ColorUtils.parseHexColor("4CAF50"));
        this.blueSeekBar.setSeekBarColor(ColorUtils.parseHexColor("2196F3"));
        // SeekBar滑动监听
        this.alphaSeekBar.setListener(new HaloSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The anonymous listener assigns the enclosing dialog's field, so the value
                // outlives this view and is what the next showDialog() restores.
                alpha = progress;
                updatePreview(); // 透明度滑动时实时更新预览
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.redSeekBar.setListener(new HaloSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                red = progress;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.greenSeekBar.setListener(new HaloSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                green = progress;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.blueSeekBar.setListener(new HaloSeekBar.ProgressListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blue = progress;
                updatePreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 设置初始预览颜色
        updatePreview();

        // 2. 显示，添加事件
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        // A separate Builder is used rather than this one, and each call shows a new dialog around
        // the just-inflated view.
        builder.setView(this.view);
        // OK gets this object, so ConfirmColorClickListener reads hexColor as it stands when the
        // button is pressed.
        builder.setPositiveButton(android.R.string.ok, new ConfirmColorClickListener(this));
        // 中性按钮：打开单色面板
        builder.setNeutralButton(R.string.dialog_pick_color_button_model, new SingleColorOpenListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        // With cancelling off, back presses and outside taps do not close the dialog; only its
        // buttons do.
        builder.setCancelable(false);
        builder.show();

        return this;
    }

    // 更新预览颜色
    public final void updatePreview() {
        // 每个通道补齐两位后拼接为 ARGB
        this.hexColor = ColorUtils.toHexPair(Integer.toHexString(this.alpha))
                + ColorUtils.toHexPair(Integer.toHexString(this.red))
                + ColorUtils.toHexPair(Integer.toHexString(this.green))
                + ColorUtils.toHexPair(Integer.toHexString(this.blue));

        // 设置颜色
        this.previewLayout.setBackgroundColor(ColorUtils.parseHexColor(this.hexColor));
    }

    // 设置ARGB各通道值
    public void updateArgbValue(String argb) {
        // Only updates the fields; the sliders change on the next showDialog(). Expects
        // eight-digit ARGB input.
        int[] argbValue = ColorUtils.splitArgbChannels(argb);

        // Elements 0 to 3 are taken as alpha, red, green and blue; hexColor and the preview are
        // not recomputed here.
        this.alpha = argbValue[0];
        this.red = argbValue[1];
        this.green = argbValue[2];
        this.blue = argbValue[3];
    }

    /**
     * Empty marker type; the confirm handler expects the concrete object to be a
     * RingColorChangeListener.
     */
    public interface ColorTarget {
    }
}
