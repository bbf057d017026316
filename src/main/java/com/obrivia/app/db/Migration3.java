/*
 * Queues an INTEGER column `placeholder` for the User table, which the parent AlterTableMigration
 * adds when the migration runs.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class Migration3 extends AlterTableMigration<User> {
    public Migration3(Class<User> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.INTEGER, "placeholder");
    }
}
