/*
 * Shows a fixed grid of palette colors and reports the tapped one. The constructor inflates the
 * view, copies the hex strings of the first twenty ColorMode values into colors and wires a
 * four-column RecyclerView. showDialog() then wraps that view in an AlertDialog kept in
 * alertDialog. Each bound swatch gets a ColorItemClickListener that calls listener and dismisses
 * alertDialog, so listener must be set before showDialog(), which otherwise shows nothing.
 */
package app.ui.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.device.ColorPalette;
import app.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import top.pdev.halo.R;
import top.pdev.halo.ui.view.circleview.CircleView;

// 单色选择对话框
public class SingleColorDialog extends AlertDialog.Builder {

    public RecyclerView recyclerView;
    public View rootView;
    public ColorAdapter adapter;
    public OnColorSelectedListener listener;
    public AlertDialog alertDialog;
    /**
     * Filled once in the constructor and read by the adapter for both the item count and binding.
     */
    public List<String> colors = new ArrayList<>();
    public Context context;

    public SingleColorDialog(Context context) {
        super(context);

        this.context = context;
        // 绑定控件
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.dialog_single_color, null);
        this.recyclerView = this.rootView.findViewById(R.id.dialog_single_color);

        // 取前20个颜色模式，从颜色表获取值
        ColorPalette.ColorMode[] colorModes = ColorPalette.ColorMode.values();
        // Needs at least twenty ColorMode constants, or the array access throws. Each mode is
        // mapped through ColorPalette.indexOf into ColorPalette.colors rather than by its ordinal.
        for (int i = 0; i < 20; i++) {
            ColorPalette.ColorMode colorMode = colorModes[i];
            String color = ColorPalette.colors[ColorPalette.indexOf(colorMode)];
            this.colors.add(color);
        }

        // 设置layout
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        adapter = new ColorAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // 显示
    public SingleColorDialog showDialog() {
        if (this.listener == null) {
            return this;
        }

        // 弹出对话框
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
        // 设置标题
        dialogBuilder.setTitle(R.string.dialog_title_single_color);
        dialogBuilder.setView(this.rootView);
        dialogBuilder.setNegativeButton(android.R.string.cancel, null);
        // Kept in a field because swatch clicks dismiss this instance, not one created later.
        this.alertDialog = dialogBuilder.create();
        this.alertDialog.show();

        return this;
    }

    // 适配器
    public class ColorAdapter extends RecyclerView.Adapter {
        // 关联外部对话框
        public final SingleColorDialog owner = SingleColorDialog.this;

        // 创建列表项
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView =
                    LayoutInflater.from(owner.context).inflate(R.layout.layout_item_color, viewGroup, false);

            return new ColorViewHolder(itemView);
        }

        /**
         * Recycled holders get a fresh ColorItemClickListener on every bind, so a tap always
         * reports the color now shown at that position.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder() only ever creates ColorViewHolder.
            ColorViewHolder holder = (ColorViewHolder) viewHolder;
            // position从0开始
            String colorHex = owner.colors.get(position);

            // 设置颜色块
            holder.colorView.setColor(ColorUtils.parseHexColor(colorHex));
            // 设置事件
            holder.layout.setOnClickListener(new ColorItemClickListener(this, colorHex));
        }

        // 获取项目数量
        @Override
        public int getItemCount() {
            // The item count comes from colors, so positions in onBindViewHolder() always index into
            // the list.
            return owner.colors.size();
        }

        // 颜色项
        public class ColorViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layout;
            public CircleView colorView;

            public ColorViewHolder(View itemView) {
                super(itemView);

                // 初始化
                layout = itemView.findViewById(R.id.layout_item_color_layout);
                colorView = itemView.findViewById(R.id.layout_item_color_color);
            }
        }
    }

    /**
     * Receives the palette string exactly as stored in colors; HexColorApplier prefixes it with FF
     * to make it opaque.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(String hex);
    }
}
