// Stand-in for com.raizlabs.android.dbflow.sql.migration.BaseMigration (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.migration;

/**
 * A {@link Migration} with nothing to do before or after.
 */
public abstract class BaseMigration implements Migration {

    @Override
    public void onPreMigrate() {
    }

    @Override
    public void onPostMigrate() {
    }
}
