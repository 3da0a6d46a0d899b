package app.device;

import app.util.ColorUtils;

/**
 * Notification colour palette: each mode has a six-digit hex colour at the same index in colors,
 * and is stored in the database and in backups as that colour's int value.
 */
public class ColorPalette {

    /**
     * Each constant's ordinal indexes colors, so constants and hex strings must stay in the same
     * order. Stored values are colour ints, so changing a hex string orphans rows that hold the
     * old value.
     */
    public enum ColorMode {
        WHITE, RED, PINK, PURPLE, DEEP_PURPLE, INDIGO, BLUE, LIGHT_BLUE, CYAN, TEAL,
        GREEN, LIGHT_GREEN, LIME, YELLOW, AMBER, ORANGE, DEEP_ORANGE, BROWN, GREY, BLUE_GREY
    }

    public static final String[] colors = new String[]{
            "FFFFFF", "F44336", "E91E63", "9C27B0", "673AB7", "3F51B5", "2196F3", "03A9F4", "00BCD4", "009688",
            "4CAF50", "8BC34A", "CDDC39", "FFEB3B", "FFC107", "FF9800", "FF5722", "795548", "9E9E9E", "607D8B"
    };

    public static int indexOf(ColorMode mode) {
        return mode.ordinal();
    }

    public static ColorMode fromIndex(int index) {
        // An index outside 0 to 19 throws ArrayIndexOutOfBoundsException.
        return ColorMode.values()[index];
    }

    public static int toValue(ColorMode mode) {
        return ColorUtils.parseHexColor(colors[indexOf(mode)]);
    }

    // A value that matches no palette colour gives the default white.
    public static ColorMode fromValue(int value) {
        // This is a linear scan and the first match wins, so a repeated hex string would make the
        // later mode unreachable.
        for (ColorMode mode : ColorMode.values()) {
            if (toValue(mode) == value) return mode;
        }
        return ColorMode.WHITE;
    }
}
