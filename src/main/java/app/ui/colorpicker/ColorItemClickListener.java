/*
 * Handles a tap on one palette swatch by passing its hex string to the owning dialog's listener
 * and then dismissing that dialog's AlertDialog.
 */
package app.ui.colorpicker;

import android.view.View;

// 单个颜色项点击事件
public final class ColorItemClickListener implements View.OnClickListener {

    public final SingleColorDialog.ColorAdapter adapter;
    public final String hex;

    public ColorItemClickListener(SingleColorDialog.ColorAdapter adapter, String colorHex) {
        this.adapter = adapter;
        this.hex = colorHex;
    }

    @Override
    public void onClick(View view) {
        this.adapter.owner.listener.onColorSelected(this.hex);
        // 关闭
        this.adapter.owner.alertDialog.dismiss();
    }
}
