package top.pdev.halo.ui.view.progressview;

import androidx.appcompat.widget.AppCompatTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

import top.pdev.halo.R;

public class ProgressView extends AppCompatTextView {

    public boolean defaultTextShown = false;
    public boolean empty = false;

    //构造函数
    public ProgressView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Text style and background are reapplied on every draw, so setting them from outside has
        // no lasting effect.
        setGravity(Gravity.CENTER);
        setTextSize(16);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.shape_circle);
        // The "0" placeholder is set only once, on the first draw, and never when the view is
        // marked empty or already shows a progress; a later setProgress replaces it.
        if (!defaultTextShown && !empty) {
            setText("0");
            defaultTextShown = true;
        }
        super.onDraw(canvas);
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
        invalidate();
    }

    public void setProgress(int progress) {
        String title = String.valueOf(progress);
        defaultTextShown = true;
        setText(title);
    }
}
