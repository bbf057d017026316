/*
 * Queues an INTEGER column `placeholder` for FloMember, matching the column that FloMember_Table
 * creates and reads as 0 when NULL.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class Migration4 extends AlterTableMigration<FloMember> {
    public Migration4(Class<FloMember> table) {
        super(table);
    }

    @Override
    public void onPreMigrate() {
        super.onPreMigrate();
        addColumn(SQLiteType.INTEGER, "placeholder");
    }
}
