/*
 * Sends each message to Android's log under the tag "SuperRing" and also keeps a copy in a static
 * in-memory list, prefixed with "D", "E" or "I".
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志工具类
 *
 *
 */
public class Logger {

    public static List<String> logBuffer = new ArrayList<>();

    public static void appendLog(String type, Object message) {
        // Caps memory use: when the list reaches 5000 entries, it is emptied entirely before the
        // new entry is added.
        if (logBuffer.size() >= 5000) logBuffer.clear();
        logBuffer.add(type + "[" + message + "]");
    }

    public static void logDebug(Object message) {
        Log.d("SuperRing", String.valueOf(message));
        appendLog("D", message);
    }

    public static void logError(Object message) {
        Log.e("SuperRing", String.valueOf(message));
        appendLog("E", message);
    }

    public static void logInfo(Object message) {
        Log.i("SuperRing", String.valueOf(message));
        appendLog("I", message);
    }
}
