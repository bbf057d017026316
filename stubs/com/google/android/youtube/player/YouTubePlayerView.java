// Stand-in for com.google.android.youtube.player.YouTubePlayerView (YouTube Android Player API 1.2): plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a video plays in. With no YouTube service here nothing is shown: the player it hands
 * out keeps the video it was asked to load.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocalPlayer player;

    public YouTubePlayerView(Context context) {
        // This stub checks no constructor's context; the real view throws IllegalStateException
        // unless its context is a YouTubeBaseActivity.
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up the player; the listener hears of it on the main thread.
     */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player == null || player.released) {
                    player = new LocalPlayer();
                }
                // This stub always reports success; the real view binds to the YouTube app's
                // service and can call onInitializationFailure, for instance with SERVICE_MISSING.
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    /**
     * The video the player was last asked to load, or null.
     */
    public String getLoadedVideoId() {
        return player == null ? null : player.videoId;
    }

    private static final class LocalPlayer implements YouTubePlayer {

        String videoId;
        boolean released;

        @Override
        public void loadVideo(String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            this.videoId = videoId;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
