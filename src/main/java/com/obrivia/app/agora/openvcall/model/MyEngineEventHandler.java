/*
 * Fans the RTC engine's callbacks out to a changing set of listeners. The engine is given
 * mRtcEventHandler, and each of its overrides walks the keys of a ConcurrentHashMap, calling the
 * matching AGEventHandler method. The map's iterators never throw ConcurrentModificationException,
 * so a handler may add or remove handlers from inside a callback. Such a change may or may not be
 * seen by the walk already under way. The join callback also writes the joined channel and uid
 * into the shared EngineConfig before notifying anyone.
 */
package com.obrivia.app.agora.openvcall.model;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Receives the engine's callbacks through one IRtcEngineEventHandler and hands each of them to
 * every registered AGEventHandler. A handler registered twice is called once; the set may change
 * while a callback is being handed out (a screen removing itself from inside onLeaveChannel).
 */
public class MyEngineEventHandler {

    /**
     * The same EngineConfig that WorkerThread fills on join and resets on leave. Here it is
     * written from the join callback.
     */
    private final EngineConfig mConfig;

    /**
     * Used as a set. The keys are the handlers and the value is always 0. Adding a handler twice
     * keeps one entry, and the order in which handlers are called is not the order they were
     * added.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public MyEngineEventHandler(EngineConfig config) {
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        // Re-adding a registered handler only overwrites its 0. A null handler makes put throw
        // NullPointerException, since ConcurrentHashMap takes no null keys.
        this.mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        // Removing a handler that is not registered does nothing.
        this.mEventHandlerList.remove(handler);
    }

    /**
     * Package-private so that WorkerThread can pass it to RtcEngine.create. Every override below
     * reaches each handler present when the walk gets to it.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The engine picks the uid when 0 was asked for, so the config keeps the one it gave.
            mConfig.mChannel = channel;
            mConfig.mUid = uid;

            // The config is updated before this loop, so a handler reading it here already sees
            // the uid the engine assigned.
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            // A handler that unregisters itself here does not break the walk for the handlers
            // after it.
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onLeaveChannel(stats);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserOffline(uid, reason);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onUserMuteVideo(uid, muted);
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            // AGEventHandler has no method of its own for this one: it goes out as an extra event.
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                // The muted flag and uid travel as the extra arguments, tagged with
                // EVENT_TYPE_ON_USER_AUDIO_MUTED, and handlers tell this event apart by that type.
                it.next().onExtraCallback(AGEventHandler.EVENT_TYPE_ON_USER_AUDIO_MUTED, uid, muted);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                // Interruption and loss are passed on as two separate calls, so handlers can react
                // to each differently.
                it.next().onConnectionInterrupted();
            }
        }

        @Override
        public void onConnectionLost() {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onConnectionLost();
            }
        }

        @Override
        public void onError(int err) {
            Iterator<AGEventHandler> it = mEventHandlerList.keySet().iterator();
            while (it.hasNext()) {
                it.next().onError(err);
            }
        }
    };
}
