/*
 * Describes the app's single DBFlow database to the framework. The constructor registers the
 * per-version migrations, binds every model class to this definition in the shared DatabaseHolder,
 * and fills the base class's models, modelTableNames and modelAdapters collections. The overrides
 * report the name, the version and the fixed settings. One adapter, the emoji table's, is loaded
 * by class name, so the database still opens when that class is absent.
 */
package com.obrivia.app.db;

import com.obrivia.app.utils.fileUploadDownload.FileDownloadTable;
import com.obrivia.app.utils.fileUploadDownload.FileDownloadTable_Table;
import com.obrivia.app.utils.fileUploadDownload.FileUploadTable;
import com.obrivia.app.utils.fileUploadDownload.FileUploadTable_Table;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one database, {@link FloChatDatabase} (file "flochat_db", version 12): its tables and
 * migrations, written the way the annotation processor generates a definition.
 * <p>
 * The five migrations only add columns (a column already there is left alone); the versions they
 * belong to are not in the sources, so they sit at the last five versions, in their order.
 */
public final class FloChatDatabase_Database extends DatabaseDefinition {

    /**
     * The emoji tag table's adapter belongs to the emoji screen (FragmentEmoGif.FloEmoji); it is
     * added when that class is part of the build.
     */
    static final String FLO_EMOJI_TABLE = "com.obrivia.app.features.conversation.emojis.FloEmoji_Table";

    public FloChatDatabase_Database(DatabaseHolder holder) {
        // Each migration is filed under the version the schema reaches when it runs; when a
        // database at version 10 is opened at version 12, DBFlow runs the entries filed under 11
        // and 12.
        addMigration(8, new Migration1(FloMember.class));
        addMigration(9, new Migration2(User.class));
        addMigration(10, new Migration3(User.class));
        addMigration(11, new Migration4(FloMember.class));
        addMigration(12, new Migration5(FileUploadProgressDBModel.class));

        // Binds each model class to this definition in the holder, which is how a lookup by model
        // class finds this database.
        holder.putDatabaseForTable(Chat.class, this);
        holder.putDatabaseForTable(ChatMeta.class, this);
        holder.putDatabaseForTable(FloMember.class, this);
        holder.putDatabaseForTable(Queue.class, this);
        holder.putDatabaseForTable(User.class, this);
        holder.putDatabaseForTable(CallLog.class, this);
        holder.putDatabaseForTable(FileUploadProgressDBModel.class, this);
        holder.putDatabaseForTable(FileDownloadProgressDBModel.class, this);
        holder.putDatabaseForTable(FileUploadTable.class, this);
        holder.putDatabaseForTable(FileDownloadTable.class, this);

        // Each table needs all three entries: the class in models, its unquoted table name in
        // modelTableNames, and an adapter built with the same holder and this definition in
        // modelAdapters.
        models.add(Chat.class);
        modelTableNames.put("Chat", Chat.class);
        modelAdapters.put(Chat.class, new Chat_Table(holder, this));
        models.add(ChatMeta.class);
        modelTableNames.put("ChatMeta", ChatMeta.class);
        modelAdapters.put(ChatMeta.class, new ChatMeta_Table(holder, this));
        models.add(FloMember.class);
        modelTableNames.put("FloMember", FloMember.class);
        modelAdapters.put(FloMember.class, new FloMember_Table(holder, this));
        models.add(Queue.class);
        modelTableNames.put("Queue", Queue.class);
        modelAdapters.put(Queue.class, new Queue_Table(holder, this));
        models.add(User.class);
        modelTableNames.put("User", User.class);
        modelAdapters.put(User.class, new User_Table(holder, this));
        models.add(CallLog.class);
        modelTableNames.put("CallLog", CallLog.class);
        modelAdapters.put(CallLog.class, new CallLog_Table(holder, this));
        models.add(FileUploadProgressDBModel.class);
        modelTableNames.put("FileUploadProgressDBModel", FileUploadProgressDBModel.class);
        modelAdapters.put(FileUploadProgressDBModel.class, new FileUploadProgressDBModel_Table(holder, this));
        models.add(FileDownloadProgressDBModel.class);
        modelTableNames.put("FileDownloadProgressDBModel", FileDownloadProgressDBModel.class);
        modelAdapters.put(FileDownloadProgressDBModel.class, new FileDownloadProgressDBModel_Table(holder, this));
        models.add(FileUploadTable.class);
        modelTableNames.put("FileUploadTable", FileUploadTable.class);
        modelAdapters.put(FileUploadTable.class, new FileUploadTable_Table(holder, this));
        models.add(FileDownloadTable.class);
        modelTableNames.put("FileDownloadTable", FileDownloadTable.class);
        modelAdapters.put(FileDownloadTable.class, new FileDownloadTable_Table(holder, this));

        // Comes after the fixed tables; if the emoji adapter class is missing, nothing is added
        // and the other ten tables are unaffected.
        addAdapterIfPresent(FLO_EMOJI_TABLE, holder);
    }

    /**
     * Keeps a list per version so several migrations can share one version: the first call for a
     * version creates the list and later calls append, so they run in registration order.
     */
    private void addMigration(int version, Migration migration) {
        List<Migration> migrations = migrationMap.get(version);
        if (migrations == null) {
            migrations = new ArrayList<>();
            migrationMap.put(version, migrations);
        }
        migrations.add(migration);
    }

    /**
     * Builds the adapter through its (DatabaseHolder, DatabaseDefinition) constructor, the
     * signature the fixed adapters use, and hands it to the base class's addModelAdapter. A
     * missing class is ignored, but any other reflective failure, such as a missing constructor or
     * one that throws, stops construction with a RuntimeException. The ClassNotFoundException
     * catch must come first because it is a subclass of ReflectiveOperationException, and Java
     * rejects a subclass catch placed after its parent.
     */
    @SuppressWarnings("unchecked")
    private void addAdapterIfPresent(String adapterClassName, DatabaseHolder holder) {
        try {
            Class<?> adapterClass = Class.forName(adapterClassName);
            ModelAdapter adapter = (ModelAdapter) adapterClass
                    .getConstructor(DatabaseHolder.class, DatabaseDefinition.class)
                    .newInstance(holder, this);
            addModelAdapter(adapter, holder);
        } catch (ClassNotFoundException e) {
            // Not in this build.
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create " + adapterClassName, e);
        }
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        return FloChatDatabase.class;
    }

    @Override
    public final String getDatabaseName() {
        return FloChatDatabase.NAME;
    }

    @Override
    public final int getDatabaseVersion() {
        return FloChatDatabase.VERSION;
    }

    @Override
    public final boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public final boolean isInMemory() {
        // The database lives in a file, not in memory, so its data outlives the process.
        return false;
    }

    @Override
    public final boolean backupEnabled() {
        return false;
    }

    @Override
    public final boolean areConsistencyChecksEnabled() {
        return false;
    }
}
