// Stand-in for com.raizlabs.android.dbflow.sql.saveable.ListModelSaver (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Collection;

/**
 * Writes collections of models, one by one, with a {@link ModelSaver}.
 */
public class ListModelSaver<TModel> {

    private final ModelSaver<TModel> modelSaver;

    public ListModelSaver(ModelSaver<TModel> modelSaver) {
        this.modelSaver = modelSaver;
    }

    public ModelSaver<TModel> getModelSaver() {
        return modelSaver;
    }

    public void saveAll(Collection<TModel> tableCollection) {
        saveAll(tableCollection, modelSaver.getWritableDatabase());
    }

    public synchronized void saveAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        // Each save here compiles its own insert statement for the model; DBFlow's ListModelSaver
        // compiles one insert statement for the whole collection and closes it at the end.
        for (TModel model : tableCollection) {
            modelSaver.save(model, wrapper);
        }
    }

    public void insertAll(Collection<TModel> tableCollection) {
        insertAll(tableCollection, modelSaver.getWritableDatabase());
    }

    public synchronized void insertAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        for (TModel model : tableCollection) {
            modelSaver.insert(model, wrapper);
        }
    }

    public void updateAll(Collection<TModel> tableCollection) {
        updateAll(tableCollection, modelSaver.getWritableDatabase());
    }

    public synchronized void updateAll(Collection<TModel> tableCollection, DatabaseWrapper wrapper) {
        for (TModel model : tableCollection) {
            modelSaver.update(model, wrapper);
        }
    }
}
