/*
 * Maps FileDownloadProgressDBModel objects to and from rows of the `FileDownloadProgressDBModel`
 * SQLite table for DBFlow's ModelAdapter. The static properties name the ten columns for query
 * building, and getCreationQuery defines the table with `id` as its primary key. The bind methods
 * copy model fields into ContentValues, or into the placeholders of the two INSERT strings, in one
 * fixed column order. loadFromCursor copies a row back into a model, while exists and
 * getPrimaryConditionClause locate a row by id. Every column list, placeholder index and cursor
 * lookup uses the same names and order, so adding a column means editing each of them.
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
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class FileDownloadProgressDBModel_Table extends ModelAdapter<FileDownloadProgressDBModel> {
  /**
   * Typed handle for the `id` column; getPrimaryConditionClause uses id.eq(model.id) to build the
   * WHERE clause that picks out one row.
   */
  public static final LongProperty id = new LongProperty(FileDownloadProgressDBModel.class, "id");
  
  public static final Property<String> url = new Property<String>(FileDownloadProgressDBModel.class, "url");
  
  public static final LongProperty chatTime = new LongProperty(FileDownloadProgressDBModel.class, "chatTime");
  
  public static final LongProperty currentByteUploaded = new LongProperty(FileDownloadProgressDBModel.class, "currentByteUploaded");
  
  /**
   * The column name matches the model field as spelled. The same string appears in the SQL texts,
   * the ContentValues keys and the cursor lookups, so all of them must change together.
   */
  public static final LongProperty totolByteToBeUploaded = new LongProperty(FileDownloadProgressDBModel.class, "totolByteToBeUploaded");
  
  public static final IntProperty status = new IntProperty(FileDownloadProgressDBModel.class, "status");
  
  public static final Property<String> toId = new Property<String>(FileDownloadProgressDBModel.class, "toId");
  
  public static final IntProperty transferId = new IntProperty(FileDownloadProgressDBModel.class, "transferId");
  
  public static final Property<String> fileType = new Property<String>(FileDownloadProgressDBModel.class, "fileType");
  
  public static final Property<String> thumb = new Property<String>(FileDownloadProgressDBModel.class, "thumb");
  
  /**
   * The ten columns in table order, with id first. getAllColumnProperties returns this same static
   * array each time, so a write into it is seen by every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] {id, url, chatTime, currentByteUploaded, totolByteToBeUploaded, status, toId, transferId, fileType, thumb};
  
  /**
   * holder is accepted but not used; only the database definition is passed to the superclass.
   */
  public FileDownloadProgressDBModel_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }
  
  public final Class<FileDownloadProgressDBModel> getModelClass() {
    return FileDownloadProgressDBModel.class;
  }
  
  public final String getTableName() {
    return "`FileDownloadProgressDBModel`";
  }
  
  /**
   * Resolves a column name to its property. quoteIfNeeded wraps a bare name in backticks, so "url"
   * and "`url`" both become "`url`" and return url. Any name outside the ten columns, such as
   * "fileName", throws IllegalArgumentException.
   */
  public final BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      case "`thumb`":
        return thumb;
      case "`fileType`":
        return fileType;
      case "`transferId`":
        return transferId;
      case "`toId`":
        return toId;
      case "`status`":
        return status;
      case "`totolByteToBeUploaded`":
        return totolByteToBeUploaded;
      case "`currentByteUploaded`":
        return currentByteUploaded;
      case "`chatTime`":
        return chatTime;
      case "`url`":
        return url;
      // `id` breaks out of the switch instead of returning, which reaches the return of id below.
      case "`id`":
        break;
    } 
    return id;
  }
  
  /**
   * Stores a row id given as any Number into the long field; an Integer 7 becomes 7L through
   * longValue().
   */
  public final void updateAutoIncrement(FileDownloadProgressDBModel fileDownloadProgressDBModel, Number id) {
    fileDownloadProgressDBModel.id = id.longValue();
  }
  
  /**
   * Boxes the long id; 0, the default of a new model, is also the value exists treats as having no
   * row.
   */
  public final Number getAutoIncrementingId(FileDownloadProgressDBModel fileDownloadProgressDBModel) {
    return Long.valueOf(fileDownloadProgressDBModel.id);
  }
  
  public final String getAutoIncrementingColumnName() {
    return "id";
  }
  
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }
  
  /**
   * Puts the nine columns other than id. Null strings are stored as SQL NULL, while primitive
   * fields always carry a value, 0 if never set.
   */
  public final void bindToInsertValues(ContentValues values, FileDownloadProgressDBModel model) {
    values.put("url", (model.url != null) ? model.url : null);
    values.put("chatTime", Long.valueOf(model.chatTime));
    values.put("currentByteUploaded", Long.valueOf(model.currentByteUploaded));
    values.put("totolByteToBeUploaded", Long.valueOf(model.totolByteToBeUploaded));
    values.put("status", Integer.valueOf(model.status));
    values.put("toId", (model.toId != null) ? model.toId : null);
    values.put("transferId", Integer.valueOf(model.transferId));
    values.put("fileType", (model.fileType != null) ? model.fileType : null);
    values.put("thumb", (model.thumb != null) ? model.thumb : null);
  }
  
  /**
   * A full row including the key: id is put first, then the same nine columns as
   * bindToInsertValues, so a model with id 5 yields ten keys with id=5.
   */
  public final void bindToContentValues(ContentValues values, FileDownloadProgressDBModel model) {
    values.put("id", Long.valueOf(model.id));
    bindToInsertValues(values, model);
  }
  
  /**
   * Binds the nine non-id values to placeholders start+1 through start+9, in the column order of
   * getInsertStatementQuery. With start 0 they fill placeholders 1 to 9 of that query; with start
   * 1, as bindToStatement passes, they fill 2 to 10 after id. Null strings go through bindNull
   * rather than bindString.
   */
  public final void bindToInsertStatement(DatabaseStatement statement, FileDownloadProgressDBModel model, int start) {
    if (model.url != null) {
      statement.bindString(start + 1, model.url);
    } else {
      statement.bindNull(start + 1);
    } 
    statement.bindLong(start + 2, model.chatTime);
    statement.bindLong(start + 3, model.currentByteUploaded);
    statement.bindLong(start + 4, model.totolByteToBeUploaded);
    // status is an int field bound through bindLong, which widens it to long; loadFromCursor reads
    // it back with getInt.
    statement.bindLong(start + 5, model.status);
    if (model.toId != null) {
      statement.bindString(start + 6, model.toId);
    } else {
      statement.bindNull(start + 6);
    } 
    statement.bindLong(start + 7, model.transferId);
    if (model.fileType != null) {
      statement.bindString(start + 8, model.fileType);
    } else {
      statement.bindNull(start + 8);
    } 
    if (model.thumb != null) {
      statement.bindString(start + 9, model.thumb);
    } else {
      statement.bindNull(start + 9);
    } 
  }
  
  /**
   * id takes placeholder 1, and the other columns shift by start 1 to fill placeholders 2 to 10 of
   * the ten in getCompiledStatementQuery.
   */
  public final void bindToStatement(DatabaseStatement statement, FileDownloadProgressDBModel model) {
    statement.bindLong(1, model.id);
    bindToInsertStatement(statement, model, 1);
  }
  
  /**
   * `id` is left out, so SQLite chooses it. An INTEGER PRIMARY KEY column is an alias for the
   * rowid and gets the next rowid when no value is given.
   */
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FileDownloadProgressDBModel`(`url`,`chatTime`,`currentByteUploaded`,`totolByteToBeUploaded`,`status`,`toId`,`transferId`,`fileType`,`thumb`) VALUES (?,?,?,?,?,?,?,?,?)";
  }
  
  /**
   * Includes `id` with ten placeholders, filled by bindToStatement. Under this plain INSERT, an id
   * already in the table violates the primary-key constraint.
   */
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FileDownloadProgressDBModel`(`id`,`url`,`chatTime`,`currentByteUploaded`,`totolByteToBeUploaded`,`status`,`toId`,`transferId`,`fileType`,`thumb`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }
  
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table exists, so a changed column list here does
    // not alter a table already on the device.
    return "CREATE TABLE IF NOT EXISTS `FileDownloadProgressDBModel`(`id` INTEGER,`url` TEXT,`chatTime` INTEGER,`currentByteUploaded` INTEGER,`totolByteToBeUploaded` INTEGER,`status` INTEGER,`toId` TEXT,`transferId` INTEGER,`fileType` TEXT,`thumb` TEXT, PRIMARY KEY(`id`));";
  }
  
  /**
   * Each column is found by name. A column missing from the cursor or holding NULL resets its
   * field to 0 or null, so a cursor with only some columns still overwrites every field of the
   * model.
   */
  public final void loadFromCursor(Cursor cursor, FileDownloadProgressDBModel model) {
    int index_id = cursor.getColumnIndex("id");
    // getColumnIndex returns -1 for an absent column; checking that first keeps isNull from being
    // called with -1.
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0L;
    } 
    int index_url = cursor.getColumnIndex("url");
    if (index_url != -1 && !cursor.isNull(index_url)) {
      model.url = cursor.getString(index_url);
    } else {
      model.url = null;
    } 
    int index_chatTime = cursor.getColumnIndex("chatTime");
    if (index_chatTime != -1 && !cursor.isNull(index_chatTime)) {
      model.chatTime = cursor.getLong(index_chatTime);
    } else {
      model.chatTime = 0L;
    } 
    int index_currentByteUploaded = cursor.getColumnIndex("currentByteUploaded");
    if (index_currentByteUploaded != -1 && !cursor.isNull(index_currentByteUploaded)) {
      model.currentByteUploaded = cursor.getLong(index_currentByteUploaded);
    } else {
      model.currentByteUploaded = 0L;
    } 
    int index_totolByteToBeUploaded = cursor.getColumnIndex("totolByteToBeUploaded");
    if (index_totolByteToBeUploaded != -1 && !cursor.isNull(index_totolByteToBeUploaded)) {
      model.totolByteToBeUploaded = cursor.getLong(index_totolByteToBeUploaded);
    } else {
      model.totolByteToBeUploaded = 0L;
    } 
    int index_status = cursor.getColumnIndex("status");
    if (index_status != -1 && !cursor.isNull(index_status)) {
      model.status = cursor.getInt(index_status);
    } else {
      model.status = 0;
    } 
    int index_toId = cursor.getColumnIndex("toId");
    if (index_toId != -1 && !cursor.isNull(index_toId)) {
      model.toId = cursor.getString(index_toId);
    } else {
      model.toId = null;
    } 
    int index_transferId = cursor.getColumnIndex("transferId");
    if (index_transferId != -1 && !cursor.isNull(index_transferId)) {
      model.transferId = cursor.getInt(index_transferId);
    } else {
      model.transferId = 0;
    } 
    int index_fileType = cursor.getColumnIndex("fileType");
    if (index_fileType != -1 && !cursor.isNull(index_fileType)) {
      model.fileType = cursor.getString(index_fileType);
    } else {
      model.fileType = null;
    } 
    int index_thumb = cursor.getColumnIndex("thumb");
    if (index_thumb != -1 && !cursor.isNull(index_thumb)) {
      model.thumb = cursor.getString(index_thumb);
    } else {
      model.thumb = null;
    } 
  }
  
  /**
   * An id of 0 or less returns false without querying, because && stops at the first false; id 12
   * instead runs a count query filtered to `id` = 12 and returns its hasData result.
   */
  public final boolean exists(FileDownloadProgressDBModel model, DatabaseWrapper wrapper) {
    return (model.id > 0L && SQLite.selectCountOf(new IProperty[0]).from(FileDownloadProgressDBModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper));
  }
  
  /**
   * A group with one condition, `id` = model.id; since the key is the only part, two models with
   * the same id address the same row.
   */
  public final ConditionGroup getPrimaryConditionClause(FileDownloadProgressDBModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }
  
  /**
   * A blank model with Java defaults (id 0, strings null), ready for loadFromCursor to fill.
   */
  public final FileDownloadProgressDBModel newInstance() {
    return new FileDownloadProgressDBModel();
  }
}
