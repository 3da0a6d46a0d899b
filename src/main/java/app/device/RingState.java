/*
 * Holds ring and device status as static fields that any code in the process reads and writes
 * directly. The static block sets the defaults, and toString reports a subset of the fields.
 */
package app.device;

import app.util2.BroadcastUtil;

import top.pdev.halo.ui.view.ring.RingView;

public class RingState {

    /**
     * level and maxLevel both start at 100.
     */
    public static int level, maxLevel;

    public static boolean screenOff, charging, batteryLow, musicStatus;

    /**
     * Hex color without a leading '#', starting as FFFFFF.
     */
    public static String colorHex;

    public static boolean batterySave;

    public static boolean musicPlaying, landscape;

    public static int ringSize, ringWidth, ringMargin, floatSize;

    public static boolean batteryShown, notification;

    public static boolean powerSaving, ringVisible, musicModeEnabled;

    public static boolean darkRingColor;

    /**
     * Starts null until some code assigns a view.
     */
    public static RingView ringView;

    public static MusicStyle musicStyle;

    public static boolean musicHaptic;

    public static boolean ignoreFullScreen, ringRotation;

    /**
     * Both start at 0.
     */
    public static int marginX, marginY;

    static {
        level = 100;
        maxLevel = 100;

        colorHex = "FFFFFF";
        batterySave = true;
        batteryShown = true;
        ringSize = 100;
        floatSize = 100;
        // darkRingColor and ringVisible start true; other flags start false and sizes other than
        // ringSize and floatSize start at 0.
        darkRingColor = ringVisible = true;
        musicStyle = MusicStyle.ALPHA;
    }

    /**
     * An instance method that reads only statics, so every instance prints the same text. It
     * leaves out colorHex, ringWidth, ringMargin, ringVisible, darkRingColor, ringView,
     * ignoreFullScreen, ringRotation, marginX and marginY. musicStyle must be non-null here
     * because name() is called on it.
     */
    @Override
    public String toString() {
        StringBuilder sb = BroadcastUtil.newStringBuilder("LEVEL: ").append(level)
                .append(", MAX_LEVEL: ").append(maxLevel)
                .append(", SCREEN_OFF: ").append(screenOff)
                .append(", CHARGING: ").append(charging)
                .append(", BATTERY_LOW: ").append(batteryLow)
                .append(", MUSIC_STATUS: ").append(musicStatus)
                .append(", BATTERY_SAVE: ").append(batterySave)
                .append(", MUSIC_PLAYING: ").append(musicPlaying)
                .append(", LANDSCAPE: ").append(landscape)
                .append(", RING_SIZE: ").append(ringSize)
                .append(", BATTERY_SHOWN: ").append(batteryShown)
                .append(", NOTIFICATION: ").append(notification)
                .append(", POWER_SAVING: ").append(powerSaving)
                .append(", MUSIC_MODE_ENABLED: ").append(musicModeEnabled)
                .append(", FLOAT_SIZE: ").append(floatSize)
                .append(", MUSIC_STYLE: ").append(musicStyle.name())
                .append(", MUSIC_HAPTIC: ").append(musicHaptic);
        return sb.toString();
    }
}
