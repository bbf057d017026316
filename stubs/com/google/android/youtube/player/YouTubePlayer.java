// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API 1.2).
package com.google.android.youtube.player;

/**
 * A player inside a {@link YouTubePlayerView}.
 */
public interface YouTubePlayer {

    /**
     * Loads the video and starts playing it.
     */
    void loadVideo(String videoId);

    void release();

    /**
     * What provides players (a {@link YouTubePlayerView}).
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
