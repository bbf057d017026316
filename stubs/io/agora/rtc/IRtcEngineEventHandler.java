// Stand-in for io.agora.rtc.IRtcEngineEventHandler (Agora RTC SDK 2.x).
package io.agora.rtc;

/**
 * What an {@link RtcEngine} reports; the app overrides the callbacks it needs. They are called on
 * the engine's own thread.
 */
public abstract class IRtcEngineEventHandler {

    /**
     * Figures of a call, given when it is left.
     */
    public static class RtcStats {
        /**
         * Seconds in the channel.
         */
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        /**
         * Users in the channel, this one included.
         */
        public int users;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onConnectionInterrupted() {
    }

    public void onConnectionLost() {
    }

    public void onError(int err) {
    }

    public void onAudioRouteChanged(int routing) {
    }
}
