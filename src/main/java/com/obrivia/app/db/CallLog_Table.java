/*
 * Maps CallLog objects to the SQLite table CallLog for DBFlow. The table has the columns roomId (a
 * text primary key), category, state and callee. The adapter binds model fields to insert
 * statements and content values, and it reads them back from cursors. It also keeps a model cache
 * keyed by roomId. Save, insert and update write to the database first and then add the model to
 * the cache. Delete removes the model from the cache before the database delete.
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
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.queriable.ListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableListModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleKeyCacheableModelLoader;
import com.raizlabs.android.dbflow.sql.queriable.SingleModelLoader;
import com.raizlabs.android.dbflow.sql.saveable.CacheableListModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * This is generated code. Please do not modify
 */
public final class CallLog_Table extends ModelAdapter<CallLog> {
  /**
   * Primary Key
   */
  public static final Property<String> roomId = new Property<>(CallLog.class, "roomId");

  public static final IntProperty category = new IntProperty(CallLog.class, "category");

  public static final IntProperty state = new IntProperty(CallLog.class, "state");

  public static final Property<String> callee = new Property<>(CallLog.class, "callee");

  /**
   * The order here is the column order used by the insert query and by the bind indexes start+1 to
   * start+4.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{roomId,category,state,callee};

  @Override
  public final Class<CallLog> getModelClass() {
    return CallLog.class;
  }

  @Override
  public final String getTableName() {
    return "`CallLog`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // The name is quoted before matching, so both roomId and `roomId` find the same property. Any
    // other name throws.
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`roomId`": {
        return roomId;
      }
      case "`category`": {
        return category;
      }
      case "`state`": {
        return state;
      }
      case "`callee`": {
        return callee;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final SingleModelLoader createSingleModelLoader() {
    // Both loaders are cacheable ones keyed on the single column that createCachingColumns names.
    return new SingleKeyCacheableModelLoader<>(getModelClass());
  }

  @Override
  public final ListModelLoader createListModelLoader() {
    return new SingleKeyCacheableListModelLoader<>(getModelClass());
  }

  @Override
  public final CacheableListModelSaver<CallLog> createListModelSaver() {
    return new CacheableListModelSaver<>(getModelSaver());
  }

  /**
   * Turns on the model cache. The overrides below supply its key, which is always the roomId
   * value.
   */
  @Override
  public final boolean cachingEnabled() {
    return true;
  }

  @Override
  public final Object getCachingColumnValueFromModel(CallLog callLog) {
    return callLog.roomId;
  }

  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor) {
    // Must produce the same key that getCachingColumnValueFromModel gives for the loaded model, so
    // a cursor row and its model share one cache entry.
    return cursor.getString(cursor.getColumnIndex("roomId"));
  }

  @Override
  public final Object getCachingId(CallLog callLog) {
    return getCachingColumnValueFromModel(callLog);
  }

  @Override
  public final String[] createCachingColumns() {
    return new String[]{"`roomId`"};
  }

  @Override
  public final void reloadRelationships(CallLog model, Cursor cursor) {
  }

  @Override
  public final void bindToInsertValues(ContentValues values, CallLog model) {
    // Both branches of the ternary give the same value, so a null roomId or callee is stored as a
    // null entry.
    values.put("roomId", model.roomId != null ? model.roomId : null);
    values.put("category", model.category);
    values.put("state", model.state);
    values.put("callee", model.callee != null ? model.callee : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, CallLog model) {
    // Updates bind the same four values as inserts, including the primary key.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, CallLog model, int start) {
    // Indexes are 1-based and offset by start. With start 0, roomId binds at 1, category at 2,
    // state at 3 and callee at 4, matching the order of the placeholders in the insert query.
    if (model.roomId != null) {
      statement.bindString(start + 1, model.roomId);
    } else {
      statement.bindNull(start + 1);
    }
    // The int fields are widened to long for binding.
    statement.bindLong(start + 2, model.category);
    statement.bindLong(start + 3, model.state);
    if (model.callee != null) {
      statement.bindString(start + 4, model.callee);
    } else {
      statement.bindNull(start + 4);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, CallLog model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // This text is the same as getCompiledStatementQuery, and the bind order must follow this
    // column list.
    return "INSERT INTO `CallLog`(`roomId`,`category`,`state`,`callee`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `CallLog`(`roomId`,`category`,`state`,`callee`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets creation run against an existing table without an error.
    return "CREATE TABLE IF NOT EXISTS `CallLog`(`roomId` TEXT,`category` INTEGER,`state` INTEGER,`callee` TEXT, PRIMARY KEY(`roomId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, CallLog model) {
    // Each column is looked up by name. A missing column (index -1) or an SQL NULL resets the
    // field to null for strings or 0 for ints, so a reused model keeps no stale values. For
    // example, a cursor that selects only roomId leaves category and state at 0.
    int index_roomId = cursor.getColumnIndex("roomId");
    if (index_roomId != -1 && !cursor.isNull(index_roomId)) {
      model.roomId = cursor.getString(index_roomId);
    } else {
      model.roomId = null;
    }
    int index_category = cursor.getColumnIndex("category");
    if (index_category != -1 && !cursor.isNull(index_category)) {
      model.category = cursor.getInt(index_category);
    } else {
      model.category =  0;
    }
    int index_state = cursor.getColumnIndex("state");
    if (index_state != -1 && !cursor.isNull(index_state)) {
      model.state = cursor.getInt(index_state);
    } else {
      model.state =  0;
    }
    int index_callee = cursor.getColumnIndex("callee");
    if (index_callee != -1 && !cursor.isNull(index_callee)) {
      model.callee = cursor.getString(index_callee);
    } else {
      model.callee = null;
    }
  }

  @Override
  public final boolean exists(CallLog model, DatabaseWrapper wrapper) {
    // Counts the rows that match the roomId condition. The model exists when that count query
    // returns data.
    return SQLite.selectCountOf()
    .from(CallLog.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(CallLog model) {
    ConditionGroup clause = ConditionGroup.clause();
    // roomId is the whole primary key, so this one equality picks out the row.
    clause.and(roomId.eq(model.roomId));
    return clause;
  }

  @Override
  public final void delete(CallLog model) {
    // The model is evicted by its roomId key before the database delete, so a later cached lookup
    // does not return the deleted model.
    getModelCache().removeModel(getCachingId(model));
    super.delete(model);
  }

  @Override
  public final void delete(CallLog model, DatabaseWrapper wrapper) {
    getModelCache().removeModel(getCachingId(model));
    super.delete(model, wrapper);
  }

  @Override
  public final void save(CallLog model) {
    // The cache is updated only after the database write returns. If the write throws, the cache
    // is left unchanged.
    super.save(model);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final long insert(CallLog model) {
    // The insert's result is returned unchanged after the model is cached.
    long modelResult = super.insert(model);
    getModelCache().addModel(getCachingId(model), model);
    return modelResult;
  }

  @Override
  public final void update(CallLog model) {
    super.update(model);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final void save(CallLog model, DatabaseWrapper wrapper) {
    super.save(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final long insert(CallLog model, DatabaseWrapper wrapper) {
    long modelResult = super.insert(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
    return modelResult;
  }

  @Override
  public final void update(CallLog model, DatabaseWrapper wrapper) {
    super.update(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final CallLog newInstance() {
    return new CallLog();
  }

  public CallLog_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
}
