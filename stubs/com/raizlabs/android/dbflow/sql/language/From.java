// Stand-in for com.raizlabs.android.dbflow.sql.language.From (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * SELECT ... FROM one table.
 */
public class From<TModel> extends BaseModelQueriable<TModel> {

    private final Select select;

    From(Select select, Class<TModel> table) {
        super(table);
        this.select = select;
    }

    public Where<TModel> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    boolean isCountQuery() {
        return select.isCount();
    }

    @Override
    public String getQuery(List<String> args) {
        return select.getQuery() + " FROM " + FlowManager.getTableName(getTable());
    }
}
