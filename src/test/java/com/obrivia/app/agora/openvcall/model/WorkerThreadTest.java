/*
 * Runs a real WorkerThread under Robolectric, joins and leaves a channel from the test thread, and
 * checks that the engine's callbacks arrive and that exit tears the worker down. The order
 * matters: start, then waitForReady, then register a handler, and only then join, because
 * callbacks arrive on another thread. Latches with five-second timeouts turn those callbacks into
 * waits the test can assert on.
 */
package com.obrivia.app.agora.openvcall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.agora.rtc.IRtcEngineEventHandler;

@RunWith(RobolectricTestRunner.class)
public class WorkerThreadTest {

    @Test
    public void joinAndLeaveAskedFromAnotherThreadRunOnTheWorkerAndEndWithIt() throws Exception {
        WorkerThread worker = new WorkerThread(RuntimeEnvironment.getApplication());
        worker.start();
        // Blocks until the worker is ready, so the join below is not sent to a worker that cannot
        // yet take it.
        worker.waitForReady();

        final CountDownLatch joined = new CountDownLatch(1);
        final CountDownLatch left = new CountDownLatch(1);
        // A one-element array lets the anonymous handler hand the joined uid back to the test.
        final int[] joinedUid = new int[1];
        worker.eventHandler().addEventHandler(new IgnoringHandler() {
            @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                joinedUid[0] = uid;
                joined.countDown();
            }
            @Override public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                left.countDown();
            }
        });

        // The join asks with uid 0; the callback must then report a nonzero uid, and that uid is
        // also stored as mUid in the engine config.
        worker.joinChannel("u1_1000", 0);
        assertTrue(joined.await(5, TimeUnit.SECONDS));
        assertNotEquals(0, joinedUid[0]);
        assertEquals(joinedUid[0], worker.getEngineConfig().mUid);
        assertEquals("u1_1000", worker.getEngineConfig().mChannel);

        worker.leaveChannel("u1_1000");
        assertTrue(left.await(5, TimeUnit.SECONDS));

        worker.exit();
        // Waits up to 5000 ms for the thread to end; after that it must be dead, its engine gone
        // and the config's channel cleared.
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertNull(worker.getRtcEngine());
        assertNull(worker.getEngineConfig().mChannel);
    }

    /** Ignores every event; tests override the ones they wait for. */
    private static class IgnoringHandler implements AGEventHandler {
        @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { }
        @Override public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) { }
        @Override public void onUserJoined(int uid, int elapsed) { }
        @Override public void onUserOffline(int uid, int reason) { }
        @Override public void onExtraCallback(int type, Object... data) { }
        @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { }
        @Override public void onUserMuteVideo(int uid, boolean muted) { }
        @Override public void onConnectionLost() { }
        @Override public void onError(int error) { }
        @Override public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { }
        @Override public void onConnectionInterrupted() { }
    }
}
