/*
 * Queues a TEXT column `thumb` for the FloMember table, which the parent AlterTableMigration adds
 * when this migration runs.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class Migration1 extends AlterTableMigration<FloMember> {
    public Migration1(Class<FloMember> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.TEXT, "thumb");
    }
}
