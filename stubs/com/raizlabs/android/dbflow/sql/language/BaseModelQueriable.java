// Stand-in for com.raizlabs.android.dbflow.sql.language.BaseModelQueriable (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.queriable.AsyncQuery;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A query on one table that can be run: its rows come back as models through the table's
 * adapter and loaders. Values are bound as arguments.
 */
public abstract class BaseModelQueriable<TModel> {

    private final Class<TModel> table;

    protected BaseModelQueriable(Class<TModel> table) {
        this.table = table;
    }

    public Class<TModel> getTable() {
        return table;
    }

    /**
     * The SQL, with a "?" for each value; the values are appended to args.
     */
    public abstract String getQuery(List<String> args);

    abstract boolean isCountQuery();

    public String getQuery() {
        return getQuery(new ArrayList<String>());
    }

    @Override
    public String toString() {
        return getQuery();
    }

    public List<TModel> queryList() {
        List<String> args = new ArrayList<>();
        String query = getQuery(args);
        return getModelAdapter().getListModelLoader().load(getDatabase(), query, toArray(args));
    }

    /**
     * The first row as a model, or null when there is none.
     */
    public TModel querySingle() {
        List<String> args = new ArrayList<>();
        String query = getQuery(args) + " LIMIT 1";
        return getModelAdapter().getSingleModelLoader().load(getDatabase(), query, toArray(args));
    }

    public CursorResult<TModel> queryResults() {
        return new CursorResult<>(table, query());
    }

    public Cursor query() {
        return query(getDatabase());
    }

    public Cursor query(DatabaseWrapper databaseWrapper) {
        List<String> args = new ArrayList<>();
        String query = getQuery(args);
        // The collected values are passed here as selection arguments, whereas DBFlow has them
        // already written into the query string and calls rawQuery with null arguments.
        return databaseWrapper.rawQuery(query, toArray(args));
    }

    public boolean hasData() {
        return hasData(getDatabase());
    }

    /**
     * For a count query, whether the count is above 0; otherwise whether any row matches.
     */
    public boolean hasData(DatabaseWrapper databaseWrapper) {
        Cursor cursor = query(databaseWrapper);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !isCountQuery() || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public AsyncQuery<TModel> async() {
        return new AsyncQuery<>(this);
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getWritableDatabaseForTable(table);
    }

    private ModelAdapter<TModel> getModelAdapter() {
        return FlowManager.getModelAdapter(table);
    }

    private static String[] toArray(List<String> args) {
        return args.toArray(new String[args.size()]);
    }
}
