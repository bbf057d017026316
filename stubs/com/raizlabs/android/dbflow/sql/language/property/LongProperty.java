// Stand-in for com.raizlabs.android.dbflow.sql.language.property.LongProperty (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * An INTEGER column read as long.
 */
public class LongProperty extends Property<Long> {

    public LongProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Operator<Long> eq(long value) {
        return eq(Long.valueOf(value));
    }

    public Operator<Long> notEq(long value) {
        return notEq(Long.valueOf(value));
    }
}
