/*
 * Draws one filled circle at the centre of the view, taking its colour from styled attribute index
 * 0 and its radius from index 1, with the field values as fallbacks. setColor and setRadius change
 * the circle later and redraw it. When the fill equals white, a 1-pixel stroke in the palette's
 * GREY entry is drawn one pixel outside the fill so the circle still shows its edge.
 */
package top.pdev.halo.ui.view.circleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeAttrs;
import app.device.ColorPalette;
import app.util.ColorUtils;

/**
 * 小原点
 */
public class CircleView extends View {
    //画笔
    public Paint  paint = new Paint();
    //颜色
    public int    color = ColorUtils.parseHexColor("FF1100");
    //半径
    public int    radius = 20;

    //构造函数
    public CircleView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray attr = context.obtainStyledAttributes(attrSet, ThemeAttrs.primaryAttrs);
        radius = attr.getInteger(1, radius);
        color = attr.getColor(0, color);
        // Recycling returns the TypedArray to the framework; it must come after both reads,
        // because reading a recycled array fails.
        attr.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //开始画圆
        paint.clearShadowLayer();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // The centre uses integer division, so an odd width of 41 gives 20, not 20.5.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        //开始画边
        if (color == ColorUtils.whiteColor()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ColorUtils.parseHexColor(ColorPalette.colors[ColorPalette.indexOf(ColorPalette.ColorMode.GREY)]));
            paint.setStrokeWidth(1f);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + 1, paint);
        }
        super.onDraw(canvas);
    }

    //设置画笔颜色
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    //设置画笔半径
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }
}
