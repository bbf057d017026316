// Stand-in for com.raizlabs.android.dbflow.sql.queriable.AsyncQuery (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.queriable;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

/**
 * A query run on the database's transaction thread once {@link #execute()} is called; the
 * callbacks get its results on the main thread.
 */
public class AsyncQuery<TModel> {

    private final BaseModelQueriable<TModel> modelQueriable;
    private QueryTransaction.QueryResultCallback<TModel> queryResultCallback;
    private QueryTransaction.QueryResultSingleCallback<TModel> queryResultSingleCallback;

    public AsyncQuery(BaseModelQueriable<TModel> modelQueriable) {
        this.modelQueriable = modelQueriable;
    }

    public AsyncQuery<TModel> queryResultCallback(QueryTransaction.QueryResultCallback<TModel> queryResultCallback) {
        this.queryResultCallback = queryResultCallback;
        return this;
    }

    public AsyncQuery<TModel> querySingleResultCallback(QueryTransaction.QueryResultSingleCallback<TModel> queryResultSingleCallback) {
        this.queryResultSingleCallback = queryResultSingleCallback;
        return this;
    }

    public void execute() {
        FlowManager.getDatabaseForTable(modelQueriable.getTable()).executeTransactionAsync(
                new QueryTransaction<>(modelQueriable, queryResultCallback, queryResultSingleCallback));
    }
}
