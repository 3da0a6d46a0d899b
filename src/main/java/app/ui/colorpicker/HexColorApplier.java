package app.ui.colorpicker;

// 自定义颜色监听器
public final class HexColorApplier implements SingleColorDialog.OnColorSelectedListener {

    public final ColorPickerDialog dialog;

    public HexColorApplier(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    // 以不透明的所选颜色重新弹出取色对话框
    @Override
    public void onColorSelected(String hex) {
        // The palette gives six-digit RGB, so the FF prefix makes it opaque, e.g. "F44336" becomes
        // "FFF44336".
        this.dialog.updateArgbValue("FF" + hex);
        // showDialog() rebuilds the sliders from the fields set just above, so the picker reopens on
        // the chosen color.
        this.dialog.showDialog();
    }
}
