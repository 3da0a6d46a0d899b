/*
 * Orders AppSettings by their name field with case-sensitive String.compareTo. A null name on
 * either side throws NullPointerException.
 */
package app.ui.action;

import java.util.Comparator;

import app.settings.model.AppSettings;

/**
 * 应用简写名称比较器
 */
public final class PackageNameComparator implements Comparator<AppSettings>
{

    public static final PackageNameComparator INSTANCE = new PackageNameComparator();

    @Override
    public final int compare(final AppSettings a, final AppSettings b)
    {
        return a.name.compareTo(b.name);

    }
}
