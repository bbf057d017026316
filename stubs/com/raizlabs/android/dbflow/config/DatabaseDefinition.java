// Stand-in for com.raizlabs.android.dbflow.config.DatabaseDefinition (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.config;

import android.util.Log;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One database: its name, version, tables and migrations. The app's definition fills the
 * protected maps in its constructor, the way generated code does:
 * <pre>
 * holder.putDatabaseForTable(Chat.class, this);
 * models.add(Chat.class);
 * modelAdapters.put(Chat.class, new Chat_Table(holder, this));
 * migrationMap.put(2, migrationsOfVersion2);
 * </pre>
 * (or {@link #addModelAdapter(ModelAdapter, DatabaseHolder)} for the first three). The file is
 * opened on first use, through {@link FlowSQLiteOpenHelper}, with the context given to
 * {@link FlowManager#init(FlowConfig)}.
 */
public abstract class DatabaseDefinition {

    protected final Map<Integer, List<Migration>> migrationMap = new HashMap<>();
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();

    private FlowSQLiteOpenHelper openHelper;
    private ExecutorService transactionQueue;

    /**
     * The class that stands for this database in the app (the one the definition was made from).
     */
    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public boolean isForeignKeysSupported() {
        return false;
    }

    public boolean isInMemory() {
        return false;
    }

    public boolean backupEnabled() {
        return false;
    }

    public boolean areConsistencyChecksEnabled() {
        return false;
    }

    public String getDatabaseExtensionName() {
        return ".db";
    }

    public String getDatabaseFileName() {
        return getDatabaseName() + getDatabaseExtensionName();
    }

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        models.add(modelAdapter.getModelClass());
        modelTableNames.put(modelAdapter.getTableName(), modelAdapter.getModelClass());
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    public List<Class<?>> getModelClasses() {
        return models;
    }

    public List<ModelAdapter> getModelAdapters() {
        return new ArrayList<>(modelAdapters.values());
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return modelAdapters.get(table);
    }

    public Class<?> getModelClassForName(String tableName) {
        return modelTableNames.get(tableName);
    }

    public Map<Integer, List<Migration>> getMigrations() {
        return migrationMap;
    }

    public synchronized FlowSQLiteOpenHelper getHelper() {
        if (openHelper == null) {
            openHelper = new FlowSQLiteOpenHelper(this);
        }
        return openHelper;
    }

    /**
     * The open database; creates or migrates the file on first use.
     */
    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    /**
     * Runs the transaction inside one database transaction, on the calling thread.
     */
    public void executeTransaction(ITransaction transaction) {
        DatabaseWrapper database = getWritableDatabase();
        database.beginTransaction();
        try {
            transaction.execute(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Queues the transaction; queued transactions run one after another on this database's
     * worker thread. A failure is logged and the queue goes on.
     */
    public void executeTransactionAsync(final ITransaction transaction) {
        getTransactionQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeTransaction(transaction);
                } catch (RuntimeException e) {
                    Log.e("DBFlow", "An exception occurred while executing a transaction", e);
                }
            }
        });
    }

    private synchronized ExecutorService getTransactionQueue() {
        if (transactionQueue == null) {
            transactionQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return transactionQueue;
    }

    /**
     * Stops the transaction queue and closes the file. Used by {@link FlowManager#destroy()}.
     */
    public synchronized void close() {
        if (transactionQueue != null) {
            transactionQueue.shutdown();
            transactionQueue = null;
        }
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }
}
