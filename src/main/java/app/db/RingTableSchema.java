/*
 * Names the four SuperRing columns and builds its CREATE TABLE statement from them by index.
 */
package app.db;

import app.util2.BroadcastUtil;

public class RingTableSchema {

    public static final String[] columns = new String[]{"_id", "pkgName", "notificationIgnored", "color"};

    /**
     * Yields CREATE TABLE SuperRing(_id INTEGER PRIMARY KEY AUTOINCREMENT, pkgName UNIQUE,
     * notificationIgnored INTEGER NOT NULL, color INTEGER NOT NULL);, where pkgName has no
     * declared type.
     */
    public static final String createTableSql = BroadcastUtil
            .newStringBuilder("CREATE TABLE SuperRing(")
            .append(columns[0])
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
            .append(columns[1])
            .append(" UNIQUE, ")
            .append(columns[2])
            .append(" INTEGER NOT NULL, ")
            .append(columns[3])
            .append(" INTEGER NOT NULL);")
            .toString();
}
