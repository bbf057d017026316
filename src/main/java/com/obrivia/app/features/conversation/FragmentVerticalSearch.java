/*
 * Shows a search box and a single horizontally scrolling row of result cards for one content kind,
 * chosen by the int stored under "VERTICAL" in the arguments, and lets the user send a card into
 * the open conversation. startSearch clears the shared items list and hands the query to the
 * presenter for that kind; contacts are instead queried directly from the local User table. The
 * answer comes back through one of the interface callbacks, each of which appends to items,
 * restores the row and notifies the adapter. RecyclerAdapter holds the same list and uses
 * verticalType, not the view type, to choose both the card layout and the cast for each item, so
 * items must only hold the model type of the current kind. Each card's send control builds a
 * Payload, binds to MqttConnectionManagerService, and in onServiceConnected saves, broadcasts and
 * publishes it to ActivityConversation.toId before unbinding.
 */
package com.obrivia.app.features.conversation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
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
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.db.User;
import com.obrivia.app.db.User_Table;
import com.obrivia.app.features.deals.chat.FragmentCouponDetailsChat;
import com.obrivia.app.features.food.chat.FragmentRestaurantChat;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.features.movies.FragemntMovieDescription;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.contactshare.CategoryContactShare;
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
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the callback interface of every presenter it uses, so this fragment can be passed as
 * the listener to each one; the callbacks that deliver search results or failures update the row,
 * and the rest are left empty.
 */
public class FragmentVerticalSearch extends Fragment implements
        BookMyShowRequestsPresenter.BookMyShowSearchToView,
        CouponDuniyaRequestPresenterNew.ToFragmentForSearchNew,
        GrouponRequestPresenter.ToFragmentGrouponDeal,
        RiffsyRequestsPresenter.RiffsyPresenterToTrendingView,
        StickerRequestPresenter.StickerPresenterView,
        YouTubeRequestsPresenter.YoutubePresenterForSearch,
        ZomatoRequestsPresenter.ZomatoPresenterToView {
    /**
     * Values of the "VERTICAL" argument. verticalType is compared against these in onCreateView,
     * startSearch, onCreateViewHolder and onBindViewHolder, so adding a kind needs a case in all
     * four switches.
     */
    private static final int VERTICAL_RESTAURANTS = 1;
    private static final int VERTICAL_MOVIE = 2;
    private static final int VERTICAL_DEAL = 3;
    private static final int VERTICAL_VIDEO = 4;
    private static final int VERTICAl_EMOJI = 5;
    private static final int VERTICAL_STICKER = 6;
    private static final int VERTICAL_GROUPON = 7;
    private static final int VERTICAL_CONTACT = 8;

    /**
     * Number of standard cards that fit across the screen width; cardWidth is derived from it. On
     * a 1080 px wide display each card is 1080 / 2 = 540 px.
     */
    private static final int VISIBLE_CARD_COUNT = 2;
    View rootView;
    /**
     * One of the VERTICAL_* values, assigned only in onCreateView; it selects the hint, the
     * request, the card layout and the item cast.
     */
    int verticalType;
    RecyclerAdapter adapter;
    /**
     * Shared with RecyclerAdapter by reference: startSearch clears it and the result callbacks
     * append to it, so the adapter sees each change once notifyDataSetChanged is called. Elements
     * must be of the model type for verticalType, or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    List<Object> items = new ArrayList<>();
    RiffsyData riffsyData = new RiffsyData();
    RecyclerView recyclerView;
    EditText searchEditText;
    ImageButton searchButton;
    CircularProgressView progressView;
    TextView noResultText;
    /**
     * Image root from the last sticker result. StickerViewHolder joins it with each sticker path,
     * so it has to be set before those items are bound; onStickerSearchDataReceived assigns it
     * before it appends the stickers.
     */
    String baseUrl;
    /**
     * Width in pixels applied to each card's wrapper in the holder constructors; set in
     * onCreateView before the adapter can create any holder.
     */
    private int cardWidth;
    /**
     * One presenter per source, created in onCreateView; startSearch passes this fragment to the
     * chosen one as its callback.
     */
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;
    private CouponDuniyaRequestPresenterNew couponDuniyaRequestPresenter;
    private YouTubeRequestsPresenter youTubeRequestsPresenter;
    private RiffsyRequestsPresenter riffsyRequestsPresenter;
    private StickerRequestPresenter mStickerRequestPresenter;
    private GrouponRequestPresenter mGrouponRequestPresenter;

    /**
     * Builds the screen: measures the display for cardWidth, reads the kind, creates the
     * presenters, opens the keyboard on the search field, sets up the single-row list and wires
     * the search and close controls. The "VERTICAL" argument is read with getInt, so a missing
     * value yields 0, which matches none of the kind constants.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_vertical_search, container, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The window metrics give the display size in pixels; only the width feeds cardWidth.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;

        // Integer division: a 1080 px wide display gives 540 px per card, and an odd width drops
        // the remainder, so 1081 also gives 540.
        cardWidth = displayMetrics.widthPixels / VISIBLE_CARD_COUNT;
        verticalType = getArguments().getInt("VERTICAL");

        searchButton = rootView.findViewById(R.id.button_search);
        searchEditText = rootView.findViewById(R.id.editText_search);
        progressView = rootView.findViewById(R.id.progressBar_search);
        noResultText = rootView.findViewById(R.id.textView_no_result);

        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();
        couponDuniyaRequestPresenter = new CouponDuniyaRequestPresenterNew();
        youTubeRequestsPresenter = new YouTubeRequestsPresenter();
        riffsyRequestsPresenter = new RiffsyRequestsPresenter();
        mStickerRequestPresenter = new StickerRequestPresenter();
        mGrouponRequestPresenter = new GrouponRequestPresenter();

        // Focusing the field and forcing the soft keyboard open lets the user type a query
        // straight away; the null check covers a missing input service.
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        // A one-span grid laid out horizontally gives a single row that scrolls sideways; with
        // cardWidth at half the screen, about two cards show at once.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ((ProgressBar) getActivity().findViewById(R.id.progress_bar)).setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps this same items list, which is why every callback appends to items
        // instead of handing a new list to the adapter.
        adapter = new RecyclerAdapter(items);
        recyclerView.setAdapter(adapter);

        // Only the hint differs per kind here; the request and the card type are chosen later from
        // the same verticalType.
        switch (verticalType) {
            case VERTICAL_RESTAURANTS:
                searchEditText.setHint("Search restaurants");
                break;
            case VERTICAL_MOVIE:
                searchEditText.setHint("Search movies");
                break;
            case VERTICAL_DEAL:
                searchEditText.setHint("Search deals");
                break;
            case VERTICAL_VIDEO:
                searchEditText.setHint("Search videos");
                break;
            case VERTICAl_EMOJI:
                searchEditText.setHint(getResources().getString(R.string.emoji_edittext_search_msg));
                break;
            case VERTICAL_STICKER:
                searchEditText.setHint("Search sticker");
                break;
            case VERTICAL_GROUPON:
                searchEditText.setHint("Search deals");
                break;
            case VERTICAL_CONTACT:
                searchEditText.setHint("Search contacts");
                break;
        }

        // Returning true only for the search action marks that key as handled; any other action
        // returns false, so the default editor handling still applies.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch();
                }
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }
        });
        // The button and the keyboard search action both go through startSearch, so both apply the
        // same empty-query check.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });
        // Hides the keyboard before popping this screen off the back stack, so it does not stay
        // open over the previous screen. popBackStackImmediate performs the pop before returning
        // instead of scheduling it.
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        return rootView;
    }

    /**
     * Checks the query, puts the UI into its loading state and sends the query to the source for
     * verticalType. Results arrive later through the matching callback, except for contacts, which
     * are handled before this method returns.
     */
    private void startSearch() {
        String query = searchEditText.getText().toString();
        // A query of only whitespace, such as "   ", trims to length 0 and is rejected with a
        // toast; nothing is cleared in that case, so the previous results stay visible.
        if (query.trim().length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.search_for_nothing_get_nothing), Toast.LENGTH_SHORT).show();
        } else {
            // items is cleared without notifying the adapter; the list stays hidden until a
            // callback appends and notifies. The search button stays hidden until a result or
            // failure callback shows it again, and noResultText is hidden so that it reflects only
            // the new answer.
            recyclerView.setVisibility(View.GONE);
            items.clear();
            progressView.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);

            JSONObject jsonObject = new JSONObject();

            switch (verticalType) {
                case VERTICAL_RESTAURANTS:
                    new SingletonCleverTap("Searched for discover item", "Main Discover Food");
                    // The stored coordinates are read as strings, with "0.0" as the fallback, and
                    // parsed to doubles for the request; a stored value that is not a number makes
                    // Double.parseDouble throw NumberFormatException.
                    String latitude = PreferenceUtils.getDummyLat("0.0");
                    String longitude = PreferenceUtils.getDummyLon("0.0");

                    zomatoRequestsPresenter.getSearchQuery(10, 0, query,
                            Double.parseDouble(latitude),
                            Double.parseDouble(longitude),
                            "real_distance", "ASC", this);
                    break;
                case VERTICAL_MOVIE:
                    new SingletonCleverTap("Searched for discover item", "Movie");
                    bookMyShowRequestsPresenter.getSearchMovies(query, this);
                    break;
                case VERTICAL_DEAL:
                    new SingletonCleverTap("Searched for discover item", "Deal");
                    // The current user token is sent as a bearer authorization value; the same
                    // form is used for the VERTICAL_GROUPON request below.
                    couponDuniyaRequestPresenter.getNewSearchDataFromApi(this, query, "Bearer " + PreferenceUtils.getCurrentUserToken(""));
                    break;
                case VERTICAL_VIDEO:
                    new SingletonCleverTap("Searched for discover item", "Video");
                    youTubeRequestsPresenter.getSearchVideos(query, this);
                    break;
                case VERTICAl_EMOJI:
                    new SingletonCleverTap("Searched for discover item", "EmoGif");
                    riffsyRequestsPresenter.getRiffsySearchTagDataFromApi(this, query);
                    break;
                case VERTICAL_STICKER:
                    new SingletonCleverTap("Searched for discover item", "Sticker");
                    mStickerRequestPresenter.getStickerSearchResult(query, this);
                    break;
                case VERTICAL_GROUPON:
                    new SingletonCleverTap("Searched for discover item", "Deal");
                    mGrouponRequestPresenter.getGrouponSearchDataFromApi("Bearer "
                            + PreferenceUtils.getCurrentUserToken(""), query, this);
                    break;
                // Contacts are searched in the local database on this thread, so onContactResults
                // restores the UI before startSearch returns.
                case VERTICAL_CONTACT:
                    new SingletonCleverTap("Searched for discover item", "Searched for Contact");
                    onContactResults(query);
                    break;

            }
        }
    }

    /**
     * Each result callback follows the same steps: show the list, hide the spinner, show the
     * search button, show the no-result text for an empty answer, then append and notify.
     * Restaurants are stored as they arrive and wrapped in CommonRestaurantModel only when bound.
     */
    @Override
    public void sendSearchQuery(List<Restaurant> searchResultList) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        // noResultText was hidden by startSearch, so it appears only when this answer is empty; a
        // non-empty answer leaves it hidden.
        if (searchResultList.size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(searchResultList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendBookMyShowMovies(NowShowingBmsData nowShowingList) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        // Movies come as the list inside NowShowingBmsData; each MovieList element is what
        // MoviesViewHolder binds.
        if (nowShowingList.getMovieList().size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(nowShowingList.getMovieList());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResult(YoutubeSearchData channel) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (channel.getItems().size() == 0) noResultText.setVisibility(View.VISIBLE);
        // Wraps each item with null as the first constructor argument; onBindViewHolder casts
        // every element to CommonVideosModel, so raw Item objects must not be added.
        for (Item item : channel.getItems()) {
            items.add(new CommonVideosModel(null, item));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A failed search hides the spinner and gives the search button back, so the user can search
     * again. The video, movie and deal searches report a failure here directly.
     */
    @Override
    public void onSearchFailed() {
        // Unlike the result callbacks, this leaves items and noResultText as startSearch set them,
        // so the list shows empty without the no-result text.
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        Toast.makeText(progressView.getContext(), R.string.error_msg_uber, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adapter over the fragment's items list that makes a single card kind for the whole list.
     * viewType is ignored; verticalType decides both the layout inflated and the holder class, so
     * all items must be of that kind's model type.
     */
    class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<Object> items;

        RecyclerAdapter(List<Object> items) {
            this.items = items;
        }

        /**
         * Inflates the card layout for verticalType into a new holder; every holder except the
         * emoji and sticker ones resizes its wrapper from cardWidth, so onCreateView must have
         * measured the screen first.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                          int viewType) {

            RecyclerView.ViewHolder viewHolder = null;

            switch (verticalType) {
                case VERTICAL_RESTAURANTS:
                    View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_restaurant_chat_search, parent, false);
                    viewHolder = new RestaurantsViewHolder(layout);
                    break;
                case VERTICAL_MOVIE:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_movie_chat_search, parent, false);
                    viewHolder = new MoviesViewHolder(layout);
                    break;
                case VERTICAL_DEAL:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_deal_chat_search, parent, false);
                    viewHolder = new CouponViewHolder(layout);
                    break;
                case VERTICAL_VIDEO:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video_chat_search, parent, false);
                    viewHolder = new VideosViewHolder(layout);
                    break;
                case VERTICAl_EMOJI:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emoji_search_result, parent, false);
                    viewHolder = new EmojiViewHolder(layout);
                    break;
                case VERTICAL_STICKER:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker_search_result, parent, false);
                    viewHolder = new StickerViewHolder(layout);
                    break;
                // VERTICAL_GROUPON cards reuse the deal card layout; GrouponViewHolder binds the
                // same view ids as CouponViewHolder but fills them from a GrouponDeal.
                case VERTICAL_GROUPON:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_deal_chat_search, parent, false);
                    viewHolder = new GrouponViewHolder(layout);
                    break;
                case VERTICAL_CONTACT:
                    layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_contact_chat_search, parent, false);
                    viewHolder = new ContactViewHolder(layout);
                    break;
            }

            return viewHolder;
        }

        /**
         * Casts the element at position to the model type of verticalType and hands it to the
         * matching holder. The type must match what that kind's callback appended: Restaurant,
         * MovieList, Offer, CommonVideosModel, Result, sticker path String, GrouponDeal or User.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                     int position) {
            switch (verticalType) {
                case VERTICAL_RESTAURANTS:
                    ((RestaurantsViewHolder) holder).bindItem(
                            new CommonRestaurantModel(
                                    ((Restaurant) items.get(position)).getRestaurant()));
                    break;
                case VERTICAL_MOVIE:
                    ((MoviesViewHolder) holder).bindItem((MovieList) items.get(position));
                    break;
                case VERTICAL_DEAL:
                    ((CouponViewHolder) holder).bindItem((Offer) items.get(position), holder.getAdapterPosition());
                    break;
                case VERTICAL_VIDEO:
                    ((VideosViewHolder) holder).bindItem((CommonVideosModel) items.get(position));
                    break;
                case VERTICAl_EMOJI:
                    ((EmojiViewHolder) holder).bindItem((Result) items.get(position), position);
                    break;
                case VERTICAL_STICKER:
                    ((StickerViewHolder) holder).bindItem((String) items.get(position), position);
                    break;
                case VERTICAL_GROUPON:
                    ((GrouponViewHolder) holder).bindItem((GrouponDeal) items.get(position), holder.getAdapterPosition());
                    break;
                case VERTICAL_CONTACT:
                    ((ContactViewHolder) holder).bindItem((User) items.get(position), holder.getAdapterPosition());
                    break;
            }

        }

        /**
         * Counts the shared list directly, so the count follows items immediately; keep each
         * change to items together with its notifyDataSetChanged call.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Card for one restaurant: tapping the card opens the restaurant chat screen with the model as
     * JSON, and the send control shares it into the conversation.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.restaurant_wrapper)
        View restaurantWrapper;

        @BindView(R.id.restaurant_thumb)
        ImageView restaurantThumb;

        @BindView(R.id.restaurant_rating)
        TextView restaurantRating;

        @BindView(R.id.restaurant_name)
        TextView restaurantName;

        @BindView(R.id.restaurant_address)
        TextView restaurantAddress;

        @BindView(R.id.restaurant_cuisine)
        TextView restaurantCuisine;

        @BindView(R.id.restaurant_send)
        View restaurantSend;

        /**
         * ButterKnife.bind must run first because it assigns restaurantWrapper, which the next
         * line resizes to the shared card width.
         */
        RestaurantsViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            restaurantWrapper.getLayoutParams().width = cardWidth;
        }

        /**
         * Replaces both click listeners and the displayed text on every bind, so a recycled holder
         * does not keep the previous restaurant's handlers; the listeners capture restaurantModel.
         */
        void bindItem(
                final CommonRestaurantModel restaurantModel) {

            restaurantWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole model as a Gson JSON string under "RESTAURANT_DETAILS". The
                    // chat fragment is added over this one rather than replacing it, and the back
                    // stack entry lets Back remove it. commitAllowingStateLoss commits even after
                    // the activity saved its state, at the cost of the change being lost if that
                    // state is restored.
                    FragmentRestaurantChat restaurantChat = new FragmentRestaurantChat();
                    Bundle bundle = new Bundle();
                    bundle.putString("RESTAURANT_DETAILS", new Gson().toJson(restaurantModel));
                    restaurantChat.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.content_holder, restaurantChat);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
            restaurantSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // All card fields are read at click time from restaurantModel, the model
                    // captured when this card was bound.
                    int id = restaurantModel.getId();
                    String thumbUrl = restaurantModel.getImageUrl();
                    String name = restaurantModel.getName();
                    String cityName = restaurantModel.getCityName();
                    String cuisines = restaurantModel.getCuisines();
                    int hasOnlineDelivery = restaurantModel.getHasOnlineDelivery();
                    int hasTableBooking = restaurantModel.getHasBookTable();
                    // A currency code that is null or the literal text "null" falls back to "Rs.";
                    // with a null code and a cost for two of 800, the text becomes "Rs. 800".
                    String currency = restaurantModel.getCurrencyCode() == null ? "Rs." :
                            restaurantModel.getCurrencyCode().equals("null") ? "Rs." : restaurantModel.getCurrencyCode();
                    String averageCostForTwo = currency + " " + restaurantModel.getCostForTwo();
                    // A non-empty phone number from the model wins; otherwise only a
                    // "TYPE_DINEOUT" restaurant gets the fixed number, and any other type sends an
                    // empty string.
                    String phoneNo = "";
                    if (restaurantModel.getPhoneNo() != null &&
                            !restaurantModel.getPhoneNo().equals("")) {
                        phoneNo = restaurantModel.getPhoneNo();
                    } else if ("TYPE_DINEOUT".equals(restaurantModel.getType())) {
                        phoneNo = "+919212340202";
                    }

                    String restaurantRating = restaurantModel.getRating();
                    String type = restaurantModel.getType();

                    String senderName = PreferenceUtils.getCurrentUserUsername("");
                    String senderId = PreferenceUtils.getCurrentUserId("");

                    // Nothing is sent unless both the stored user id and username are non-empty;
                    // every send handler in this class makes this check before it contacts the
                    // service.
                    if (!senderId.equals("") && !senderName.equals("")) {
                        // A SingletonCleverTap is constructed only for the "TYPE_ZOMATO" and
                        // "TYPE_DINEOUT" types; restaurants of other types are sent without it.
                        if (type != null && type.equals("TYPE_ZOMATO")) {
                            new SingletonCleverTap("Add to chat", "Keyboard food");

                        } else if (type != null && type.equals("TYPE_DINEOUT")) {
                            new SingletonCleverTap("Add to chat", "Keyboard dineout");
                        }

                        CategoryRestaurant category = new CategoryRestaurant(id, thumbUrl,
                                name, cityName, cuisines, hasOnlineDelivery, hasTableBooking,
                                averageCostForTwo, phoneNo, restaurantRating, type);
                        // When the model has a url, the category is rebuilt with the longer
                        // constructor that carries it; otherwise the url-less one built above is
                        // sent.
                        if (restaurantModel.getUrl() != null) {
                            category = new CategoryRestaurant(id, thumbUrl,
                                    name, cityName, cuisines, hasOnlineDelivery, hasTableBooking,
                                    averageCostForTwo, phoneNo, restaurantRating, type,
                                    restaurantModel.getUrl());
                        }
                        // The leading constant differs for each card kind in this class and is
                        // passed through unchanged; the timestamp set here is replaced once the
                        // service connects.
                        final Payload payload = new Payload(10, senderId,
                                senderName, category, System.currentTimeMillis());

                        Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);

                        // Binding with flags 0 leaves out BIND_AUTO_CREATE, so onServiceConnected
                        // is reached only once MqttConnectionManagerService exists. Each
                        // connection object is used for one send and unbinds itself afterwards.
                        getActivity().bindService(intent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName,
                                                           IBinder iBinder) {
                                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                // Refreshing time makes the message carry the moment it reached
                                // the service rather than the moment of the click.
                                payload.time = System.currentTimeMillis();
                                // The identity is read again from preferences at connect time and
                                // is used only for group messages.
                                String id = PreferenceUtils.getCurrentUserId(null);
                                String username = PreferenceUtils.getCurrentUserUsername(null);

                                // ActivityConversation.toId is a static field read here at connect
                                // time, not at click time. For a toId starting with "group", the
                                // group id becomes senderId while memberId and name carry the real
                                // sender; one-to-one chats keep the sender fields from the click.
                                if (ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = id;
                                    payload.name = username;
                                }
                                // The message is stored for toId and broadcast with the
                                // "MESSAGE_UPDATE" action before it is published to toId over the
                                // service.
                                service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                service.broadcastToUi(payload, "MESSAGE_UPDATE");
                                service.publishMessage(ActivityConversation.toId, payload);
                                // Unbinding from inside the callback passes this same connection,
                                // releasing the binding made by the click.
                                getActivity().unbindService(this);
                            }

                            // Nothing happens on disconnect; the binding is released in
                            // onServiceConnected.
                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        }, 0);
                    }

                }
            });
            // The thumbnail is loaded only for a non-null, non-empty thumb URL; otherwise no image
            // load is started for this bind.
            if (restaurantModel.getThumbUrl() != null && (restaurantModel.getThumbUrl() == null || !restaurantModel.getThumbUrl().equals(""))) {
                Glide.with(getActivity()).load(restaurantModel.getThumbUrl()).into(restaurantThumb);
            }
            // Ratings of null, "null", "0" or "" show as "-"; a rating such as "4.2" shows
            // unchanged.
            restaurantRating.setText((restaurantModel.getRating() == null
            ||  restaurantModel.getRating().equals("null")
            || restaurantModel.getRating().equals("0")
            || restaurantModel.getRating().equals("")) ? "-" :
                    restaurantModel.getRating());
            restaurantName.setText(restaurantModel.getName());
            // The address line shows the locality from the model.
            restaurantAddress.setText(restaurantModel.getLocality());
            restaurantCuisine.setText(restaurantModel.getCuisines());
        }
    }

    /**
     * Card for one MovieList entry: tapping it opens FragemntMovieDescription, and the send
     * control shares the movie as a CategoryMovie.
     */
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

        /**
         * The wrapper can be resized only after ButterKnife.bind has assigned it.
         */
        MoviesViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            movieWrapper.getLayoutParams().width = cardWidth;
        }

        /**
         * Sets the open and send handlers for the captured movie, then loads the poster and fills
         * the text lines.
         */
        void bindItem(final MovieList movie) {
            movieWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the conversation keyboard first when the host is an
                    // ActivityConversation; other hosts skip this step.
                    if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    // The movie is passed as a Serializable under "movie". Unlike the restaurant
                    // card, this replaces what is in content_holder, and Back restores it through
                    // the back stack entry.
                    args.putSerializable("movie", movie);
                    FragemntMovieDescription fragemntNowShowingDetails = new FragemntMovieDescription();
                    fragemntNowShowingDetails.setArguments(args);
                    transaction.replace(R.id.content_holder, fragemntNowShowingDetails);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
            movieSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = movie.getEventStrCode();
                    String thumb = movie.getMoviePoster();
                    String title = movie.getEventStrTitle();
                    String releaseDate = movie.getEventDtmReleaseDate();
                    String genre = movie.getEventStrGenre();
                    String starring = movie.getEventStrStarring();
                    // The rating field is always sent as the literal "Rating", not as a value
                    // taken from the movie.
                    String rating = "Rating";
                    String trailerUrl = movie.getEventStrTrailerURL();
                    final String id = PreferenceUtils.getCurrentUserId("");
                    final String username = PreferenceUtils.getCurrentUserUsername("");
                    if (id.equals("") || username.equals("")) return;
                    CategoryMovie category = new CategoryMovie(code, thumb, title, releaseDate, genre,
                            starring, rating, trailerUrl);
                    // The payload keeps this click-time timestamp; this connection does not
                    // refresh time, unlike the other send handlers in this class.
                    final Payload payload = new Payload(11, id, username, category, System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                            // id and username here are the click-time values captured above, so
                            // the group fields use the same identity that passed the empty check.
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = id;
                                payload.name = username;
                            }
                            service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            service.broadcastToUi(payload, "MESSAGE_UPDATE");
                            service.publishMessage(ActivityConversation.toId, payload);
                            getActivity().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    }, 0);
                }
            });
            // fitCenter scales the poster to fit inside the thumbnail without cropping.
            Glide.with(getActivity())
                    .load(movie.getMoviePoster())
                    .apply(new RequestOptions().fitCenter())
                    .into(movieThumb);
            movieName.setText(movie.getEventStrTitle());
            // Genres arrive joined by "|", so "Drama|Action" is shown as "Drama | Action".
            movieGenre.setText(movie.getEventStrGenre().replace("|", " | "));
            movieStarring.setText(movie.getEventStrStarring());
        }
    }

    /**
     * These ZomatoPresenterToView callbacks are required by the interface, but this screen only
     * calls getSearchQuery, so they do nothing.
     */
    @Override
    public void sendCityId(int cityId) {

    }

    @Override
    public void sendCityCollections(List<Collection> collectionsList) {

    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> collectionRestaurantsList) {

    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> closeByRestaurants) {

    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> nearbyRestaurants) {

    }

    /**
     * The presenter's retry signal is handled as a failed search: the controls come back and the
     * error toast shows, but no request is sent again.
     */
    @Override
    public void retryZomatoRequest() {
        onSearchFailed();
    }

    @Override
    public void sendReviews(List<UserReview> userReviewList) {

    }

    /**
     * Appends the offers from the response body; CouponViewHolder casts each element to Offer.
     */
    @Override
    public void onSearchResultsReceived(CouponDuniyaOffer body) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (body.getOffers().size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(body.getOffers());
        adapter.notifyDataSetChanged();
    }

    /**
     * Card for one Offer: tapping it opens FragmentCouponDetailsChat with the offer's fields, and
     * the send control shares a CategoryDeal.
     */
    class CouponViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.deal_wrapper)
        View dealWrapper;

        @BindView(R.id.deal_thumb)
        ImageView dealThumb;

        @BindView(R.id.deal_name)
        TextView dealName;

        @BindView(R.id.deal_detail)
        TextView dealDetail;

        @BindView(R.id.deal_send)
        View dealSend;

        /**
         * The wrapper can be resized only after ButterKnife.bind has assigned it.
         */
        CouponViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            dealWrapper.getLayoutParams().width = cardWidth;
        }

        /**
         * Sets both handlers for the captured offer, then fills the title, the store image and the
         * description.
         */
        void bindItem(final Offer offer, int position) {
            dealWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Custom animations apply to the operations that follow them in a transaction,
                    // so they are set before the add.
                    transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                    Bundle bundle = new Bundle();
                    // The details fragment gets each field as its own string and the whole offer
                    // under "coupon"; the success rate is turned into text by concatenation, so 85
                    // becomes "85".
                    bundle.putString("COUPON_IMAGE", offer.getStore().getImageUrl());
                    bundle.putString("COUPON_TITLE", offer.getTitle());
                    bundle.putString("COUPON_DESCRIPTION", offer.getDescription());
                    bundle.putString("COUPON_LAND_URL", offer.getShareUrl());
                    bundle.putString("COUPON_ID", offer.getPublicId());
                    bundle.putString("COUPON_SUCCESS", offer.getSuccessRate() + "");
                    bundle.putSerializable("coupon", offer);
                    FragmentCouponDetailsChat fragmentCouponDetailsChat = new FragmentCouponDetailsChat();
                    fragmentCouponDetailsChat.setArguments(bundle);
                    transaction.add(R.id.content_holder, fragmentCouponDetailsChat);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            });
            dealSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image sent is the store's image, the same one the card shows.
                    String image = offer.getStore().getImageUrl();
                    String title = offer.getTitle();
                    String description = offer.getDescription();
                    String url = offer.getShareUrl();
                    String id = offer.getPublicId();
                    String successRate = offer.getSuccessRate() + "";
                    String currency = "x";
                    final String senderId = PreferenceUtils.getCurrentUserId("");
                    final String senderName = PreferenceUtils.getCurrentUserUsername("");
                    if (senderId.equals("") || senderName.equals("")) return;
                    CategoryDeal category = new CategoryDeal(image, title, description, url, id, successRate, currency);
                    // Built with this kind's own leading constant; the connection below refreshes
                    // the timestamp before sending.
                    final Payload payload = new Payload(14, senderId, senderName, category, System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                            payload.time = System.currentTimeMillis();
                            String id = PreferenceUtils.getCurrentUserId(null);
                            String username = PreferenceUtils.getCurrentUserUsername(null);
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = id;
                                payload.name = username;
                            }
                            service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            service.broadcastToUi(payload, "MESSAGE_UPDATE");
                            service.publishMessage(ActivityConversation.toId, payload);
                            getActivity().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    }, 0);
                }
            });
            dealName.setText(offer.getTitle());
            Glide.with(getContext())
                    .load(offer.getStore().getImageUrl())
                    .into(dealThumb);
            // Replaces each literal backslash followed by n with a newline character, so text
            // holding those two characters breaks the line there.
            dealDetail.setText(offer.getDescription().replace("\\n", "\n"));
            // Stores the adapter position as a string tag, so position 3 becomes "3".
            dealWrapper.setTag(position + "");
        }
    }

    /**
     * Trending data is not shown on this screen; the row is filled from tag search results.
     */
    @Override
    public void onTrendingDataReceived(RiffsyData riffsyData) {

    }

    @Override
    public void onErrorRiffsyDataReceived() {
        // The presenter has already said the search failed.
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each Result appended here is bound by EmojiViewHolder, which reads its first media entry.
     */
    @Override
    public void onSearchTagDataReceived(RiffsyData riffsyData) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (riffsyData.getResults().size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(riffsyData.getResults());
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches the trimmed query as a substring of either name or phone in the local User table, so
     * " 987 " finds every user whose phone contains "987". A % or _ typed in the query acts as a
     * LIKE wildcard. The whole result is appended and shown in one step.
     */
    public void onContactResults(String query) {
        List<User> contacts = SQLite
                .select()
                .from(User.class)
                .where(User_Table.name.like("%" + query.trim() + "%"))
                .or(User_Table.phone.like("%" + query.trim() + "%"))
                .queryList();
        contacts = new ArrayList<>(contacts);
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (contacts.size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Card for one CommonVideosModel: tapping it plays the video in PlayVideoActivity, and the
     * send control shares a CategoryVideo with the id, thumbnail, title and counts.
     */
    class VideosViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.video_wrapper)
        View videoWrapper;

        @BindView(R.id.video_thumb)
        ImageView videoThumb;

        @BindView(R.id.video_name)
        TextView videoName;

        @BindView(R.id.video_description)
        TextView videoDescription;

        @BindView(R.id.video_views)
        TextView videoViews;

        @BindView(R.id.video_send)
        View videoSend;


        /**
         * The wrapper can be resized only after ButterKnife.bind has assigned it.
         */
        VideosViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            videoWrapper.getLayoutParams().width = cardWidth;
        }

        /**
         * Sets both handlers for the captured video, then loads the thumbnail and fills the
         * channel, title and view count lines.
         */
        void bindItem(final CommonVideosModel video) {
            videoWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }
                    Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                    // Only the video id is passed to the player, under "YOUTUBE_VIDEO_ID".
                    intent.putExtra("YOUTUBE_VIDEO_ID", video.getVideoId());
                    getActivity().startActivity(intent);
                }
            });
            videoSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videoId = video.getVideoId();
                    String thumbUrl = video.getThumbUrl();
                    String title = video.getVideoTitle();
                    // The view, like and dislike counts are sent as the strings the model returns,
                    // not in the formatted form shown on the card.
                    String views = video.getViewCount();
                    String likes = video.getLikeCount();
                    String dislikes = video.getDislikeCount();
                    final String id = PreferenceUtils.getCurrentUserId("");
                    final String username = PreferenceUtils.getCurrentUserUsername("");
                    if (id.equals("") || username.equals("")) return;
                    CategoryVideo category = new CategoryVideo(videoId, thumbUrl, title, views, likes, dislikes);
                    final Payload payload = new Payload(9, id, username, category, System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                            payload.time = System.currentTimeMillis();
                            String id = PreferenceUtils.getCurrentUserId(null);
                            String username = PreferenceUtils.getCurrentUserUsername(null);
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = id;
                                payload.name = username;
                            }
                            service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            service.broadcastToUi(payload, "MESSAGE_UPDATE");
                            service.publishMessage(ActivityConversation.toId, payload);
                            getActivity().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    }, 0);
                }
            });
            Glide.with(getActivity()).load(video.getThumbUrl()).apply(new RequestOptions().fitCenter()).into(videoThumb);
            // The name line shows the channel title and the description line the video title,
            // decoded from HTML so that entities such as &amp; display as characters.
            videoName.setText(video.getChannelTitle());
            videoDescription.setText(Html.fromHtml(video.getVideoTitle()));
            videoViews.setText(formatViewCount(video.getViewCount()));
        }

        /**
         * Turns a numeric string into a short label using integer division: 999 gives "999 views",
         * 1500 gives "1k views", 2750000 gives "2m views" and 3000000000 gives "3b views". A null
         * or empty value, or text that Long.parseLong rejects such as "12a", returns the
         * single-space default; a negative count such as -5 gives "-5 views".
         */
        String formatViewCount(String views) {
            String result = " ";
            if (views == null || views.equals("")) return result;
            try {
                long viewCount = Long.parseLong(views);
                // The ranges meet without gaps: below 1000, 1000 to 999999, 1000000 to 999999999,
                // and anything larger falls into the billion branch.
                if (viewCount < 1000)
                    result = (viewCount + " views");
                else if (viewCount > 999 && viewCount < 1000000)
                    result = ((viewCount / 1000) + "k views");
                else if (viewCount > 999999 && viewCount < 1000000000)
                    result = ((viewCount / 1000000) + "m views");
                else result = ((viewCount / 1000000000) + "b views");
            } catch (Exception e) {
            }
            return result;
        }
    }

    /**
     * GIF result cell with no separate send control: tapping the animated preview itself sends the
     * GIF.
     */
    class EmojiViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView gifView;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            // This holder finds its view by id directly and has no ButterKnife fields.
            gifView = itemView.findViewById(R.id.gif);
        }

        public void bindItem(final Result result, int position) {
            // Both URLs come from the first media entry; the small tinygif version is what plays
            // in the cell, while the payload carries both sizes.
            final String tinyGifUrl = result.getMedia().get(0).getTinygif().getUrl();
            final String gifUrl = result.getMedia().get(0).getGif().getUrl();
            Uri uri = Uri.parse(tinyGifUrl);
            // setAutoPlayAnimations(true) makes Fresco start the animation as soon as it has
            // loaded.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            gifView.setController(controller);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String senderName = PreferenceUtils.getCurrentUserUsername("");
                    String senderId = PreferenceUtils.getCurrentUserId("");

                    // Unlike the card handlers, this one wraps the whole send in the identity
                    // check instead of returning early; the effect is the same.
                    if (!senderId.equals("") && !senderName.equals("")) {

                        CategoryGif categoryGif = new CategoryGif(tinyGifUrl, gifUrl);
                        final Payload payload = new Payload(15, senderId,
                                senderName, categoryGif, System.currentTimeMillis());

                        Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                        getActivity().bindService(intent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName,
                                                           IBinder iBinder) {
                                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                payload.time = System.currentTimeMillis();
                                String id = PreferenceUtils.getCurrentUserId(null);
                                String username = PreferenceUtils.getCurrentUserUsername(null);

                                if (ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = id;
                                    payload.name = username;
                                }

                                service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                service.broadcastToUi(payload, "MESSAGE_UPDATE");
                                service.publishMessage(ActivityConversation.toId, payload);
                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        }, 0);
                    }
                }
            });

        }
    }

    /**
     * Sticker data from outside a search is not shown on this screen.
     */
    @Override
    public void onStickerDataReceived(StickerDatum body) {

    }

    /**
     * The error message is not shown; the generic failure toast from onSearchFailed is used
     * instead.
     */
    @Override
    public void onStickerDataError(String message) {
        onSearchFailed();
    }

    @Override
    public void onStickerSearchDataReceived(StickerSearchResult stickerSearchResult) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (stickerSearchResult.getStickers().size() == 0) noResultText.setVisibility(View.VISIBLE);
        baseUrl = stickerSearchResult.getBaseURL();
        items.addAll(stickerSearchResult.getStickers());
        adapter.notifyDataSetChanged();
    }

    /**
     * Sticker result cell: the image is loaded from baseUrl joined with the path, and a tap on it
     * sends only the path as a CategorySticker.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView gifView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            gifView = itemView.findViewById(R.id.gif);
        }

        public void bindItem(final String stickerPath, int position) {
            // With base "B" and path "s1.png" the image loads from "B/s1.png"; the payload carries
            // just "s1.png", so the base is not part of what is sent.
            final Uri uri = Uri.parse(baseUrl + "/" + stickerPath);
            Glide.with(getActivity())
                    .load(uri)
                    .into(gifView);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String senderName = PreferenceUtils.getCurrentUserUsername("");
                    String senderId = PreferenceUtils.getCurrentUserId("");
                    if (!senderId.equals("") && !senderName.equals("")) {

                        CategorySticker categorySticker = new CategorySticker(stickerPath);
                        final Payload payload = new Payload(33, senderId,
                                senderName, categorySticker, System.currentTimeMillis());

                        Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                        getActivity().bindService(intent, new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName,
                                                           IBinder iBinder) {
                                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                payload.time = System.currentTimeMillis();
                                // This connection reads the user id and name with "" as the
                                // fallback, where the other connections that read them again pass
                                // null.
                                String id = PreferenceUtils.getCurrentUserId("");
                                String username = PreferenceUtils.getCurrentUserUsername("");

                                if (ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = id;
                                    payload.name = username;
                                }
                                service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                service.broadcastToUi(payload, "MESSAGE_UPDATE");
                                service.publishMessage(ActivityConversation.toId, payload);
                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        }, 0);
                    }
                }
            });

        }
    }

    /**
     * Appends the GrouponDeal list as returned; GrouponViewHolder casts each element back to
     * GrouponDeal.
     */
    @Override
    public void onGrouponDataReceived(List<GrouponDeal> body) {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        if (body.size() == 0) noResultText.setVisibility(View.VISIBLE);
        items.addAll(body);
        adapter.notifyDataSetChanged();
    }

    /**
     * VERTICAL_GROUPON errors take the generic failure path, with its toast.
     */
    @Override
    public void onGrouponDataError() {
        onSearchFailed();
    }

    /**
     * Card for one GrouponDeal in the deal layout: tapping it opens the deal URL in
     * GrouponWebViewActivity, and the send control shares the URL, titles, image and price.
     */
    class GrouponViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.deal_wrapper)
        View dealWrapper;

        @BindView(R.id.deal_thumb)
        ImageView dealThumb;

        @BindView(R.id.deal_name)
        TextView dealName;

        @BindView(R.id.deal_detail)
        TextView dealDetail;

        @BindView(R.id.deal_send)
        View dealSend;

        /**
         * The wrapper can be resized only after ButterKnife.bind has assigned it.
         */
        GrouponViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            dealWrapper.getLayoutParams().width = cardWidth;
        }

        void bindItem(final GrouponDeal deal, int position) {
            dealWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }
                    Intent intent = new Intent(getActivity(), GrouponWebViewActivity.class);
                    // Only the deal URL is passed to the web view activity, under "GrouponURL".
                    intent.putExtra("GrouponURL", deal.getDealUrl());
                    getActivity().startActivity(intent);
                }
            });
            dealSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String senderName = PreferenceUtils.getCurrentUserUsername("");
                    final String senderId = PreferenceUtils.getCurrentUserId("");
                    if (senderId.equals("") || senderName.equals("")) return;
                    String url = deal.getDealUrl();
                    String shortAnnouncementTitle = deal.getShortAnnouncementTitle();
                    String title = deal.getTitle();
                    String sidebarImageUrl = deal.getSidebarImageUrl();
                    String price = deal.getPrice();
                    // The category carries the same text and image that the card shows, plus the
                    // deal URL and the price.
                    CategoryGroupon category = new CategoryGroupon(url, shortAnnouncementTitle,
                            title, sidebarImageUrl, price);
                    final Payload payload = new Payload(34, senderId,
                            senderName, category, System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                            payload.time = System.currentTimeMillis();
                            String id = PreferenceUtils.getCurrentUserId(null);
                            String username = PreferenceUtils.getCurrentUserUsername(null);

                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = id;
                                payload.name = username;
                            }

                            service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            service.broadcastToUi(payload, "MESSAGE_UPDATE");
                            service.publishMessage(ActivityConversation.toId, payload);
                            getActivity().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    }, 0);
                }
            });
            // The short announcement title is the heading, and the full title, with backslash-n
            // pairs turned into line breaks, is the detail text.
            dealName.setText(deal.getShortAnnouncementTitle());
            Glide.with(getContext())
                    .load(deal.getSidebarImageUrl())
                    .into(dealThumb);
            dealDetail.setText(deal.getTitle().replace("\\n", "\n"));
            dealWrapper.setTag(position + "");
        }
    }

    /**
     * Card for one local User: the card itself has no tap action, and the send control shares the
     * name, phone and thumbnail as a CategoryContactShare.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.contact_wrapper)
        View contactWrapper;

        @BindView(R.id.contact_thumb)
        ImageView contactThumb;

        @BindView(R.id.contact_name)
        TextView contactName;

        @BindView(R.id.contact_phone)
        TextView contactPhone;

        @BindView(R.id.contact_send)
        View contactSend;

        ContactViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Contact cards are 1.2 times the standard width, truncated to int: 540 px becomes 648
            // px, so about 1.67 cards fit across a 1080 px screen.
            contactWrapper.getLayoutParams().width = (int) (cardWidth * 1.2f);
        }

        void bindItem(final User user, int position) {
            contactSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String senderName = PreferenceUtils.getCurrentUserUsername("");
                    final String senderId = PreferenceUtils.getCurrentUserId("");
                    if (senderId.equals("") || senderName.equals("")) return;
                    // The stored thumbnail value is sent as it is, alongside the name and phone.
                    final CategoryContactShare category = new CategoryContactShare(user.getName(),
                            user.getPhone(),
                            user.getThumb());
                    final Payload payload = new Payload(40, senderId,
                            senderName, category, System.currentTimeMillis());
                    Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                    getActivity().bindService(intent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                            MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                            payload.time = System.currentTimeMillis();
                            String id = PreferenceUtils.getCurrentUserId(null);
                            String username = PreferenceUtils.getCurrentUserUsername(null);

                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = id;
                                payload.name = username;
                            }

                            service.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            service.broadcastToUi(payload, "MESSAGE_UPDATE");
                            service.publishMessage(ActivityConversation.toId, payload);
                            getActivity().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName componentName) {

                        }
                    }, 0);
                }
            });
            contactName.setText(user.getName());
            // The thumbnail string is passed through Utility.getBitmapFromBase64 and the result is
            // given to Glide; the placeholder drawable shows until the image is set.
            Glide.with(getContext()).load(Utility.getBitmapFromBase64(user.getThumb()))
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(contactThumb);
            contactPhone.setText(user.getPhone());
        }
    }
}
