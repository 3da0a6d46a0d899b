/*
 * Per-app record of icon, label, package name and notification options; new entries are not
 * ignored and use the WHITE color mode.
 */
package app.settings.model;

import android.graphics.Bitmap;

import app.device.ColorPalette;

/**
 * 应用设置信息
 */

public class AppSettings {
    public long id;
    public Bitmap icon;
    public String name;
    public String pkgName;
    public boolean notificationIgnored = false;
    public ColorPalette.ColorMode notificationColor = ColorPalette.ColorMode.WHITE;

    @Override
    public String toString() {
        // Calls name() on notificationColor, so it needs a non-null color mode.
        return "AppSettings{" +
                "id=" + id +
                ", icon=" + icon +
                ", name='" + name + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", notificationIgnored=" + notificationIgnored +
                ", notificationColor=" + notificationColor.name() +
                '}';
    }
}
