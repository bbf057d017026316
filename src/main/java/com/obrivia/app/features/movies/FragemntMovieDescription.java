/*
 * Shows the details of one movie passed in the fragment arguments and wires up its action buttons.
 * onCreateView reads the MovieList, fills in the title, cast, genre and HTML synopsis, and loads
 * the poster. It then attaches click handlers that play the trailer, open show timings, open the
 * phone dialer, or hand the movie to the chat flow through a shared payload. While the fragment
 * sits on top of ActivityDiscover, onResume hides the host's toolbar and navigation wrapper and
 * onStop shows them again.
 */
package com.obrivia.app.features.movies;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragemntMovieDescription extends Fragment {
    View rootView;

    /**
     * Kept from the arguments in onCreateView so the ticket-booking listener can pass it to
     * TimingActivity later.
     */
    String movieCode;

    @BindView(R.id.image_movie_trailer)
    ImageView imageMovieTrailer;

    @BindView(R.id.txt_movie_cast)
    TextView movieCast;

    @BindView(R.id.txt_movie_genre)
    TextView movieGenre;

    @BindView(R.id.txt_movie_name)
    TextView movieName;

    @BindView(R.id.txt_movie_synopsis)
    TextView movieSynopsis;

    @BindView(R.id.play_button)
    View playButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_movie_description, container, false);
        ButterKnife.bind(this, rootView);
        // Requires a Serializable MovieList under the key "movie", which FragmentMovies puts there
        // when a card is tapped; ButterKnife.bind must run first so the bound views used below are
        // non-null.
        final MovieList movieList = (MovieList) getArguments().getSerializable("movie");
        this.movieCode = movieList.getEventStrCode();
        movieName.setText(movieList.getEventStrTitle());
        movieCast.setText(movieList.getEventStrStarring());

        // Genres arrive pipe-separated; for example "Drama|Comedy" is shown as "Drama | Comedy".
        movieGenre.setText(movieList.getEventStrGenre().replace("|", " | "));

        String textSynopsis = movieList.getEventStrSynopsis();
        Spanned txtCont = null;
        // The two-argument fromHtml exists only from API 24 (N); older devices fall back to the
        // single-argument form, which behaves like legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            txtCont = Html.fromHtml(textSynopsis,Html.FROM_HTML_MODE_LEGACY);
        else
            txtCont = Html.fromHtml(textSynopsis);

        movieSynopsis.setText(txtCont);

        Glide.with(getContext())
                .load(movieList.getMoviePoster())
                .apply(new RequestOptions()
                        .centerCrop())
                .into(imageMovieTrailer);

        // With no trailer URL, or an empty one, the poster gets no click handler and the play
        // overlay is hidden, so nothing suggests the image is playable.
        if ((movieList.getEventStrTrailerURL() != null) &&
                !(movieList.getEventStrTrailerURL().equals(""))) {
            imageMovieTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String youtubeUrl = movieList.getEventStrTrailerURL();
                    // The lookbehind skips past "watch?v=", "/videos/" or "embed/", and the match
                    // runs up to the first '#', '&' or '?'; for ".../watch?v=abc123&t=10" the
                    // match is "abc123".
                    String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
                    Pattern compiledPattern = Pattern.compile(pattern);
                    Matcher matcher = compiledPattern.matcher(youtubeUrl);
                    // Stays null when the URL contains none of the three markers, and the null is
                    // still sent to PlayVideoActivity.
                    String videoId = null;
                    if (matcher.find()) {
                        videoId = matcher.group();
                    }
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("YOUTUBE_VIDEO_ID", videoId);
                    startActivity(intent);
                }
            });
        } else {
            playButton.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.txt_book_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tracking object is built with an event name and a source label and is not
                // used afterwards.
                SingletonCleverTap touch = new SingletonCleverTap("Landed on Theatres Page","Click");
                Intent intent = new Intent(v.getContext(), TimingActivity.class);
                intent.putExtra("BOOKMYSHOW_MOVIE_ID", movieCode);
                v.getContext().startActivity(intent);
            }
        });


        rootView.findViewById(R.id.movie_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call;
                // the resolveActivity check skips the launch on devices with no app that handles
                // it, where startActivity would throw.
                callIntent.setData(Uri.parse("tel:+910000000000"));
                if (callIntent.resolveActivity(getContext().getPackageManager()) != null)
                    getContext().startActivity(callIntent);

            }
        });

        rootView.findViewById(R.id.text_view_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventCode = movieList.getEventStrCode();
                String eventPoster = movieList.getMoviePoster();
                String eventTitle = movieList.getEventStrTitle();
                String eventReleaseDate = movieList.getEventDtmReleaseDate();
                String eventGenre = movieList.getEventStrGenre();
                String eventCast = movieList.getEventStrStarring();
                String eventRating = movieList.getEventStrTrailerURL();

                String user_name = PreferenceUtils.getCurrentUserUsername("");
                String user_id=PreferenceUtils.getCurrentUserId("");

                SingletonCleverTap singletonCleverTap=new SingletonCleverTap("Add to chat","Discover moviedetail");



                // Copies the movie's fields into a CategoryMovie, with the literal "Rating" as one
                // argument, and wraps it in a Payload of type 11 stamped with the current user and
                // time.
                CategoryMovie each_movie = new CategoryMovie(eventCode, eventPoster, eventTitle,eventReleaseDate,eventGenre,eventCast,"Rating",eventRating);
                // The payload goes into the static MainApplication.payload field, not into intent
                // extras, and is set before ActivityLanding starts; the list card's add-to-chat
                // handler builds the same payload.
                MainApplication.payload = new Payload(11, user_id, user_name, each_movie, System.currentTimeMillis());

                Intent intent = new Intent(getActivity(), ActivityLanding.class);
                startActivity(intent);

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Other hosts are left untouched; the visibility check means the toolbar and nav_wrapper
        // are hidden only while they are currently shown, and onStop undoes it.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
                getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            // Restores the host's chrome only if nav_wrapper is still hidden, undoing what
            // onResume did when the fragment is popped or covered.
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            }
        }
    }
}
