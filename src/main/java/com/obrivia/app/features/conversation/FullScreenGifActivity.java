/*
 * Starts the MQTT connection service on each creation, then picks one of two views by the
 * IS_EXTERNAL_GIF extra. When that extra is true, the ImageView plays the GIF at FILE_PATH through
 * Glide. Otherwise the drawee view auto-plays the intent's data URI through Fresco, and the
 * activity closes when there is no URI.
 */
package com.obrivia.app.features.conversation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;

import java.io.File;

/**
 * Shows a GIF full screen, either from a local file or from the intent's data URI.
 */
public class FullScreenGifActivity extends AppCompatActivity {

    SimpleDraweeView gifView;
    Uri dataUri;
    ImageView gifImageView;

    String filePath;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_gif);

        gifImageView = (ImageView) findViewById(R.id.imageview_full_gif);
        gifView = (SimpleDraweeView) findViewById(R.id.gif);

        Intent intent2 = new Intent(FullScreenGifActivity.this, MqttConnectionManagerService.class);
        startService(intent2);

        // A missing extra counts as false, so callers that pass only a data URI take the drawee
        // path.
        boolean isExternalGif = getIntent().getBooleanExtra("IS_EXTERNAL_GIF", false);

        if (isExternalGif) {
            gifView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);

            filePath = getIntent().getStringExtra("FILE_PATH");


            // Without FILE_PATH the ImageView stays empty, and the activity is not closed in that
            // case.
            if (filePath != null) {

                Glide.with(FullScreenGifActivity.this)
                        .asGif()
                        .load(Uri.fromFile(new File(filePath)))
                        .into(gifImageView);

            }


        } else {

            Intent intent = getIntent();
            if (intent.getData() != null) {

                // Exceptions from building or setting the controller are printed and the screen
                // stays open with nothing shown.
                try {
                    dataUri = getIntent().getData();

                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(dataUri)
                            .setAutoPlayAnimations(true)
                            .build();
                    gifView.setController(controller);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // With no data URI there is nothing to show, so the screen closes at once.
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
