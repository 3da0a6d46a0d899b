package app.util;

import android.content.Context;

public class ContextHolder {

    public Context context;

    /**
     * Shared by all instances because the field is static.
     */
    public static long startTime;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
