// Stand-in for com.raizlabs.android.dbflow.config.FlowManager (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.InvalidDBConfiguration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The entry point of the library: {@link #init(FlowConfig)} once from the Application, then
 * tables, adapters and databases are looked up here. Holders are the class
 * {@code com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder} (when present) plus those
 * named in the config.
 */
public class FlowManager {

    static final String DEFAULT_DATABASE_HOLDER_CLASSNAME =
            FlowManager.class.getPackage().getName() + ".GeneratedDatabaseHolder";

    private static FlowConfig config;

    private static GlobalDatabaseHolder globalDatabaseHolder = new GlobalDatabaseHolder();

    /**
     * Sets up the library. A second call with another application context (a new process
     * image, as in a test run) first closes what the previous one opened.
     */
    public static synchronized void init(FlowConfig flowConfig) {
        if (config != null && config.getContext() != flowConfig.getContext()) {
            destroy();
        }
        config = flowConfig;
        loadDatabaseHolders();
        for (Class<? extends DatabaseHolder> holderClass : flowConfig.databaseHolders()) {
            loadDatabaseHolder(holderClass);
        }
        if (flowConfig.openDatabasesOnInit()) {
            for (DatabaseDefinition definition : globalDatabaseHolder.getDatabaseDefinitions()) {
                definition.getWritableDatabase();
            }
        }
    }

    public static void init(Context context) {
        init(new FlowConfig.Builder(context).build());
    }

    /**
     * Closes every database and forgets the configuration and holders.
     */
    public static synchronized void destroy() {
        for (DatabaseDefinition definition : globalDatabaseHolder.getDatabaseDefinitions()) {
            definition.close();
        }
        globalDatabaseHolder = new GlobalDatabaseHolder();
        config = null;
    }

    public static synchronized FlowConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Configuration is not initialized. "
                    + "Please call init(FlowConfig) in your application class.");
        }
        return config;
    }

    public static Context getContext() {
        return getConfig().getContext();
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabaseForTable(table);
        if (definition == null) {
            throw new InvalidDBConfiguration("Model object: " + table.getName()
                    + " is not registered with a Database. Did you forget an annotation?");
        }
        return definition;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabase(databaseClass);
        if (definition == null) {
            throw new InvalidDBConfiguration("Database: " + databaseClass.getName()
                    + " is not a registered Database. Did you forget the @Database annotation?");
        }
        return definition;
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition definition = getDatabaseHolder().getDatabase(databaseName);
        if (definition == null) {
            throw new InvalidDBConfiguration("The specified database " + databaseName + " was not found. "
                    + "Did you forget the @Database annotation?");
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    /**
     * The table's name as the adapter gives it, quoted.
     */
    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> modelClass) {
        ModelAdapter<TModel> adapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (adapter == null) {
            throw new InvalidDBConfiguration("Cannot find ModelAdapter for " + modelClass.getName()
                    + ". Ensure the class is annotated with a table annotation.");
        }
        return adapter;
    }

    public static TypeConverter getTypeConverterForClass(Class<?> objectClass) {
        return getDatabaseHolder().getTypeConverterForClass(objectClass);
    }

    private static synchronized GlobalDatabaseHolder getDatabaseHolder() {
        loadDatabaseHolders();
        return globalDatabaseHolder;
    }

    private static void loadDatabaseHolders() {
        if (!globalDatabaseHolder.isInitialized()) {
            try {
                loadDatabaseHolder(Class.forName(DEFAULT_DATABASE_HOLDER_CLASSNAME).asSubclass(DatabaseHolder.class));
            } catch (ClassNotFoundException e) {
                // No generated holder: only the holders named in the config are used.
            }
            globalDatabaseHolder.setInitialized();
        }
    }

    private static void loadDatabaseHolder(Class<? extends DatabaseHolder> holderClass) {
        if (globalDatabaseHolder.hasHolder(holderClass)) {
            return;
        }
        try {
            globalDatabaseHolder.add(holderClass.newInstance());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot load the database holder " + holderClass.getName(), e);
        }
    }

    /**
     * All registered holders merged into one.
     */
    static class GlobalDatabaseHolder extends DatabaseHolder {

        private final java.util.Set<Class<?>> holderClasses = new java.util.HashSet<>();
        private boolean initialized;

        void add(DatabaseHolder holder) {
            holderClasses.add(holder.getClass());
            databaseDefinitionMap.putAll(holder.databaseDefinitionMap);
            databaseNameMap.putAll(holder.databaseNameMap);
            databaseClassLookupMap.putAll(holder.databaseClassLookupMap);
            typeConverters.putAll(holder.typeConverters);
        }

        boolean hasHolder(Class<?> holderClass) {
            return holderClasses.contains(holderClass);
        }

        boolean isInitialized() {
            return initialized;
        }

        void setInitialized() {
            initialized = true;
        }
    }
}
