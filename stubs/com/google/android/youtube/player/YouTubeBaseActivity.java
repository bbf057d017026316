// Stand-in for com.google.android.youtube.player.YouTubeBaseActivity (YouTube Android Player API 1.2).
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity a {@link YouTubePlayerView} must live in.
 */
public class YouTubeBaseActivity extends Activity {
}
