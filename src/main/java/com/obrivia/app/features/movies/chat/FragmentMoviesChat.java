/*
 * Shows a paged grid of movies, three cards per row, and lets the user open a movie's details or
 * send it into the current conversation. The MOVIES_TYPE argument picks the now-showing list or
 * the upcoming list. onCreate starts the first request, the presenter answers through the view
 * callbacks, and the adapter asks for the next page when binding nears the end of the loaded list.
 * pageNo, isFirstTime and hasAnimatedOnce are shared between the fragment, the adapter and a retry
 * thread, and lastPosition keeps cards from animating twice.
 */
package com.obrivia.app.features.movies.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.movies.FragemntMovieDescription;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentMoviesChat extends Fragment implements BookMyShowRequestsPresenter.BookMyShowPresenterToView {

    View rootView;
    RecyclerView recyclerView;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;

    private RecyclerMoviesAdapter adapter;
    private ProgressBar progressbarMovies;
    private TextView textViewErrorMsg;
    private Bundle dataBundle;
    /**
     * Next page to request; starts at 1, is incremented after each request and stepped back by one
     * before a retry.
     */
    private int pageNo;
    /**
     * Cards per grid row; it also sets card width and how close to the end of the list binding
     * must get before the next page is fetched.
     */
    private static final int VISIBLE_CARD_COUNT = 3;
    private Context mContext;
    /**
     * True only while the first page is loading; failures then show the inline error text, while
     * later failures show a toast.
     */
    private boolean isFirstTime;
    /**
     * lastPosition is the highest adapter position already passed to the animation step; cardWidth
     * is a third of the screen width, set in onCreateView.
     */
    private int lastPosition = -1, cardWidth;
    /**
     * False while a batch of cards should fade in; the delayed reveal sets it to true and the
     * paging trigger resets it.
     */
    private boolean hasAnimatedOnce = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNo = 1;

        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();

        // The request starts here, before any view exists, so the data can arrive before or after
        // onCreateView; with no arguments nothing is fetched.
        dataBundle = getArguments();
        if (dataBundle != null) {
            isFirstTime = true;
            fetchMovies(dataBundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_recycler_keyboard, container, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        // For example a 1080-pixel-wide screen gives 360-pixel cards, which the holder uses to
        // size each thumbnail.
        cardWidth = displayMetrics.widthPixels/VISIBLE_CARD_COUNT;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(),VISIBLE_CARD_COUNT);
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(true);


        progressbarMovies = rootView.findViewById(R.id.progressbar_movies);
        textViewErrorMsg = rootView.findViewById(R.id.textview_movie_error_msg);
        // The adapter outlives view recreation, so a rebuilt view reuses the loaded movies with
        // the spinner hidden; only the first view starts with the spinner shown.
        progressbarMovies.setVisibility(adapter == null ? View.VISIBLE : View.GONE);

        if (adapter == null) {
            adapter = new RecyclerMoviesAdapter(new ArrayList<MovieList>());
        }
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Issues one page request for the list type in the bundle and advances pageNo. Type 0 asks for
     * now-showing movies at the stored location, type 1 for upcoming movies, and any other value
     * requests nothing. It runs from onCreate, from adapter binding and from the retry thread.
     */
    private void fetchMovies(Bundle dataBundle){
        if(bookMyShowRequestsPresenter!=null && PreferenceManager.getDefaultSharedPreferences(mContext)!=null){

            if(getActivity() != null){
                // Posted to the UI thread because the retry path calls this from a background
                // thread; the null check covers the onCreate call made before the view is
                // inflated.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressbarMovies!=null){
                            progressbarMovies.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            if (dataBundle.getInt("MOVIES_TYPE", 0) == 0){
                // Page size is fixed at 20, and the location comes from stored preferences with
                // 0.0 as the fallback.
                bookMyShowRequestsPresenter.getNowShowingMovies(PreferenceUtils.getDummyLat("0.0"),PreferenceUtils.getDummyLon("0.0"),
                        pageNo, 20, this);
                pageNo++;
            } else if(dataBundle.getInt("MOVIES_TYPE", 0) == 1){
                bookMyShowRequestsPresenter.getUpcomingMovies(pageNo, 20, this);
                pageNo++;
            }

        }
    }

    /**
     * Presenter callback with one page of results. A non-empty page is appended to the adapter
     * along with the total count it reports, while a null or empty page only shows the error text
     * if it was the first load.
     */
    @Override
    public void sendBookMyShowMovies(NowShowingBmsData data) {

        if(progressbarMovies!=null){
            progressbarMovies.setVisibility(View.GONE);
        }

        if(data != null && data.getMovieList().size()>0){
            adapter.addMovies(data.getMovieList(),data.getTotalCount());
        }else{
            if(isFirstTime)
                textViewErrorMsg.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void sendSynopsis(List<Synopsis> synopsis) {

    }

    @Override
    public void sendShowTimings(ShowTimings showTimings) {

    }

    /**
     * Repeats the last request after five seconds on a new thread. pageNo is stepped back because
     * fetchMovies already advanced it: if page 1 failed, pageNo is 2, the retry sets it to 1, and
     * fetchMovies requests page 1 again and leaves pageNo at 2.
     */
    @Override
    public void retryBookMyShowRequest() {

        if(bookMyShowRequestsPresenter!=null){

            Thread t =new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        Thread.sleep(5000); //Sleep for 5 sec
                        // A retried request counts as a later load, so if it fails too the user
                        // sees a toast rather than the inline error.
                        isFirstTime = false;
                        pageNo--;
                        fetchMovies(dataBundle);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                }
            });
            t.start();

        }
    }

    /**
     * Hides the spinner and reports the failure inline on the first load, or as a toast after
     * that.
     */
    @Override
    public void onErrorBookMyShowDataReceived() {
        if(progressbarMovies!=null){
            progressbarMovies.setVisibility(View.GONE);
        }

        if(isFirstTime){
            textViewErrorMsg.setVisibility(View.VISIBLE);
        }else{
            if(getActivity() != null)
                Utility.showToast(getActivity(), mContext.getString(R.string.error_try_again));
        }

    }

    /**
     * Holds every loaded movie in one growing list and triggers paging from inside binding, using
     * the fragment's pageNo, isFirstTime and animation state.
     */
    private class RecyclerMoviesAdapter extends RecyclerView.Adapter<MoviesViewHolder> {

        List<MovieList> movies;
        /**
         * Total the presenter reports for the list; paging stops once the loaded list reaches that
         * many items.
         */
        int totalCount;

        RecyclerMoviesAdapter(List<MovieList> list) {
            movies = list;
        }

        @Override
        public MoviesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_movie_chat_new, parent, false);

            return new MoviesViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(MoviesViewHolder holder, int position) {
            holder.bindItem(movies.get(position));
            setAnimation(holder.cardView,position);
            // Loading starts when the card three from the end is bound: with 20 movies and a total
            // of 50, binding position 17 requests the next page. Clearing hasAnimatedOnce lets the
            // cards of the next batch animate in.
            if(position == movies.size()- VISIBLE_CARD_COUNT && getItemCount() < totalCount){
                isFirstTime = false;
                hasAnimatedOnce = false;
                fetchMovies(dataBundle);
            }
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        /**
         * Appends rather than replaces, so pages pile up in the order their responses arrive;
         * notifyDataSetChanged then rebinds the visible cards.
         */
        void addMovies(List<MovieList> movies, int totalCount) {
            this.movies.addAll(movies);
            this.totalCount = totalCount;
            notifyDataSetChanged();
        }

        /**
         * Clearing the animation when a card leaves the window keeps a running animation from
         * carrying over to the recycled view.
         */
        @Override
        public void onViewDetachedFromWindow(MoviesViewHolder holder) {
            holder.clearItemAnimation();
        }

        /**
         * Acts only on positions beyond lastPosition. While hasAnimatedOnce is false, each such
         * card is hidden and then shown with the recycler animation 400 ms later; the first
         * delayed run sets the flag, so only cards bound within that window animate. Positions at
         * or below lastPosition keep their current visibility.
         */
        private void setAnimation(final View viewToAnimate, int position) {

            if(getActivity() != null && position > lastPosition) {

                if(!hasAnimatedOnce){
                    viewToAnimate.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can be detached during the 400 ms delay, and the
                            // animation needs an attached activity to load.
                            if(getActivity() != null){
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                viewToAnimate.setVisibility(View.VISIBLE);
                                viewToAnimate.startAnimation(animation);
                                hasAnimatedOnce = true;
                            }

                        }
                    }, 400);
                }

                lastPosition = position;
            }

        }
    }

    class MoviesViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.movie_wrapper)
        View movieWrapper;

        @BindView(R.id.movie_thumb)
        ImageView movieThumb;

        @BindView(R.id.movie_name)
        TextView movieName;

        @BindView(R.id.movie_genre)
        TextView movieGenre;

        @BindView(R.id.movie_starring)
        TextView movieStarring;

        @BindView(R.id.movie_send)
        View movieSend;

        View cardView;

        /**
         * Binds the annotated views, then sets the thumbnail height to 80% of the card width, e.g.
         * 288 pixels for a 360-pixel card.
         */
        MoviesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            movieThumb.getLayoutParams().height = (int)(cardWidth*0.80f);
            cardView = itemView;
        }

        /**
         * Sets up both click actions and fills in the card's image and text for one movie; the
         * listeners are replaced on every bind, so a recycled holder acts on the movie it
         * currently shows.
         */
        public void bindItem(final MovieList movieItem) {

            movieWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The keyboard is lowered only when the host is ActivityConversation; the
                    // details fragment then replaces content_holder and is added to the back stack
                    // so Back returns to this list.
                    if(getActivity() != null && getActivity() instanceof ActivityConversation){
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }

                    FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle dataBundle = new Bundle();
                    dataBundle.putSerializable("movie",movieItem);

                    FragemntMovieDescription fragmentMovieDescription = new FragemntMovieDescription();
                    fragmentMovieDescription.setArguments(dataBundle);
                    transaction.replace(R.id.content_holder,fragmentMovieDescription);
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the click commit even after the activity has
                    // saved its state, at the cost of the transaction not being kept in that saved
                    // state.
                    transaction.commitAllowingStateLoss();
                }
            });

            movieSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = movieItem.getEventStrCode();
                    String poster = movieItem.getMoviePoster();
                    String title = movieItem.getEventStrTitle();
                    String date = movieItem.getEventDtmReleaseDate();
                    String genre = movieItem.getEventStrGenre();
                    String starring = movieItem.getEventStrStarring();
                    // Both values must be non-empty for the send to go ahead; otherwise the click
                    // does nothing.
                    final String userId = PreferenceUtils.getCurrentUserId("");
                    final String username = PreferenceUtils.getCurrentUserUsername("");

                    if (!userId.equals("") && !username.equals(""))
                    {
                        CategoryMovie categoryMovie = new CategoryMovie(code, poster, title,
                                date, genre, starring, "Rating", movieItem.getEventStrTrailerURL());

                        final Payload payload = new Payload(11, userId, username , categoryMovie, System.currentTimeMillis());

                        // Binding with flags 0 does not create the service, so the callback runs
                        // only if the service is already running; all the sending happens in
                        // onServiceConnected, which unbinds once done.
                        Intent connectorService = new Intent(getActivity(), MqttConnectionManagerService.class);
                        ServiceConnection connection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                final MqttConnectionManagerService mqttService = binder.getService();

                                // group chats send as the group, with the user as member
                                if(ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = userId;
                                    payload.name = username;
                                }

                                // Order matters: the message is stored locally, shown in the
                                // conversation UI, and then published to
                                // ActivityConversation.toId.
                                mqttService.saveVerticalToDb(payload,true,ActivityConversation.toId);

                                mqttService.broadcastToUi(payload, "MESSAGE_UPDATE");

                                mqttService.publishMessage(ActivityConversation.toId,payload);


                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName className) {
                            }
                        };

                        getActivity().bindService(connectorService,connection, 0);



                    }
                }
            });

            Glide.with(getActivity()).load(movieItem.getMoviePoster())
                    .apply(new RequestOptions().fitCenter())
                    .into(movieThumb);
            movieName.setText(movieItem.getEventStrTitle());
            // The raw genre separates entries with |, so "Drama|Action" is shown as "Drama |
            // Action".
            movieGenre.setText(movieItem.getEventStrGenre().replace("|"," | "));
            movieStarring.setText(movieItem.getEventStrStarring());

        }

        void clearItemAnimation() {
            cardView.clearAnimation();
        }
    }
}
