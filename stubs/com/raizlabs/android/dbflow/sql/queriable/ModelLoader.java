// Stand-in for com.raizlabs.android.dbflow.sql.queriable.ModelLoader (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Runs a query and turns its cursor into TReturn (one model or a list of them).
 */
public abstract class ModelLoader<TModel, TReturn> {

    private final Class<TModel> modelClass;
    private ModelAdapter<TModel> modelAdapter;

    public ModelLoader(Class<TModel> modelClass) {
        this.modelClass = modelClass;
    }

    public TReturn load(DatabaseWrapper databaseWrapper, String query, String[] args) {
        return load(databaseWrapper, query, args, null);
    }

    /**
     * Runs the query and reads its rows into data (or a new result when data is null); the
     * cursor is closed.
     */
    public TReturn load(DatabaseWrapper databaseWrapper, String query, String[] args, TReturn data) {
        Cursor cursor = databaseWrapper.rawQuery(query, args);
        try {
            return convertToData(cursor, data);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the cursor from its first row; the cursor is left open.
     */
    public abstract TReturn convertToData(Cursor cursor, TReturn data);

    public Class<TModel> getModelClass() {
        return modelClass;
    }

    public ModelAdapter<TModel> getModelAdapter() {
        if (modelAdapter == null) {
            modelAdapter = FlowManager.getModelAdapter(modelClass);
        }
        return modelAdapter;
    }
}
