// Stand-in for com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure.database.transaction;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.CursorResult;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Runs a query on the transaction thread and hands its results to callbacks on the main thread:
 * the whole result as a {@link CursorResult}, or the first row as a model (null when none).
 */
public class QueryTransaction<TResult> implements ITransaction {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface QueryResultCallback<TResult> {
        /**
         * The caller reads the result and closes it.
         */
        void onQueryResult(QueryTransaction transaction, CursorResult<TResult> tResult);
    }

    public interface QueryResultSingleCallback<TResult> {
        void onSingleQueryResult(QueryTransaction transaction, TResult tResult);
    }

    private final BaseModelQueriable<TResult> modelQueriable;
    private final QueryResultCallback<TResult> queryResultCallback;
    private final QueryResultSingleCallback<TResult> queryResultSingleCallback;

    public QueryTransaction(BaseModelQueriable<TResult> modelQueriable,
                            QueryResultCallback<TResult> queryResultCallback,
                            QueryResultSingleCallback<TResult> queryResultSingleCallback) {
        this.modelQueriable = modelQueriable;
        this.queryResultCallback = queryResultCallback;
        this.queryResultSingleCallback = queryResultSingleCallback;
    }

    @Override
    public void execute(DatabaseWrapper databaseWrapper) {
        // This stub runs a separate query for each callback that is set and has no list callback.
        // DBFlow's QueryTransaction calls queryResults once and takes the list and single-model
        // results from that one cursor.
        if (queryResultSingleCallback != null) {
            final TResult model = modelQueriable.querySingle();
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    queryResultSingleCallback.onSingleQueryResult(QueryTransaction.this, model);
                }
            });
        }
        if (queryResultCallback != null) {
            final CursorResult<TResult> cursorResult = modelQueriable.queryResults();
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    queryResultCallback.onQueryResult(QueryTransaction.this, cursorResult);
                }
            });
        }
    }
}
