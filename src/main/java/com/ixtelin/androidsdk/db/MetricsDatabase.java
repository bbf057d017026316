/*
 * SQLite store for one session, in a file named after the session id under the app's data
 * directory and appDirectory. It holds one metrics row per tick and any number of observation
 * rows. DataHandler hands it batches of tick-keyed samples, and writeSamples turns each tick into
 * a row, updating the row when that time already exists so columns from separate batches merge.
 * Reads return maps from column name or observation id to lists built in ascending time order.
 * Each operation used by DataHandler is synchronized, opens the database, closes it when done and
 * logs rather than throws on failure.
 */
package com.ixtelin.androidsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.CapabilityConfig;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.support.RuntimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MetricsDatabase extends SQLiteOpenHelper {

    private String appDirectory;
    /**
     * time is the primary key, so there is at most one row per tick. Columns declared int get
     * SQLite integer affinity, which stores the numeric strings written by toContentValues as
     * integers. CPU, Memory and NetworkStrength are REAL.
     */
    private String metricsTableSql =     "CREATE TABLE " + "monitoreddata" + "( " +
        "time" + " int, " +
        "MemoryResident" + " int, " +
        "Events" + " text, " +
        "CPUUser" + " int, " +
        "Battery" + " int, " +
        "NetworkReceiveBytes" + " int, " +
        "FPS" + " int, " +
        "NetworkSendBytes" + " int, " +
        "Network" + " int, " +
        "NetworkSendPackets" + " int, " +
        "MemoryResidentPeak" + " int, " +
        "NetworkReceivePackets" + " int, " +
        "BatterySystem" + " int, " +
        "SystemEvents" + " text, " +
        "MemoryVirtual" + " int, " +
        "UIHierarchy" + " text, " +
        "Memory" + " REAL, " +
        "Navigation" + " text, " +
        "Crashes" + " text, " +
        "NetworkTask" + " text, " +
        "CPU" + " REAL, " +
        "CPUSystem" + " int, " +
        "BatteryUser" + " int, " +
        "EventResponsiveness" + " int, " +
        "NetworkType" + " text, " +
        "NetworkStrength" + " REAL, " +
        "Disk" + " text, " +
        "PRIMARY KEY(" + "time" + ")" + ")";

    /**
     * No key: one observation id may have several rows, all returned together by queryObservations
     * and deleted together by deleteObservations.
     */
    private String observationTableSql = "CREATE TABLE " + "observationdata" + "( " + "time" + " int, " + "observationid" +
        " text, " + "observation" + " text" + ")";

    /**
     * Source of column names: getMetricName maps each sample's metric type to the column it is
     * written to.
     */
    private RuntimeUtils columnNames;

    /**
     * Database version 2. A file stored with another version goes through onUpgrade or
     * onDowngrade, both of which delete the file.
     */
    public MetricsDatabase(Context context, String appDirectory, String databaseName) {
        super(context, context.getApplicationInfo().dataDir + "/" + appDirectory + "/" + databaseName,
                null, 2);
        this.appDirectory = appDirectory;
        columnNames = RuntimeUtils.getInstance();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(metricsTableSql);
        db.execSQL(observationTableSql);
    }

    /**
     * Keeps the part after the last separator, or the whole string when there is none. For
     * example, with '/' the path /data/app/apx/s1 gives s1.
     */
    private String fileNameOf(String string, Character separator) {
        int indexOfSeparator = string.lastIndexOf(separator);
        if(indexOfSeparator != -1) {
            string = string.substring(indexOfSeparator + 1);
        }
        return string;
    }

    /**
     * Deletes this database's file by its name instead of migrating the tables, so that session's
     * stored metrics and observations are gone.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteDatabase(fileNameOf(db.getPath(), '/'));
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteDatabase(fileNameOf(db.getPath(), '/'));
    }

    /**
     * Returns -1 for a null database, 0 when an existing row for that time was updated, and
     * otherwise the insert's row id (-1 if the insert failed). Updating first keeps the time key
     * unique and leaves columns absent from values untouched, so a second batch for the same tick
     * adds to the row.
     */
    private long upsertMetric(SQLiteDatabase db, ContentValues values, String time) {
        long rowId = -1;
        if(db == null) {
            return rowId;
        }

        int numRowsAffected = db.update("monitoreddata" , values, "time=?", new String[]{time});
        rowId = 0;
        if(numRowsAffected == 0) {
            rowId = db.insert("monitoreddata" , null, values);
            if(rowId == -1) {
                DebugLog.debug("MonitoredData", "INSERTION FAILED");
            }
        }

        return rowId;
    }

    /**
     * Builds one row from a tick's samples. CPU and MEMORY values must be Double and are stored as
     * doubles; every other value is stored as its String.valueOf text. Two samples of the same
     * type in one list leave only the later value.
     */
    private ContentValues toContentValues(ArrayList<MetricSample> samples) {
        ContentValues values = new ContentValues();
        for (MetricSample item : samples) {
            if(item.metricType.equals(CapabilityConfig.MetricType.CPU) || item.metricType.equals(CapabilityConfig.MetricType.MEMORY)) {
                values.put(columnNames.getMetricName(item.metricType), ((Double) item.value).doubleValue());
            } else {
                values.put(columnNames.getMetricName(item.metricType), String.valueOf(item.value));
            }
        }
        return values;
    }

    /**
     * Each map entry becomes one upserted row with its key as time. Any exception is logged, and
     * the remaining entries are not written.
     */
    synchronized void writeSamples(HashMap<Long, ArrayList<MetricSample>> samples) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            for(Map.Entry<Long, ArrayList<MetricSample>> entry: samples.entrySet()) {
                ContentValues values = toContentValues(entry.getValue());
                values.put("time", entry.getKey());
                upsertMetric(db, values, String.valueOf(entry.getKey()));
            }
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        }
    }

    /**
     * Returns -1 when the cursor cannot report the type, which the callers' switches treat like an
     * unknown type and skip.
     */
    private int columnType(Cursor cursor, int index) {
        int type = -1;
        try {
            type = cursor.getType(index);
        } catch(Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        }
        return type;
    }

    /**
     * Appends a (value, time) pair to the column's list, creating the list on first use. The time
     * column is never added as a metric.
     */
    private void addColumnValue(String column, Integer time,Object columnValue, HashMap<String, ArrayList> metrics) {
        if(!column.equals("time")) {
            ArrayList<Pair<Object, Integer>> columnValues;
            if (metrics.get(column) == null) {
                columnValues = new ArrayList<>();
                metrics.put(column, columnValues);
            } else {
                columnValues = metrics.get(column);
            }
            columnValues.add(new Pair(columnValue, time));
        }
    }

    /**
     * Reads rows with time between tStart and tEnd, both ends inclusive, ordered by time, into a
     * map from column name to a list of (value, time) pairs. For example, a row with time 5 and
     * CPU 1.5 adds (1.5, 5) to the CPU list. On error, the pairs read so far are returned.
     */
    synchronized HashMap<String, ArrayList> queryMetrics(Long tStart, Long tEnd) {

        HashMap<String, ArrayList> metrics = new HashMap<>();

        String whereClause = " time >=? AND time <=?";

        String[] whereArgs = new String[] { String.valueOf(tStart), String.valueOf(tEnd) };
        String orderBy = "time";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("monitoreddata", null, whereClause, whereArgs, null, null, orderBy, null);
            if(cursor != null && cursor.moveToFirst()) {
                // time is the table's first column, so SELECT * reads it before the other columns
                // of the same row, and every value in that row is paired with it.
                Integer time = 0;

                int columnCount = cursor.getColumnCount();

                do {
                    for(int i = 0; i < columnCount; i++) {
                        String columnName = cursor.getColumnName(i);
                        Integer columnValueInt;
                        Double columnValueReal;
                        String columnValueStr;
                        switch (columnType(cursor, i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                columnValueInt = cursor.getInt(i);
                                if(columnName.equals("time")) {
                                    time = columnValueInt;
                                } else {
                                    addColumnValue(columnName, time, columnValueInt, metrics);
                                }
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                columnValueReal = cursor.getDouble(i);
                                addColumnValue(columnName, time, columnValueReal, metrics);
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                columnValueStr = cursor.getString(i);
                                addColumnValue(columnName, time, columnValueStr, metrics);
                                break;
                            // Null fields and other types are left out, so a column's list holds
                            // only the rows where that column had a value.
                            default:
                                break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                db.close();
            }
        }

        return metrics;
    }

    /**
     * Groups all observation rows, oldest first, into a map from observation id to a list of
     * observation JSON strings. The time column has integer affinity, so only the two text columns
     * reach the string case.
     */
    synchronized HashMap<String, ArrayList> queryObservations() {
        String orderBy = "time";
        Cursor cursor = null;
        String currentKey = null;
        ArrayList<String> data;
        String columnValue;
        HashMap<String, ArrayList> observations = new HashMap<>();
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.query("observationdata", null, null, null, null, null, orderBy, null);
            if(cursor != null && cursor.moveToFirst()) {

                int columnCount = cursor.getColumnCount();
                do {
                    for(int i = 0; i < columnCount; i++) {
                        String columnName = cursor.getColumnName(i);
                        switch (columnType(cursor, i)) {
                            case Cursor.FIELD_TYPE_STRING:
                                columnValue = cursor.getString(i);
                                // the id column comes before the observation column and selects the list it goes to
                                if(columnName.equals("observationid")) {
                                    if(!observations.containsKey(columnValue)) {
                                        observations.put(columnValue, new ArrayList<String>());
                                    }
                                    currentKey = columnValue;
                                } else {
                                    data = observations.get(currentKey);
                                    data.add(columnValue);
                                    observations.put(currentKey, data);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                db.close();
            }
        }

        return observations;
    }

    /**
     * Expects the keys time, observationid and observation. Each value is written as text, and the
     * int affinity of time stores its numeric text as an integer. Returns the new row id, or -1 on
     * failure or error.
     */
    synchronized long insertObservation(HashMap<String, Object> observation) {
        long rowId = -1;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            Object time = observation.get("time");
            values.put("observation", String.valueOf(observation.get("observation")));
            values.put("observationid", String.valueOf(observation.get("observationid")));
            values.put("time", String.valueOf(time));
            rowId = db.insert("observationdata" , null, values);
            if(rowId == -1) {
                DebugLog.debug("ApxSDKDatabase", "Failed to insert observation Data: " + values);
            }
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        }
        return rowId;
    }

    /**
     * Deletes every row with that id and returns how many were removed; 0 on failure.
     */
    synchronized int deleteObservations(String id) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            count = db.delete("observationdata", "observationid=?", new String[]{id});
            if(count == 0) {
                DebugLog.debug("ApxSDKDatabase", "Failed to delete observation: " + id);
            }
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSDKDatabase", "", e);
        }
        return count;
    }

    /**
     * Deletes the file at the application's data directory, appDirectory and id, the same layout
     * the constructor uses. Returns false when the file is missing or cannot be deleted.
     */
    synchronized boolean deleteDatabase(String id) {
        boolean isDeleted = false;
        String databasePath = ApxController.getContext().getApplicationInfo().dataDir + "/" + appDirectory + "/" + id;

        File db = new File(databasePath);
        if(db.exists()) {
            isDeleted = db.delete();
        } else {
            DebugLog.debug("DatabaseRemoval", String.format("db with id: %s DOES NOT EXIST", id));
        }

        if(isDeleted) {
            DebugLog.debug("ApxSDKDatabase", "Successfully removed " + id + " db");
        } else {
            DebugLog.debug("ApxSDKDatabase", "FAILED!! to removed " + id + " db");
        }

        return isDeleted;
    }
}
