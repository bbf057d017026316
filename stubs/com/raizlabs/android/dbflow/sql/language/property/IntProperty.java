// Stand-in for com.raizlabs.android.dbflow.sql.language.property.IntProperty (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * An INTEGER column read as int.
 */
public class IntProperty extends Property<Integer> {

    public IntProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }

    public Operator<Integer> eq(int value) {
        return eq(Integer.valueOf(value));
    }

    public Operator<Integer> notEq(int value) {
        return notEq(Integer.valueOf(value));
    }
}
