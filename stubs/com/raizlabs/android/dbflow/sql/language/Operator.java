// Stand-in for com.raizlabs.android.dbflow.sql.language.Operator (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.List;

/**
 * One comparison of a column with a value, such as `id`=?. The value is bound as an argument;
 * a null value is written as NULL, so `id`=NULL matches no row (as in SQL).
 */
public class Operator<T> implements SQLOperator {

    private final String columnName;
    private final String operation;
    private final Object value;

    Operator(String columnName, String operation, Object value) {
        this.columnName = columnName;
        this.operation = operation;
        this.value = value;
    }

    /**
     * columnName (quoted) operation value, e.g. op("`id`", "=", 3).
     */
    public static <T> Operator<T> op(String columnName, String operation, Object value) {
        return new Operator<>(columnName, operation, value);
    }

    public String columnName() {
        return columnName;
    }

    public String operation() {
        return operation;
    }

    public Object value() {
        return value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder sql, List<String> args) {
        sql.append(columnName).append(operation);
        String arg = value == null ? null : convertValueToArg(value);
        if (arg == null) {
            sql.append("NULL");
        } else {
            // The value is bound as a "?" argument in this stub, whereas DBFlow writes it into the
            // SQL text itself, escaped, so a real getQuery shows literals such as `id`=5 where
            // this one shows `id`=?.
            sql.append('?');
            args.add(arg);
        }
    }

    /**
     * The text of a value as it is bound: first through the type converter registered for its
     * class, then booleans as 1/0, enums by name, anything else by String.valueOf.
     */
    @SuppressWarnings("unchecked")
    public static String convertValueToArg(Object value) {
        TypeConverter converter = FlowManager.getTypeConverterForClass(value.getClass());
        if (converter != null) {
            value = converter.getDBValue(value);
            if (value == null) {
                return null;
            }
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        } else if (value instanceof Enum) {
            return ((Enum) value).name();
        }
        return String.valueOf(value);
    }
}
