// Stand-in for com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads every row through the table's model cache, as {@link SingleKeyCacheableModelLoader}
 * does for one.
 */
public class SingleKeyCacheableListModelLoader<TModel> extends ListModelLoader<TModel> {

    public SingleKeyCacheableListModelLoader(Class<TModel> modelClass) {
        super(modelClass);
    }

    @Override
    public List<TModel> convertToData(Cursor cursor, List<TModel> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        ModelAdapter<TModel> adapter = getModelAdapter();
        if (cursor.moveToFirst()) {
            do {
                Object value = adapter.getCachingColumnValueFromCursor(cursor);
                TModel model = adapter.getModelCache().get(value);
                if (model == null) {
                    model = adapter.newInstance();
                    adapter.loadFromCursor(cursor, model);
                    adapter.getModelCache().addModel(value, model);
                } else {
                    adapter.reloadRelationships(model, cursor);
                }
                data.add(model);
            } while (cursor.moveToNext());
        }
        return data;
    }
}
