// Stand-in for com.raizlabs.android.dbflow.sql.language.ConditionGroup (DBFlow 4.0.x; OperatorGroup from 4.1).
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND / OR, read left to right as SQL does (AND before OR). Inside another
 * clause the group stands in parentheses.
 */
public class ConditionGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();
    private boolean useParenthesis = true;

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public static ConditionGroup clause(SQLOperator... conditions) {
        ConditionGroup group = new ConditionGroup();
        for (SQLOperator condition : conditions) {
            group.and(condition);
        }
        return group;
    }

    public static ConditionGroup nonGroupingClause() {
        return new ConditionGroup().setUseParenthesis(false);
    }

    public ConditionGroup setUseParenthesis(boolean useParenthesis) {
        this.useParenthesis = useParenthesis;
        return this;
    }

    public ConditionGroup and(SQLOperator condition) {
        return operator(" AND ", condition);
    }

    public ConditionGroup or(SQLOperator condition) {
        return operator(" OR ", condition);
    }

    private ConditionGroup operator(String separator, SQLOperator condition) {
        if (condition != null) {
            separators.add(separator);
            conditions.add(condition);
        }
        return this;
    }

    public int size() {
        return conditions.size();
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<String> args) {
        if (useParenthesis) {
            sql.append('(');
        }
        boolean first = true;
        for (int i = 0; i < conditions.size(); i++) {
            SQLOperator condition = conditions.get(i);
            if (condition instanceof ConditionGroup && ((ConditionGroup) condition).size() == 0) {
                continue;
            }
            if (!first) {
                sql.append(separators.get(i));
            }
            condition.appendConditionToQuery(sql, args);
            first = false;
        }
        if (useParenthesis) {
            sql.append(')');
        }
    }

    /**
     * The conditions as SQL without the outer parentheses, for a WHERE clause; their values go
     * to args.
     */
    public String getQuery(List<String> args) {
        boolean parenthesis = useParenthesis;
        useParenthesis = false;
        StringBuilder sql = new StringBuilder();
        try {
            appendConditionToQuery(sql, args);
        } finally {
            useParenthesis = parenthesis;
        }
        return sql.toString();
    }
}
