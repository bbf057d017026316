// Stand-in for com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collection;

/**
 * A {@link ListModelSaver} for cached tables: each model written is put in the table's model
 * cache.
 */
public class CacheableListModelSaver<TModel> extends ListModelSaver<TModel> {

    public CacheableListModelSaver(ModelSaver<TModel> modelSaver) {
        super(modelSaver);
    }

    @Override
    public synchronized void saveAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        ModelAdapter<TModel> adapter = getModelSaver().getModelAdapter();
        for (TModel model : tableCollection) {
            if (getModelSaver().save(model, wrapper)) {
                adapter.getModelCache().addModel(adapter.getCachingId(model), model);
            }
        }
    }

    @Override
    public synchronized void insertAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        ModelAdapter<TModel> adapter = getModelSaver().getModelAdapter();
        for (TModel model : tableCollection) {
            if (getModelSaver().insert(model, wrapper) > ModelSaver.INSERT_FAILED) {
                adapter.getModelCache().addModel(adapter.getCachingId(model), model);
            }
        }
    }

    @Override
    public synchronized void updateAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        ModelAdapter<TModel> adapter = getModelSaver().getModelAdapter();
        for (TModel model : tableCollection) {
            if (getModelSaver().update(model, wrapper)) {
                adapter.getModelCache().addModel(adapter.getCachingId(model), model);
            }
        }
    }
}
