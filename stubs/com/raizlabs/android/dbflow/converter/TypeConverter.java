// Stand-in for com.raizlabs.android.dbflow.converter.TypeConverter (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.converter;

/**
 * Turns a field of a model into the value stored in its column, and back.
 *
 * @param <DataClass>  the type stored in the database
 * @param <ModelClass> the type of the model's field
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
