// Stand-in for com.raizlabs.android.dbflow.sql.language.SQLite (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Where queries start: {@code SQLite.select().from(Table.class).where(...)}.
 */
public class SQLite {

    /**
     * SELECT of the given columns, or of all (*) when none are given.
     */
    public static Select select(IProperty... properties) {
        return new Select(false, properties);
    }

    /**
     * SELECT COUNT(*) (or COUNT of the given column).
     */
    public static Select selectCountOf(IProperty... properties) {
        return new Select(true, properties);
    }
}
