/*
 * Plays one YouTube video whose id arrives in the intent extra "YOUTUBE_VIDEO_ID". onCreate binds
 * the player view, starts the MQTT service, stores the id and initializes the player with this
 * activity as its listener. When initialization succeeds, the callback loads the stored id. The
 * MQTT service is started again on every resume.
 */
package com.obrivia.app.features.videos;

import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

public class PlayVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @BindView(R.id.youtube_player_view) YouTubePlayerView youTubePlayerView;
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        ButterKnife.bind(this);
        Intent mqttIntent = new Intent(this, MqttConnectionManagerService.class);
        // startService on a service that is already running sends it a new start command rather
        // than creating a second instance.
        startService(mqttIntent);
        try{
            // The id must be stored before initialize, because onInitializationSuccess reads
            // videoId later.
            videoId = getIntent().getStringExtra("YOUTUBE_VIDEO_ID");
            youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        try{
            // An IllegalStateException from the player is only logged, so playback fails without a
            // message to the user.
            youTubePlayer.loadVideo(videoId);
        }
        catch (IllegalStateException exception){
            exception.printStackTrace();
        }

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent mqttIntent = new Intent(this, MqttConnectionManagerService.class);
        startService(mqttIntent);
    }
}
