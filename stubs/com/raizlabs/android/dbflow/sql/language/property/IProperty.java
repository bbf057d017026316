// Stand-in for com.raizlabs.android.dbflow.sql.language.property.IProperty (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column of a table.
 */
public interface IProperty {

    /**
     * The column's name, quoted, as it appears in SQL.
     */
    String getQuery();

    /**
     * The column's name as a cursor reports it.
     */
    String getCursorKey();

    Class<?> getTable();
}
