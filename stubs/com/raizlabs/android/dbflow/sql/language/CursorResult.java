// Stand-in for com.raizlabs.android.dbflow.sql.language.CursorResult (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a query, turned into models on demand with the table's loaders.
 */
public class CursorResult<TModel> {

    private final ModelAdapter<TModel> modelAdapter;
    private Cursor cursor;

    public CursorResult(Class<TModel> modelClass, Cursor cursor) {
        this.modelAdapter = FlowManager.getModelAdapter(modelClass);
        this.cursor = cursor;
    }

    public long getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public List<TModel> toList() {
        if (cursor == null) {
            return new ArrayList<>();
        }
        return modelAdapter.getListModelLoader().convertToData(cursor, null);
    }

    public List<TModel> toListClose() {
        List<TModel> list = toList();
        close();
        return list;
    }

    public TModel toModel() {
        if (cursor == null) {
            return null;
        }
        return modelAdapter.getSingleModelLoader().convertToData(cursor, null);
    }

    public TModel toModelClose() {
        TModel model = toModel();
        close();
        return model;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
