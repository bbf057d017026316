/*
 * Shows a help dialog with six category tiles (food, movie, deal, cab, video, weather), each a
 * flipper with a send icon. The constructor inflates the layout, hides tiles according to the
 * stored country code, wires the send icons and calls show(), so constructing the dialog also
 * displays it. Tapping a tile runs onClick, which keeps at most one tile flipped to its second
 * child, tracked by selectedIndex. A send icon logs two analytics events, passes a sample query to
 * the hosting ActivityBot and dismisses the dialog.
 */
package com.obrivia.app.features.conversation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrivia.app.R;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.CustomViewFlipper;

import org.json.JSONObject;

public class DialogFlodaHelp extends Dialog implements View.OnClickListener{

    /**
     * Records which tile is flipped open: 0 for none, then 1 to 6 for food, movie, deal, cab,
     * video and weather, the order onClick uses.
     */
    int selectedIndex = 0;

    CustomViewFlipper foodFlipper, movieFlipper, dealFlipper, cabFlipper, videoFlipper, weatherFlipper;
    ImageView foodSend, movieSend, dealSend, cabSend, videoSend, weatherSend, foodIcon, movieIcon, dealIcon;
    LinearLayout categoryLayout;
    View divider1, divider2, divider3;

    /**
     * The context must be an ActivityBot, because every send handler casts it to one.
     */
    DialogFlodaHelp(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background keeps the default dialog backdrop from showing around
        // the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_floda_help);
        categoryLayout = (LinearLayout)findViewById(R.id.linearlayout_vertical_category);
        foodFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_food);
        foodSend = (ImageView) findViewById(R.id.send_food);

        foodIcon = (ImageView) findViewById(R.id.icon_food);

        movieFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_movie);
        movieSend = (ImageView) findViewById(R.id.send_movie);
        movieIcon = (ImageView) findViewById(R.id.icon_movie);
        dealFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_deal);
        dealSend = (ImageView) findViewById(R.id.send_deal);
        dealIcon = (ImageView) findViewById(R.id.icon_deal);

        cabFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_cab);
        cabSend = (ImageView) findViewById(R.id.send_cab);
        videoFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_video);
        videoSend = (ImageView) findViewById(R.id.send_video);
        weatherFlipper = (CustomViewFlipper) findViewById(R.id.viewFlipper_weather);
        weatherSend = (ImageView) findViewById(R.id.send_weather);

        divider1 = findViewById(R.id.view_line1);
        divider2 = findViewById(R.id.view_line2);
        divider3 = findViewById(R.id.view_line3);

        // The country code defaults to "IN" when unset, and the comparison ignores case. "AE"
        // hides the movie tile and its divider and sets the weight sum to 5. "GLO" hides the food,
        // movie and deal tiles with all three dividers and sets the weight sum to 3. Any other
        // code shows all six tiles.
        if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")){
            categoryLayout.setWeightSum(5f);
            divider1.setVisibility(View.GONE);
            movieFlipper.setVisibility(View.GONE);
            movieIcon.setVisibility(View.GONE);
        }else if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("GLO")){
            categoryLayout.setWeightSum(3f);

            divider1.setVisibility(View.GONE);
            foodFlipper.setVisibility(View.GONE);
            foodIcon.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            movieFlipper.setVisibility(View.GONE);
            movieIcon.setVisibility(View.GONE);
            divider3.setVisibility(View.GONE);
            dealFlipper.setVisibility(View.GONE);
            dealIcon.setVisibility(View.GONE);
        }
        JSONObject properties = new JSONObject();

        // Each send icon logs a generic "Clicked" event plus one naming its category, then passes
        // a fixed example query to the bot's populateEditText and closes the dialog.
        foodSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Main Discover Food");
                ((ActivityBot) context).populateEditText("Show me Italian places to eat around me");
                dismiss();
            }
        });

        movieSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Movie");
                ((ActivityBot) context).populateEditText("English movies playing in PVR");
                dismiss();
            }
        });

        dealSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Deal");
                ((ActivityBot) context).populateEditText("Show me deals on camera");
                dismiss();
            }
        });

        cabSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Cab");
                ((ActivityBot) context).populateEditText("Book a cab");
                dismiss();
            }
        });

        videoSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Video");
                ((ActivityBot) context).populateEditText("Game trailers");
                dismiss();
            }
        });

        weatherSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Sought Floda's help", "Clicked");
                new SingletonCleverTap("Sought Floda's help", "Weather");
                ((ActivityBot) context).populateEditText("What's the current weather like?");
                dismiss();
            }
        });

        // "Got it" only dismisses, with no analytics event.
        findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // All six tiles share this dialog's onClick, which tells them apart by view id.
        this.foodFlipper.setOnClickListener(this);
        this.movieFlipper.setOnClickListener(this);
        this.dealFlipper.setOnClickListener(this);
        this.cabFlipper.setOnClickListener(this);
        this.videoFlipper.setOnClickListener(this);
        this.weatherFlipper.setOnClickListener(this);
        // Because show() is called here, callers only need to construct the dialog.
        show();
    }

    /**
     * Resets whichever tile is open back to child 0 first, then opens the tapped tile unless that
     * tile was the one already open.
     */
    @Override
    public void onClick(View view) {
        //flip back to initial view
        switch (selectedIndex){
            case 1:{
                foodFlipper.setDisplayedChild(0);
                break;
            }
            case 2:{
                movieFlipper.setDisplayedChild(0);
                break;
            }
            case 3:{
                dealFlipper.setDisplayedChild(0);
                break;
            }
            case 4:{
                cabFlipper.setDisplayedChild(0);
                break;
            }
            case 5:{
                videoFlipper.setDisplayedChild(0);
                break;
            }
            case 6:{
                weatherFlipper.setDisplayedChild(0);
                break;
            }
        }
        // Example: with food open (index 1), tapping cab resets food, flips cab to child 1 and
        // sets the index to 4. Tapping food instead fails this check, so food stays on child 0
        // after the reset above.
        if (view.getId() == R.id.viewFlipper_food  && selectedIndex != 1){
            foodFlipper.setDisplayedChild(1);
            selectedIndex = 1;

        }else if(view.getId() == R.id.viewFlipper_movie && selectedIndex != 2){
            movieFlipper.setDisplayedChild(1);
            selectedIndex = 2;
        }else if(view.getId() == R.id.viewFlipper_deal && selectedIndex != 3){
            dealFlipper.setDisplayedChild(1);
            selectedIndex = 3;
        }else if(view.getId() == R.id.viewFlipper_cab && selectedIndex != 4){
            cabFlipper.setDisplayedChild(1);
            selectedIndex = 4;
        }else if(view.getId() == R.id.viewFlipper_video && selectedIndex != 5){
            videoFlipper.setDisplayedChild(1);
            selectedIndex = 5;
        }else if(view.getId() == R.id.viewFlipper_weather && selectedIndex != 6){
            weatherFlipper.setDisplayedChild(1);
            selectedIndex = 6;
        }
    }
}
