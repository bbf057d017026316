/*
 * Checks what the SDK does with sessions stored by an earlier run. After restartProcess and a new
 * startSdk, a session holding an app event reaches the collector marked ended and leaves the event
 * store, while an empty session and one above session_size_allowed leave the store without
 * reaching the collector. Each test waits on the new controller's event store and on the
 * collector, both of which the SDK updates from its own threads.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Which stored sessions are uploaded, and what happens to them afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionUploadRulesTest extends SdkTestSupport {

    @Test
    public void aSessionLeftByTheLastRunIsSentAtTheNextStartThenRemoved() throws Exception {
        ApxController sdk = startSdk();
        IxtelinSDK.logAppEvent("searched");
        // Read before restartProcess, while this controller is still the SDK's instance.
        final String previous = sdk.getSessionData().getSessionId();
        restartProcess();
        final ApxController next = startSdk();
        await("previous session sent and removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both halves must hold: sent alone could pass before removal, and removed alone
                // could mean the session was dropped unsent.
                return !servers.collector.getSessions(appKey).isEmpty()
                        && !next.getEventStore().getSessionIds().contains(previous);
            }
        });
        JsonObject session = servers.collector.getSessions(appKey).get(0).getAsJsonObject("session_details");
        assertEquals(previous, session.get("session_id").getAsString());
        assertEquals("STATE_ENDED", session.get("session_state").getAsString());
        assertEquals("searched", session.getAsJsonArray("app_events").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void emptyAndOversizedSessionsAreDroppedUnsent() throws Exception {
        ApxController sdk = startSdk();
        // Saved with no event logged, so the stored session is empty.
        sdk.saveSessionState();
        final String empty = sdk.getSessionData().getSessionId();
        restartProcess();
        final ApxController next = startSdk();
        await("empty session dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !next.getEventStore().getSessionIds().contains(empty);
            }
        });
        assertTrue(servers.collector.getSessions(appKey).isEmpty());

        // With an allowance of 1, the session holding the single searched event counts as
        // oversized at the next start.
        cacheConfig(defaultConfigWith("\"session_size_allowed\": 1"));
        IxtelinSDK.logAppEvent("searched");
        final String large = next.getSessionData().getSessionId();
        restartProcess();
        final ApxController last = startSdk();
        await("oversized session dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !last.getEventStore().getSessionIds().contains(large);
            }
        });
        // The collector's sessions are checked as text, so the id must appear nowhere in anything
        // received for this key.
        assertFalse(servers.collector.getSessions(appKey).toString().contains(large));
    }
}
