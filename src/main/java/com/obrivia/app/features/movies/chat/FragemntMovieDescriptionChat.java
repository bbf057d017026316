/*
 * Shows one movie's details from a MovieList passed as the "movie" argument: views are bound
 * through ButterKnife, the text fields are filled from the movie, and the poster is loaded with
 * Glide. It then asks the presenter for the movie by its event code, and sendSynopsis replaces the
 * shown synopsis with the fetched one. Buttons hand off to other screens: booking opens
 * TimingActivity with the event code, the poster and the play button open PlayVideoActivity with a
 * video id taken from the trailer URL, and adding to chat stores a Payload in MainApplication
 * before opening ActivityLanding.
 */
package com.obrivia.app.features.movies.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.movies.TimingActivity;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragemntMovieDescriptionChat extends Fragment implements BookMyShowRequestsPresenter.BookMyShowPresenterToView {

    View rootView;
    @BindView(R.id.image_movie_trailer)
    ImageView imageMovieTrailer;
    @BindView(R.id.txt_movie_cast)
    TextView movieCast;
    @BindView(R.id.txt_movie_name)
    TextView movieName;
    @BindView(R.id.txt_movie_genre)
    TextView movieGenre;
    @BindView(R.id.txt_movie_synopsis)
    TextView movieSynopsis;
    @BindView(R.id.play_button)
    ImageView playButton;
    /**
     * Event code of the shown movie; it is sent to the presenter and passed to TimingActivity as
     * the movie id.
     */
    String eventCode;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_movie_description, container, false);
        ButterKnife.bind(this, rootView);
        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();


        Bundle bundle = getArguments();
        // The "movie" argument is required; the cast result must not be null for the lines below.
        final MovieList movieList = (MovieList) bundle.getSerializable("movie");
        eventCode = movieList.getEventStrCode();


        movieName.setText(movieList.getEventStrTitle());
        movieCast.setText(movieList.getEventStrStarring());
        // Spaces out the genre separators; for example "Action|Drama" shows as "Action | Drama".
        movieGenre.setText(movieList.getEventStrGenre().replace("|", " | "));
        movieSynopsis.setText(movieList.getEventStrSynopsis());

        Glide.with(getContext())
                .load(movieList.getMoviePoster())
                .apply(new RequestOptions().centerCrop())
                .into(imageMovieTrailer);

        // getting synopsis to override the existing one
        bookMyShowRequestsPresenter.getMovieById(eventCode, this);


        rootView.findViewById(R.id.txt_book_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Landed on Theatres Page", "Click");
                Intent intent = new Intent(v.getContext(), TimingActivity.class);
                intent.putExtra("BOOKMYSHOW_MOVIE_ID", eventCode);
                v.getContext().startActivity(intent);
            }
        });

        // Without a trailer URL the poster gets no click handler and the play button is hidden.
        if (movieList.getEventStrTrailerURL() != null && !movieList.getEventStrTrailerURL().equals("")) {
            imageMovieTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the text after "watch?v=", "/videos/" or "embed/" up to the first #, &
                    // or ?; for ".../watch?v=abc123&t=10" the id is "abc123". With no match the
                    // extra is null.
                    Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                    Matcher matcher = pattern.matcher(movieList.getEventStrTrailerURL());
                    String youtubeId = matcher.find() ? matcher.group() : null;
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("YOUTUBE_VIDEO_ID", youtubeId);
                    startActivity(intent);
                }
            });
        } else {
            playButton.setVisibility(View.GONE);
        }

        // Click on the call view opens the dialer
        rootView.findViewById(R.id.movie_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:+15555550100"));
                // Starts the dialer only when some installed app handles ACTION_DIAL, so on a
                // device without one the click does nothing instead of throwing
                // ActivityNotFoundException.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(intent);
                }
            }
        });

        if (movieList.getEventStrTrailerURL() != null && !movieList.getEventStrTrailerURL().equals("")) {
            // Same extraction as the poster click, so both controls open the same video.
            rootView.findViewById(R.id.play_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
                    Matcher matcher = pattern.matcher(movieList.getEventStrTrailerURL());
                    String youtubeId = matcher.find() ? matcher.group() : null;
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    intent.putExtra("YOUTUBE_VIDEO_ID", youtubeId);
                    startActivity(intent);
                }
            });
        } else {
            rootView.findViewById(R.id.play_button).setVisibility(View.GONE);
        }

        // Adding to chat stores the movie as the pending payload and opens the landing screen
        rootView.findViewById(R.id.text_view_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the code again from movieList, shadowing the field, so the payload
                // describes the movie passed in.
                String eventCode = movieList.getEventStrCode();
                String moviePoster = movieList.getMoviePoster();
                String title = movieList.getEventStrTitle();
                String releaseDate = movieList.getEventDtmReleaseDate();
                String eventStrGenre = movieList.getEventStrGenre();
                String starring = movieList.getEventStrStarring();
                String userName = PreferenceUtils.getCurrentUserUsername("");
                String myUserId = PreferenceUtils.getCurrentUserId("");
                CategoryMovie categoryMovie = new CategoryMovie(eventCode, moviePoster, title, releaseDate, eventStrGenre, starring, "Rating", movieList.getEventStrTrailerURL());
                // The payload is kept in a static field of MainApplication, not in the intent
                // extras.
                MainApplication.payload = new Payload(11, myUserId, userName, categoryMovie, System.currentTimeMillis());

                Intent intent = new Intent(getActivity(), ActivityLanding.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onErrorBookMyShowDataReceived() {

    }

    @Override
    public void sendBookMyShowMovies(NowShowingBmsData data) {
    }

    @Override
    public void sendShowTimings(ShowTimings showTimings) {

    }

    @Override
    public void sendSynopsis(List<Synopsis> list) {
        // Shows the first synopsis entry parsed as HTML; the list must hold at least one entry,
        // since get(0) throws on an empty list.
        movieSynopsis.setText(Html.fromHtml(list.get(0).getEvent_strSynopsis()));
    }

    @Override
    public void retryBookMyShowRequest() {
    }
}
