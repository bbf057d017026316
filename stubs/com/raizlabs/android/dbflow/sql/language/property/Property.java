// Stand-in for com.raizlabs.android.dbflow.sql.language.property.Property (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * A column holding values of type T; it makes the conditions of a WHERE clause.
 */
public class Property<T> extends BaseProperty {

    public Property(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Operator<T> eq(T value) {
        return Operator.op(getQuery(), "=", value);
    }

    public Operator<T> notEq(T value) {
        return Operator.op(getQuery(), "!=", value);
    }

    /**
     * LIKE with the pattern as given ("%" and "_" are the wildcards).
     */
    public Operator<T> like(String value) {
        return Operator.op(getQuery(), " LIKE ", value);
    }
}
