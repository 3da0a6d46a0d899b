/*
 * RecyclerView decoration that sets zero left, right and bottom offsets for every item, and a zero
 * top offset only for the item at adapter position 0.
 */
package app.ui.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeItemDecoration extends RecyclerView.ItemDecoration {

    public EdgeItemDecoration(int edgeRatio) {
        // 参数未被使用
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = 0;
        outRect.right = 0;
        outRect.bottom = 0;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0;
        }
    }
}
