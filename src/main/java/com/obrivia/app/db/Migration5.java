/*
 * Queues a TEXT column `fileType` for the FileUploadProgressDBModel table, which the parent
 * AlterTableMigration adds when this migration runs.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class Migration5 extends AlterTableMigration<FileUploadProgressDBModel> {
    public Migration5(Class<FileUploadProgressDBModel> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.TEXT, "fileType");
    }
}
