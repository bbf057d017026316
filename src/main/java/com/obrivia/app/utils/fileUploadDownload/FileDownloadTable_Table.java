/*
 * Maps the FileDownloadTable model onto an SQLite table for the DBFlow library, holding one typed
 * property per column. Writes go through the bind methods, which copy model fields into
 * ContentValues or into numbered statement slots in the same column order as the INSERT text.
 * Reads go through loadFromCursor, which fills a model from newInstance column by column. Row
 * identity rests on id alone, which exists and getPrimaryConditionClause both use.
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

public final class FileDownloadTable_Table extends ModelAdapter<FileDownloadTable> {
  /**
   * Primary-key column; getPrimaryConditionClause and therefore exists match rows on this property
   * only.
   */
  public static final LongProperty id = new LongProperty(FileDownloadTable.class, "id");

  public static final Property<String> fileTime = new Property<String>(FileDownloadTable.class, "fileTime");

  public static final Property<String> fileName = new Property<String>(FileDownloadTable.class, "fileName");

  public static final Property<String> filePath = new Property<String>(FileDownloadTable.class, "filePath");

  public static final LongProperty totalBytes = new LongProperty(FileDownloadTable.class, "totalBytes");

  public static final LongProperty bytesDownloaded = new LongProperty(FileDownloadTable.class, "bytesDownloaded");

  public static final Property<String> status = new Property<String>(FileDownloadTable.class, "status");

  public static final IntProperty percentageDone = new IntProperty(FileDownloadTable.class, "percentageDone");

  /**
   * Order here matches the column list of the INSERT text and the slot numbers used in
   * bindToInsertStatement.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,fileTime,fileName,filePath,totalBytes,bytesDownloaded,status,percentageDone};

  public FileDownloadTable_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    // Only the database definition reaches the base adapter; the holder argument is not stored.
    super(databaseDefinition);
  }

  @Override
  public final Class<FileDownloadTable> getModelClass() {
    return FileDownloadTable.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted to match how the table is named in the creation and insert SQL.
    return "`FileDownloadTable`";
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Quoting normalises the lookup so a bare name and a quoted name both reach the same case,
    // e.g. "status" becomes "`status`" and returns the status property.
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
      default: {
        // Any name outside the eight columns, including one from another table, ends here.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FileDownloadTable model) {
    // The id is written too, so an insert stores the caller's id rather than leaving the column
    // unset.
    values.put("id", model.id);
    // A null string field is put as null, which leaves the column NULL.
    values.put("fileTime", model.fileTime != null ? model.fileTime : null);
    values.put("fileName", model.fileName != null ? model.fileName : null);
    values.put("filePath", model.filePath != null ? model.filePath : null);
    values.put("totalBytes", model.totalBytes);
    values.put("bytesDownloaded", model.bytesDownloaded);
    values.put("status", model.status != null ? model.status : null);
    values.put("percentageDone", model.percentageDone);
  }

  @Override
  public final void bindToContentValues(ContentValues values, FileDownloadTable model) {
    // Update values are the same as insert values, id included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FileDownloadTable model,
      int start) {
    // Slot numbers are offset by start: with start 0, id goes to slot 1 and percentageDone to slot
    // 8, matching the eight placeholders of the INSERT text.
    statement.bindLong(1 + start, model.id);
    if (model.fileTime != null) {
      statement.bindString(2 + start, model.fileTime);
    } else {
      // A null string binds SQL NULL, which loadFromCursor later turns back into a null field.
      statement.bindNull(2 + start);
    }
    if (model.fileName != null) {
      statement.bindString(3 + start, model.fileName);
    } else {
      statement.bindNull(3 + start);
    }
    if (model.filePath != null) {
      statement.bindString(4 + start, model.filePath);
    } else {
      statement.bindNull(4 + start);
    }
    statement.bindLong(5 + start, model.totalBytes);
    statement.bindLong(6 + start, model.bytesDownloaded);
    if (model.status != null) {
      statement.bindString(7 + start, model.status);
    } else {
      statement.bindNull(7 + start);
    }
    statement.bindLong(8 + start, model.percentageDone);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FileDownloadTable model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Placeholders follow the same column order the bind methods use, so reordering one side
    // without the other stores values in the wrong columns.
    return "INSERT INTO `FileDownloadTable`(`id`,`fileTime`,`fileName`,`filePath`,`totalBytes`,`bytesDownloaded`,`status`,`percentageDone`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as getInsertStatementQuery, so compiled and plain inserts bind identically.
    return "INSERT INTO `FileDownloadTable`(`id`,`fileTime`,`fileName`,`filePath`,`totalBytes`,`bytesDownloaded`,`status`,`percentageDone`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run against an existing table without error; id is the sole primary
    // key.
    return "CREATE TABLE IF NOT EXISTS `FileDownloadTable`(`id` INTEGER,`fileTime` TEXT,`fileName` TEXT,`filePath` TEXT,`totalBytes` INTEGER,`bytesDownloaded` INTEGER,`status` TEXT,`percentageDone` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FileDownloadTable model) {
    // getColumnIndex gives -1 when the cursor lacks the column, so a partial projection still
    // loads: missing or NULL columns fall back to 0 for numbers and null for strings.
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getLong(index_id);
    } else {
      // A row with no id loads as 0, the same as the field's default.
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
      // Read as an int, unlike the byte counts, which are read as longs.
      model.percentageDone = cursor.getInt(index_percentageDone);
    } else {
      model.percentageDone = 0;
    }
  }

  @Override
  public final boolean exists(FileDownloadTable model, DatabaseWrapper wrapper) {
    // A row counts as existing when one has the same id; other columns are not compared.
    return SQLite.selectCountOf()
    .from(FileDownloadTable.class).where(getPrimaryConditionClause(model))
    .hasData(wrapper);
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(FileDownloadTable model) {
    ConditionGroup clause = ConditionGroup.clause();
    // With model.id of 7 the clause becomes `id`=7.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final FileDownloadTable newInstance() {
    // Returns an empty model whose fields loadFromCursor then overwrites.
    return new FileDownloadTable();
  }
}
