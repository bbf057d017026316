// Stand-in for com.raizlabs.android.dbflow.sql.migration.Migration (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * A change to the schema or data, run when the database reaches the version it is listed under.
 */
public interface Migration {

    void onPreMigrate();

    void migrate(DatabaseWrapper database);

    void onPostMigrate();
}
