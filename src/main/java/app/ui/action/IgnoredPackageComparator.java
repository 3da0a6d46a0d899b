/*
 * Orders AppSettings by their name field with String.compareTo, which is case-sensitive, so "Zoo"
 * sorts before "apple".
 */
package app.ui.action;

import java.util.Comparator;

import app.settings.model.AppSettings;

/**
 * 应用简写名称比较器
 */
public final class IgnoredPackageComparator implements Comparator<AppSettings>
{
    public static final IgnoredPackageComparator INSTANCE = new IgnoredPackageComparator();

    @Override
    public final int compare(AppSettings a, AppSettings b)
    {
        return a.name.compareTo(b.name);
    }
}
