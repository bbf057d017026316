/*
 * Maps User rows for DBFlow, using phone, a text column, as the key instead of an auto-incremented
 * id. Because the key comes from the model, insert and update bind the same five columns:
 * bindToContentValues just calls bindToInsertValues, bindToStatement uses start 0, and the
 * compiled and insert queries are identical. Queries refer to columns through the static
 * properties, and exists and getPrimaryConditionClause match on phone alone.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps User (a phone contact) to its SQLite table. Rows are keyed by phone number, so saving a
 * contact twice keeps one row.
 */
public final class User_Table extends ModelAdapter<User> {
  /**
   * Primary Key
   */
  public static final Property<String> phone = new Property<String>(User.class, "phone");

  public static final Property<String> name = new Property<String>(User.class, "name");

  public static final Property<String> userId = new Property<String>(User.class, "userId");

  public static final Property<String> thumb = new Property<String>(User.class, "thumb");

  public static final IntProperty placeholder = new IntProperty(User.class, "placeholder");

  /**
   * The order matches the placeholders in both insert queries and the bind steps below.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{phone,name,userId,thumb,placeholder};

  public User_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<User> getModelClass() {
    return User.class;
  }

  @Override
  public final String getTableName() {
    return "`User`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting first lets phone and `phone` both match; a name outside these five throws
    // IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`phone`": {
        return phone;
      }
      case "`name`": {
        return name;
      }
      case "`userId`": {
        return userId;
      }
      case "`thumb`": {
        return thumb;
      }
      case "`placeholder`": {
        return placeholder;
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
  public final void bindToInsertValues(ContentValues values, User model) {
    // All five fields go in, phone included, since the model supplies the key; null strings are
    // stored as SQL NULL.
    values.put("phone", model.phone != null ? model.phone : null);
    values.put("name", model.name != null ? model.name : null);
    values.put("userId", model.userId != null ? model.userId : null);
    values.put("thumb", model.thumb != null ? model.thumb : null);
    // An int cannot be null, so placeholder is always written, 0 included.
    values.put("placeholder", model.placeholder);
  }

  @Override
  public final void bindToContentValues(ContentValues values, User model) {
    // With no generated key, the update values equal the insert values.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, User model, int start) {
    // Placeholders run from start + 1 to start + 5; with start 0 that gives phone 1, name 2,
    // userId 3, thumb 4 and placeholder 5.
    if (model.phone != null) {
      statement.bindString(start + 1, model.phone);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.userId != null) {
      statement.bindString(start + 3, model.userId);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.thumb != null) {
      statement.bindString(start + 4, model.thumb);
    } else {
      statement.bindNull(start + 4);
    }
    // The int widens to long for bindLong, and SQLite stores it in the INTEGER column.
    statement.bindLong(start + 5, model.placeholder);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, User model) {
    // Uses start 0, because no key column comes before the others the way id does in Queue_Table.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `User`(`phone`,`name`,`userId`,`thumb`,`placeholder`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `User`(`phone`,`name`,`userId`,`thumb`,`placeholder`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The key is a TEXT column, so unlike Queue's INTEGER key SQLite never fills it in; every row
    // takes its phone from the model.
    return "CREATE TABLE IF NOT EXISTS `User`(`phone` TEXT,`name` TEXT,`userId` TEXT,`thumb` TEXT,`placeholder` INTEGER, PRIMARY KEY(`phone`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, User model) {
    // A missing column (index -1) or NULL value resets the field to null, or to 0 for placeholder,
    // so a reused model keeps nothing from an earlier row.
    int index_phone = cursor.getColumnIndex("phone");
    if (index_phone != -1 && !cursor.isNull(index_phone)) {
      model.phone = cursor.getString(index_phone);
    } else {
      model.phone = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getString(index_userId);
    } else {
      model.userId = null;
    }
    int index_thumb = cursor.getColumnIndex("thumb");
    if (index_thumb != -1 && !cursor.isNull(index_thumb)) {
      model.thumb = cursor.getString(index_thumb);
    } else {
      model.thumb = null;
    }
    int index_placeholder = cursor.getColumnIndex("placeholder");
    if (index_placeholder != -1 && !cursor.isNull(index_placeholder)) {
      model.placeholder = cursor.getInt(index_placeholder);
    } else {
      model.placeholder = 0;
    }
  }

  @Override
  public final boolean exists(User model, DatabaseWrapper wrapper) {
    // Unlike Queue_Table there is no unsaved-key shortcut: every call runs a count query on phone.
    return SQLite.selectCountOf()
    .from(User.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(User model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The row is found by phone alone; the same clause picks the row that updates and deletes
    // touch.
    clause.and(phone.eq(model.phone));
    return clause;
  }

  @Override
  public final User newInstance() {
    // Gives DBFlow a blank model to fill through loadFromCursor when reading rows.
    return new User();
  }
}
