/*
 * Each test starts the SDK, raises a throwable through the default uncaught-exception handler,
 * then checks that session's event store and what reached the collector server. The first test
 * keeps the crash from going out, restarts, and waits until both the incident and its session
 * arrive. The second checks that an OutOfMemoryError is recorded but never sent.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * What becomes of a crash when it cannot be sent at once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashIncidentRulesTest extends SdkTestSupport {

    @Before
    public void setUpHandler() {
        // A handler that does nothing is the default at the start of every test, so whichever
        // handler is current when crash() calls it gets the throwable without the test thread
        // dying.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
            }
        });
    }

    private static void crash(Throwable cause) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), cause);
    }

    @Test
    public void anUnsentCrashIsStoredAndUploadedWithItsSessionAtTheNextStart() throws Exception {
        ApxController sdk = startSdk();
        showScreen();
        String url = System.getProperty("local.server.url");
        // The server URL property is swapped only while the crash is raised and restored in
        // finally, so the restarted SDK uses the original address.
        System.setProperty("local.server.url", "http://127.0.0.1:1");
        try {
            crash(new IllegalStateException("offline crash"));
        } finally {
            System.setProperty("local.server.url", url);
        }
        final String crashed = sdk.getSessionData().getSessionId();
        assertTrue(sdk.getEventStore().getObservations(crashed).containsKey("Crashes"));

        restartProcess();
        final ApxController next = startSdk();
        await("crash and session sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both parts must hold: the collector has an incident, and the store no longer
                // lists the crashed session id.
                return !servers.collector.getIncidents(appKey).isEmpty()
                        && !next.getEventStore().getSessionIds().contains(crashed);
            }
        });
        JsonObject incident = servers.collector.getIncidents(appKey).get(0);
        assertEquals("ApplicationCrash", incident.getAsJsonObject("incident_details").get("incident_type").getAsString());
        assertEquals(crashed, incident.getAsJsonObject("basic_info").get("session_id").getAsString());
        JsonObject session = servers.collector.getSessions(appKey).get(0);
        assertEquals("ApplicationCrash", session.get("fatal_error").getAsString());
    }

    @Test
    public void anOutOfMemoryCrashIsOnlyStored() throws Exception {
        ApxController sdk = startSdk();
        crash(new OutOfMemoryError("heap"));
        assertTrue(sdk.getEventStore().getObservations(sdk.getSessionData().getSessionId()).containsKey("Crashes"));
        // settle leaves time for a send to happen before the collector is checked for having no
        // incidents.
        settle(300);
        assertTrue(servers.collector.getIncidents(appKey).isEmpty());
    }
}
