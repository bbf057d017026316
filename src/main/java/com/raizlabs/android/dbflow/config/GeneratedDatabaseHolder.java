/*
 * The constructor fills the inherited typeConverters map with a converter for Boolean, then
 * creates FloChatDatabase_Database with this holder as its argument, so the converter is already
 * in place when that database is built.
 */
package com.raizlabs.android.dbflow.config;

import com.obrivia.app.db.FloChatDatabase_Database;
import com.raizlabs.android.dbflow.converter.BooleanConverter;

/**
 * The app's database holder, found by FlowManager.init under this name: the type converters its
 * tables use and its one database, written the way the annotation processor generates it.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        typeConverters.put(Boolean.class, new BooleanConverter());
        new FloChatDatabase_Database(this);
    }
}
