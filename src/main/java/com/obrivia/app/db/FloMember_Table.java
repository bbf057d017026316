/*
 * Maps FloMember objects to and from rows of the SQLite table `FloMember` through DBFlow's
 * ModelAdapter contract, and keeps an in-memory model cache keyed on the `id` column. Writes go
 * through bindToInsertValues or bindToInsertStatement, which fill fifteen columns in one fixed
 * order. Reads go through loadFromCursor. Every save, insert and update first runs the parent
 * operation and then puts the model into the cache, while each delete drops the model from the
 * cache before the parent removes the row. The column order in ALL_COLUMN_PROPERTIES, the INSERT
 * query and the bind indexes must stay in step, or values land in the wrong columns.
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

public final class FloMember_Table extends ModelAdapter<FloMember> {
  /**
   * Typed column references for building queries against this table; each wraps the bare column
   * name, and getProperty returns the same instances.
   */
  public static final Property<String> name = new Property<String>(FloMember.class, "name");

  public static final Property<String> username = new Property<String>(FloMember.class, "username");

  public static final Property<String> phone = new Property<String>(FloMember.class, "phone");

  public static final Property<String> id = new Property<String>(FloMember.class, "id");

  public static final Property<String> pictureUrl = new Property<String>(FloMember.class, "pictureUrl");

  public static final Property<String> thumb = new Property<String>(FloMember.class, "thumb");

  public static final Property<String> status = new Property<String>(FloMember.class, "status");

  public static final Property<String> members = new Property<String>(FloMember.class, "members");

  public static final Property<String> membersUsernames = new Property<String>(FloMember.class, "membersUsernames");

  public static final Property<String> admin = new Property<String>(FloMember.class, "admin");

  public static final Property<String> adminUsername = new Property<String>(FloMember.class, "adminUsername");

  public static final Property<String> presence = new Property<String>(FloMember.class, "presence");

  /**
   * Stored as an INTEGER column holding 1 or 0, not as a SQL boolean.
   */
  public static final Property<Boolean> isBlocked = new Property<Boolean>(FloMember.class, "isBlocked");

  public static final Property<Boolean> isMuted = new Property<Boolean>(FloMember.class, "isMuted");

  /**
   * An IntProperty, because placeholder is a primitive int that reads back as 0 when the column is
   * NULL or absent.
   */
  public static final IntProperty placeholder = new IntProperty(FloMember.class, "placeholder");

  /**
   * Same order as the INSERT column list and as bind indexes 1 to 15, so position 4 is always
   * `id`.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{name,username,phone,id,pictureUrl,thumb,status,members,membersUsernames,admin,adminUsername,presence,isBlocked,isMuted,placeholder};

  /**
   * Only the database definition is passed up; the holder argument is not stored or used here.
   */
  public FloMember_Table(DatabaseHolder databaseHolder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FloMember> getModelClass() {
    return FloMember.class;
  }

  @Override
  public final String getTableName() {
    return "`FloMember`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting the name first lets both a bare name such as `name` and a backtick-quoted one reach
    // the same case. The match is case-sensitive, and any other name ends in the
    // IllegalArgumentException below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch(columnName) {
      case "`name`": {
        return name;
      }
      case "`username`": {
        return username;
      }
      case "`phone`": {
        return phone;
      }
      case "`id`": {
        return id;
      }
      case "`pictureUrl`": {
        return pictureUrl;
      }
      case "`thumb`": {
        return thumb;
      }
      case "`status`": {
        return status;
      }
      case "`members`": {
        return members;
      }
      case "`membersUsernames`": {
        return membersUsernames;
      }
      case "`admin`": {
        return admin;
      }
      case "`adminUsername`": {
        return adminUsername;
      }
      case "`presence`": {
        return presence;
      }
      case "`isBlocked`": {
        return isBlocked;
      }
      case "`isMuted`": {
        return isMuted;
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
  public final SingleModelLoader createSingleModelLoader() {
    // Single-row and list loaders both look rows up in the model cache by the one caching column,
    // `id`, before building new objects.
    return new SingleKeyCacheableModelLoader<FloMember>(getModelClass());
  }

  @Override
  public final ListModelLoader createListModelLoader() {
    return new SingleKeyCacheableListModelLoader<FloMember>(getModelClass());
  }

  @Override
  public final CacheableListModelSaver<FloMember> createListModelSaver() {
    return new CacheableListModelSaver<FloMember>(getModelSaver());
  }

  /**
   * Returning true is what makes the cache calls in delete, save, insert and update below take
   * effect.
   */
  @Override
  public final boolean cachingEnabled() {
    return true;
  }

  @Override
  public final Object getCachingColumnValueFromModel(FloMember model) {
    // The cache key is the raw `id` string, so two models with equal ids share one cache slot.
    return model.id;
  }

  @Override
  public final Object getCachingColumnValueFromCursor(Cursor cursor) {
    // Reads the same key from a result row, so a loaded row and a saved model with equal ids
    // resolve to the same cache entry.
    return cursor.getString(cursor.getColumnIndex("id"));
  }

  @Override
  public final Object getCachingId(FloMember model) {
    // Delegates to the model-side value, keeping the key used by writes identical to the key
    // derived from cursors.
    return getCachingColumnValueFromModel(model);
  }

  @Override
  public final String[] createCachingColumns() {
    // One caching column, quoted to match the backtick style of the table's SQL.
    return new String[]{"`id`"};
  }

  /**
   * Left empty: no related rows are loaded after a cursor read.
   */
  @Override
  public final void reloadRelationships(FloMember model, Cursor cursor) {
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FloMember model) {
    // Each ternary yields the field's own value either way, so a null field is stored as SQL NULL.
    values.put("name", model.name != null ? model.name : null);
    values.put("username", model.username != null ? model.username : null);
    values.put("phone", model.phone != null ? model.phone : null);
    values.put("id", model.id != null ? model.id : null);
    values.put("pictureUrl", model.pictureUrl != null ? model.pictureUrl : null);
    values.put("thumb", model.thumb != null ? model.thumb : null);
    values.put("status", model.status != null ? model.status : null);
    values.put("members", model.members != null ? model.members : null);
    values.put("membersUsernames", model.membersUsernames != null ? model.membersUsernames : null);
    values.put("admin", model.admin != null ? model.admin : null);
    values.put("adminUsername", model.adminUsername != null ? model.adminUsername : null);
    values.put("presence", model.presence != null ? model.presence : null);
    // Booleans become 1 or 0; a blocked, unmuted member stores isBlocked=1 and isMuted=0.
    values.put("isBlocked", model.isBlocked ? 1 : 0);
    values.put("isMuted", model.isMuted ? 1 : 0);
    values.put("placeholder", model.placeholder);
  }

  @Override
  public final void bindToContentValues(ContentValues values, FloMember model) {
    // Updates reuse the insert mapping, so all fifteen columns, `id` included, are rewritten on
    // every update.
    this.bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FloMember model, int start) {
    // start shifts every parameter index. With start 0, name binds to 1 and placeholder to 15.
    // With start 2, they bind to 3 and 17. A null string binds SQL NULL rather than an empty
    // string.
    if (model.name != null) {
      statement.bindString(1 + start, model.name);
    } else {
      statement.bindNull(1 + start);
    }
    if (model.username != null) {
      statement.bindString(2 + start, model.username);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.phone != null) {
      statement.bindString(3 + start, model.phone);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.id != null) {
      statement.bindString(4 + start, model.id);
    } else {
      statement.bindNull(4 + start);
    }
    if (model.pictureUrl != null) {
      statement.bindString(5 + start, model.pictureUrl);
    } else {
      statement.bindNull(5 + start);
    }
    if (model.thumb != null) {
      statement.bindString(6 + start, model.thumb);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.status != null) {
      statement.bindString(7 + start, model.status);
    } else {
      statement.bindNull(7 + start);
    }
    if (model.members != null) {
      statement.bindString(8 + start, model.members);
    } else {
      statement.bindNull(8 + start);
    }
    if (model.membersUsernames != null) {
      statement.bindString(9 + start, model.membersUsernames);
    } else {
      statement.bindNull(9 + start);
    }
    if (model.admin != null) {
      statement.bindString(10 + start, model.admin);
    } else {
      statement.bindNull(10 + start);
    }
    if (model.adminUsername != null) {
      statement.bindString(11 + start, model.adminUsername);
    } else {
      statement.bindNull(11 + start);
    }
    if (model.presence != null) {
      statement.bindString(12 + start, model.presence);
    } else {
      statement.bindNull(12 + start);
    }
    // Primitive fields need no null check; the booleans are bound as 1 or 0.
    statement.bindLong(13 + start, model.isBlocked ? 1 : 0);
    statement.bindLong(14 + start, model.isMuted ? 1 : 0);
    statement.bindLong(15 + start, model.placeholder);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FloMember model) {
    // Start 0 lines the fifteen binds up with the fifteen `?` markers in the INSERT query.
    this.bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Column order here must match ALL_COLUMN_PROPERTIES and the bind indexes above.
    return "INSERT INTO `FloMember`(`name`,`username`,`phone`,`id`,`pictureUrl`,`thumb`,`status`,`members`,`membersUsernames`,`admin`,`adminUsername`,`presence`,`isBlocked`,`isMuted`,`placeholder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the insert query, so compiled and plain inserts bind the same way.
    return "INSERT INTO `FloMember`(`name`,`username`,`phone`,`id`,`pictureUrl`,`thumb`,`status`,`members`,`membersUsernames`,`admin`,`adminUsername`,`presence`,`isBlocked`,`isMuted`,`placeholder`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // `id` is the primary key; IF NOT EXISTS makes re-running the creation a no-op on an existing
    // table.
    return "CREATE TABLE IF NOT EXISTS `FloMember`(`name` TEXT,`username` TEXT,`phone` TEXT,`id` TEXT,`pictureUrl` TEXT,`thumb` TEXT,`status` TEXT,`members` TEXT,`membersUsernames` TEXT,`admin` TEXT,`adminUsername` TEXT,`presence` TEXT,`isBlocked` INTEGER,`isMuted` INTEGER,`placeholder` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FloMember model) {
    // Each column is looked up by name. A missing column (index -1) or a NULL value resets the
    // field to null, so no stale value survives from a reused model object.
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_username = cursor.getColumnIndex("username");
    if(index_username != -1 && !cursor.isNull(index_username)) {
      model.username = cursor.getString(index_username);
    } else {
      model.username = null;
    }
    int index_phone = cursor.getColumnIndex("phone");
    if(index_phone != -1 && !cursor.isNull(index_phone)) {
      model.phone = cursor.getString(index_phone);
    } else {
      model.phone = null;
    }
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getString(index_id);
    } else {
      model.id = null;
    }
    int index_pictureUrl = cursor.getColumnIndex("pictureUrl");
    if(index_pictureUrl != -1 && !cursor.isNull(index_pictureUrl)) {
      model.pictureUrl = cursor.getString(index_pictureUrl);
    } else {
      model.pictureUrl = null;
    }
    int index_thumb = cursor.getColumnIndex("thumb");
    if(index_thumb != -1 && !cursor.isNull(index_thumb)) {
      model.thumb = cursor.getString(index_thumb);
    } else {
      model.thumb = null;
    }
    int index_status = cursor.getColumnIndex("status");
    if(index_status != -1 && !cursor.isNull(index_status)) {
      model.status = cursor.getString(index_status);
    } else {
      model.status = null;
    }
    int index_members = cursor.getColumnIndex("members");
    if(index_members != -1 && !cursor.isNull(index_members)) {
      model.members = cursor.getString(index_members);
    } else {
      model.members = null;
    }
    int index_membersUsernames = cursor.getColumnIndex("membersUsernames");
    if(index_membersUsernames != -1 && !cursor.isNull(index_membersUsernames)) {
      model.membersUsernames = cursor.getString(index_membersUsernames);
    } else {
      model.membersUsernames = null;
    }
    int index_admin = cursor.getColumnIndex("admin");
    if(index_admin != -1 && !cursor.isNull(index_admin)) {
      model.admin = cursor.getString(index_admin);
    } else {
      model.admin = null;
    }
    int index_adminUsername = cursor.getColumnIndex("adminUsername");
    if(index_adminUsername != -1 && !cursor.isNull(index_adminUsername)) {
      model.adminUsername = cursor.getString(index_adminUsername);
    } else {
      model.adminUsername = null;
    }
    int index_presence = cursor.getColumnIndex("presence");
    if(index_presence != -1 && !cursor.isNull(index_presence)) {
      model.presence = cursor.getString(index_presence);
    } else {
      model.presence = null;
    }
    int index_isBlocked = cursor.getColumnIndex("isBlocked");
    if(index_isBlocked != -1 && !cursor.isNull(index_isBlocked)) {
      // Only a stored 1 reads as true; 0, or any other integer such as 2, reads as false.
      model.isBlocked = cursor.getInt(index_isBlocked) == 1;
    } else {
      // A missing or NULL flag falls back to false rather than keeping the old value.
      model.isBlocked = false;
    }
    int index_isMuted = cursor.getColumnIndex("isMuted");
    if(index_isMuted != -1 && !cursor.isNull(index_isMuted)) {
      model.isMuted = cursor.getInt(index_isMuted) == 1;
    } else {
      model.isMuted = false;
    }
    int index_placeholder = cursor.getColumnIndex("placeholder");
    if(index_placeholder != -1 && !cursor.isNull(index_placeholder)) {
      model.placeholder = cursor.getInt(index_placeholder);
    } else {
      // A missing or NULL placeholder reads as 0, which matches rows that predate the column being
      // added.
      model.placeholder = 0;
    }
  }

  @Override
  public final boolean exists(FloMember model, DatabaseWrapper wrapper) {
    // Counts rows whose `id` equals the model's id and reports whether any were found; other
    // fields are not compared.
    return SQLite.selectCountOf()
    .from(FloMember.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(FloMember model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The primary-key clause uses `id` alone, matching the single PRIMARY KEY column.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final void delete(FloMember model) {
    // The cache entry is removed before the row delete runs, so the cache is cleared even if the
    // parent call then throws.
    getModelCache().removeModel(getCachingId(model));
    super.delete(model);
  }

  @Override
  public final void delete(FloMember model, DatabaseWrapper wrapper) {
    getModelCache().removeModel(getCachingId(model));
    super.delete(model, wrapper);
  }

  @Override
  public final void save(FloMember model) {
    // The cache is updated only after the parent save returns, so an exception from the save
    // leaves the cache untouched.
    super.save(model);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final long insert(FloMember model) {
    // The parent's insert result is returned unchanged; caching happens in between.
    long __result = super.insert(model);
    getModelCache().addModel(getCachingId(model), model);
    return __result;
  }

  @Override
  public final void update(FloMember model) {
    super.update(model);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final void save(FloMember model, DatabaseWrapper wrapper) {
    super.save(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final long insert(FloMember model, DatabaseWrapper wrapper) {
    long __result = super.insert(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
    return __result;
  }

  @Override
  public final void update(FloMember model, DatabaseWrapper wrapper) {
    super.update(model, wrapper);
    getModelCache().addModel(getCachingId(model), model);
  }

  @Override
  public final FloMember newInstance() {
    // Supplies the empty object that loadFromCursor then fills field by field.
    return new FloMember();
  }
}
