// Stand-in for com.raizlabs.android.dbflow.converter.BooleanConverter (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.converter;

/**
 * Stores a Boolean as 1 or 0. Null stays null both ways, and only 1 reads back as true.
 */
public class BooleanConverter extends TypeConverter<Integer, Boolean> {

    @Override
    public Integer getDBValue(Boolean model) {
        return model == null ? null : model ? 1 : 0;
    }

    @Override
    public Boolean getModelValue(Integer data) {
        return data == null ? null : data == 1;
    }
}
