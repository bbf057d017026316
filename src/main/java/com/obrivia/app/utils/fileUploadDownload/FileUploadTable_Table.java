/*
 * Maps FileUploadTable model objects to and from rows of one SQLite table through DBFlow's
 * ModelAdapter contract. The static property fields name the eight columns. Their order in
 * ALL_COLUMN_PROPERTIES, in the INSERT text and in the bind methods must agree: position 1 is id
 * and position 8 is percentageDone. Writes go through bindToInsertValues or bindToInsertStatement,
 * and reads come back through loadFromCursor. exists and getPrimaryConditionClause find a row by
 * its id key alone.
 */
package com.obrivia.app.utils.fileUploadDownload;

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

public final class FileUploadTable_Table extends ModelAdapter<FileUploadTable> {
  public static final LongProperty id = new LongProperty(FileUploadTable.class, "id");

  public static final Property<String> fileTime = new Property<String>(FileUploadTable.class, "fileTime");

  public static final Property<String> fileName = new Property<String>(FileUploadTable.class, "fileName");

  public static final Property<String> filePath = new Property<String>(FileUploadTable.class, "filePath");

  public static final LongProperty totalBytes = new LongProperty(FileUploadTable.class, "totalBytes");

  public static final LongProperty bytesDownloaded = new LongProperty(FileUploadTable.class, "bytesDownloaded");

  public static final Property<String> status = new Property<String>(FileUploadTable.class, "status");

  public static final IntProperty percentageDone = new IntProperty(FileUploadTable.class, "percentageDone");

  /**
   * Order follows the table's columns and the ? placeholders of the insert query. Reordering one
   * without the others would bind values to the wrong columns.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,fileTime,fileName,filePath,totalBytes,bytesDownloaded,status,percentageDone};

  public FileUploadTable_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<FileUploadTable> getModelClass() {
    return FileUploadTable.class;
  }

  @Override
  public final String getTableName() {
    return "`FileUploadTable`";
  }

  @SuppressWarnings("unchecked")
  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting first lets callers pass either id or `id`, and both reach the same case. An unknown
    // name, or one from another table, throws rather than returning null.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`fileTime`": {
        return fileTime;
      }
      case "`fileName`": {
        return fileName;
      }
      case "`filePath`": {
        return filePath;
      }
      case "`totalBytes`": {
        return totalBytes;
      }
      case "`bytesDownloaded`": {
        return bytesDownloaded;
      }
      case "`status`": {
        return status;
      }
      case "`percentageDone`": {
        return percentageDone;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FileUploadTable model) {
    // Keys here are unquoted column names, unlike the backquoted names in getProperty. id,
    // totalBytes and bytesDownloaded are primitive longs, as loadFromCursor's assignments of 0
    // show, so they are always written and an unset id is stored as 0, not NULL.
    values.put("id", model.id);
    values.put("fileTime", model.fileTime != null ? model.fileTime : null);
    values.put("fileName", model.fileName != null ? model.fileName : null);
    values.put("filePath", model.filePath != null ? model.filePath : null);
    values.put("totalBytes", model.totalBytes);
    values.put("bytesDownloaded", model.bytesDownloaded);
    values.put("status", model.status != null ? model.status : null);
    values.put("percentageDone", model.percentageDone);
  }

  @Override
  public final void bindToContentValues(ContentValues values, FileUploadTable model) {
    // Updates reuse the insert binding, so every column, id included, is written again.
    bindToInsertValues(values,model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      FileUploadTable model, int start) {
    // Indexes are 1-based and offset by start. With start 0, id binds to placeholder 1 and
    // percentageDone to placeholder 8, matching the insert query's column order. Null strings bind
    // as SQL NULL.
    statement.bindLong(1 + start, model.id);
    if (model.fileTime != null) {
      statement.bindString(2 + start, model.fileTime);
    } else{
      statement.bindNull(2 + start);
    }
    if (model.fileName != null) {
      statement.bindString(3 + start, model.fileName);
    } else{
      statement.bindNull(3 + start);
    }
    if (model.filePath != null) {
      statement.bindString(4 + start, model.filePath);
    } else{
      statement.bindNull(4 + start);
    }
    statement.bindLong(5 + start, model.totalBytes);
    statement.bindLong(6 + start, model.bytesDownloaded);
    if (model.status != null) {
      statement.bindString(7 + start, model.status);
    } else{
      statement.bindNull(7 + start);
    }
    statement.bindLong(8 + start, model.percentageDone);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FileUploadTable model) {
    // Offset 0 because the statement holds only this table's eight placeholders.
    bindToInsertStatement(statement,model,0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists every column, id included, so the model's id is stored as given rather than left for
    // SQLite to assign.
    return "INSERT INTO `FileUploadTable`(`id`,`fileTime`,`fileName`,`filePath`,`totalBytes`,`bytesDownloaded`,`status`,`percentageDone`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the insert query, so compiled statements bind at the same positions.
    return "INSERT INTO `FileUploadTable`(`id`,`fileTime`,`fileName`,`filePath`,`totalBytes`,`bytesDownloaded`,`status`,`percentageDone`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation do nothing. id is the only primary key column, which
    // exists and getPrimaryConditionClause rely on.
    return "CREATE TABLE IF NOT EXISTS `FileUploadTable`(`id` INTEGER,`fileTime` TEXT,`fileName` TEXT,`filePath` TEXT,`totalBytes` INTEGER,`bytesDownloaded` INTEGER,`status` TEXT,`percentageDone` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FileUploadTable model) {
    // Each column is looked up by name, so cursors from partial projections still load. A missing
    // column (index -1) or a NULL value sets the field to 0 for numbers and null for strings,
    // rather than keeping the model's earlier value. For example, a SELECT of only fileName gives
    // id 0 and status null.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      model.id = 0;
    }
    int index_fileTime = cursor.getColumnIndex("fileTime");
    if(index_fileTime != -1 && !cursor.isNull(index_fileTime)) {
      model.fileTime = cursor.getString(index_fileTime);
    } else {
      model.fileTime = null;
    }
    int index_fileName = cursor.getColumnIndex("fileName");
    if(index_fileName != -1 && !cursor.isNull(index_fileName)) {
      model.fileName = cursor.getString(index_fileName);
    } else {
      model.fileName = null;
    }
    int index_filePath = cursor.getColumnIndex("filePath");
    if(index_filePath != -1 && !cursor.isNull(index_filePath)) {
      model.filePath = cursor.getString(index_filePath);
    } else {
      model.filePath = null;
    }
    int index_totalBytes = cursor.getColumnIndex("totalBytes");
    if(index_totalBytes != -1 && !cursor.isNull(index_totalBytes)) {
      model.totalBytes = cursor.getLong(index_totalBytes);
    } else {
      model.totalBytes = 0;
    }
    int index_bytesDownloaded = cursor.getColumnIndex("bytesDownloaded");
    if(index_bytesDownloaded != -1 && !cursor.isNull(index_bytesDownloaded)) {
      model.bytesDownloaded = cursor.getLong(index_bytesDownloaded);
    } else {
      model.bytesDownloaded = 0;
    }
    int index_status = cursor.getColumnIndex("status");
    if(index_status != -1 && !cursor.isNull(index_status)) {
      model.status = cursor.getString(index_status);
    } else {
      model.status = null;
    }
    int index_percentageDone = cursor.getColumnIndex("percentageDone");
    if(index_percentageDone != -1 && !cursor.isNull(index_percentageDone)) {
      model.percentageDone = cursor.getInt(index_percentageDone);
    } else {
      model.percentageDone = 0;
    }
  }

  @Override
  public final boolean exists(FileUploadTable model, DatabaseWrapper wrapper) {
    // Runs a count query restricted to the model's current id and reports whether a matching row
    // is stored. A model whose id is still 0 matches a row saved with id 0.
    return SQLite.selectCountOf()
        .from(FileUploadTable.class)
        .where(getPrimaryConditionClause(model))
        .hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(FileUploadTable model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only id takes part, so two models with equal ids count as the same row whatever their other
    // fields hold.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final FileUploadTable newInstance() {
    // Empty instance for loadFromCursor to fill; that method assigns all eight fields.
    return new FileUploadTable();
  }
}
