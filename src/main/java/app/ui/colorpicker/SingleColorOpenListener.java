package app.ui.colorpicker;

import android.content.DialogInterface;

// 弹出单色面板并添加事件
public final class SingleColorOpenListener implements DialogInterface.OnClickListener {

    public final ColorPickerDialog dialog;

    public SingleColorOpenListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 创建单色对话框并设置监听器
        SingleColorDialog singleColorDialog = new SingleColorDialog(this.dialog.context);

        // Must be set before showDialog(), because showDialog() returns without displaying anything
        // while the listener is null.
        singleColorDialog.listener = new HexColorApplier(this.dialog);

        singleColorDialog.showDialog();
    }
}
