/*
 * Buffers metric samples per tick in memory and moves them into the current session's metrics
 * database, either on a background task every archiveInterval-th tick or synchronously through
 * flushSamples. A map from session id to MetricsDatabase mirrors the rows kept in SessionDatabase.
 * switchSession rebuilds that map, sets the current session and trims the map down to maxSessions
 * by deleting other sessions. Observations are written to and read from a session's metrics
 * database by id. Until switchSession has run the map is empty, so archiving and observation
 * recording find no database and write nothing.
 */
package com.ixtelin.androidsdk.db;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.support.MetricSample;
import com.ixtelin.androidsdk.timing.TickListener;
import com.ixtelin.androidsdk.user.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataHandler implements TickListener {

    /**
     * Samples waiting to be archived, keyed by tick. Every access holds this object's monitor, and
     * each archive swaps the whole content out at once.
     */
    private HashMap<Long, ArrayList<MetricSample>> pendingSamples = null;

    /**
     * Archive period in ticks, 10 by default. onTick uses it as a modulo divisor, so it must not
     * be zero.
     */
    private int archiveInterval;
    private String appDirectory;

    private int maxSessions;
    private SessionDatabase sessionDb = null;
    private UserDatabaseHelper userDatabase = null;
    /**
     * Maps a session id to its metrics database helper. Only ids present here can be queried,
     * recorded into or removed.
     */
    private HashMap<String, MetricsDatabase> sessionDbs = null;
    private String currentSessionId;
    private Context context;

    public DataHandler(Context context, String appDirectory) {
        this.appDirectory = appDirectory;
        this.pendingSamples = new HashMap<>();
        this.sessionDbs = new HashMap<>();
        this.archiveInterval = 10;
        this.currentSessionId = "";
        this.maxSessions = 10;
        this.context = context;
        sessionDb = new SessionDatabase(context, this.appDirectory);
        userDatabase = new UserDatabaseHelper(context);
    }

    /**
     * Creates a fresh MetricsDatabase for each session row that has an id and puts it into
     * sessionDbs, replacing any helper already held for that id.
     */
    private void loadSessions() {
        int count = 0;
        List<HashMap<String, String>> sessions = sessionDb.listSessions();
        for(HashMap<String, String> entry : sessions) {
            String sessionId = entry.get("sessionid");
            if(sessionId != null) {
                DebugLog.debug("Sessions_list", String.format("%d. %s", ++count, sessionId));
                sessionDbs.put(sessionId, createSessionDb(sessionId));
            }
        }
        DebugLog.debug("Sessions_count", Integer.toString(count));
    }

    public List<String> getSessionIds() {
        List<String> sessionIds = new ArrayList<>();
        List<HashMap<String, String>> sessions = sessionDb.listSessions();
        for(HashMap<String, String> entry : sessions) {
            String sessionId = entry.get("sessionid");
            if(sessionId != null) {
                sessionIds.add(sessionId);
            }
        }
        return sessionIds;
    }

    /**
     * The current id is set before trimSessions so it is never picked for removal. Its database is
     * put in last, so a session not yet in the session table is still loaded.
     */
    public void switchSession(String sessionId) {
        loadSessions();
        this.currentSessionId = sessionId;
        DebugLog.debug("ApxDataHandler", "CURRENT_SESSION_ID: " + this.currentSessionId);
        trimSessions();
        sessionDbs.put(this.currentSessionId, createSessionDb(this.currentSessionId));
    }

    /**
     * Deletes non-current sessions until at most maxSessions remain, choosing them in HashMap key
     * order rather than by age. For example, 12 loaded sessions with a maximum of 10 removes the
     * first 2 non-current ids met. The keys are copied first because removeSession takes entries
     * out of sessionDbs during the loop. The count drops whether or not the file deletion
     * succeeds.
     */
    private void trimSessions() {
        List<String> sessions = new ArrayList<>(sessionDbs.keySet());
        int size = sessions.size();
        if (size > maxSessions) {
            int numberToBeRemoved = sessions.size() - maxSessions;
            DebugLog.debug("removingSessions", String.format("Trying to remove %d sessions", numberToBeRemoved));
            for (String sessionId : sessions) {
                if(!sessionId.equalsIgnoreCase(currentSessionId)) {
                    removeSession(sessionId);
                    if ((--numberToBeRemoved) < 1) {
                        break;
                    }
                }
            }
        }
    }

    public void setArchiveInterval(int interval) {
        archiveInterval = interval;
    }

    public UserInfo getEventSnapshot() {
        return userDatabase.loadUser();
    }

    /**
     * Appends to the list for the tick, creating the list on first use, so several samples of one
     * tick become one database row when archived.
     */
    synchronized public void addSample(long tick, MetricSample sample) {
        ArrayList<MetricSample> samples = pendingSamples.get(tick);
        if(samples == null) {
            samples = new ArrayList<MetricSample>();
            pendingSamples.put(tick, samples);
        }
        samples.add(sample);
        pendingSamples.put(tick, samples);
    }

    /**
     * Runnable that writes one detached batch of samples. A failure to lower the thread priority
     * is only logged, and the write still runs.
     */
    private class ArchiveTask implements Runnable {

        HashMap<Long, ArrayList<MetricSample>> samples;

        ArchiveTask(HashMap<Long, ArrayList<MetricSample>> samples) {
            this.samples = samples;
        }

        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            } catch(Exception e) {
                DebugLog.debug("DataArchiveTask", "", e);
            }

            archiveSamples(samples);
        }
    }

    /**
     * Returns null when the session is not loaded in sessionDbs; otherwise returns the rows whose
     * time lies between tStart and tEnd inclusive.
     */
    private HashMap<String, ArrayList> queryMetricsRange(long tStart, long tEnd, ArrayList<String> selection, String sessionId) {
        HashMap<String, ArrayList> values = null;
        MetricsDatabase sessionDb = sessionDbs.get(sessionId);
        if(sessionDb != null) {
            values = sessionDb.queryMetrics(tStart, tEnd);
        }
        return values;
    }

    /**
     * Null means the session is not loaded. A loaded session with no observations gives an empty
     * map of observation id to JSON strings.
     */
    public HashMap<String, ArrayList> getObservations(String sessionId) {
        HashMap<String, ArrayList> values = null;
        MetricsDatabase sessionDb = sessionDbs.get(sessionId);
        if(sessionDb != null) {
            values = sessionDb.queryObservations();
        }
        return values;
    }

    /**
     * True only when at least one observation row with that id was deleted from a loaded session.
     */
    public boolean removeObservation(String id, String sessionId) {
        boolean deletedSuccessfully = false;
        MetricsDatabase sessionDb = sessionDbs.get(sessionId);
        if(sessionDb != null) {
            deletedSuccessfully = sessionDb.deleteObservations(id) != 0;
        }
        return deletedSuccessfully;
    }

    public void removeCurrentObservation(String id) {
        removeObservation(id, currentSessionId);
    }

    /**
     * Always appends a new session row, so recording one session twice leaves two rows with the
     * same id.
     */
    public void recordEvent(Session event) {
        if(event != null) {
            sessionDb.insertSession(event);
        }
    }

    /**
     * Returns the number of session rows rewritten: 0 for a null event or when no row has its id.
     */
    public int updateSession(Session event) {
        int viewId = 0;
        if(event != null && sessionDb != null)
            viewId = sessionDb.updateSession(event);
        return viewId;
    }

    public void saveUser(UserInfo userInfo) {
        if(userDatabase != null) {
            userDatabase.saveUser(userInfo);
        }
    }

    /**
     * Rebuilds the session from the first stored row whose session data is not null, and returns
     * null when there is no such row.
     */
    public Session loadSession(String id) {
        Session event= null;
        List<HashMap<String, String>> events = sessionDb.getSession(id);
        for(HashMap<String, String> _event : events) {
            String eventData = _event.get("sessiondata");
            if(eventData != null) {
                event = new Session(eventData);
                break;
            }
        }
        return event;
    }

    /**
     * Refuses null and the current id (compared ignoring case), and only acts on sessions loaded
     * in sessionDbs. It removes the map entry, the session row and the database file in that
     * order. The result reflects the file deletion alone.
     */
    public boolean removeSession(String id) {
        boolean deleted = false;
        if(id != null && !id.equalsIgnoreCase(currentSessionId)) {
            MetricsDatabase sessionDb = sessionDbs.get(id);
            if (sessionDb != null) {
                sessionDbs.remove(id);
                DebugLog.debug("ApxDataHandler", "Removing session with ID: " + id);
                this.sessionDb.removeSession(id);
                deleted = sessionDb.deleteDatabase(id);
            }
        }
        return deleted;
    }

    private MetricsDatabase createSessionDb(String sessionId) {
        return new MetricsDatabase(context, appDirectory, sessionId);
    }

    /**
     * Stores the observation's JSON under the given id in the current session's database. incident
     * must be non-null, because it is serialized before the database lookup. The result is false
     * when no session is loaded or the insert fails.
     */
    synchronized public boolean recordObservation(long time, String id, Observation incident) {
        boolean inserted = false;
        MetricsDatabase sessionDb = sessionDbs.get(currentSessionId);

        HashMap<String, Object> observation = new HashMap<>();
        observation.put("observation", incident.toJsonString());
        observation.put("observationid",id);
        observation.put("time", time);
        if(sessionDb != null) {
            long rowId = sessionDb.insertObservation(observation);
            inserted = rowId != -1;
        }

        return inserted;
    }

    public HashMap<String, ArrayList> queryMetrics(Long begin, Long end, ArrayList<String> keys, String sessionId) {
        return queryMetricsRange(begin, end, keys, sessionId);
    }

    /**
     * The snapshot and clear happen under the lock, but the write runs outside it on the caller's
     * thread, so addSample is not blocked during database work. A shallow clone is enough: clear
     * drops the map's references, and a later sample for the same tick gets a new list.
     */
    @SuppressWarnings("unchecked")
    public void flushSamples() {
        HashMap<Long, ArrayList<MetricSample>> samples;
        synchronized (this) {
            samples = (HashMap<Long, ArrayList<MetricSample>>) pendingSamples.clone();
            pendingSamples.clear();
        }
        archiveSamples(samples);
    }

    /**
     * Takes the same snapshot as flushSamples, but hands the batch to AsyncTask.execute, which
     * runs such tasks one after another on AsyncTask's serial executor.
     */
    @SuppressWarnings("unchecked")
    synchronized private void archiveAsync() {
        HashMap<Long, ArrayList<MetricSample>> samples = (HashMap<Long, ArrayList<MetricSample>>) pendingSamples.clone();
        pendingSamples.clear();
        AsyncTask.execute(new ArchiveTask(samples));
    }


    /**
     * Writes to whichever session is current when the write runs, not when the batch was taken.
     * Empty batches and an unloaded current session are skipped.
     */
    private void archiveSamples(HashMap<Long, ArrayList<MetricSample>> samples) {
        MetricsDatabase sessionDb = sessionDbs.get(currentSessionId);
        if(sessionDb != null && samples.size() != 0) {
            sessionDb.writeSamples(samples);
        }
    }

    /**
     * With the default interval of 10, ticks 0, 10, 20 and so on archive; other ticks only leave
     * samples buffered.
     */
    @Override
    public void onTick(long tick) {
        if((tick % archiveInterval) == 0) {
            archiveAsync();
        }
    }
}
