/*
 * Small string-building, broadcast and logging helpers. logError forwards messages to Logger, and
 * other classes call it when a failure should be logged rather than thrown.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;

import org.xmlpull.v1.XmlPullParser;

public class BroadcastUtil {

    /**
     * Appends a space, the view, its adapter, layout manager and context. The caller's builder is
     * changed and its full content is returned.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return stringBuilder.toString();
    }

    public static String concatWithFragment(String first, Fragment fragment, String second) {
        return first + fragment + second;
    }

    public static String concat(String str, String str2) {
        return str + str2;
    }

    public static String concat3(String result, String str, String item) {
        return result + str + item;
    }

    /**
     * Adds the parser's position description and then result to the caller's builder.
     */
    public static String appendPositionDescription(XmlPullParser parser, StringBuilder stringBuilder, String result) {
        stringBuilder.append(parser.getPositionDescription());
        stringBuilder.append(result);
        return stringBuilder.toString();
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * The intent carries only the action string, with no extras or target.
     */
    public static void sendBroadcast(String string, Context context) {
        context.sendBroadcast(new Intent(string));
    }

    public static void logError(String str, Exception exc) {
        // The exception's toString follows the message with no separator, and the stack trace is
        // not logged.
        Logger.logError(str + exc);
    }

    /**
     * Changes the caller's builder and logs its content at debug level, with item as the tag.
     */
    public static void logFragment(StringBuilder result, Fragment fragment, String item) {
        result.append(fragment);
        Log.d(item, result.toString());
    }
}
