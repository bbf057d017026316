/*
 * Maps the ChatMeta model to the `ChatMeta` SQLite table for DBFlow, one row per senderId holding
 * memberId, a message count and an update time. Writes go through the bind methods, which fill the
 * four INSERT placeholders or ContentValues in the creation query's column order; loadFromCursor
 * does the reverse. Caching is on and keyed by senderId. Every insert, update and save overload
 * refreshes the model cache after the database call, and both delete overloads evict the cache
 * entry before deleting the row.
 */
package com.obrivia.app.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class ChatMeta_Table extends ModelAdapter<ChatMeta> {

    /**
     * Type-safe, generated columns.
     */
    public static final Property<String> senderId = new Property<>(ChatMeta.class, "senderId");
    public static final Property<String> memberId = new Property<>(ChatMeta.class, "memberId");
    public static final IntProperty messageCount = new IntProperty(ChatMeta.class, "messageCount");
    public static final LongProperty updateTime = new LongProperty(ChatMeta.class, "updateTime");

    /**
     * Column order here matches the INSERT statement and the creation query, and
     * getAllColumnProperties hands out this same array.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {senderId, memberId, messageCount, updateTime};

    public ChatMeta_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<ChatMeta> getModelClass() {
        return ChatMeta.class;
    }

    @Override
    public final String getTableName() {
        return "`ChatMeta`";
    }

    @Override
    public final BaseProperty getProperty( String columnName) {
        // The name is backtick-quoted first, so both "memberId" and "`memberId`" reach the same
        // case; any other name, including another table's column, throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`senderId`":
                return senderId;
            case "`memberId`":
                return memberId;
            case "`messageCount`":
                return messageCount;
            case "`updateTime`":
                return updateTime;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final SingleModelLoader createSingleModelLoader() {
        // Loaders keyed on the single caching column declared below (senderId), so rows read
        // through them can be served from the model cache.
        return new SingleKeyCacheableModelLoader<>(getModelClass());
    }

    @Override
    public final ListModelLoader createListModelLoader() {
        return new SingleKeyCacheableListModelLoader<>(getModelClass());
    }

    @Override
    public final CacheableListModelSaver<ChatMeta> createListModelSaver() {
        return new CacheableListModelSaver<>(getModelSaver());
    }

    @Override
    public final boolean cachingEnabled() {
        return true;
    }

    /**
     * The cache key is senderId, the same column as the primary key, so a cached entry and a table
     * row match one to one.
     */
    @Override
    public final Object getCachingColumnValueFromModel( ChatMeta model) {
        return model.senderId;
    }

    @Override
    public final Object getCachingColumnValueFromCursor( Cursor cursor) {
        // Reads the key straight from the cursor so the cache can be checked before a model is
        // filled. It assumes the senderId column is in the result set, whereas loadFromCursor
        // checks for a -1 index.
        return cursor.getString(cursor.getColumnIndex("senderId"));
    }

    @Override
    public final Object getCachingId( ChatMeta model) {
        return getCachingColumnValueFromModel(model);
    }

    @Override
    public final String[] createCachingColumns() {
        return new String[]{"`senderId`"};
    }

    @Override
    public final void loadFromCursor( Cursor cursor,  ChatMeta model) {

        // Each column is looked up by name, so cursor column order does not matter. A missing
        // column (-1) or SQL NULL gives null for the two strings and 0 for messageCount and
        // updateTime, so a stored 0 and a missing value read back the same.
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

        int index_messageCount = cursor.getColumnIndex("messageCount");
        if (index_messageCount != -1 && !cursor.isNull(index_messageCount)) {
            model.messageCount = cursor.getInt(index_messageCount);
        } else {
            model.messageCount = 0;
        }

        int index_updateTime = cursor.getColumnIndex("updateTime");
        if (index_updateTime != -1 && !cursor.isNull(index_updateTime)) {
            model.updateTime = cursor.getLong(index_updateTime);
        } else {
            model.updateTime = 0;
        }
    }

    @Override
    public final void reloadRelationships( ChatMeta model,  Cursor cursor) {

    }

    @Override
    public final boolean exists( ChatMeta model,  DatabaseWrapper wrapper) {
        // Counts rows whose senderId equals the model's and reports whether any exist.
        return SQLite.selectCountOf()
                .from(ChatMeta.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause( ChatMeta model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(senderId.eq(model.senderId));
        return clause;
    }

    @Override
    public final void bindToInsertValues(ContentValues values,  ChatMeta model) {

        // A null field is put as null, which stores SQL NULL for that column.
        values.put("senderId", model.senderId != null ? model.senderId : null);

        values.put("memberId", model.memberId != null ? model.memberId : null);

        // messageCount and updateTime are primitives, so they are always written, as 0 when never
        // set.
        values.put("messageCount", model.messageCount);

        values.put("updateTime", model.updateTime);
    }

    @Override
    public final void bindToContentValues(ContentValues values,  ChatMeta model) {
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement( DatabaseStatement statement,  ChatMeta model, int start) {
        // Placeholders are 1-based and follow getInsertStatementQuery's column order. With start
        // 0, senderId binds at 1, memberId at 2, messageCount at 3 and updateTime at 4; a nonzero
        // start shifts all four.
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
        statement.bindLong(start + 3, model.messageCount);
        statement.bindLong(start + 4, model.updateTime);
    }

    @Override
    public final void bindToStatement( DatabaseStatement statement,  ChatMeta model) {
        // Offset 0 because the compiled statement has exactly these four placeholders.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final void update( ChatMeta model,  DatabaseWrapper wrapper) {
        super.update(model, wrapper);
        // The cache is refreshed only after super.update returns, so if the database call throws,
        // the cache keeps its previous entry.
        getModelCache().addModel(getCachingId(model), model);
    }

    @Override
    public final void update( ChatMeta model) {
        super.update(model);
        getModelCache().addModel(getCachingId(model), model);
    }

    @Override
    public final long insert( ChatMeta model) {
        // The row id from the base insert is returned unchanged after the model is cached under
        // its senderId.
        long insert = super.insert(model);
        getModelCache().addModel(getCachingId(model), model);
        return insert;
    }

    @Override
    public final void delete( ChatMeta model) {
        // The cache entry is removed before the row is deleted, so even if the delete then fails,
        // the model is no longer served from cache.
        getModelCache().removeModel(getCachingId(model));
        super.delete(model);
    }

    @Override
    public final long insert( ChatMeta model,  DatabaseWrapper wrapper) {
        long insert = super.insert(model, wrapper);
        getModelCache().addModel(getCachingId(model), model);
        return insert;
    }

    @Override
    public final void save( ChatMeta model,  DatabaseWrapper wrapper) {
        super.save(model, wrapper);
        getModelCache().addModel(getCachingId(model), model);
    }

    @Override
    public final void delete( ChatMeta model,  DatabaseWrapper wrapper) {
        getModelCache().removeModel(getCachingId(model));
        super.delete(model, wrapper);
    }

    @Override
    public final void save( ChatMeta model) {
        super.save(model);
        getModelCache().addModel(getCachingId(model), model);
    }

    @Override
    public final String getInsertStatementQuery() {
        // Same text as the compiled query, so every write path binds the same four placeholders.
        return "INSERT INTO `ChatMeta`(`senderId`,`memberId`,`messageCount`,`updateTime`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `ChatMeta`(`senderId`,`memberId`,`messageCount`,`updateTime`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // senderId is the only primary key column, so there is at most one ChatMeta row per
        // senderId. IF NOT EXISTS lets the statement run again on an existing table.
        return "CREATE TABLE IF NOT EXISTS `ChatMeta`(`senderId` TEXT,`memberId` TEXT,`messageCount` INTEGER,`updateTime` INTEGER, PRIMARY KEY(`senderId`));";
    }

    @Override
    public final  ChatMeta newInstance() {
        return new  ChatMeta();
    }
}
