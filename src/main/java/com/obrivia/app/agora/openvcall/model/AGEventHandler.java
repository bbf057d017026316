/*
 * A callback interface for video-call engine events, with one method for each connection, user and
 * video event and all other events passing through onExtraCallback. The EVENT_TYPE constants give
 * the type argument of onExtraCallback, and the contents of its data array depend on that type.
 */
package com.obrivia.app.agora.openvcall.model;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {
    int EVENT_TYPE_ON_USER_VIDEO_MUTED = 6;
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    int EVENT_TYPE_ON_SPEAKER_STATS = 8;
    int EVENT_TYPE_ON_AGORA_MEDIA_ERROR = 9;
    int EVENT_TYPE_ON_USER_VIDEO_STATS = 10;
    int EVENT_TYPE_ON_APP_ERROR = 13;
    int EVENT_TYPE_ON_AUDIO_ROUTE_CHANGED = 18;
    int EVENT_TYPE_ON_DATA_CHANNEL_MSG = 3;

    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);
    void onUserJoined(int uid, int elapsed);
    void onUserOffline(int uid, int reason);
    /**
     * The type values are not contiguous, so implementations should compare type against the named
     * constants rather than use it as an index.
     */
    void onExtraCallback(int type,Object... data);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onUserMuteVideo(final int uid, final boolean muted);
    void onConnectionLost();
    void onError(int error);
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);
    void onConnectionInterrupted();
}
