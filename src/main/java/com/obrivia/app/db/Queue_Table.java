/*
 * Maps Queue rows for DBFlow. The static properties name the three columns for queries, the bind
 * methods copy a model into insert or update statements, loadFromCursor copies a row back, and
 * updateAutoIncrement stores the generated key. Plain inserts leave id out, while the compiled
 * statement and content values carry it so an existing row keeps its id.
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
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps Queue to its SQLite table: outgoing payloads waiting to be published, in insert order. id
 * is assigned by SQLite on insert.
 */
public final class Queue_Table extends ModelAdapter<Queue> {
  /**
   * Primary Key AutoIncrement
   */
  public static final LongProperty id = new LongProperty(Queue.class, "id");

  public static final Property<String> payload = new Property<String>(Queue.class, "payload");

  public static final Property<String> topic = new Property<String>(Queue.class, "topic");

  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,payload,topic};

  public Queue_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Queue> getModelClass() {
    return Queue.class;
  }

  @Override
  public final String getTableName() {
    return "`Queue`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting first lets both id and `id` match the cases; any other name throws, so a column from
    // another table is rejected.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`payload`": {
        return payload;
      }
      case "`topic`": {
        return topic;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(Queue model, Number id) {
    // Copies the row id SQLite returns after an insert into the model, so a later exists, update
    // or delete on the same object matches that row.
    model.id = id.longValue();
  }

  @Override
  public final Number getAutoIncrementingId(Queue model) {
    return model.id;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "id";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, Queue model) {
    // Only payload and topic go in; a null field is stored as SQL NULL.
    values.put("payload", model.payload != null ? model.payload : null);
    values.put("topic", model.topic != null ? model.topic : null);
  }

  @Override
  public final void bindToContentValues(ContentValues values, Queue model) {
    // Adds id for updates, where the row is matched and rewritten with its existing key.
    values.put("id", model.id);
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Queue model, int start) {
    // Placeholders sit at start + 1 and start + 2: with start 0 that puts payload at 1 and topic
    // at 2 for the insert query, and with start 1 it puts them at 2 and 3, after id.
    if (model.payload != null) {
      statement.bindString(start + 1, model.payload);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.topic != null) {
      statement.bindString(start + 2, model.topic);
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, Queue model) {
    // Fills placeholder 1 with id and shifts the other two up by one to match the three-column
    // compiled query.
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Queue`(`payload`,`topic`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Queue`(`id`,`payload`,`topic`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Queue`(`id` INTEGER PRIMARY KEY AUTOINCREMENT,`payload` TEXT,`topic` TEXT);";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Queue model) {
    // A column missing from the cursor (index -1) or holding NULL resets the field to 0 or null,
    // so a reused model keeps nothing from a previous row.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0L;
    }
    int index_payload = cursor.getColumnIndex("payload");
    if (index_payload != -1 && !cursor.isNull(index_payload)) {
      model.payload = cursor.getString(index_payload);
    } else {
      model.payload = null;
    }
    int index_topic = cursor.getColumnIndex("topic");
    if (index_topic != -1 && !cursor.isNull(index_topic)) {
      model.topic = cursor.getString(index_topic);
    } else {
      model.topic = null;
    }
  }

  /**
   * An id of 0 or less is taken as never saved.
   */
  @Override
  public final boolean exists(Queue model, DatabaseWrapper wrapper) {
    // The count query runs only for a positive id, so an unsaved model costs no database call.
    return model.id > 0
    && SQLite.selectCountOf()
    .from(Queue.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(Queue model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matches on id alone; the same clause serves exists and the row updates and deletes.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final Queue newInstance() {
    return new Queue();
  }
}
