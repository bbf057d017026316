// Stand-in for com.raizlabs.android.dbflow.sql.queriable.ListModelLoader (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every row into a new model each, in cursor order.
 */
public class ListModelLoader<TModel> extends ModelLoader<TModel, List<TModel>> {

    public ListModelLoader(Class<TModel> modelClass) {
        super(modelClass);
    }

    @Override
    public List<TModel> convertToData(Cursor cursor, List<TModel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        if (cursor.moveToFirst()) {
            do {
                TModel model = getModelAdapter().newInstance();
                getModelAdapter().loadFromCursor(cursor, model);
                data.add(model);
            } while (cursor.moveToNext());
        }
        return data;
    }
}
