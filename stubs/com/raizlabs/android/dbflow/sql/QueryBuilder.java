// Stand-in for com.raizlabs.android.dbflow.sql.QueryBuilder (DBFlow 4.0.x): the name-quoting helpers.
package com.raizlabs.android.dbflow.sql;

import java.util.regex.Pattern;

/**
 * Quoting of table and column names with backticks.
 */
public class QueryBuilder {

    private static final char QUOTE = '`';

    private static final Pattern QUOTE_PATTERN = Pattern.compile(QUOTE + ".*" + QUOTE);

    /**
     * `name`, with "a.b" becoming `a`.`b`.
     */
    public static String quote(String name) {
        return QUOTE + name.replace(".", QUOTE + "." + QUOTE) + QUOTE;
    }

    public static boolean isQuoted(String name) {
        return QUOTE_PATTERN.matcher(name).matches();
    }

    /**
     * Quotes the name unless it already is; null stays null.
     */
    public static String quoteIfNeeded(String name) {
        if (name != null && !isQuoted(name)) {
            return quote(name);
        }
        return name;
    }

    public static String stripQuotes(String name) {
        String ret = name;
        if (ret != null && isQuoted(ret)) {
            ret = ret.substring(1, ret.length() - 1);
        }
        return ret;
    }
}
