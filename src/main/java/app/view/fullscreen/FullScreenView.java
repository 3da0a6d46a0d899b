/*
 * A View that checks its own screen position on every layout pass. It reports through a single
 * listener whether its top edge sits at screen y = 0, which is taken as full screen.
 */
package app.view.fullscreen;

import android.content.Context;
import android.view.View;

import app.util.Logger;

import java.util.Arrays;

/**
 * 全屏监听类
 *
 */
public class FullScreenView extends View {

    public FullScreenListener listener;

    public FullScreenView(Context context) {
        super(context);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int location[] = new int[2];
        // location[0] is the screen x and location[1] the screen y of the view's top-left corner.
        this.getLocationOnScreen(location);
        Logger.logInfo(Arrays.toString(location));

        // 全屏
        if (location[1] == 0) {
            listener.onVisibilityChanged(true);
            Logger.logInfo("full screen: true");
            return;
        }
        // 非全屏
        if (location[1] != 0) {
            listener.onVisibilityChanged(false);
            Logger.logInfo("full screen: false");
        }
    }

    public void setListener(FullScreenListener l) {
        this.listener = l;
    }

    public interface FullScreenListener {
        void onVisibilityChanged(boolean visible);

    }

}
