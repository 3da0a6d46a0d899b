/*
 * Holds a Context per instance and one static timestamp shared by all instances.
 */
package app.util;

import android.content.Context;

public class HapticHelper {

    public Context context;

    public static long lastHapticTime;

    public HapticHelper(Context context) {
        this.context = context;
    }
}
