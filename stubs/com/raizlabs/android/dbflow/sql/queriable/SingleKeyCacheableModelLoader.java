// Stand-in for com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Loads the first row through the table's model cache, keyed by its one caching column: a
 * model already cached under that key is returned as it is (only its relationships are
 * reloaded); otherwise the row is loaded and the model cached.
 */
public class SingleKeyCacheableModelLoader<TModel> extends SingleModelLoader<TModel> {

    public SingleKeyCacheableModelLoader(Class<TModel> modelClass) {
        super(modelClass);
    }

    @Override
    public TModel convertToData(Cursor cursor, TModel data) {
        if (!cursor.moveToFirst()) {
            return null;
        }
        ModelAdapter<TModel> adapter = getModelAdapter();
        Object value = adapter.getCachingColumnValueFromCursor(cursor);
        TModel model = adapter.getModelCache().get(value);
        if (model == null) {
            model = data == null ? adapter.newInstance() : data;
            adapter.loadFromCursor(cursor, model);
            adapter.getModelCache().addModel(value, model);
        } else {
            adapter.reloadRelationships(model, cursor);
        }
        return model;
    }
}
