/*
 * Plain JUnit tests of MyEngineEventHandler, which receives engine callbacks through its
 * mRtcEventHandler field and passes each one on to every registered AGEventHandler. Recorder turns
 * every callback into a short string, so deliveries can be compared as ordered lists. The tests
 * check that adding a handler twice still delivers once, that removal stops delivery, that a
 * handler removing itself mid-event does not skip the others, and that a join success writes the
 * uid and channel into the EngineConfig.
 */
package com.obrivia.app.agora.openvcall.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import io.agora.rtc.IRtcEngineEventHandler;

public class MyEngineEventHandlerTest {

    /** Writes down the events it is told of. */
    private static class Recorder implements AGEventHandler {
        /**
         * Strings in arrival order; equal lists mean the same events in the same order.
         */
        final List<String> events = new ArrayList<>();

        @Override public void onJoinChannelSuccess(String channel, int uid, int elapsed) { events.add("join " + channel + " " + uid); }
        @Override public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) { events.add("leave"); }
        @Override public void onUserJoined(int uid, int elapsed) { events.add("joined " + uid); }
        @Override public void onUserOffline(int uid, int reason) { events.add("offline " + uid); }
        /**
         * Only the first two data items are printed; the mute-audio event must carry the uid first
         * and the muted flag second.
         */
        @Override public void onExtraCallback(int type, Object... data) { events.add("extra " + type + " " + data[0] + " " + data[1]); }
        @Override public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) { events.add("video " + uid); }
        @Override public void onUserMuteVideo(int uid, boolean muted) { events.add("muteVideo " + uid); }
        @Override public void onConnectionLost() { events.add("lost"); }
        @Override public void onError(int error) { events.add("error " + error); }
        @Override public void onRejoinChannelSuccess(String channel, int uid, int elapsed) { events.add("rejoin"); }
        @Override public void onConnectionInterrupted() { events.add("interrupted"); }
    }

    @Test
    public void everyRegisteredHandlerHearsEachEventOnce() {
        MyEngineEventHandler fanOut = new MyEngineEventHandler(new EngineConfig());
        Recorder screen = new Recorder();
        Recorder service = new Recorder();
        Recorder gone = new Recorder();
        fanOut.addEventHandler(screen);
        // Added twice, yet it hears each event once, so a second add of the same handler has no
        // effect.
        fanOut.addEventHandler(screen);
        fanOut.addEventHandler(service);
        fanOut.addEventHandler(gone);
        // Removed before any event is raised, so it must hear nothing.
        fanOut.removeEventHandler(gone);

        fanOut.mRtcEventHandler.onUserJoined(7, 0);
        // Muting audio has no method of its own on AGEventHandler; it arrives as onExtraCallback
        // with EVENT_TYPE_ON_USER_AUDIO_MUTED and the data (7, true).
        fanOut.mRtcEventHandler.onUserMuteAudio(7, true);

        assertEquals("[joined 7, extra " + AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED + " 7 true]", screen.events.toString());
        assertEquals(screen.events, service.events);
        assertEquals(0, gone.events.size());
    }

    @Test
    public void aHandlerLeavingDuringAnEventDoesNotStopTheOthers() {
        final MyEngineEventHandler fanOut = new MyEngineEventHandler(new EngineConfig());
        Recorder other = new Recorder();
        Recorder leaving = new Recorder() {
            @Override public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
                super.onLeaveChannel(stats);
                // The handler removes itself while the fan-out is still delivering this same
                // event.
                fanOut.removeEventHandler(this);
            }
        };
        fanOut.addEventHandler(leaving);
        fanOut.addEventHandler(other);

        fanOut.mRtcEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        // A second leave shows the removal took effect: leaving hears only the first event, while
        // other, registered after it, hears both.
        fanOut.mRtcEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());

        assertEquals(1, leaving.events.size());
        assertEquals(2, other.events.size());
    }

    @Test
    public void theUidTheEngineGaveIsKeptAsTheLocalUid() {
        EngineConfig config = new EngineConfig();
        // The uid starts at 0 before the join.
        config.mUid = 0;
        MyEngineEventHandler fanOut = new MyEngineEventHandler(config);

        // The engine reports uid 4242 on room_1; the handler copies both into the config it was
        // built with.
        fanOut.mRtcEventHandler.onJoinChannelSuccess("room_1", 4242, 0);

        assertEquals(4242, config.mUid);
        assertEquals("room_1", config.mChannel);
    }
}
