// Stand-in for com.raizlabs.android.dbflow.sql.saveable.ModelSaver (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.saveable;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes single models with their adapter. Rows are found by the adapter's primary condition
 * clause, with its values bound as arguments.
 */
public class ModelSaver<TModel> {

    public static final int INSERT_FAILED = -1;

    private ModelAdapter<TModel> modelAdapter;

    public void setModelAdapter(ModelAdapter<TModel> modelAdapter) {
        this.modelAdapter = modelAdapter;
    }

    public ModelAdapter<TModel> getModelAdapter() {
        return modelAdapter;
    }

    public DatabaseWrapper getWritableDatabase() {
        return modelAdapter.getDatabaseDefinition().getWritableDatabase();
    }

    public boolean save(TModel model) {
        return save(model, getWritableDatabase());
    }

    /**
     * Updates the row if it exists, else inserts it.
     */
    public synchronized boolean save(TModel model, DatabaseWrapper wrapper) {
        boolean exists = modelAdapter.exists(model, wrapper);
        if (exists) {
            exists = update(model, wrapper);
        }
        if (!exists) {
            exists = insert(model, wrapper) > INSERT_FAILED;
        }
        return exists;
    }

    public boolean update(TModel model) {
        return update(model, getWritableDatabase());
    }

    /**
     * Writes every column of the model over its row; false when no row matched.
     */
    public synchronized boolean update(TModel model, DatabaseWrapper wrapper) {
        ContentValues contentValues = new ContentValues();
        modelAdapter.bindToContentValues(contentValues, model);
        List<String> args = new ArrayList<>();
        String where = modelAdapter.getPrimaryConditionClause(model).getQuery(args);
        // This stub always updates with CONFLICT_ABORT; DBFlow uses the update conflict action the
        // table declares. DBFlow's save, insert, update and delete also save or delete foreign-key
        // models and notify model-change listeners, which this stub never does.
        return wrapper.updateWithOnConflict(modelAdapter.getTableName(), contentValues, where,
                args.toArray(new String[args.size()]), SQLiteDatabase.CONFLICT_ABORT) != 0;
    }

    public long insert(TModel model) {
        return insert(model, getWritableDatabase());
    }

    /**
     * Inserts the model with the adapter's insert statement and gives an auto-increment model
     * its new id. A row that breaks a constraint (such as a second row with the same primary
     * key) is refused with SQLiteConstraintException.
     */
    public synchronized long insert(TModel model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(modelAdapter.getInsertStatementQuery());
        try {
            modelAdapter.bindToInsertStatement(statement, model);
            long id = statement.executeInsert();
            if (id > INSERT_FAILED) {
                modelAdapter.updateAutoIncrement(model, id);
            }
            return id;
        } finally {
            statement.close();
        }
    }

    public boolean delete(TModel model) {
        return delete(model, getWritableDatabase());
    }

    /**
     * Deletes the model's row; an auto-increment model gets id 0 again.
     */
    public synchronized boolean delete(TModel model, DatabaseWrapper wrapper) {
        List<String> args = new ArrayList<>();
        String where = modelAdapter.getPrimaryConditionClause(model).getQuery(args);
        boolean success = wrapper.delete(modelAdapter.getTableName(), where,
                args.toArray(new String[args.size()])) != 0;
        modelAdapter.updateAutoIncrement(model, 0);
        return success;
    }
}
