// Stand-in for com.raizlabs.android.dbflow.structure.BaseModel (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A model that saves itself through its table's {@link ModelAdapter}.
 */
public class BaseModel {

    private transient ModelAdapter modelAdapter;

    @SuppressWarnings("unchecked")
    public void load() {
        getModelAdapter().load(this);
    }

    @SuppressWarnings("unchecked")
    public void load(DatabaseWrapper wrapper) {
        getModelAdapter().load(this, wrapper);
    }

    @SuppressWarnings("unchecked")
    public void save() {
        // save, delete and update return nothing in this stub; DBFlow's BaseModel returns the
        // boolean result that its adapter gives.
        getModelAdapter().save(this);
    }

    @SuppressWarnings("unchecked")
    public void save(DatabaseWrapper wrapper) {
        getModelAdapter().save(this, wrapper);
    }

    @SuppressWarnings("unchecked")
    public void delete() {
        getModelAdapter().delete(this);
    }

    @SuppressWarnings("unchecked")
    public void delete(DatabaseWrapper wrapper) {
        getModelAdapter().delete(this, wrapper);
    }

    @SuppressWarnings("unchecked")
    public void update() {
        getModelAdapter().update(this);
    }

    @SuppressWarnings("unchecked")
    public void update(DatabaseWrapper wrapper) {
        getModelAdapter().update(this, wrapper);
    }

    @SuppressWarnings("unchecked")
    public long insert() {
        return getModelAdapter().insert(this);
    }

    @SuppressWarnings("unchecked")
    public long insert(DatabaseWrapper wrapper) {
        return getModelAdapter().insert(this, wrapper);
    }

    @SuppressWarnings("unchecked")
    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    @SuppressWarnings("unchecked")
    public boolean exists(DatabaseWrapper wrapper) {
        return getModelAdapter().exists(this, wrapper);
    }

    public ModelAdapter getModelAdapter() {
        if (modelAdapter == null) {
            modelAdapter = FlowManager.getModelAdapter(getClass());
        }
        return modelAdapter;
    }
}
