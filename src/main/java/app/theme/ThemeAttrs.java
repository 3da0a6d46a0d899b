/*
 * Holds two pairs of attribute resource ids, grouped as primary and accent.
 */
package app.theme;

public final class ThemeAttrs {
    public static final int[] primaryAttrs = new int[]{
            2130968732, 2130969037
    };
    public static final int[] accentAttrs = new int[]{
            2130968992, 2130969051
    };
}
