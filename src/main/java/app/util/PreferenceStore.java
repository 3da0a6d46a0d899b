/*
 * Wraps the app's default SharedPreferences and one Editor taken at construction. Reads fall back
 * when the pair is not ready. Writes pick a typed put by the value's runtime class and commit at
 * once.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 偏好设置存储类(整合 SharedPreferences 和 Editor)
 *
 */

public class PreferenceStore {

    public SharedPreferences prefs;

    public SharedPreferences.Editor editor;

    public PreferenceStore(Context context) {
        this.prefs = null;
        this.editor = null;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One Editor is created here and reused by every putValue call.
        this.editor = prefs.edit();
    }

    // 检查是否准备就绪
    public final boolean isReady() {
        return prefs != null && editor != null;
    }
    // 获取整数
    public int getInt(String key, int defValue) {
        return isReady() ? prefs.getInt(key, defValue) : defValue;
    }
    // 获取字符串
    public String getString(String key, String defValue) {
        // Unlike getInt, this returns an empty string, not defValue, when the store is not ready.
        return isReady() ? prefs.getString(key, defValue) : "";
    }
    // 保存数值
    public boolean putValue(String key, Object value) {
        if (value instanceof String) {
            // commit() writes synchronously and runs before the isReady() check, so the result is
            // true only if both succeed.
            return editor.putString(key, value.toString()).commit() && isReady();
        }
        if (value instanceof Integer) {
            return editor.putInt(key, (int)(value)).commit() && isReady();
        }
        if (value instanceof Float) {
            return editor.putFloat(key, (float)(value)).commit() && isReady();
        }
        if (value instanceof Boolean) {
            return editor.putBoolean(key, (boolean)(value)).commit() && isReady();
        }
        if (value instanceof Long) {
            return editor.putLong(key, (long)(value)).commit() && isReady();
        }
        // Values of any other type, including null, are not written and give false.
        return false;
    }
}
