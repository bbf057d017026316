// Stand-in for com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

/**
 * Loads the first row into a model; with no row the result is the model given (null if none).
 */
public class SingleModelLoader<TModel> extends ModelLoader<TModel, TModel> {

    public SingleModelLoader(Class<TModel> modelClass) {
        super(modelClass);
    }

    @Override
    public TModel convertToData(Cursor cursor, TModel data) {
        if (cursor.moveToFirst()) {
            if (data == null) {
                data = getModelAdapter().newInstance();
            }
            getModelAdapter().loadFromCursor(cursor, data);
        }
        return data;
    }
}
