// Stand-in for com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language.property;

/**
 * A column whose model values (type T) pass through a type converter into stored values (type
 * V). Values given to its conditions are converted by the converter registered for their class.
 */
public class TypeConvertedProperty<T, V> extends Property<T> {

    public TypeConvertedProperty(Class<?> table, String columnName) {
        // No converter is taken here, so values go through the converter registered for their
        // class, unlike DBFlow, which uses the column's own converter.
        super(table, columnName);
    }
}
