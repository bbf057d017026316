// Stand-in for com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.List;
import java.util.Map;

/**
 * Opens a {@link DatabaseDefinition}'s file. A new file gets every table's creation query, then
 * the migrations of version 0. An upgrade from version n first creates the tables that are new
 * (the creation queries say IF NOT EXISTS), then runs the migrations of versions n+1 up to the
 * new version, in order, each as onPreMigrate, migrate, onPostMigrate. A downgrade keeps the
 * file as it is.
 */
public class FlowSQLiteOpenHelper extends SQLiteOpenHelper {

    private final DatabaseDefinition databaseDefinition;
    private AndroidDatabase database;

    public FlowSQLiteOpenHelper(DatabaseDefinition databaseDefinition) {
        super(FlowManager.getContext(),
                databaseDefinition.isInMemory() ? null : databaseDefinition.getDatabaseFileName(),
                null, databaseDefinition.getDatabaseVersion());
        this.databaseDefinition = databaseDefinition;
    }

    public synchronized DatabaseWrapper getDatabase() {
        SQLiteDatabase writable = getWritableDatabase();
        if (database == null || database.getDatabase() != writable) {
            database = new AndroidDatabase(writable);
        }
        return database;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        if (databaseDefinition.isForeignKeysSupported()) {
            db.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AndroidDatabase wrapper = new AndroidDatabase(db);
        executeTableCreations(wrapper);
        // Only Migration classes run here, outside any transaction of their own. DBFlow's helper
        // also creates the database's views and runs migration SQL files from the app's assets,
        // and it runs all migrations inside a transaction.
        executeMigrations(wrapper, -1, db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AndroidDatabase wrapper = new AndroidDatabase(db);
        executeTableCreations(wrapper);
        executeMigrations(wrapper, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        executeTableCreations(new AndroidDatabase(db));
    }

    private void executeTableCreations(DatabaseWrapper db) {
        for (ModelAdapter modelAdapter : databaseDefinition.getModelAdapters()) {
            db.execSQL(modelAdapter.getCreationQuery());
        }
    }

    private void executeMigrations(DatabaseWrapper db, int oldVersion, int newVersion) {
        Map<Integer, List<Migration>> migrationMap = databaseDefinition.getMigrations();
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            List<Migration> migrations = migrationMap.get(version);
            if (migrations == null) {
                continue;
            }
            for (Migration migration : migrations) {
                migration.onPreMigrate();
                migration.migrate(db);
                migration.onPostMigrate();
            }
        }
    }
}
