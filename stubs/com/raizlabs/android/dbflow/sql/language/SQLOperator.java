// Stand-in for com.raizlabs.android.dbflow.sql.language.SQLOperator (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A piece of a WHERE clause.
 */
public interface SQLOperator {

    /**
     * Appends this condition to the SQL, with one "?" per value; the values go to args, in order.
     */
    void appendConditionToQuery(StringBuilder sql, List<String> args);
}
