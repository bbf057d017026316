// Stand-in for com.raizlabs.android.dbflow.sql.language.Where (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * The WHERE clause of a query. {@code and} and {@code or} join the next condition to the ones
 * before it.
 */
public class Where<TModel> extends BaseModelQueriable<TModel> {

    private final From<TModel> from;
    private final ConditionGroup conditionGroup = ConditionGroup.nonGroupingClause();

    Where(From<TModel> from, SQLOperator... conditions) {
        super(from.getTable());
        this.from = from;
        for (SQLOperator condition : conditions) {
            conditionGroup.and(condition);
        }
    }

    public Where<TModel> and(SQLOperator condition) {
        conditionGroup.and(condition);
        return this;
    }

    public Where<TModel> or(SQLOperator condition) {
        conditionGroup.or(condition);
        return this;
    }

    @Override
    boolean isCountQuery() {
        return from.isCountQuery();
    }

    @Override
    public String getQuery(List<String> args) {
        String query = from.getQuery(args);
        String where = conditionGroup.getQuery(args);
        // Only the WHERE part is written here; DBFlow's Where also appends GROUP BY, HAVING, ORDER
        // BY, LIMIT and OFFSET when they are set.
        return where.isEmpty() ? query : query + " WHERE " + where;
    }
}
