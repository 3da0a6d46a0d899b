/*
 * Touch listener that reports every event as handled, so the view it is set on ignores all
 * touches.
 */
package app.ui.home.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {

    public static final ConsumeTouchListener instance = new ConsumeTouchListener();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
