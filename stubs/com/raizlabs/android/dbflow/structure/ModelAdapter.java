// Stand-in for com.raizlabs.android.dbflow.structure.ModelAdapter (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.ListModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.cache.ModelCache;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Maps a model class to its table: the {@code X_Table} class of each model describes the columns,
 * the SQL and the binding; this base class reads and writes rows with it. Tables with an
 * auto-increment key override {@link #updateAutoIncrement(Object, Number)}; cached tables
 * override {@link #cachingEnabled()} and the caching-id methods and keep
 * {@link #getModelCache()} up to date when they write.
 */
public abstract class ModelAdapter<TModel> {

    private final DatabaseDefinition databaseDefinition;

    private ModelSaver<TModel> modelSaver;
    private ListModelSaver<TModel> listModelSaver;
    private SingleModelLoader<TModel> singleModelLoader;
    private ListModelLoader<TModel> listModelLoader;
    private ModelCache<TModel> modelCache;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public DatabaseDefinition getDatabaseDefinition() {
        return databaseDefinition;
    }

    // ---- the table

    public abstract Class<TModel> getModelClass();

    /**
     * The table's name, quoted.
     */
    public abstract String getTableName();

    public abstract BaseProperty getProperty(String columnName);

    public abstract IProperty[] getAllColumnProperties();

    public abstract String getCreationQuery();

    /**
     * INSERT without an auto-increment key, bound by {@link #bindToInsertStatement}.
     */
    public abstract String getInsertStatementQuery();

    /**
     * INSERT of every column, bound by {@link #bindToStatement}.
     */
    public abstract String getCompiledStatementQuery();

    public abstract TModel newInstance();

    // ---- binding and loading

    public abstract void bindToInsertValues(ContentValues values, TModel model);

    public abstract void bindToContentValues(ContentValues values, TModel model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    public void bindToInsertStatement(DatabaseStatement statement, TModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    public abstract void bindToStatement(DatabaseStatement statement, TModel model);

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public void reloadRelationships(TModel model, Cursor cursor) {
    }

    public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

    public boolean exists(TModel model) {
        return exists(model, getWritableDatabase());
    }

    /**
     * The condition that finds the model's row.
     */
    public abstract ConditionGroup getPrimaryConditionClause(TModel model);

    /**
     * Loads the model's row into it (found by its primary condition clause).
     */
    public void load(TModel model) {
        load(model, getWritableDatabase());
    }

    public void load(TModel model, DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        String query = "SELECT * FROM " + getTableName() + " WHERE "
                + getPrimaryConditionClause(model).getQuery(args) + " LIMIT 1";
        getSingleModelLoader().load(wrapper, query, args.toArray(new String[args.size()]), model);
    }

    // ---- auto-increment key

    /**
     * Gives the model the key the database chose for it. Nothing to do without such a key.
     */
    public void updateAutoIncrement(TModel model, Number id) {
    }

    public Number getAutoIncrementingId(TModel model) {
        throw new InvalidDBConfiguration("This method may have been called in error. The model class "
                + getModelClass() + " must contain an auto-incrementing or single rowid primary key");
    }

    public String getAutoIncrementingColumnName() {
        throw new InvalidDBConfiguration("This method may have been called in error. The model class "
                + getModelClass() + " must contain an auto-incrementing or single rowid primary key");
    }

    // ---- caching

    public boolean cachingEnabled() {
        return false;
    }

    public Object getCachingColumnValueFromModel(TModel model) {
        throw new InvalidDBConfiguration("Caching is not enabled for " + getModelClass());
    }

    public Object getCachingColumnValueFromCursor(Cursor cursor) {
        throw new InvalidDBConfiguration("Caching is not enabled for " + getModelClass());
    }

    public Object getCachingId(TModel model) {
        return getCachingColumnValueFromModel(model);
    }

    public String[] createCachingColumns() {
        return new String[]{getAutoIncrementingColumnName()};
    }

    public ModelCache<TModel> createModelCache() {
        return new ModelCache<>();
    }

    public synchronized ModelCache<TModel> getModelCache() {
        if (modelCache == null) {
            modelCache = createModelCache();
        }
        return modelCache;
    }

    // ---- loaders and savers

    public SingleModelLoader<TModel> createSingleModelLoader() {
        return new SingleModelLoader<>(getModelClass());
    }

    public ListModelLoader<TModel> createListModelLoader() {
        return new ListModelLoader<>(getModelClass());
    }

    public ListModelSaver<TModel> createListModelSaver() {
        return new ListModelSaver<>(getModelSaver());
    }

    public synchronized SingleModelLoader<TModel> getSingleModelLoader() {
        if (singleModelLoader == null) {
            singleModelLoader = createSingleModelLoader();
        }
        return singleModelLoader;
    }

    public synchronized ListModelLoader<TModel> getListModelLoader() {
        if (listModelLoader == null) {
            listModelLoader = createListModelLoader();
        }
        return listModelLoader;
    }

    public synchronized ListModelSaver<TModel> getListModelSaver() {
        if (listModelSaver == null) {
            listModelSaver = createListModelSaver();
        }
        return listModelSaver;
    }

    public synchronized ModelSaver<TModel> getModelSaver() {
        if (modelSaver == null) {
            modelSaver = new ModelSaver<>();
            modelSaver.setModelAdapter(this);
        }
        return modelSaver;
    }

    // ---- writing

    /**
     * Updates the model's row, or inserts it when there is none.
     */
    public void save(TModel model) {
        // The boolean from ModelSaver.save is dropped here, and the same holds for update and
        // delete below; DBFlow's ModelAdapter returns it from save, update and delete.
        getModelSaver().save(model);
    }

    public void save(TModel model, DatabaseWrapper wrapper) {
        getModelSaver().save(model, wrapper);
    }

    /**
     * Inserts the model; returns the new row id (-1 on failure).
     */
    public long insert(TModel model) {
        return getModelSaver().insert(model);
    }

    public long insert(TModel model, DatabaseWrapper wrapper) {
        return getModelSaver().insert(model, wrapper);
    }

    public void update(TModel model) {
        getModelSaver().update(model);
    }

    public void update(TModel model, DatabaseWrapper wrapper) {
        getModelSaver().update(model, wrapper);
    }

    public void delete(TModel model) {
        getModelSaver().delete(model);
    }

    public void delete(TModel model, DatabaseWrapper wrapper) {
        getModelSaver().delete(model, wrapper);
    }

    public void saveAll(Collection<TModel> models) {
        getListModelSaver().saveAll(models);
    }

    public void insertAll(Collection<TModel> models) {
        getListModelSaver().insertAll(models);
    }

    public void updateAll(Collection<TModel> models) {
        getListModelSaver().updateAll(models);
    }

    private DatabaseWrapper getWritableDatabase() {
        return databaseDefinition.getWritableDatabase();
    }
}
