/*
 * Wraps the system WindowManager for adding, removing and updating overlay views. Each call
 * catches any exception, logs it and returns false, and returns true on success, so callers check
 * the result instead of handling errors.
 */
package app.window.manager;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.util.Logger;

/**
 * 悬浮窗口助手类
 */
public class WindowManagerHelper {
    public static WindowManagerHelper instance;
    public WindowManager windowManager;

    public WindowManagerHelper(Context context) {
        // The WindowManager is taken once from the given context and reused by every call.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean addView(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.addView(view,params);
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }

    public boolean removeView(View view) {
        try {
            windowManager.removeView(view);
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }

    public boolean updateView(View view, WindowManager.LayoutParams params) {
        try {
            windowManager.updateViewLayout(view, params);
            return true;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }
}
