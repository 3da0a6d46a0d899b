/*
 * Static helpers for hex color strings: padding a channel to two digits, parsing "RRGGBB" or
 * "AARRGGBB" text through Android's Color parser, splitting an eight-digit ARGB string into
 * integer channels, and judging darkness by weighted brightness.
 */
package app.util;

import android.graphics.Color;

import app.util2.BroadcastUtil;

/**
 * 关于颜色处理的工具类
 *
 *
 */
public class ColorUtils {

    // 转为标准的两位进制数
    public static String toHexPair(String rgb) {
        rgb = rgb.toUpperCase();
        // Pads a single character to two, so "a" becomes "0A"; an empty string becomes "0".
        return rgb.length() < 2 ? BroadcastUtil.concat("0", rgb) : rgb;
    }
    // 解析十六进制颜色值
    public static int parseHexColor(String hexColor) {
        return Color.parseColor("#" + hexColor);
    }
    // 获取白色
    public static int whiteColor() {
        return parseHexColor("FFFFFF");
    }
    // 以数组形式获取 ARGB
    public static int[] splitArgbChannels(String argb) {
        String a = argb.substring(0, 2);
        String r = argb.substring(2, 4);
        String g = argb.substring(4, 6);
        String b = argb.substring(6, 8);

        return new int[]{
                Integer.parseInt(a, 16),
                Integer.parseInt(r, 16),
                Integer.parseInt(g, 16),
                Integer.parseInt(b, 16)};
    }
    // 判断是否深色
    public static boolean isDarkColor(String hex) {
        // Six-digit input gets an opaque "FF" alpha prepended so splitArgbChannels always reads
        // eight characters, e.g. "000000" becomes "FF000000".
        hex = (hex.length() == 6 ? "FF" : "") + hex;
        int[] argb = splitArgbChannels(hex);
        // Weighted brightness with threshold 120: pure red "FF0000" gives 0.299 × 255 ≈ 76.2, so
        // it counts as dark.
        return 0.299 * argb[1] + 0.587 * argb[2] + 0.114 * argb[3] <= 120;
    }
}
