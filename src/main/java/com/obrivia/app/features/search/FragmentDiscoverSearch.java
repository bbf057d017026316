/*
 * Shows a search screen for one content kind, chosen by the "VERTICAL" argument, and lists the
 * results in a RecyclerView. That value picks the hint in onCreateView, the one presenter call
 * startSearch makes, and the card layout and holder the adapter builds. Presenters answer through
 * the implemented callback interfaces. These hide the spinner, append to the items list shared
 * with the adapter, and refresh it. Card taps either open detail screens or build a chat Payload.
 * Most of these park the Payload in MainApplication.payload and start ActivityLanding, while emoji
 * and sticker taps publish it through MqttConnectionManagerService.
 */
package com.obrivia.app.features.search;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.deals.FragmentCouponDetails;
import com.obrivia.app.features.food.FragmentRestaurant;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.movies.FragemntMovieDescription;
import com.obrivia.app.features.movies.TimingActivity;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.couponduniyasearchnew.CouponDuniyaOffer;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.mqtt.category.CategorySticker;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.rifsy.Result;
import com.obrivia.app.models.rifsy.RiffsyData;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerSearchResult;
import com.obrivia.app.models.youtube.CommonVideosModel;
import com.obrivia.app.models.youtubesearchresults.Item;
import com.obrivia.app.models.youtubesearchresults.YoutubeSearchData;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;
import com.obrivia.app.presenter.GrouponRequestPresenter;
import com.obrivia.app.presenter.RiffsyRequestsPresenter;
import com.obrivia.app.presenter.StickerRequestPresenter;
import com.obrivia.app.presenter.YouTubeRequestsPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentDiscoverSearch extends Fragment implements
        BookMyShowRequestsPresenter.BookMyShowSearchToView,
        CouponDuniyaRequestPresenterNew.ToFragmentForSearchNew,
        RiffsyRequestsPresenter.RiffsyPresenterToTrendingView,
        StickerRequestPresenter.StickerPresenterView,
        YouTubeRequestsPresenter.YoutubePresenterForSearch,
        GrouponRequestPresenter.ToFragmentGrouponDeal,
        ZomatoRequestsPresenter.ZomatoPresenterToView{

    /**
     * The "VERTICAL" argument is expected to be one of these seven values. Each picks a hint, a
     * presenter call, a card layout and a holder. Any other value leaves the hint unset and makes
     * startSearch send no request.
     */
    private static final int VERTICAL_RESTAURANTS = 1;
    private static final int VERTICAL_MOVIE = 2;
    private static final int VERTICAL_DEAL = 3;
    private static final int VERTICAL_VIDEO = 4;
    private static final int VERTICAl_EMOJI = 5;
    private static final int VERTICAL_STICKER = 6;
    private static final int VERTICAL_GROUPON = 7;

    View rootView;

    RecyclerView recyclerView;

    ImageButton searchButton;

    EditText searchEditText;

    CircularProgressView progressView;

    TextView noResultText;

    /**
     * This is the same list instance the adapter holds. Clearing or appending here changes what
     * the adapter reports as soon as it is notified.
     */
    List<Object> items = new ArrayList<>();
    RecyclerAdapter adapter;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;
    private CouponDuniyaRequestPresenterNew couponDuniyaRequestPresenter;
    private YouTubeRequestsPresenter youTubeRequestsPresenter;
    /**
     * Read once in onCreateView and then used by the switches in startSearch, onCreateViewHolder
     * and onBindViewHolder, so one fragment instance searches a single vertical for its whole
     * life.
     */
    int vertical;
    private RiffsyRequestsPresenter riffsyRequestsPresenter;
    /**
     * Set by onStickerSearchDataReceived and prefixed to every sticker name in StickerViewHolder.
     * It has to arrive with the sticker list, before those cards are bound, and each later sticker
     * answer replaces it.
     */
    String baseUrl;
    private GrouponRequestPresenter mGrouponRequestPresenter;
    private StickerRequestPresenter mStickerRequestPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vertical_search_discover, container, false);

        // The fragment must be given an arguments Bundle. Without one this call fails with a null
        // pointer, and a Bundle lacking the key yields 0, which matches no vertical.
        vertical = getArguments().getInt("VERTICAL");

        searchButton = rootView.findViewById(R.id.button_search);
        searchEditText = rootView.findViewById(R.id.editText_search);
        progressView = rootView.findViewById(R.id.progressBar_search);
        noResultText = rootView.findViewById(R.id.textView_no_result);
        // All seven presenters are created on every view creation, but startSearch calls only the
        // one that matches vertical.
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();
        couponDuniyaRequestPresenter = new CouponDuniyaRequestPresenterNew();
        youTubeRequestsPresenter = new YouTubeRequestsPresenter();
        riffsyRequestsPresenter = new RiffsyRequestsPresenter();
        mStickerRequestPresenter = new StickerRequestPresenter();
        mGrouponRequestPresenter = new GrouponRequestPresenter();

        // The edit field is focused and the soft keyboard forced open, so typing can begin as soon
        // as the screen appears; a null InputMethodManager just skips the keyboard.
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
        // The list scrolls vertically through the project's WrapContentLinearLayoutManager. The
        // host activity's progress_bar is hidden next, so only this screen's own spinner appears
        // during searches.
        final WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ((ProgressBar) getActivity().findViewById(R.id.progress_bar)).setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter receives the items field itself, so later clear() and addAll() calls in the
        // callbacks feed it directly.
        adapter = new RecyclerAdapter(items);
        recyclerView.setAdapter(adapter);

        // Hints are fixed English text except in the emoji vertical, which reads a string
        // resource. VERTICAL_DEAL and VERTICAL_GROUPON share the same hint.
        switch (vertical) {
            case VERTICAL_RESTAURANTS:
                searchEditText.setHint("Search restaurants");
                break;
            case VERTICAL_DEAL:
                searchEditText.setHint("Search deals");
                break;
            case VERTICAl_EMOJI:
                searchEditText.setHint(getResources().getString(R.string.emoji_edittext_search_msg));
                break;
            case VERTICAL_MOVIE:
                searchEditText.setHint("Search movies");
                break;
            case VERTICAL_VIDEO:
                searchEditText.setHint("Search videos");
                break;
            case VERTICAL_STICKER:
                searchEditText.setHint("Search sticker");
                break;
            case VERTICAL_GROUPON:
                searchEditText.setHint("Search deals");
                break;
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                // Returning true only for the search action marks it handled; any other editor
                // action returns false and keeps the field's default handling.
                return (actionId == EditorInfo.IME_ACTION_SEARCH);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

        // The keyboard is hidden using this button's window token, then the back stack is popped
        // immediately so the fragment leaves at once; onStop then shows the toolbar and
        // nav_wrapper again.
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return rootView;
    }

    /**
     * Runs for both the keyboard search action and the search button. A blank query only shows a
     * toast. Otherwise the list is hidden and emptied, the spinner replaces the search button, and
     * exactly one presenter call is made for the current vertical. Results return later through
     * one of the callbacks below, each of which shows the list and the button again.
     */
    private void startSearch() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
        }
        String searchQuery = searchEditText.getText().toString();
        // trim() makes a query of only spaces count as empty, so "   " gets the toast and sends no
        // request.
        if (searchQuery.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.search_for_nothing_get_nothing), Toast.LENGTH_SHORT).show();
        } else {
            // items is cleared without notifying the adapter. The list stays hidden until a
            // callback appends the new answer and calls notifyDataSetChanged, so old rows are not
            // on screen in between.
            recyclerView.setVisibility(View.GONE);
            items.clear();
            progressView.setVisibility(View.VISIBLE);
            // The search button stays hidden until a result or error callback shows it again. The
            // keyboard's search action still reaches startSearch meanwhile.
            searchButton.setVisibility(View.GONE);
            // startSearch hides the no-result text here and the callbacks only ever show it, so a
            // non-empty answer leaves it hidden.
            noResultText.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();

            switch (vertical) {
                case VERTICAL_RESTAURANTS:
                    // The coordinates are stored as strings with "0.0" as the default and parsed
                    // to doubles. The request asks for 10 results from offset 0, sorted by
                    // "real_distance" in ascending order.
                    String latitude = PreferenceUtils.getDummyLat("0.0");
                    String longitude = PreferenceUtils.getDummyLon("0.0");
                    zomatoRequestsPresenter.getSearchQuery(10, 0, searchQuery, Double.parseDouble(latitude), Double.parseDouble(longitude), "real_distance", "ASC", this);
                    break;
                case VERTICAL_MOVIE:
                    bookMyShowRequestsPresenter.getSearchMovies(searchQuery, this);
                    break;
                case VERTICAL_DEAL:
                    // Both deal verticals send the stored user token prefixed with "Bearer " as
                    // their authorization value.
                    couponDuniyaRequestPresenter.getNewSearchDataFromApi(this, searchQuery,
                            "Bearer " + PreferenceUtils.getCurrentUserToken(""));
                    break;
                case VERTICAL_GROUPON:
                    mGrouponRequestPresenter.getGrouponSearchDataFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""),searchQuery , this);
                    break;
                case VERTICAL_VIDEO:
                    youTubeRequestsPresenter.getSearchVideos(searchQuery,this);
                    break;
                case VERTICAL_STICKER:
                    mStickerRequestPresenter.getStickerSearchResult(searchQuery, this);
                    break;
                case VERTICAl_EMOJI:
                    riffsyRequestsPresenter.getRiffsySearchTagDataFromApi(this, searchQuery);
                    break;
            }
        }
    }

    /**
     * Answer to the restaurant search. The controls are restored first. An empty list shows the
     * no-result text but is still appended and notified, so the list is redrawn empty rather than
     * keeping stale rows.
     */
    @Override
    public void sendSearchQuery(List<Restaurant> restaurants) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (restaurants.size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        items.addAll(restaurants);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only getSearchQuery is requested from the Zomato presenter here. The city, collection,
     * top-rated, nearby and review callbacks of ZomatoPresenterToView are therefore left empty.
     */
    @Override
    public void sendCityId(int id) {

    }

    @Override
    public void sendCityCollections(List<Collection> collections) {

    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurants) {

    }

    /**
     * A retry request from the Zomato presenter is handled as a failed search: the controls come
     * back and the error toast is shown.
     */
    @Override
    public void retryZomatoRequest() {
        onSearchFailed();
    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> nearByResturants) {

    }

    @Override
    public void sendReviews(List<UserReview> reviews) {

    }

    /**
     * The activity's toolbar and nav_wrapper are hidden on every resume, and onStop shows them
     * again, so they stay hidden only while this fragment is between those two calls. The null
     * checks let host activities without those views work unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().findViewById(R.id.toolbar) != null) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        if (getActivity().findViewById(R.id.nav_wrapper) != null) {
            getActivity().findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
        }
    }

    /**
     * This runs whenever the fragment stops, whether it was closed or covered by another activity,
     * so the toolbar and navigation are visible outside this screen. onResume hides them again
     * when the fragment returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity().findViewById(R.id.toolbar) != null) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        if (getActivity().findViewById(R.id.nav_wrapper) != null) {
            getActivity().findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Movie results come wrapped in NowShowingBmsData; its movie list is used both for the empty
     * check and as the appended data.
     */
    @Override
    public void sendBookMyShowMovies(NowShowingBmsData nowShowingBmsData) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (nowShowingBmsData.getMovieList().size() == 0)
            noResultText.setVisibility(View.VISIBLE);
        items.addAll(nowShowingBmsData.getMovieList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchResultsReceived(CouponDuniyaOffer couponDuniyaOffer) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (couponDuniyaOffer.getOffers().size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        items.addAll(couponDuniyaOffer.getOffers());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGrouponDataReceived(List<GrouponDeal> grouponDeals) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (grouponDeals.size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        items.addAll(grouponDeals);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGrouponDataError() {
        onSearchFailed();
    }

    @Override
    public void onResult(YoutubeSearchData youtubeSearchData) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (youtubeSearchData.getItems().size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        for(Item item : youtubeSearchData.getItems()){
            items.add(new CommonVideosModel(null,item));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed search hides the spinner and gives the search button back, so the user can search
     * again. The video, movie and deal searches report a failure here directly.
     */
    @Override
    public void onSearchFailed() {
        // On failure the no-result text stays hidden, so the toast is the only message. The
        // controls are restored so another search can be started.
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        Toast.makeText(progressView.getContext(), R.string.error_msg_uber, Toast.LENGTH_SHORT).show();
    }

    /**
     * startSearch only requests tag search from the Riffsy presenter, so the trending answer is
     * ignored here.
     */
    @Override
    public void onTrendingDataReceived(RiffsyData riffsyData) {

    }

    @Override
    public void onSearchTagDataReceived(RiffsyData riffsyData) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (riffsyData.getResults().size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        items.addAll(riffsyData.getResults());
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the search variant of the sticker request is made here, so single sticker data is
     * ignored.
     */
    @Override
    public  void onStickerDataReceived(StickerDatum stickerDatum) {

    }

    @Override
    public void onErrorRiffsyDataReceived() {
        // The presenter has already said the search failed.
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    @Override
    public  void onStickerDataError(String error) {
        onSearchFailed();
    }

    @Override
    public void onStickerSearchDataReceived(StickerSearchResult stickerSearchResult) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);

        if (stickerSearchResult.getStickers().size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
        }
        baseUrl = stickerSearchResult.getBaseURL();
        items.addAll(stickerSearchResult.getStickers());
        adapter.notifyDataSetChanged();
    }

    /**
     * Shortens a count to a few digits plus a suffix, recursing once for each factor of 1000, with
     * the suffix index as iteration. First n is cut to whole hundreds and divided by 1000. For
     * example 15000 becomes 15.0, which is round, so the result is "15k". For 1500000 the value is
     * 1500.0, which is 1000 or more, so the method recurses with iteration 1: 1500 becomes 1.5,
     * which is not round and below 9.99, so the result is "1.5m".
     */
    private static String coolFormat(double n, int iteration) {
        char[] suffixes = {'k', 'm', 'b', 't'};
        double d = (long) n / 100L / 10.0;
        boolean isRound = (d * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
        // One decimal is kept only when d is at most 9.99 and its tenth is nonzero. So 1.5 stays
        // "1.5", but 12.3 becomes "12".
        return (d < 1000? //this determines the class, i.e. 'k', 'm' etc
                ((d > 99.9 || isRound || (!isRound && d > 9.99)? //this decides whether to trim the decimals
                        (int) d * 10 / 10 : d + "" // (int) d * 10 / 10 drops the decimal
                ) + "" + suffixes[iteration])
                : coolFormat(d, iteration+1));
    }



    /**
     * One adapter serves every vertical. It ignores viewType and switches on the fragment's
     * vertical, so all rows of a screen share one layout and holder. onBindViewHolder casts each
     * row to the type that vertical's callback appended: Restaurant, Offer, Result, MovieList,
     * CommonVideosModel, GrouponDeal or String.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list object as the fragment's items field; the adapter never copies or changes
         * it itself.
         */
        List<Object> items;

        RecyclerAdapter(List<Object> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View v;
            // These cases match startSearch case for case, so the holder built here always fits
            // the objects the matching callback put into items.
            switch (vertical) {
                case VERTICAL_RESTAURANTS:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_restaurant, parent, false);
                    holder = new RestaurantsViewHolder(v);
                    break;
                case VERTICAL_DEAL:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupons_by_id, parent, false);
                    holder = new CategoriesViewHolder(v);

                    break;
                case VERTICAl_EMOJI:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emoji_search_result, parent, false);
                    holder = new EmojiViewHolder(v);
                    break;
                case VERTICAL_MOVIE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_movie, parent, false);
                    holder = new MoviesViewHolder(v);
                    break;
                case VERTICAL_VIDEO:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false);
                    holder = new VideosViewHolder(v);
                    break;
                case VERTICAL_STICKER:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker_search_result, parent, false);
                    holder = new StickerViewHolder(v);
                    break;
                case VERTICAL_GROUPON:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groupon, parent, false);
                    holder = new GrouponViewHolder(v);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            switch (vertical) {
                case VERTICAL_RESTAURANTS:
                    ((RestaurantsViewHolder) holder).bindItem(new CommonRestaurantModel(((Restaurant) items.get(position)).getRestaurant()));
                    break;
                case VERTICAL_DEAL:
                    ((CategoriesViewHolder) holder).bindItem((Offer) items.get(position),holder.getAdapterPosition());
                    break;
                case VERTICAl_EMOJI:
                    ((EmojiViewHolder) holder).bindItem((Result) items.get(position),position);
                    break;
                case VERTICAL_MOVIE:
                    ((MoviesViewHolder) holder).bindItem((MovieList) items.get(position));
                    break;
                case VERTICAL_VIDEO:
                    ((VideosViewHolder) holder).bindItem((CommonVideosModel) items.get(position));
                    break;
                case VERTICAL_GROUPON:
                    ((GrouponViewHolder) holder).bindItem((GrouponDeal) items.get(position),holder.getAdapterPosition());
                    break;
                case VERTICAL_STICKER:
                    ((StickerViewHolder) holder).bindItem((String) items.get(position),position);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Binds a MovieList card with plain findViewById lookups. It has three tap targets: the card
     * opens the movie description, add-to-chat hands a Payload to ActivityLanding, and book opens
     * TimingActivity.
     */
    private class MoviesViewHolder extends RecyclerView.ViewHolder {
        View cardView;
        TextView nameText;
        TextView genreText;
        TextView actorText;
        TextView bookText;
        ImageView trailerImage;
        TextView addToChatText;

        MoviesViewHolder(View itemView) {
            super(itemView);
            cardView = itemView;
            nameText = itemView.findViewById(R.id.movie_name);
            genreText = itemView.findViewById(R.id.movie_genre);
            actorText = itemView.findViewById(R.id.movie_actor);
            bookText = itemView.findViewById(R.id.movie_book);
            trailerImage = itemView.findViewById(R.id.movie_trailer);
            addToChatText = itemView.findViewById(R.id.text_view_add_to_chat);
        }

        public void bindItem(final MovieList item) {
            nameText.setText(item.getEventStrTitle());
            // Genres separated by "|" get spaces around the bar, so "Action|Drama" shows as
            // "Action | Drama".
            genreText.setText(item.getEventStrGenre().replace("|"," | "));
            actorText.setText(item.getEventStrStarring());
            Glide.with(getActivity())
                    .load(item.getMoviePoster())
                    .apply(new RequestOptions().fitCenter())
                    .into(trailerImage);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The description fragment is added over content_holder rather than replacing
                    // it, and goes on the back stack, so Back returns to these results.
                    // commitAllowingStateLoss lets the commit proceed even after the activity has
                    // saved its state.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movie",item);
                    FragemntMovieDescription bookmyshowFragment = new FragemntMovieDescription();
                    bookmyshowFragment.setArguments(bundle);
                    ft.add(R.id.content_holder, bookmyshowFragment);
                    ft.addToBackStack(null);
                    ft.commitAllowingStateLoss();
                }
            });

            addToChatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The CategoryMovie is built from the event code, poster, title, release date,
                    // genre, cast and trailer URL, with the literal "Rating" in the rating slot.
                    String movieId = item.getEventStrCode();
                    String imageUrl = item.getMoviePoster();
                    String name = item.getEventStrTitle();
                    String date = item.getEventDtmReleaseDate();
                    String genre = item.getEventStrGenre();
                    String castList = item.getEventStrStarring();
                    String url = item.getEventStrTrailerURL();

                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");

                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover movielist");
                    CategoryMovie categoryMovie = new CategoryMovie(movieId,imageUrl,name,date,genre,castList,"Rating",url);
                    // The Payload carries 11, the current user id and name, the movie and the
                    // current time. It is handed over only through the static
                    // MainApplication.payload, and this click then just starts ActivityLanding.
                    Payload payload = new Payload(11,userId,userName, categoryMovie,
                            System.currentTimeMillis());
                    MainApplication.payload = payload;
                    Intent i = new Intent(getActivity(), ActivityLanding.class);
                    startActivity(i);

                }
            });
            bookText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Inside ActivityChat or ActivityConversation the book tap does nothing.
                    // Elsewhere the view's context starts TimingActivity with the event code as
                    // BOOKMYSHOW_MOVIE_ID.
                    FragmentActivity f = getActivity();
                    if(f instanceof ActivityChat || f instanceof ActivityConversation){
                        return;
                    }

                    Context context = view.getContext();
                    Intent intent = new Intent(context, TimingActivity.class);
                    intent.putExtra("BOOKMYSHOW_MOVIE_ID",item.getEventStrCode());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * The view fields are filled by ButterKnife.bind through
     * FragmentDiscoverSearch$VideosViewHolder_ViewBinding. ButterKnife needs these fields to be
     * non-private so that class can assign them.
     */
    class VideosViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.wrapper)
        RelativeLayout wrapper;
        @BindView(R.id.text_view_add_to_chat)
        View buttonAddToChat;
        @BindView(R.id.video_name)
        TextView videoName;
        @BindView(R.id.video_author)
        TextView videoAuthor;
        @BindView(R.id.video_length)
        TextView videoLength;
        @BindView(R.id.image_video_thumb)
        ImageView imageVideoThumb;
        @BindView(R.id.txt_video_summary)
        TextView videoSummary;
        @BindView(R.id.txt_show_details)
        TextView showDetails;
        @BindView(R.id.txt_no_views)
        TextView noOfView;
        @BindView(R.id.txt_no_likes)
        TextView noOfLikes;
        @BindView(R.id.text_no_dislikes)
        TextView noOfDislikes;

        VideosViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

        @SuppressLint("SetTextI18n")
        public void bindItem(final CommonVideosModel item) {
            // Html.fromHtml receives an opening <b> with no closing tag, which renders the whole
            // title bold.
            videoName.setText(Html.fromHtml("<b>"+item.getVideoTitle()));

            videoAuthor.setText(item.getChannelTitle());
            // A null duration hides the length label. Otherwise the first two characters are
            // dropped, so a value "PT4M13S" shows as "4M13S".
            if (item.getDuration() != null)
                videoLength.setText(item.getDuration().substring(2));

            else videoLength.setVisibility(View.GONE);

            Glide.with(getActivity()).asBitmap().load(item.getThumbUrl()).apply(new RequestOptions().fitCenter()).into(imageVideoThumb);
            // The like count is hidden only when it is null; an empty string is still set as the
            // text.
            if (item.getLikeCount() != null) {
                noOfLikes.setText(item.getLikeCount());
            } else
                noOfLikes.setVisibility(View.GONE);

            // A null or empty view count hides the label. Otherwise coolFormat shortens it, so
            // "15000" shows as "15k views".
            if (item.getViewCount()!=null&&!item.getViewCount().equals("")) {
                noOfView.setVisibility(View.VISIBLE);
                noOfView.setText(coolFormat(Double.parseDouble(item.getViewCount()), 0) + " views");
                noOfView.requestLayout();
            }
            else noOfView.setVisibility(View.GONE);


            // The dislike count is hidden on every bind, whatever the model holds.
            noOfDislikes.setVisibility(View.GONE);

            // The current label decides what a tap does. "Show Details" fills the summary with a
            // bold "Description" heading and the text, and relabels the button "Hide Details"; any
            // other label empties and hides it again. With no description the summary is just
            // hidden and the label stays as it is.
            showDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (item.getVideoDescription() == null || item.getVideoDescription().equals("")) {
                        videoSummary.setVisibility(View.GONE);

                    } else {
                        if (showDetails.getText().toString().trim().equals("Show Details")) {
                            showDetails.setText("Hide Details");
                            videoSummary.setText(Html.fromHtml("<br/><b>Description</b><br/><br/>" + item.getVideoDescription() + "<br/><br/>"));
                            videoSummary.setVisibility(View.VISIBLE);

                        } else {
                            showDetails.setText("Show Details");
                            videoSummary.setText("");
                            videoSummary.setVisibility(View.GONE);

                        }
                    }
                }
            });

            // The thumbnail and the title both open PlayVideoActivity with the video id. Inside
            // ActivityChat or ActivityConversation both taps do nothing.
            imageVideoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentActivity f = getActivity();

                    if(f instanceof ActivityChat || f instanceof ActivityConversation){
                        return;
                    }

                    Intent i = new Intent(getActivity(), PlayVideoActivity.class);
                    i.putExtra("YOUTUBE_VIDEO_ID", item.getVideoId());
                    startActivity(i);

                }
            });

            videoName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    FragmentActivity f = getActivity();
                    if(f instanceof ActivityChat || f instanceof ActivityConversation){
                        return;
                    }
                    Intent i = new Intent(getActivity(), PlayVideoActivity.class);
                    i.putExtra("YOUTUBE_VIDEO_ID", item.getVideoId());
                    startActivity(i);
                }
            });

            // The whole add-to-chat step runs in a try block. Any exception is printed, and the
            // click ends without starting ActivityLanding.
            buttonAddToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        String videoId = item.getVideoId();
                        String thumbNail = item.getThumbUrl();
                        // These locals shadow the holder's view fields inside this block, so
                        // videoName here is item.getName(), not the title TextView.
                        String videoName = item.getName();
                        String noOfView = item.getViewCount();
                        String noOfLikes = item.getLikeCount();
                        String noOfDislikes = item.getDislikeCount();

                        String userName = PreferenceUtils.getCurrentUserUsername("");
                        String userId = PreferenceUtils.getCurrentUserId("");

                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover videolist");
                        CategoryVideo categoryVideo = new CategoryVideo(videoId,thumbNail,videoName,noOfView,noOfLikes,noOfDislikes);
                        // The Payload carries 9 and the CategoryVideo. It travels only through the
                        // static MainApplication.payload before ActivityLanding is started.
                        Payload payload = new Payload(9,userId,userName,categoryVideo,
                                System.currentTimeMillis());
                        MainApplication.payload = payload;

                        Intent i = new Intent(getActivity(), ActivityLanding.class);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Restaurant card whose view fields are filled through
     * FragmentDiscoverSearch$RestaurantsViewHolder_ViewBinding. bindItem receives a
     * CommonRestaurantModel built in onBindViewHolder.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.wrapper)
        RelativeLayout wrapper;
        @BindView(R.id.text_view_add_to_chat)
        TextView textViewAddToChat;
        @BindView(R.id.movie_name)
        TextView restaurantName;
        @BindView(R.id.movie_actor)
        TextView restaurantCuisine;
        @BindView(R.id.movie_genre)
        TextView restaurantAddress;
        @BindView(R.id.restaurant_rating)
        TextView restaurantRating;
        @BindView(R.id.movie_trailer)
        ImageView restaurantImage;
        @BindView(R.id.movie_book)
        TextView textViewCall;

        RestaurantsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final CommonRestaurantModel item) {

            restaurantName.setText(item.getName());
            restaurantCuisine.setText(item.getCuisines());
            restaurantAddress.setText(item.getLocality());
            restaurantRating.setText(item.getRating());

            // A null or empty thumbnail URL shows the bundled placeholder drawable. Otherwise
            // Glide loads the URL as a bitmap.
            if (item.getThumbUrl() == null || item.getThumbUrl().equals("")) {
                restaurantImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));

            } else {
                Glide.with(getActivity()).asBitmap().load(item.getThumbUrl()).into(restaurantImage);

            }

            textViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no phone number a toast is shown. Otherwise the numbers are split on
                    // commas and only the first is used, so "111,222" opens the dialer with
                    // "tel:111". ACTION_DIAL only fills in the dialer without calling, and the
                    // resolveActivity check skips devices where no app handles it.
                    if (item.getPhoneNo() == null || item.getPhoneNo().length() == 0) {
                        Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();

                    } else {
                        String[] phone = item.getPhoneNo().split(",");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone[0]));
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(intent);
                        }
                    }
                }
            });
            textViewAddToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int restId = item.getId();
                    String imageUrl = item.getImageUrl();
                    String restName = item.getName();
                    String locality = item.getCityName();
                    String cuisines = item.getCuisines();
                    int delivery = item.getHasOnlineDelivery();
                    int book_table = item.getHasBookTable();
                    item.getIsDeliveringNow();
                    String currencyCode = item.getCurrencyCode();
                    // A null currency, or the literal text "null", falls back to "Rs.", so a cost
                    // of 500 reads "Rs. 500".
                    if (currencyCode == null)
                        currencyCode = "Rs.";
                    else if (currencyCode.equals("null"))
                        currencyCode = "Rs.";
                    String costForTwo = currencyCode + " " + item.getCostForTwo();
                    String phoneNo = item.getPhoneNo();
                    String rating = item.getRating();
                    String restaurantType = item.getType();
                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId(null);

                    // The SingletonCleverTap label depends on the restaurant type, "TYPE_ZOMATO"
                    // or "TYPE_DINEOUT"; any other type constructs none.
                    if (restaurantType != null && restaurantType.equals("TYPE_ZOMATO")) {
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover foodlist");
                    } else if (restaurantType != null && restaurantType.equals("TYPE_DINEOUT")) {
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover dineoutlist");
                    }

                    CategoryRestaurant restaurant = new CategoryRestaurant(restId,imageUrl,restName,locality,cuisines,delivery
                            ,book_table,costForTwo,phoneNo,rating,restaurantType);

                    // When the model has a URL, the CategoryRestaurant is rebuilt with it as a
                    // twelfth argument; otherwise the eleven-argument form is kept.
                    if (item.getUrl() != null){
                        restaurant = new CategoryRestaurant(restId,imageUrl,restName,locality,cuisines,delivery
                                ,book_table,costForTwo,phoneNo,rating,restaurantType,item.getUrl());
                    }

                    // The Payload carries 10 and the restaurant, and reaches ActivityLanding only
                    // through the static MainApplication.payload.
                    Payload payload = new Payload(10,userId,userName,restaurant,
                            System.currentTimeMillis());
                    MainApplication.payload = payload;

                    Intent i = new Intent(getActivity(), ActivityLanding.class);
                    startActivity(i);
                }
            });
          wrapper.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {


                  // Inside chat screens a card tap does nothing. Elsewhere the whole model is
                  // serialized with Gson into "RESTAURANT_DETAILS", "IS_FROM_COLLECTIONS" is
                  // false, and FragmentRestaurant is added over content_holder on the back stack.
                  FragmentActivity f = getActivity();
                  if(f instanceof ActivityChat || f instanceof ActivityConversation){
                      return;
                  }

                  Fragment fragment = new FragmentRestaurant();
                  Bundle bundle = new Bundle();
                  String restaurantJsonData = new Gson().toJson(item);
                  bundle.putString("RESTAURANT_DETAILS", restaurantJsonData);
                  bundle.putBoolean("IS_FROM_COLLECTIONS", false);
                  fragment.setArguments(bundle);

                  FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                  ft.add(R.id.content_holder, fragment);
                  ft.addToBackStack(null);
                  ft.commitAllowingStateLoss();
              }
          });
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5, so truncating the float result rounds to the
     * nearest pixel. For example 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5.
     */
    public float dpToPx(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    /**
     * Deal card for one Offer. It offers copying the code or opening the offer page, an
     * add-to-chat action, and a card tap that opens FragmentCouponDetails.
     */
    private class CategoriesViewHolder extends RecyclerView.ViewHolder {

        ImageView couponImage;
        TextView nameText;
        TextView descriptionText;
        TextView getCodeText;
        TextView addToChatText;
        View cardView;

        CategoriesViewHolder(View itemView) {
            super(itemView);

            cardView = itemView;
            couponImage = (ImageView) itemView.findViewById(R.id.coupon_image);
            nameText = (TextView) itemView.findViewById(R.id.txt_coupon_name);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_coupon_description);
            addToChatText = (TextView) itemView.findViewById(R.id.text_view_add_to_chat);
            getCodeText = (TextView) itemView.findViewById(R.id.txt_action_get_code);

        }

        public void bindItem(final Offer item, final int i){

            // Setting values
                if (item != null && item.getCouponCode() != null ) {
                    // With a coupon code, the label shows the code and a tap copies it to the
                    // clipboard under the label "message", then shows a toast. Without a code, a
                    // tap opens WebViewActivity on the offer's share URL. Both branches set a
                    // listener, so a recycled card never keeps the previous offer's action.
                    getCodeText.setText(item.getCouponCode().toString());
                    getCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("message", item.getCouponCode().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getContext(), R.string.copied, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    getCodeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The activity is checked because this tap can arrive after the
                            // fragment has been detached.
                            if (getActivity() != null) {
                                Intent i = new Intent(getActivity(), WebViewActivity.class);
                                i.putExtra("WEB_VIEW_URL", item.getShareUrl());
                                getActivity().startActivity(i);
                            }
                        }
                    });
                }
            nameText.setText(item.getTitle());
            // The store logo loads with disk and memory caching off and no animation, so each bind
            // loads it afresh.
            Glide.with(getContext()).load(item.getStore().getLogoSquareUrl()).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate()).into(couponImage);
            // When there is no description, the store name fills its place.
            if (item.getDescription() != null) {
                descriptionText.setText(item.getDescription());
            } else {
                descriptionText.setText(item.getStore().getName());
            }
            cardView.setTag(new Integer(i));


            // The CategoryDeal is built from the store image, title, description, share URL,
            // public id, success rate as text, and the literal "x". It goes out as a Payload with
            // 14 through MainApplication.payload. Any exception is printed, and ActivityLanding is
            // then not started.
            addToChatText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        String userName = PreferenceUtils.getCurrentUserUsername("");
                        String userId = PreferenceUtils.getCurrentUserId("");

                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover deallist");

                        CategoryDeal categoryDeal = new CategoryDeal(item.getStore().getImageUrl(), item.getTitle(),
                                item.getDescription(), item.getShareUrl(), item.getPublicId(),""+item.getSuccessRate(),"x");
                        Payload payload = new Payload(14, userId, userName, categoryDeal,
                                System.currentTimeMillis());
                        MainApplication.payload = payload;

                        Intent intent = new Intent(getActivity(), ActivityLanding.class);

                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    FragmentTransaction transaction = getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction();
                    // The detail fragment slides in and out with these animations. The Offer
                    // itself is serialized under "coupon" and is added over content_holder on the
                    // back stack.
                    transaction.setCustomAnimations(R.anim.slide_in_content,
                            R.anim.slide_out_content);
                    Bundle bundle = new Bundle();


                    Integer v = (Integer) view.getTag();
                    bundle.putSerializable("coupon", item);
                    Fragment fragment = new FragmentCouponDetails();
                    fragment.setArguments(bundle);

                    transaction.add(R.id.content_holder, fragment);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Shows one emoji result as an animated image. A tap sends it straight into the current
     * conversation through MqttConnectionManagerService, without passing through ActivityLanding.
     */
    private class EmojiViewHolder extends RecyclerView.ViewHolder {
       SimpleDraweeView gifView;

        EmojiViewHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gif);
        }

        public void bindItem(final Result item, int i) {

            // Only the first media entry is read. Its tiny GIF is displayed, and both its tiny and
            // full GIF addresses are sent on tap.
            final String tinygif = item.getMedia().get(0).getTinygif().getUrl();
            final String compGif = item.getMedia().get(0).getGif().getUrl();

            Uri uri = Uri.parse(tinygif);

            // The Fresco controller auto-plays, so the animation starts as soon as the image has
            // loaded.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            gifView.setController(controller);

            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");

                    // A tap needs both a stored user id and a stored user name; if either is
                    // empty, nothing is sent.
                    if (userId.equals("") ||userName.equals("")){
                        return;
                    }

                    CategoryGif categoryGif = new CategoryGif(tinygif,compGif);
                    final Payload payload = new Payload(15,userId,userName, categoryGif,
                            System.currentTimeMillis());

                    // The bind passes flags 0, without BIND_AUTO_CREATE, so the connection
                    // completes only if the service is already running.
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {

                            MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                            // The time is refreshed to the moment of connection. For a target id
                            // starting with "group", the group id becomes senderId and the current
                            // user becomes memberId and name.
                            payload.time = System.currentTimeMillis();
                            String userId = PreferenceUtils.getCurrentUserId(null);
                            String userName = PreferenceUtils.getCurrentUserUsername(null);
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = userId;
                                payload.name = userName;
                            }
                            // The message is saved to the database, broadcast to the UI as
                            // "MESSAGE_UPDATE", and then published to ActivityConversation.toId,
                            // in that order.
                            mqttConnectionManagerService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");
                            mqttConnectionManagerService.publishMessage(ActivityConversation.toId, payload);
                            // Unbinding inside the callback makes each tap a single-use
                            // connection.
                            getActivity().unbindService(this);

                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, 0);

                }
            });

        }
    }

    /**
     * Shows one sticker and sends it into the current conversation on tap, using the same
     * bind-save-broadcast-publish sequence as EmojiViewHolder.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView gifView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gif);
        }

        public void bindItem(final String gifName, int position) {
            // The image address is baseUrl, a slash and the sticker name, which is why baseUrl has
            // to be set before these cards are bound.
            Uri uri = Uri.parse(baseUrl + "/" + gifName);
            Glide.with(getActivity()).load(uri).into(gifView);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId("");

                    if (userId.equals("") ||userName.equals("")){
                        return;
                    }

                    CategorySticker categorySticker = new CategorySticker(gifName);
                    // The Payload carries 33 and only the sticker name, not the full address.
                    final Payload payload = new Payload(33,userId,userName, categorySticker,
                            System.currentTimeMillis());

                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {

                            MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                            payload.time = System.currentTimeMillis();
                            String userId = PreferenceUtils.getCurrentUserId("");
                            String userName = PreferenceUtils.getCurrentUserUsername("");
                            // For group targets the group id becomes senderId and the current user
                            // becomes memberId and name; the time is refreshed just before this.
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = userId;
                                payload.name = userName;
                            }
                            mqttConnectionManagerService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");
                            mqttConnectionManagerService.publishMessage(ActivityConversation.toId, payload);
                            // Each tap binds, sends once and unbinds within this callback.
                            getActivity().unbindService(this);

                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                        }
                    }, 0);


                }
            });
        }
    }

    /**
     * Card for one GrouponDeal. It shows the image, the short title and the title; the add-to-chat
     * area builds a Payload, and a card tap opens the deal page.
     */
    private class GrouponViewHolder extends RecyclerView.ViewHolder {

        ImageView couponImage;
        TextView titleText;
        TextView descriptionText;
        RelativeLayout addToChatLayout;
        RelativeLayout dummyLayout;
        View cardView;

        GrouponViewHolder(View itemView) {
            super(itemView);

            cardView = itemView;
            couponImage = itemView.findViewById(R.id.coupon_image);
            titleText = itemView.findViewById(R.id.title_groupon);
            descriptionText = itemView.findViewById(R.id.txt_coupon_description);
            addToChatLayout = itemView.findViewById(R.id.add_to_chat_groupon);

            dummyLayout = itemView.findViewById(R.id.dummy);

        }

        public void bindItem(final GrouponDeal item, final int i){

            // The texts, the image and both listeners are set only for a non-null deal.
            if (item != null) {
                titleText.setText(item.getShortAnnouncementTitle());
                // The sidebar image loads with caching off and no animation, the same as the deal
                // logo in CategoriesViewHolder.
                Glide.with(getContext()).load(item.getSidebarImageUrl()).apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate()).into(couponImage);
                descriptionText.setText(item.getTitle());
                // The adapter position is stored as a string tag, so position 3 is stored as "3".
                cardView.setTag("" + i);

                addToChatLayout.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        try {

                            String userName = PreferenceUtils.getCurrentUserUsername("");
                            String userId = PreferenceUtils.getCurrentUserId("");

                            SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover deallist");

                            // The CategoryGroupon is built from the deal URL, short title, title,
                            // sidebar image and price. It goes out as a Payload with 34 through
                            // MainApplication.payload, and any exception is printed instead of
                            // opening ActivityLanding.
                            CategoryGroupon categoryGroupon = new CategoryGroupon(item.getDealUrl(), item.getShortAnnouncementTitle(),
                                    item.getTitle(), item.getSidebarImageUrl(), item.getPrice());
                            Payload payload = new Payload(34, userId, userName, categoryGroupon,
                                    System.currentTimeMillis());
                            MainApplication.payload = payload;

                            Intent intent = new Intent(getActivity(), ActivityLanding.class);

                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A card tap opens GrouponWebViewActivity with the deal URL as
                        // "GrouponURL". Unlike the other cards, this one is not blocked inside
                        // chat screens.
                        Intent i = new Intent(getActivity(), GrouponWebViewActivity.class);
                        i.putExtra("GrouponURL", item.getDealUrl());
                        getActivity().startActivity(i);
                    }
                });
            }
        }
    }
}
