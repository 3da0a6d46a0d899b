/*
 * Touch listener that returns false for every event, leaving touch handling to the view itself as
 * usual.
 */
package app.ui.home.listeners;

import android.view.MotionEvent;
import android.view.View;

public final class PassThroughTouchListener implements View.OnTouchListener {

    public static final PassThroughTouchListener instance = new PassThroughTouchListener();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
