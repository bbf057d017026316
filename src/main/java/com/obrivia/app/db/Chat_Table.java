/*
 * Maps the Chat model to the `Chat` SQLite table for DBFlow, keyed by senderId. Its eleven columns
 * cover sender and member ids, an isMine flag, a category, a data string, a status, a time and
 * four text columns for read and delivery times and members. The constructor fetches the Boolean
 * type converter from the database holder, and both write paths and loadFromCursor use it to store
 * isMine as an integer. The bind methods must keep the INSERT statement's column order.
 * loadFromCursor matches by column name, so names must match the creation query.
 */
package com.obrivia.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class Chat_Table extends ModelAdapter<Chat> {
    /**
     * Holds a reference to a converter that serializes/de-serializes a specific field to the DB.
     */
    private final BooleanConverter global_typeConverterBooleanConverter;

    /**
     * Type-safe, generated columns.
     */
    public static final Property<String> senderId = new Property<>(Chat.class, "senderId");
    public static final Property<String> memberId = new Property<>(Chat.class, "memberId");

    /**
     * Declared with model type Boolean and database type Integer, matching the INTEGER column in
     * the creation query.
     */
    public static final TypeConvertedProperty<Boolean, Integer> isMine = new TypeConvertedProperty<>(Chat.class, "isMine");

    public static final IntProperty category = new IntProperty(Chat.class, "category");

    public static final Property<String> data = new Property<>(Chat.class, "data");

    public static final IntProperty status = new IntProperty(Chat.class, "status");

    /**
     * time is a boxed Long, so unlike category and status it can be stored and read back as NULL.
     */
    public static final Property<Long> time = new Property<>(Chat.class, "time");

    public static final Property<String> readTimes = new Property<>(Chat.class, "readTimes");
    public static final Property<String> deliveredTimes = new Property<>(Chat.class, "deliveredTimes");
    public static final Property<String> readMembers = new Property<>(Chat.class, "readMembers");
    public static final Property<String> deliveredMembers = new Property<>(Chat.class, "deliveredMembers");

    /**
     * Order matches the eleven INSERT placeholders and the creation query's column list.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {senderId, memberId, isMine, category, data, status, time
            , readTimes, deliveredTimes, readMembers, deliveredMembers};

    public Chat_Table(DatabaseHolder holder,DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast expects the holder to have registered a BooleanConverter for Boolean. The field
        // must be set before any bind or load call uses it.
        global_typeConverterBooleanConverter = (BooleanConverter) holder.getTypeConverterForClass(Boolean.class);
    }

    @Override
    public final Class<Chat> getModelClass() {
        return Chat.class;
    }

    @Override
    public final String getTableName() {
        return "`Chat`";
    }

    @Override
    public final BaseProperty getProperty( String columnName) {
        // Names are backtick-quoted before matching, so "status" and "`status`" reach the same
        // case; unknown names throw IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`senderId`":
                return senderId;
            case "`memberId`":
                return memberId;
            case "`isMine`":
                return isMine;
            case "`category`":
                return category;
            case "`data`":
                return data;
            case "`status`":
                return status;
            case "`time`":
                return time;
            case "`readTimes`":
                return readTimes;
            case "`deliveredTimes`":
                return deliveredTimes;
            case "`readMembers`":
                return readMembers;
            case "`deliveredMembers`":
                return deliveredMembers;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values,  Chat model) {

        values.put("senderId", model.senderId != null ? model.senderId : null);

        values.put("memberId", model.memberId != null ? model.memberId : null);

        // isMine goes through the converter only when non-null; a null Boolean is stored as SQL
        // NULL without conversion.
        Integer refisMine = null;
        if (model.isMine != null) {
            refisMine = global_typeConverterBooleanConverter.getDBValue(model.isMine);
        }
        values.put("isMine", refisMine != null ? refisMine : null);

        // category and status are primitive ints, so they are always written, as 0 if never set.
        values.put("category", model.category);

        values.put("data", model.data != null ? model.data : null);

        values.put("status", model.status);

        values.put("time", model.time != null ? model.time : null);

        values.put("readTimes", model.readTimes != null ? model.readTimes : null);
        values.put("deliveredTimes", model.deliveredTimes != null ? model.deliveredTimes : null);
        values.put("readMembers", model.readMembers != null ? model.readMembers : null);
        values.put("deliveredMembers", model.deliveredMembers != null ? model.deliveredMembers : null);
    }

    @Override
    public final void bindToContentValues(ContentValues values,  Chat model) {
        // The same eleven values serve both insert and update through ContentValues.
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement( DatabaseStatement statement,  Chat model, int start) {
        // Bind positions are 1-based and follow getInsertStatementQuery. With start 0, senderId is
        // 1, isMine 3, data 5, time 7 and deliveredMembers 11. Each nullable field binds NULL
        // instead of a value.
        if (model.senderId != null) {
            statement.bindString(start + 1, model.senderId);
        } else {
            statement.bindNull(start + 1);
        }
        if (model.memberId != null) {
            statement.bindString(start + 2, model.memberId);
        } else {
            statement.bindNull(start + 2);
        }
        // The converted isMine Integer is bound as a long. A null model value skips the converter
        // and binds NULL at start + 3.
        Integer refisMine = null;
        if (model.isMine != null) {
            refisMine = global_typeConverterBooleanConverter.getDBValue(model.isMine);
        }
        if (refisMine != null) {
            statement.bindLong(start + 3, refisMine);
        } else {
            statement.bindNull(start + 3);
        }
        statement.bindLong(start + 4, model.category);
        if (model.data != null) {
            statement.bindString(start + 5, model.data);
        } else {
            statement.bindNull(start + 5);
        }
        statement.bindLong(start + 6, model.status);
        if (model.time != null) {
            statement.bindLong(start + 7, model.time);
        } else {
            statement.bindNull(start + 7);
        }
        if (model.readTimes != null) {
            statement.bindString(start + 8, model.readTimes);
        } else {
            statement.bindNull(start + 8);
        }
        if (model.deliveredTimes != null) {
            statement.bindString(start + 9, model.deliveredTimes);
        } else {
            statement.bindNull(start + 9);
        }
        if (model.readMembers != null) {
            statement.bindString(start + 10, model.readMembers);
        } else {
            statement.bindNull(start + 10);
        }
        if (model.deliveredMembers != null) {
            statement.bindString(start + 11, model.deliveredMembers);
        } else {
            statement.bindNull(start + 11);
        }
    }

    @Override
    public final void bindToStatement( DatabaseStatement statement,  Chat model) {
        // Offset 0 since the compiled statement contains exactly these eleven placeholders.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `Chat`(`senderId`,`memberId`,`isMine`,`category`,`data`,`status`,`time`,`readTimes`,`deliveredTimes`,`readMembers`,`deliveredMembers`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `Chat`(`senderId`,`memberId`,`isMine`,`category`,`data`,`status`,`time`,`readTimes`,`deliveredTimes`,`readMembers`,`deliveredMembers`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Only senderId is the primary key, so there is at most one Chat row per senderId. The
        // Boolean isMine and the Long time are both stored as INTEGER.
        return "CREATE TABLE IF NOT EXISTS `Chat`(`senderId` TEXT,`memberId` TEXT,`isMine` INTEGER,`category` INTEGER,`data` TEXT,`status` INTEGER,`time` INTEGER," +
                "`readTimes` TEXT,`deliveredTimes` TEXT,`readMembers` TEXT,`deliveredMembers` TEXT, PRIMARY KEY(`senderId`));";
    }

    @Override
    public final void loadFromCursor( Cursor cursor,  Chat model) {

        // Columns are found by name, so cursor column order does not matter. An absent (-1) or
        // NULL column gives null for String fields and for time, and 0 for category and status.
        int index_senderId = cursor.getColumnIndex("senderId");
        if (index_senderId != -1 && !cursor.isNull(index_senderId)) {
            model.senderId = cursor.getString(index_senderId);
        } else {
            model.senderId = null;
        }

        int index_memberId = cursor.getColumnIndex("memberId");
        if (index_memberId != -1 && !cursor.isNull(index_memberId)) {
            model.memberId = cursor.getString(index_memberId);
        } else {
            model.memberId = null;
        }

        int index_isMine = cursor.getColumnIndex("isMine");
        if (index_isMine != -1 && !cursor.isNull(index_isMine)) {
            // A missing or NULL isMine is not set to null directly but passed to the converter as
            // null, so the result comes from getModelValue.
            model.isMine = global_typeConverterBooleanConverter.getModelValue(cursor.getInt(index_isMine));
        } else {
            model.isMine = global_typeConverterBooleanConverter.getModelValue(null);
        }

        int index_category = cursor.getColumnIndex("category");
        if (index_category != -1 && !cursor.isNull(index_category)) {
            model.category = cursor.getInt(index_category);
        } else {
            model.category = 0;
        }

        int index_data = cursor.getColumnIndex("data");
        if (index_data != -1 && !cursor.isNull(index_data)) {
            model.data = cursor.getString(index_data);
        } else {
            model.data = null;
        }

        int index_status = cursor.getColumnIndex("status");
        if (index_status != -1 && !cursor.isNull(index_status)) {
            model.status = cursor.getInt(index_status);
        } else {
            model.status = 0;
        }

        int index_time = cursor.getColumnIndex("time");
        if (index_time != -1 && !cursor.isNull(index_time)) {
            // Read as a long and boxed into the Long field. NULL stays null here, so time is the
            // only plain numeric field that keeps unset apart from 0.
            model.time = cursor.getLong(index_time);
        } else {
            model.time = null;
        }

        int index_readTimes = cursor.getColumnIndex("readTimes");
        if (index_readTimes != -1 && !cursor.isNull(index_readTimes)) {
            model.readTimes = cursor.getString(index_readTimes);
        } else {
            model.readTimes = null;
        }
        int index_deliveredTimes = cursor.getColumnIndex("deliveredTimes");
        if (index_deliveredTimes != -1 && !cursor.isNull(index_deliveredTimes)) {
            model.deliveredTimes = cursor.getString(index_deliveredTimes);
        } else {
            model.deliveredTimes = null;
        }
        int index_readMembers = cursor.getColumnIndex("readMembers");
        if (index_readMembers != -1 && !cursor.isNull(index_readMembers)) {
            model.readMembers = cursor.getString(index_readMembers);
        } else {
            model.readMembers = null;
        }
        int index_deliveredMembers = cursor.getColumnIndex("deliveredMembers");
        if (index_deliveredMembers != -1 && !cursor.isNull(index_deliveredMembers)) {
            model.deliveredMembers = cursor.getString(index_deliveredMembers);
        } else {
            model.deliveredMembers = null;
        }

    }

    @Override
    public final boolean exists( Chat model,  DatabaseWrapper wrapper) {
        // Runs a COUNT query with the senderId condition and returns whether any row matched.
        return SQLite.selectCountOf()
                .from(Chat.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause( Chat model) {
        ConditionGroup clause = ConditionGroup.clause();
        // The condition uses senderId alone, matching the creation query's PRIMARY KEY.
        clause.and(senderId.eq(model.senderId));
        return clause;
    }


    @Override
    public final  Chat newInstance() {
        return new  Chat();
    }
}
