/*
 * Lists now-showing or upcoming movies in a paged RecyclerView and opens detail, booking and chat
 * screens from each card. The MOVIES_TYPE argument picks the request, and fetchMovies asks
 * BookMyShowRequestsPresenter for a page of 20 and advances pageNo. The presenter answers through
 * the BookMyShowPresenterToView callbacks, which append results to the adapter or show an error.
 * Binding the third-from-last item requests the next page until the total count is reached, and a
 * retry waits five seconds and re-requests the same page. isFirstTime decides whether failures
 * show the inline error text or a toast.
 */
package com.obrivia.app.features.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.mqtt.NetworkUtil;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentMovies extends Fragment implements BookMyShowRequestsPresenter.BookMyShowPresenterToView {
    private RecyclerMoviesAdapter adapter;
    RecyclerView recyclerView;
    ActivityDiscover discoverActivity;
    View rootView;
    private ProgressBar progressBarMovies;
    private TextView textViewErrorMsg;
    private ToTabsMovies mListener;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;
    /**
     * Next page to request, starting at 1; fetchMovies increments it after each request, and a
     * retry decrements it first so the same page is asked for again.
     */
    private int pageNo;
    /**
     * Highest adapter position already passed through setAnimation; only positions beyond it can
     * animate.
     */
    private int lastPosition = -1;
    private Bundle dataBundle;
    private Context mContext;
    /**
     * True until the first pagination or retry request; while true, an empty or failed response
     * shows textViewErrorMsg instead of a toast.
     */
    private boolean isFirstTime;
    /**
     * Set once a delayed entry animation has run; reset when a new page is requested so the next
     * newly bound card animates too.
     */
    private boolean hasAnimatedOnce = false;

    public interface ToTabsMovies {
        void yChanged(int y);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActivityDiscover, or this cast throws; scroll deltas and toolbar
        // expansion are sent to it.
        discoverActivity = (ActivityDiscover) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNo = 1;
        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();
        dataBundle = getArguments();
        isFirstTime = true;
        // Runs before onCreateView, so progressBarMovies is still null and the first request shows
        // no progress bar.
        fetchMovies(dataBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler, container, false);
        new NetworkUtil();
        // When offline only the toast is shown: the recycler, progress bar, error text and adapter
        // stay null, so later callbacks find a null adapter and drop their results.
        if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
            Toast.makeText(getContext(), "Please connect to Internet", Toast.LENGTH_SHORT).show();
        } else {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            progressBarMovies = (ProgressBar) rootView.findViewById(R.id.progressbar_movies);
            textViewErrorMsg = (TextView)rootView.findViewById(R.id.textview_movie_error_msg);
            // Creating new layout manager ..
            final LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
            // applying orientation for the default layout manager
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setNestedScrollingEnabled(true);
            adapter = new RecyclerMoviesAdapter(new ArrayList<MovieList>());
            recyclerView.setAdapter(adapter);
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Small movements are ignored: a dy of 15 is not forwarded while a dy of -30
                    // is, so ActivityDiscover reacts only to deliberate scrolls.
                    if (Math.abs(dy) > 20) {
                        discoverActivity.onVerticalScroll(dy);
                    }
                }
            });
        }
        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void setmListener(ToTabsMovies mListener) {
        this.mListener = mListener;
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

    private void fetchMovies(final Bundle bundleData) {
        if (getActivity() != null) {
            // Posted to the UI thread because fetchMovies is also called from the background
            // thread started by retryBookMyShowRequest.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(progressBarMovies != null) {
                        progressBarMovies.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        if (bookMyShowRequestsPresenter != null && getContext() != null) {
            // Type 0, also the default when the key is absent, requests now-showing movies near
            // the stored latitude and longitude; type 1 requests upcoming movies; any other value
            // sends nothing and leaves pageNo unchanged.
            if (bundleData.getInt("MOVIES_TYPE", 0) == 0){
                bookMyShowRequestsPresenter.getNowShowingMovies(PreferenceUtils.getDummyLat("0.0"),
                        PreferenceUtils.getDummyLon("0.0"), pageNo, 20, this);
                pageNo = pageNo + 1;
            }
            else if (bundleData.getInt("MOVIES_TYPE", 0) == 1){
                bookMyShowRequestsPresenter.getUpcomingMovies(pageNo, 20, this);
                pageNo = pageNo + 1;
            }
        }
    }

    @Override
    public void sendBookMyShowMovies(NowShowingBmsData nowShowingBmsData) {
        if (progressBarMovies != null) {
            progressBarMovies.setVisibility(View.GONE);
        }
        // Only a non-empty page is appended, together with the total count that drives pagination;
        // an empty page shows the error text on the first load and is ignored afterwards.
        if (nowShowingBmsData != null && nowShowingBmsData.getMovieList().size() > 0) {
            if (adapter != null) {
                adapter.addMovies(nowShowingBmsData.getMovieList(), nowShowingBmsData.getTotalCount());
            }
        }
        else if(isFirstTime && textViewErrorMsg != null){
            textViewErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendShowTimings(ShowTimings timings) {

    }

    @Override
    public void retryBookMyShowRequest() {
        // retry the request
        if(bookMyShowRequestsPresenter != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        isFirstTime = false;
                        // Undoes the increment from the failed request; for example, page 3 is
                        // requested and pageNo becomes 4, then the retry sets it back to 3 and
                        // fetchMovies asks for page 3 again.
                        pageNo = pageNo - 1;
                        fetchMovies(dataBundle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void sendSynopsis(List<Synopsis> synopsis) {

    }

    @Override
    public void onErrorBookMyShowDataReceived() {
        // The first load reports failure in the layout's error text; later page loads keep the
        // existing list and show a toast.
        if(isFirstTime) {
            if (textViewErrorMsg != null) {
                textViewErrorMsg.setVisibility(View.VISIBLE);
            }
        }
        else {
            if(getActivity()!=null)
                Utility.showToast(getActivity(),mContext.getString(R.string.error_try_again));
        }
    }

    class MoviesViewHolder extends RecyclerView.ViewHolder  {
        View cardView;
        TextView movieName;
        TextView movieGenre;
        TextView movieActor;
        TextView movieBook;
        ImageView movieTrailer;
        TextView addToChatView;

        MoviesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            movieName = (TextView) itemView.findViewById(R.id.movie_name);
            movieGenre = (TextView) itemView.findViewById(R.id.movie_genre);
            movieActor = (TextView) itemView.findViewById(R.id.movie_actor);
            movieBook = (TextView) itemView.findViewById(R.id.movie_book);
            movieTrailer = (ImageView) itemView.findViewById(R.id.movie_trailer);
            addToChatView = (TextView) itemView.findViewById(R.id.text_view_add_to_chat);
        }

        public void bindItem(final MovieList movieList) {
            movieName.setText(movieList.getEventStrTitle());
            movieGenre.setText(movieList.getEventStrGenre().replace("|", " | "));
            movieActor.setText(movieList.getEventStrStarring());
            // Glide is tied to this fragment, so loads follow its lifecycle; fitCenter keeps the
            // whole poster visible.
            Glide.with(FragmentMovies.this)
                    .load(movieList.getMoviePoster())
                    .apply(new RequestOptions()
                            .fitCenter())
                    .into(movieTrailer);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (discoverActivity != null) {
                        discoverActivity.expandToolbar();
                    }
                    // Adds FragemntMovieDescription over content_holder instead of replacing the
                    // list, and puts the transaction on the back stack so Back returns here;
                    // "movie" is the key the description reads.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movie", movieList);
                    FragemntMovieDescription desc = new FragemntMovieDescription();
                    desc.setArguments(bundle);
                    fragmentTransaction.add(R.id.content_holder, desc);
                    fragmentTransaction.addToBackStack(null);
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, at the cost of the change being lost if that state is
                    // restored.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });


            addToChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String eventCode = movieList.getEventStrCode();
                    String eventPoster = movieList.getMoviePoster();
                    String eventTitle = movieList.getEventStrTitle();
                    String eventReleaseDate =movieList.getEventDtmReleaseDate();
                    String eventGenre = movieList.getEventStrGenre();
                    String eventCast = movieList.getEventStrStarring();
                    String eventRating = movieList.getEventStrTrailerURL();

                    String user_name = PreferenceUtils.getCurrentUserUsername("");
                    String user_id = PreferenceUtils.getCurrentUserId("");
                    SingletonCleverTap addToChatClicked = new SingletonCleverTap("Add to chat","Discover movielist");

                    CategoryMovie each_movie = new CategoryMovie(eventCode, eventPoster, eventTitle,eventReleaseDate,eventGenre,eventCast,"Rating",eventRating);
                    // Same chat hand-off as the description screen: a type-11 Payload placed in
                    // the static MainApplication.payload before ActivityLanding starts.
                    MainApplication.payload = new Payload(11, user_id, user_name, each_movie, System.currentTimeMillis());


                    Intent intent = new Intent(getActivity(), ActivityLanding.class);
                    startActivity(intent);
                }
            });

            movieBook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SingletonCleverTap touch = new SingletonCleverTap("Landed on Theatres Page","Discover");


                    FragmentActivity activity = getActivity();
                    // Booking is not opened when the list is hosted in a chat or conversation
                    // screen; the tracking object above is still created in that case.
                    if(activity instanceof ActivityChat || activity instanceof ActivityConversation) {
                        return;
                    }

                    if (discoverActivity != null) {
                        discoverActivity.expandToolbar();
                    }
                    Intent intent = new Intent(view.getContext(), TimingActivity.class);
                    intent.putExtra("BOOKMYSHOW_MOVIE_ID",movieList.getEventStrCode());
                    view.getContext().startActivity(intent);
                }
            });



        }

        void clearItemAnimation() {
            cardView.clearAnimation();
        }
    }

    private class RecyclerMoviesAdapter extends RecyclerView.Adapter<MoviesViewHolder> {
        List<MovieList> movies;
        int totalCount;

        RecyclerMoviesAdapter(List<MovieList> movies) {
            this.movies = movies;
        }

        @Override
        public MoviesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_movie, parent, false);
            return new MoviesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MoviesViewHolder holder, final int position) {
            holder.bindItem(movies.get(position));
            setAnimation(holder.cardView, position);
            // Requests the next page when the third-from-last item binds and fewer items are
            // loaded than totalCount. With 20 loaded and a total of 45, binding position 17 asks
            // for page 2, position 37 asks for page 3, and at 45 items the check stops. totalCount
            // is 0 until the first page arrives, and with fewer than three items size - 3 is
            // negative, so no request is made.
            if (position == movies.size() - 3 && (getItemCount() < totalCount )){
                isFirstTime = false;
                hasAnimatedOnce = false;
                fetchMovies(dataBundle);
            }
        }

        @Override
        public int getItemCount() {
            return movies.size();
        }

        void addMovies(List<MovieList> movies, int totalCount) {
            // Appends rather than replaces, then rebinds the whole list; totalCount is overwritten
            // with each page's value.
            this.movies.addAll(movies);
            this.totalCount = totalCount;
            notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(MoviesViewHolder holder) {
            // Stops a running entry animation when a card scrolls away, so the recycled view does
            // not carry it.
            holder.clearItemAnimation();
        }


        private void setAnimation(final View viewToAnimate, final int position) {
            // If the bound view wasn't previously displayed on screen, it's animated

            if (getActivity() == null) {
                return;
            }
            // While hasAnimatedOnce is false, each new position is hidden and revealed with
            // animate_recycler after 400 ms. Cards bound in the same pass, such as the first
            // screenful, are all scheduled before any runnable sets the flag, so they animate
            // together. Cards bound later skip the animation until the next page resets the flag.
            if (position > lastPosition) {
                if(!hasAnimatedOnce) {
                    viewToAnimate.setVisibility(View.INVISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have detached during the delay, and loading the
                            // animation needs an activity.
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                viewToAnimate.setVisibility(View.VISIBLE);
                                viewToAnimate.startAnimation(animation);
                                hasAnimatedOnce = true;
                            }
                        }
                    }, 400);

                }
                // Advanced whether or not an animation ran, so a card scrolled back into view is
                // never animated twice.
                lastPosition = position;
            }
        }
    }
}
