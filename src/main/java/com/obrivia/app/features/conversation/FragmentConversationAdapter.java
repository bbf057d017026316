/*
 * Binds a chat's message list to a RecyclerView, picking one of many view holder types for each
 * message from its numeric category and from whether the current user sent it. getItemViewType
 * maps the category to a type code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the Chat to that holder's bind method. For cab and weather cards it
 * instead passes the JSON data, parsed with Gson. Each bind ends in setAnimation, which may slide
 * the row in and play a sound. Conversation state (target id, group flag, message and timestamp
 * lists, avatar thumbnail, looked-up contact row) lives in static fields that the constructor
 * overwrites and the static nested holders read. The file holders start uploads and downloads
 * through MqttConnectionManagerService, track progress rows in DBFlow tables keyed by chat time,
 * and every card opens a details dialog on long press.
 */
package com.obrivia.app.features.conversation;
import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FileDownloadProgressDBModel;
import com.obrivia.app.db.FileDownloadProgressDBModel_Table;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.db.FileUploadProgressDBModel_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.food.FragmentRestaurantById;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.features.movies.chat.FragemntMovieDescriptionChat;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.locationshare.CategoryLocationShare;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryCabs;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.CategoryPing;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.mqtt.category.CategorySticker;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.mqtt.category.CategoryWeather;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingleMediaScanner;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.videocompression.VideoCompressor;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.BitmapTransform;
import com.obrivia.app.widget.CustomViewFlipper;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the list adapter, it implements FragmentConversationMultiAdapter.OnLongPress.
 * MultiViewHolder passes this adapter to each nested carousel adapter it creates, so long presses
 * on carousel cards arrive in onLongPress below.
 */
public class FragmentConversationAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress {

    /**
     * Callback into the hosting fragment. The adapter passes it to the text holders, which call
     * scrollToPosition when a reply bubble is tapped, and to the upload holder's bind method.
     */
    public interface AdapterToFrag {
        void onPublish(Payload payload);

        /**
         * Receives an index into chatList, found by looking up the quoted message's time in
         * timeList.
         */
        void scrollToPosition(int position);
    }

    /**
     * Log tag of exactly 23 characters, the longest tag Android's Log accepted before API 26.
     */
    private static final String TAG = "FragmentConversationAda";

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. Most message kinds come as a MINE/OTHER pair that selects a right- or
     * left-aligned layout. Every code must stay distinct, and a code matched by neither switch
     * falls through to the blank holder.
     */
    private static final int MESSAGE_TEXT_MINE = 0;
    private static final int MESSAGE_TEXT_OTHER = 1;

    private static final int MESSAGE_RESTAURANT_MINE = 6;
    private static final int MESSAGE_RESTAURANT_OTHER = 7;

    private static final int MESSAGE_YOUTUBE_MINE = 8;
    private static final int MESSAGE_YOUTUBE_OTHER = 9;

    private static final int MESSAGE_MOVIE_MINE = 10;
    private static final int MESSAGE_MOVIE_OTHER = 11;

    /**
     * All three group event codes inflate the same layout and are bound the same way by
     * GroupCreateViewHolder.
     */
    private static final int MESSAGE_GROUP_CREATE = 12;
    private static final int MESSAGE_GROUP_LEAVE = 13;
    private static final int MESSAGE_GROUP_JOIN = 14;

    private static final int MESSAGE_GIF_MINE = 15;
    private static final int MESSAGE_GIF_OTHER = 16;

    private static final int MESSAGE_DEALS_MINE = 17;
    private static final int MESSAGE_DEALS_OTHER = 18;

    /**
     * One code serves every carousel category whoever sent it, because the carousel layout has no
     * mine/other variant.
     */
    private static final int MESSAGE_MULTI = 19;

    private static final int MESSAGE_FILE_MINE = 20;
    private static final int MESSAGE_FILE_OTHER = 21;

    /**
     * Cab and weather cards each have a single layout, whoever sent them.
     */
    private static final int MESSAGE_CAB = 22;
    private static final int MESSAGE_WEATHER = 23;

    private static final int MESSAGE_PING_MINE = 24;
    private static final int MESSAGE_PING_OTHER = 25;

    private static final int MESSAGE_STICKER_MINE = 26;
    private static final int MESSAGE_STICKER_OTHER = 27;

    private static final int MESSAGE_GROUPON_MINE = 28;
    private static final int MESSAGE_GROUPON_OTHER = 29;

    private static final int MESSAGE_AUDIO_STICKER_MINE = 30;
    private static final int MESSAGE_AUDIO_STICKER_OTHER = 31;

    private static final int MESSAGE_CONTACT_SHARE_MINE = 32;
    private static final int MESSAGE_CONTACT_SHARE_OTHER = 33;

    private static final int MESSAGE_LOCATION_SHARE_MINE = 34;
    private static final int MESSAGE_LOCATION_SHARE_OTHER = 35;

    /**
     * Base64 avatar of the one-to-one contact, shared by every adapter instance because it is
     * static. The constructor replaces it only with a non-null argument. populateAvatar may fill
     * it from the contact's placeholder while it is empty, after which later binds decode it
     * directly.
     */
    private static String thumb = "";

    /**
     * Restaurant image size in pixels, computed at construction from 172 x 129 dp and applied to
     * the Glide request in the restaurant card holder.
     */
    private static int imageHeight;
    private static int imageWidth;
    /**
     * Conversation target id. It is compared with "bot" when drawing avatars, checked for a
     * "secret" prefix to pick the internal file location, and used as the sender id of group file
     * payloads.
     */
    private static String toId;
    /**
     * Static so the static nested holders can read it. Each constructor call overwrites it, so
     * every holder follows the most recently constructed adapter.
     */
    private static boolean isGroup;
    /**
     * Forwarded to the text message details dialogs under the IS_ACTIVITY_BOT key.
     */
    private static boolean isActivityBot;
    /**
     * Contact row for a one-to-one chat, loaded asynchronously by the constructor. It stays null
     * for groups and until the query returns. While it is null, populateAvatar skips the contact's
     * username, placeholder and name handling.
     */
    private static FloMember singleFloMember = null;
    /**
     * Message timestamps kept index-for-index with chatList. A reply tap finds an index here and
     * reads chatList at that same index, so both lists must grow together in the same order, as
     * refreshAdapter does.
     */
    private static ArrayList<Long> timeList;
    /**
     * The caller's list object itself, not a copy. refreshAdapter's additions are therefore
     * visible to the caller, and getItemCount reads its size directly.
     */
    private static ArrayList<Chat> chatList;
    /**
     * Supplies the Context for recreating the sound players, and is passed to the sticker holders'
     * bind methods.
     */
    private RecyclerView recyclerView;
    /**
     * Static list that is emptied whenever an UploadViewHolder is constructed.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    /**
     * One prepared player per sound: sent, received and ping. setAnimation reuses each one, or
     * replaces it when it is still playing.
     */
    private MediaPlayer mediaPlayerMyMessage;
    private MediaPlayer mediaPlayerYourMessage;
    private MediaPlayer mediaPlayerPing;
    /**
     * Given to holders that open fragments or dialog fragments from taps and long presses.
     */
    private FragmentManager mFragmentManager;


    // Allows to remember the last item shown on screen
    private int lastPosition = -1;

    /**
     * Glide request manager handed to the sticker, movie and carousel holders for their image
     * loads.
     */
    private final RequestManager requestManager;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    /**
     * Fragment callback given to the text and upload holders.
     */
    private AdapterToFrag mListener;

    /**
     * Maps a member id to its index in the group's member list. refreshAdapter replaces it with a
     * new map for group chats.
     */
    private HashMap<String,Integer> colors;

    /**
     * Stores the conversation in the static fields, sizes restaurant images, creates the three
     * sound players and, for one-to-one chats, starts the contact lookup. recyclerView must be
     * non-null, because its Context is used at once to create the players.
     */
    FragmentConversationAdapter(RequestManager requestManager, String thumb, RecyclerView recyclerView, ArrayList<Long> msgIds, ArrayList<Chat> chatList, String toId, boolean isGroup, FragmentManager fragmentManager, AdapterToFrag mListener, String title1, boolean pickImage, boolean isActivityBot) {
        // A null thumb keeps whatever an earlier adapter stored in the static field.
        if (thumb != null) {
            FragmentConversationAdapter.thumb = thumb;
        }

        // dpToPx adds 0.5 before the int cast, so the result is rounded. At density 3.0, 172 dp
        // gives 516 px and 129 dp gives 387 px.
        imageWidth = (int) dpToPx(172);
        imageHeight = (int) dpToPx(129);

        // These writes replace the values read by holders of any earlier adapter, because the
        // fields are static.
        FragmentConversationAdapter.isActivityBot = isActivityBot;
        FragmentConversationAdapter.timeList = msgIds;
        FragmentConversationAdapter.chatList = chatList;
        FragmentConversationAdapter.isGroup = isGroup;
        FragmentConversationAdapter.toId = toId;
        this.mListener = mListener;

        this.requestManager = requestManager;
        this.mFragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        // MediaPlayer.create returns an already prepared player for the raw resource, so
        // setAnimation can call start without a prepare step.
        mediaPlayerMyMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.send);
        mediaPlayerYourMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.received);
        mediaPlayerPing = MediaPlayer.create(recyclerView.getContext(), R.raw.ping);


        // Only one-to-one chats look up the contact here. Group avatars are resolved per message
        // from the member id in populateAvatar.
        if (!isGroup) {
            SQLite.select()
                    .from(FloMember.class)
                    .where(FloMember_Table.id.eq(toId))
                    .async()
                    .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                        @Override
                        public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember floMember) {
                            // Assigned from the query callback. It is set to null when no row
                            // matches toId.
                            singleFloMember = floMember;
                        }
                    })
                    .execute();
        }

    }

    // For translating dp to px
    private static float dpToPx(float dp) {
        // Reads the display density from the application Context, so it works before any view
        // exists, as in the constructor.
        float scale = MainApplication.mContext.getResources().getDisplayMetrics().density;
        float px = scale * dp;
        // The added 0.5 turns the later int cast into rounding instead of truncation. At density
        // 2.0, 6 dp gives 12.0, then 12.5, cast to 12. At density 1.5, 7 dp gives 10.5, then 11.0,
        // cast to 11.
        return (px + 0.5f);
    }

    /**
     * Inflates the layout for the view type chosen by getItemViewType and wraps it in the matching
     * holder. MINE codes use right-aligned layouts and OTHER codes left-aligned ones. Several card
     * kinds share one card layout but get different holders. Every branch assigns a holder, and
     * unknown codes, including -1, get the blank layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Base template
        View v1;

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate layout according to the view type
        if (viewType == MESSAGE_TEXT_MINE) {
            // Sent text uses the right-hand bubble layout with ConversationViewHolderMe, received
            // text the left-hand one with ConversationViewHolderOther.
            v1 = inflater.inflate(R.layout.view_holder_chat_right, parent, false);
            viewHolder = new ConversationViewHolderMe(v1);
        }

        else if(viewType == MESSAGE_TEXT_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_chat_left, parent, false);
            viewHolder = new ConversationViewHolderOther(v1);
        }
        else if(viewType == MESSAGE_RESTAURANT_MINE){
            // Restaurant, video, movie, deal and coupon cards all reuse the card_right and
            // card_left layouts. The holder decides how the shared title, description and image
            // views are filled.
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            viewHolder = new ZomatoViewHolder(v1);
        }
        else if(viewType == MESSAGE_RESTAURANT_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new ZomatoViewHolder(v1);
        }
        else if(viewType == MESSAGE_YOUTUBE_MINE){
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            viewHolder = new YoutubeViewHolder(v1);
        }
        else if(viewType == MESSAGE_YOUTUBE_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new YoutubeViewHolder(v1);
        }
        else if(viewType == MESSAGE_MOVIE_MINE){
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            viewHolder = new BookMyShowViewHolder(v1);
        }
        else if(viewType == MESSAGE_MOVIE_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new BookMyShowViewHolder(v1);
        }
        else if(viewType == MESSAGE_GROUP_CREATE){
            v1 = inflater.inflate(R.layout.view_holder_group_create, parent, false);
            viewHolder = new GroupCreateViewHolder(v1);
        }
        else if(viewType == MESSAGE_GROUP_JOIN){
            v1 = inflater.inflate(R.layout.view_holder_group_create, parent, false);
            viewHolder = new GroupCreateViewHolder(v1);
        }
        else if(viewType == MESSAGE_GROUP_LEAVE){
            v1 = inflater.inflate(R.layout.view_holder_group_create, parent, false);
            viewHolder = new GroupCreateViewHolder(v1);
        }
        else if(viewType == MESSAGE_GIF_MINE){
            v1 = inflater.inflate(R.layout.view_holder_gif_right, parent, false);
            viewHolder = new GifViewHolder(v1);
        }
        else if(viewType == MESSAGE_GIF_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_gif_left, parent, false);
            viewHolder = new GifViewHolder(v1);
        }
        else if(viewType == MESSAGE_DEALS_MINE){
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            viewHolder = new DealsViewHolder(v1);
        }
        else if(viewType == MESSAGE_DEALS_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new DealsViewHolder(v1);
        }
        else if(viewType == MESSAGE_MULTI) {
            // Carousels use one layout that contains a horizontal RecyclerView, filled in
            // MultiViewHolder.bindItem.
            v1 = inflater.inflate(R.layout.view_holder_multi, parent, false);
            viewHolder = new MultiViewHolder(v1);
        }
        else if(viewType == MESSAGE_FILE_MINE) {
            // Files the user sent get the upload layout, with retry and cancel controls. Received
            // files get the download layout, with a download button.
            v1 = inflater.inflate(R.layout.view_holder_file_upload_new, parent, false);
            viewHolder = new UploadViewHolder(v1);
        }
        else if(viewType == MESSAGE_FILE_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_file_download_new, parent, false);
            viewHolder = new DownloadViewHolder(v1);
        }
        else if(viewType == MESSAGE_CAB) {
            v1 = inflater.inflate(R.layout.view_holder_cab_new, parent, false);
            viewHolder = new CabViewHolder(v1);
        }
        else if(viewType == MESSAGE_WEATHER) {
            v1 = inflater.inflate(R.layout.view_holder_weather_new, parent, false);
            viewHolder = new WeatherViewHolder(v1);
        }
        else if(viewType == MESSAGE_PING_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_buzz_right_new, parent, false);
            viewHolder = new PingViewHolder(v1);
        }
        else if(viewType == MESSAGE_PING_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_buzz_left_new, parent, false);
            viewHolder = new PingViewHolder(v1);
        }
        else if(viewType == MESSAGE_STICKER_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_sticker_right_new, parent, false);
            viewHolder = new StickerViewHolder(v1);
        }
        else if(viewType == MESSAGE_STICKER_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_sticker_left_new, parent, false);
            viewHolder = new StickerViewHolder(v1);
        }
        else if(viewType == MESSAGE_AUDIO_STICKER_MINE) {
            // Audio stickers reuse the sticker layouts. Their holder finds its views by id instead
            // of through ButterKnife.
            v1 = inflater.inflate(R.layout.view_holder_sticker_right_new, parent, false);
            viewHolder = new AudioStickerViewHolder(v1);
        }
        else if(viewType == MESSAGE_AUDIO_STICKER_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_sticker_left_new, parent, false);
            viewHolder = new AudioStickerViewHolder(v1);
        }
        else if(viewType == MESSAGE_GROUPON_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            viewHolder = new GrouponViewHolder(v1);
        }
        else if(viewType == MESSAGE_GROUPON_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new GrouponViewHolder(v1);
        }
        else if(viewType == MESSAGE_CONTACT_SHARE_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_card_right, parent, false);
            // The second argument enables saving the contact on tap. It is false for contacts the
            // user sent and true for received ones.
            viewHolder = new ContactShareViewHolder(v1, false);
        }
        else if(viewType == MESSAGE_CONTACT_SHARE_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new ContactShareViewHolder(v1, true);
        }
        else if(viewType == MESSAGE_LOCATION_SHARE_MINE) {
            // Location shares have their own right and left layouts, each containing a MapView and
            // a tap overlay.
            v1 = inflater.inflate(R.layout.view_holder_location_share_right_new, parent, false);
            viewHolder = new LocationShareViewHolder(v1);
        }
        else if(viewType == MESSAGE_LOCATION_SHARE_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_location_share_left_new, parent, false);
            viewHolder = new LocationShareViewHolder(v1);
        }
        else{
            // Fallback for any code not handled above, such as the -1 that getItemViewType returns
            // for an unlisted category.
            v1 = inflater.inflate(R.layout.view_holder_blank, parent, false);
            viewHolder = new BlankViewHolder(v1);

        }
            return viewHolder;
        }

    /**
     * Binds by view type, using the holder's adapter position rather than the position argument.
     * It first works out isNewSender, which the holders use to decide avatar visibility, and ends
     * with setAnimation for the entry effect and sound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // getAdapterPosition takes pending adapter changes into account. Every chatList read below
        // uses this value.
        final int messagePosition = holder.getAdapterPosition();

        boolean isNewSender;

        // Positions 0 and 1 always count as a new sender. From position 2 on, group chats compare
        // memberId with the previous message: m1 followed by m2 gives true, m2 followed by m2
        // gives false. One-to-one chats instead take the previous message's isMine flag.
        if(position <= 0){
            isNewSender = true;
        }
        else if(position == 1){
            isNewSender = true;
        }
        else{
            if(isGroup) isNewSender = !chatList.get(messagePosition).memberId.equals(chatList.get(messagePosition-1).memberId);
            else isNewSender = chatList.get(messagePosition-1).isMine;
        }

        // Raw JSON payload. Only the cab and weather cases below parse it here; the other holders
        // parse the chat data themselves.
        String cardData = chatList.get(messagePosition).getData();

        // Delivery status, passed only to the upload holder.
        int status = chatList.get(messagePosition).getStatus();

        // Binds the message to its layout
        switch (holder.getItemViewType()) {
            case MESSAGE_TEXT_MINE:
                ((ConversationViewHolderMe) holder).bindItem(isNewSender, chatList.get(messagePosition), mListener, mFragmentManager);
                break;
            case MESSAGE_TEXT_OTHER:
                ((ConversationViewHolderOther) holder).bindItem(isNewSender, chatList.get(messagePosition), mListener, mFragmentManager);
                break;
            case MESSAGE_RESTAURANT_MINE:
                ((ZomatoViewHolder)holder).bindRestaurant(isNewSender, true, chatList.get(messagePosition), mFragmentManager);
                break;
            case MESSAGE_RESTAURANT_OTHER:
                ((ZomatoViewHolder)holder).bindRestaurant(isNewSender, false, chatList.get(messagePosition), mFragmentManager);
                break;
            case MESSAGE_YOUTUBE_MINE:
                ((YoutubeViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true);
                break;
            case MESSAGE_YOUTUBE_OTHER:
                ((YoutubeViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_MOVIE_MINE:
                ((BookMyShowViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true, mFragmentManager, requestManager);
                break;
            case MESSAGE_MOVIE_OTHER:
                ((BookMyShowViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false, mFragmentManager, requestManager);
                break;
            case MESSAGE_GIF_MINE:
                ((GifViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true);
                break;
            case MESSAGE_GIF_OTHER:
                ((GifViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_DEALS_MINE:
                ((DealsViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true, mFragmentManager);
                break;
            case MESSAGE_DEALS_OTHER:
                ((DealsViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false, mFragmentManager);
                break;
            case MESSAGE_GROUP_CREATE:
            case MESSAGE_GROUP_LEAVE:
            case MESSAGE_GROUP_JOIN:
                ((GroupCreateViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_MULTI:
                ((MultiViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), mFragmentManager, requestManager);
                break;
            // The upload holder also receives the adapter position, a receipt flag of true, the
            // status and the fragment callback.
            case MESSAGE_FILE_MINE:
                ((UploadViewHolder)holder).bindItem(isNewSender, messagePosition, chatList.get(messagePosition), true, status, mListener);
                break;
            case MESSAGE_FILE_OTHER:
                ((DownloadViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition));
                break;
            // Gson fills CategoryCabs from the JSON payload. The holder gets the parsed object and
            // the message time instead of the Chat.
            case MESSAGE_CAB:
                CategoryCabs categoryCabs = new Gson().fromJson(cardData, new TypeToken<CategoryCabs>(){}.getType());
                ((CabViewHolder)holder).bindItem(isNewSender, categoryCabs, chatList.get(messagePosition).getTime(), mFragmentManager);
                break;
            // Weather is parsed here in the same way. An empty payload would give null, which the
            // holder then dereferences.
            case MESSAGE_WEATHER:
                CategoryWeather categoryWeather = new Gson().fromJson(cardData, new TypeToken<CategoryWeather>(){}.getType());
                ((WeatherViewHolder)holder).bindItem(isNewSender, categoryWeather, chatList.get(messagePosition).getTime());
                break;
            case MESSAGE_PING_MINE:
                ((PingViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true);
                break;
            case MESSAGE_PING_OTHER:
                ((PingViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_STICKER_MINE:
                ((StickerViewHolder)holder).bindItem(recyclerView, isNewSender, chatList.get(messagePosition), true, requestManager);
                break;
            case MESSAGE_STICKER_OTHER:
                ((StickerViewHolder)holder).bindItem(recyclerView, isNewSender, chatList.get(messagePosition), false, requestManager);
                break;
            case MESSAGE_GROUPON_MINE:
                ((GrouponViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true, mFragmentManager);
                break;
            case MESSAGE_GROUPON_OTHER:
                ((GrouponViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false, mFragmentManager);
                break;
            case MESSAGE_AUDIO_STICKER_MINE:
                ((AudioStickerViewHolder)holder).bindItem(recyclerView, isNewSender, chatList.get(messagePosition), true);
                break;
            case MESSAGE_AUDIO_STICKER_OTHER:
                ((AudioStickerViewHolder)holder).bindItem(recyclerView, isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_CONTACT_SHARE_MINE:
                ((ContactShareViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true, mFragmentManager);
                break;
            case MESSAGE_CONTACT_SHARE_OTHER:
                ((ContactShareViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false, mFragmentManager);
                break;
            case MESSAGE_LOCATION_SHARE_MINE:
                ((LocationShareViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), true, mFragmentManager);
                break;
            case MESSAGE_LOCATION_SHARE_OTHER:
                ((LocationShareViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false, mFragmentManager);
                break;
            // Blank holder for type -1 or any unmatched code. Its bindItem does nothing.
            default:
                ((BlankViewHolder)holder).bindItem();
                break;

        }
        // Runs after every bind. setAnimation itself decides whether this position is new enough
        // to animate, and which sound fits: ping types get the ping sound, other messages the sent
        // or received sound according to isMine.
        setAnimation(holder.itemView, messagePosition, holder.getItemViewType() == MESSAGE_PING_MINE || holder.getItemViewType() == MESSAGE_PING_OTHER, chatList.get(messagePosition).isMine);

    }

    /**
     * Maps the message's numeric category and sender to a view type code. Unlisted categories
     * return -1, which onCreateViewHolder turns into the blank holder. For example, category 10
     * from the current user gives MESSAGE_RESTAURANT_MINE (6), and category 12 gives MESSAGE_CAB
     * whoever sent it.
     */
    @Override
    public int getItemViewType(final int position) {

        int type = -1;
        switch (chatList.get(position).getCategory()){
            // Categories 3, 4 and 5 all map to MESSAGE_GROUP_CREATE.
            case 3:
            case 4:
            case 5:
                type = MESSAGE_GROUP_CREATE;
                break;
            case 7:
                if(chatList.get(position).getMine()) type = MESSAGE_TEXT_MINE;
                else type = MESSAGE_TEXT_OTHER;
                break;
            case 9:
                if(chatList.get(position).getMine()) type = MESSAGE_YOUTUBE_MINE;
                else type = MESSAGE_YOUTUBE_OTHER;
                break;
            case 10:
                if(chatList.get(position).getMine()) type = MESSAGE_RESTAURANT_MINE;
                else type = MESSAGE_RESTAURANT_OTHER;
                break;
            case 11:
                if(chatList.get(position).getMine()) type = MESSAGE_MOVIE_MINE;
                else type = MESSAGE_MOVIE_OTHER;
                break;
            case 12:
                type = MESSAGE_CAB;
                break;
            case 14:
                if(chatList.get(position).getMine()) type = MESSAGE_DEALS_MINE;
                else type = MESSAGE_DEALS_OTHER;
                break;
            case 15:
                if(chatList.get(position).getMine()) type = MESSAGE_GIF_MINE;
                else type = MESSAGE_GIF_OTHER;
                break;
            // These six categories are the carousel kinds. onLongPress and MultiViewHolder's long
            // press parse the same six into their Multiple types.
            case 18:
            case 20:
            case 21:
            case 22:
            case 31:
            case 35:
                type = MESSAGE_MULTI;
                break;
            // Categories 16 and 29 reuse the text holders. Those holders switch on chat.category
            // to render the message as edited text or as a reply.
            case 16:
            case 29:
                if(chatList.get(position).getMine()) type = MESSAGE_TEXT_MINE;
                else type = MESSAGE_TEXT_OTHER;
                break;
            // Category 19 is a file. The file holders also put 19 as the category of the Payload
            // they send to the service.
            case 19:
                if(chatList.get(position).getMine()) type = MESSAGE_FILE_MINE;
                else type = MESSAGE_FILE_OTHER;
                break;
            case 24:
                type = MESSAGE_WEATHER;
                break;
            case 32:
                if(chatList.get(position).getMine()) type = MESSAGE_PING_MINE;
                else type = MESSAGE_PING_OTHER;
                break;
            case 33:
                if(chatList.get(position).getMine()) type = MESSAGE_STICKER_MINE;
                else type = MESSAGE_STICKER_OTHER;
                break;
            case 34:
                if(chatList.get(position).getMine()) type = MESSAGE_GROUPON_MINE;
                else type = MESSAGE_GROUPON_OTHER;
                break;
            case 36:
                if(chatList.get(position).getMine()) type = MESSAGE_AUDIO_STICKER_MINE;
                else type = MESSAGE_AUDIO_STICKER_OTHER;
                break;
            case 40:
                if(chatList.get(position).getMine()) type = MESSAGE_CONTACT_SHARE_MINE;
                else type = MESSAGE_CONTACT_SHARE_OTHER;
                break;
            case 41:
                if(chatList.get(position).getMine()) type = MESSAGE_LOCATION_SHARE_MINE;
                else type = MESSAGE_LOCATION_SHARE_OTHER;
                break;
        }
        return type;
    }


    /**
     * Shows a single system line for group events. bindItem reads the "text" key of the message
     * JSON.
     */
    public static class GroupCreateViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        public GroupCreateViewHolder(View itemView){
            super(itemView);
            messageText = (TextView)itemView.findViewById(R.id.text);
        }

        /**
         * Of the parameters, only message is used. A JSON error is printed and leaves whatever
         * text the recycled view last showed.
         */
        public void bindItem(boolean isNewSender, Chat message, boolean isActivityBot){

            try {
                String data = message.getData();
                JSONObject jsonObject = new JSONObject(data);
                String text = jsonObject.getString("text");
                messageText.setText(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Placeholder holder for unrecognised view types. It binds nothing.
     */
    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        BlankViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem() {
        }
    }

    /**
     * Counts chatList directly. Changes to that list reach the RecyclerView only when a notify
     * call follows, such as the one in refreshAdapter.
     */
    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Animates a row and plays its sound only when its position is beyond the highest position
     * bound so far. Example: after binding 0 to 9, lastPosition is 9. Binding 10 slides in and
     * plays a sound, while scrolling back to 4 does neither.
     */
    private void setAnimation(View view, int position, boolean isPingMessage, boolean isMyMessage) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition) {
            // lastPosition starts at -1, so the very first bind after construction only records
            // its position, with no slide-in and no sound.
            if (lastPosition != -1) {
                // The animation is loaded through the application Context, so it does not depend
                // on the holder's Activity.
                Animation animation = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_slo_mo);
                view.startAnimation(animation);

                // A ping takes precedence over the sent/received choice.
                if (isPingMessage) {
                    try {
                        // A player that is still sounding is released and replaced by a new one on
                        // the notification stream, so repeated pings restart the sound instead of
                        // waiting. An idle player simply replays its prepared clip on start. Any
                        // error is printed, and the row still binds.
                        if (mediaPlayerPing.isPlaying()) {
                            mediaPlayerPing.stop();
                            mediaPlayerPing.release();
                            //now again create
                            mediaPlayerPing = MediaPlayer.create(recyclerView.getContext(), R.raw.ping);
                            mediaPlayerPing.setVolume(100, 100);
                            mediaPlayerPing.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        }
                        mediaPlayerPing.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (isMyMessage) {
                    // Same replacement rule for the sent sound.
                    try {
                        if (mediaPlayerMyMessage.isPlaying()) {
                            mediaPlayerMyMessage.release();
                            //now again create
                            mediaPlayerMyMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.send);
                            mediaPlayerMyMessage.setVolume(100, 100);
                            mediaPlayerMyMessage.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        }
                        mediaPlayerMyMessage.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {
                    // Messages not sent by the current user use the received sound under the same
                    // rule.
                    try {
                        if (mediaPlayerYourMessage.isPlaying()) {
                            mediaPlayerYourMessage.release();
                            //now again create
                            mediaPlayerYourMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.received);
                            mediaPlayerYourMessage.setVolume(100, 100);
                            mediaPlayerYourMessage.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                        }
                        mediaPlayerYourMessage.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // lastPosition is only ever raised, so each position animates at most once per adapter
            // instance.
            lastPosition = position;
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled; under its contract, that leads
     * to the completion listener being called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Nothing to do here: the players come from MediaPlayer.create, which prepares them.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Invoked by FragmentConversationMultiAdapter through OnLongPress. It parses the chat data
     * into the Multiple type that matches the category and opens DialogOtherMessageDetailsNew with
     * receipt display off and "bot" as the username. Categories other than the six carousel kinds
     * do nothing.
     */
    @Override
    public void onLongPress(Chat chat, View itemView) {
        switch (chat.getCategory()) {
            case 20:

                Multiple.MultipleMovie multiplMovie = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleMovie>() {
                        }.getType());
                // The recipient id is the sender id up to its last colon, so "g7:u3" gives "g7". A
                // sender id without a colon makes substring throw StringIndexOutOfBoundsException.
                // The dialog object is created for its effect, and no reference to it is kept.
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multiplMovie, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");

                break;
            case 21:

                Multiple.MultipleDeal multipleDeal = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleDeal>() {
                        }.getType());
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multipleDeal, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");

                break;

            case 35:
                Multiple.MultipleGroupon multipleGroupon = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleGroupon>() {
                        }.getType());
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multipleGroupon, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                break;

            case 18:
                Multiple.MultipleRestaurant multipleRestaurant = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleRestaurant>() {
                        }.getType());
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multipleRestaurant, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                break;

            case 31:
                Multiple.MultipleSearch multipleSearch = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleSearch>() {
                        }.getType());
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multipleSearch, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                break;

            case 22:
                Multiple.MultipleVideo multipleVideo = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleVideo>() {
                        }.getType());
                new DialogOtherMessageDetailsNew(itemView.getContext(), chat, multipleVideo, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                break;

        }
    }


    /**********************************
     *******  Static Helpers  *********
     **********************************/

    private static void populateAvatar(final ImageView avatar, final TextView name, final Username username, final boolean show) {
        //remove circle
        avatar.setBackgroundResource(0);
        // Fills an avatar image and, in groups, a sender name for one message, and writes the
        // username into the shared Username holder. Recycled views may still carry the bot
        // styling, so the circle background (just above) and the padding are reset first. With
        // show false, the image is blanked, and in groups the name as well.
        avatar.setPadding(0, 0, 0, 0);
        // Groups resolve the sender separately for each message, with an asynchronous query on the
        // member id. The views are updated inside the callback.
        if (isGroup) {
            SQLite.select().
                    from(FloMember.class).
                    where(FloMember_Table.id.eq(username.getMemberId()))
                    .async()
                    .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                        @Override
                        public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember member) {
                            // Nothing changes when no member row matches the id.
                            if (member != null) {
                                // Installs the tap listener that refreshes this member's profile.
                                setListener(avatar, member);
                                String memberName;
                                username.username = member.username;
                                // The display name falls back to the username when name is null or
                                // empty.
                                if (member.name != null && !member.name.equals("")) {
                                    memberName = member.name;
                                } else {
                                    memberName = member.username;
                                }
                                // A blank name hides the label. Otherwise the name is shown
                                // upper-cased in Locale.US when show is set, and hidden and
                                // cleared when it is not.
                                if (memberName != null && !memberName.trim().equals("")) {
                                    if (show) {
                                        name.setVisibility(View.VISIBLE);
                                        name.setText(memberName.toUpperCase(Locale.US));
                                    } else {
                                        name.setVisibility(View.GONE);
                                        name.setText("");
                                    }
                                } else {
                                    name.setVisibility(View.GONE);
                                }
                                // member.thumb is base64 and is decoded by
                                // Utility.getBitmapFromBase64.
                                if (show) {
                                    avatar.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));
                                } else {
                                    avatar.setImageBitmap(null);
                                }
                            }
                        }

                        // Tapping the avatar fetches the member's current profile with the user's
                        // token. On success, the local row's picture, thumbnail, placeholder and
                        // presence are updated and saved.
                        private void setListener(ImageView view, FloMember member) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final UserRequestsPresenter presenter = new UserRequestsPresenter();
                                    try {
                                        // Arrays.asList gives a one-element id list. A
                                        // JSONException while building the request is printed, and
                                        // the tap does nothing more.
                                        presenter.postUserIdsForThumbnail(PreferenceUtils.getCurrentUserToken(""), Arrays.asList(member.id), new UserRequestsPresenter.ToGetProfiles() {
                                            @Override
                                            public void onProfileReceived(ArrayList<UserProfile> userProfiles) {
                                                // Only the first returned profile is used. An empty
                                                // list or onProfileError leaves the row unchanged.
                                                if (userProfiles.size() > 0) {
                                                    member.pictureUrl = userProfiles.get(0).getThumb();
                                                    member.thumb = userProfiles.get(0).getThumb();

                                                    // The avatar is redrawn only when the new thumbnail
                                                    // is non-empty, but the stored fields are
                                                    // overwritten either way.
                                                    if (userProfiles.get(0).getThumb() != null && !userProfiles.get(0).getThumb().equals("")) {
                                                        view.setImageBitmap(Utility.getBitmapFromBase64(userProfiles.get(0).getThumb()));
                                                    }
                                                    member.placeholder = userProfiles.get(0).getPlaceHolderId();
                                                    // Presence is stored as the OS type and build
                                                    // version joined by a colon.
                                                    member.presence = userProfiles.get(0).getOsType() + ":" + userProfiles.get(0).getBuildVersion();
                                                    member.save();
                                                }
                                            }

                                            @Override
                                            public void onProfileError() {

                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).execute();
        } else {
            // A one-to-one chat with "bot" shows the bundled drawable in a circle, with 6 dp
            // padding and 10 dp elevation.
            if (toId.equals("bot")) {
                if (show) {
                    avatar.setBackgroundResource(R.drawable.circle_floda);
                    avatar.setImageResource(R.drawable.floda);
                    int padding = (int) dpToPx(6);
                    float elevationInDp = dpToPx(10);
                    // View.setElevation exists only from API 21, hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        avatar.setElevation(elevationInDp);
                    }
                    avatar.setPadding(padding, padding, padding, padding);
                } else {
                    avatar.setImageBitmap(null);
                }
            } else if (!toId.equals("bot") && !thumb.equals("")) {
                // Other contacts show the static thumb when it is non-empty.
                if (show) {
                    avatar.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                } else {
                    avatar.setImageBitmap(null);
                }
            }

            // The contact row may not have arrived yet. Until it does, username keeps its prior
            // value and the name label is left untouched.
            if (singleFloMember != null) {
                username.username = singleFloMember.username;

                // With no thumb yet, the contact's placeholder image is read from preferences,
                // with "1" as the default, and written into the static thumb. Later binds then
                // take the thumb branch above.
                if (!toId.equals("bot") && thumb.equals("")) {
                    if (show) {
                        thumb = PreferenceUtils.getPlaceholder(singleFloMember.placeholder + "", "1");
                        avatar.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                    } else {
                        avatar.setImageBitmap(null);
                    }
                }
                if (!username.isGroup()) {
                    username.username = singleFloMember.username;
                }
                String memberName;
                if (singleFloMember.name != null && !singleFloMember.name.equals("")) {
                    memberName = singleFloMember.name;
                } else {
                    memberName = singleFloMember.username;
                }
                // One-to-one chats never show a sender name label.
                name.setText("");
                name.setVisibility(View.GONE);
            }
        }

        // A username that is still empty at this point becomes "User". In groups, the member
        // callback may later overwrite it with the stored username.
        if (username != null) {
            if (username.username == null || username.username.equals("")) {
                username.username = "User";
            }
        }


        // Replaces any tap listener left on a recycled avatar with one that does nothing. In
        // groups, the member callback installs its own listener.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Looks up a member by username asynchronously, then sets textName to HTML made of a black
     * header line and the given text. The header holds the member's name, or fromId when no name
     * is stored. Callers pass text that is already HTML-escaped, and the result replaces whatever
     * the view showed.
     */
    private static void getName(String fromId, final String text, final TextView textName) {
        SQLite.select().
                from(FloMember.class).
                where(FloMember_Table.username.eq(fromId)) // WHERE username=fromId
                .async()
                .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                    @Override
                    public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember member) {
                        if (member != null && member.name != null && !member.name.equals("")) {
                            String builder = "<font color='#000000'>" + member.name + ":</font><br>";
                            textName.setText(Html.fromHtml(builder + text));
                        } else {
                            String builder = "<font color='#000000'>" + fromId + ":</font><br>";
                            textName.setText(Html.fromHtml(builder + text));
                        }

                    }
                }).execute();
    }

    /**
     * Converts bytes to megabytes as a two-decimal string: 1572864 gives "1.50" and 5242880 gives
     * "5.00". String.format uses the default locale, so the decimal separator may be a comma.
     */
    private static String fileSizeInFloatConverter(long value) {
        // Returns Size in MBs
        float temp = value;
        return String.format("%.2f", (temp / (double) (1024 * 1024)));
    }

    /**
     * @param timestamp List of <Long> containing timestamp of newly added chat
     * @param chatItem  List of <Chat> containing all received chat
     */
    public synchronized void refreshAdapter(List<Long> timestamp, List<Chat> chatItem) {
        // Appends both lists in one call so their indices stay aligned, which requires timestamp
        // and chatItem to have the same length and order. synchronized stops two calls on the same
        // adapter from interleaving their appends.
        chatList.addAll(chatItem);
        timeList.addAll(timestamp);


        if (chatItem.size() > 0) {
            if (isGroup) {
                colors = new HashMap<>();
                String fromId = chatItem.get(0).senderId;
                String groupId = (fromId.substring(0, fromId.lastIndexOf(":")));

                SQLite.select().
                        from(FloMember.class).
                        where(FloMember_Table.id.like(groupId)) // WHERE id LIKE groupId
                        .async()
                        .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                            @Override
                            public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember floMember) {
                                int i = 0;
                                if (floMember != null) {
                                    String ids[] = floMember.members.split(",");
                                    for (String id : ids) {
                                        colors.put(id, i);
                                        i++;
                                    }
                                }
                            }
                        });
            }
        }
        // The full refresh rebinds every visible row. setAnimation still animates only positions
        // beyond lastPosition, so rows already seen are not replayed.
        notifyDataSetChanged();
    }

    /**
     * Mutable holder for a sender's username and, in groups, member id. populateAvatar writes
     * username, possibly from an asynchronous callback, and the long-press handlers call
     * getUsername only when pressed, so they see the latest value.
     */
    private static class Username {
        String username = "";
        String memberId;
        boolean group;

        public Username(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }
    }

    /**
     * ViewHolder for a shared location, shown on a map.
     */
    public static class LocationShareViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback {
        @BindView(R.id.title)
        TextView title;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.time)
        TextView time;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        @BindView(R.id.map_view)
        MapView mapView;
        @BindView(R.id.overlay)
        View overlay;
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        /**
         * Set on each bind and read by onMapReady and the overlay handlers, which therefore use
         * the message most recently bound to this holder.
         */
        CategoryLocationShare location = null;
        /**
         * Kept so that a second long press while the dialog is showing does not open another.
         */
        DialogOtherMessageDetailsNew dialog;
        View rootView;

        public LocationShareViewHolder(View rootView) {
            super(rootView);
            // ButterKnife binds the annotated views. Those marked @Nullable (avatar, name,
            // receipt) may be absent from one side's layout without causing an error.
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }

        /**
         * @param chat -> {@link Chat}
         */
        public void bindItem(final boolean hasTail, final Chat chat, final boolean hasReceipt, FragmentManager fragmentManager) {
            // hasTail receives the adapter's isNewSender and decides whether the avatar is
            // visible. hasReceipt is true for the user's own messages and shows the delivery
            // status.
            time.setText(Utility.getMessageTime(chat.getTime()));
            final Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            // When the layout has an avatar, it is populated either way. When hasTail is false it
            // is hidden with INVISIBLE, so it keeps its space.
            if (avatar != null) {
                if (hasTail) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

            final String username1 = PreferenceUtils.getCurrentUserUsername("");
            // Gson returns null for empty data; in that case the title is left unchanged.
            location = new Gson().fromJson(chat.getData(),
                    new TypeToken<CategoryLocationShare>() {
                    }.getType());
            // The ViewFlipper child index equals the status number. ViewAnimator wraps values past
            // the last child back to the first.
            if (hasReceipt && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }
            if (location != null) {
                if (location.getName() != null) {
                    title.setText(location.getName());
                }
            }
            // A MapView inside a list gets no Activity lifecycle calls, so onCreate, getMapAsync
            // and onResume are called on every bind. onMapReady then places the marker from the
            // location field set just above.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Builds a query URL from the parsed coordinates; latitude 1.5 and
                        // longitude 2.25 give q=loc:1.5,2.25. Unparseable coordinates, a null
                        // location or a missing maps app all end in the catch block's toast.
                        String url = "http://maps.google.com/maps?q=loc:" + Double.parseDouble(location.getLatitude()) + "," + Double.parseDouble(location.getLongitude());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // setClassName targets the Google Maps activity explicitly. Without that
                        // app installed, startActivity throws ActivityNotFoundException, which is
                        // caught below.
                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        overlay.getContext().startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.install_google_maps_now_to_see_your_friends_location), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            overlay.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The details dialog opens only if none is showing. Returning true consumes
                    // the long press, so no click follows it.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogOtherMessageDetailsNew(overlay.getContext(), chat, location, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), hasReceipt, username1);
                    }
                    return true;
                }
            });
        }

        /**
         * Adds a marker, centres the camera on the coordinates, applies the custom style and
         * animates the zoom to level 16. Each step fails on its own: a bad coordinate skips the
         * marker and the centring, and a missing style resource is only logged.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // A failed marker is only logged.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()))));
            } catch (Exception e) {
                Log.e("FragmentConversationAda", "Null pointer Exception", e);
            }

            CameraUpdate center = null;
            try {
                center =
                        CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
            } catch (Exception e) {
                Log.e("FragmentConversationAda", "Invalid location", e);
            }
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

            try {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(MainApplication.mContext, R.raw.style_json_1));
            } catch (Resources.NotFoundException e) {
                Log.e("FragmentConversationAda", "Can't find style. Error: ", e);
            }

            // moveCamera is skipped when the coordinates failed to parse; the zoom is still
            // animated.
            if (center != null) {
                googleMap.moveCamera(center);
            }
            googleMap.animateCamera(zoom);
        }
    }

    public static class ContactShareViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.image)
        ImageView image;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        View rootView;
        /**
         * True only for received contacts. It gates the save-to-contacts tap.
         */
        boolean saveEnabled;
        DialogOtherMessageDetailsNew messageDetails;

        public ContactShareViewHolder(View itemView, boolean saveEnabled) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
            this.saveEnabled = saveEnabled;
        }

        /**
         * isLastAdapterItem receives the adapter's isNewSender and controls avatar visibility.
         * isSentByCurrentUser shows the delivery receipt.
         */
        public void bindItem(boolean isLastAdapterItem, Chat chat, boolean isSentByCurrentUser, FragmentManager supportFragmentManager) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            String currentUserUsername   = PreferenceUtils.getCurrentUserUsername("");
            Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if(null != avatar) {
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

                // The data is parsed into CategoryContactShare. A null result clears the title,
                // description and image.
                Gson gson = new Gson();
                final CategoryContactShare contactShare = gson.fromJson(chat.getData(), new TypeToken<CategoryContactShare>() {
                }.getType());
                if (isSentByCurrentUser) {
                    // Called without a null check, so a sent contact's layout must contain the
                    // receipt flipper.
                    receipt.setDisplayedChild(chat.getStatus());
                }
                if (contactShare != null) {
                    title.setText(contactShare.getName());
                    description.setText(contactShare.getPhonenumber());
                    // The shared contact's picture is loaded into the avatar view: the base64
                    // image when one is present, otherwise the bundled cut-out drawable.
                    if(null != avatar) {
                        if (contactShare.getImage() != null && !contactShare.getImage().equals("")) {
                            Glide.with(MainApplication.mContext).load(Utility.getBitmapFromBase64(contactShare.getImage())).into(avatar);
                        } else {
                            Glide.with(MainApplication.mContext).load(MainApplication.mContext.getResources().getDrawable(R.drawable.floda_cut_out)).into(avatar);
                        }
                    }
                } else {
                    title.setText("");
                    description.setText("");
                    image.setImageBitmap(null);
                }
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only received contacts with parsed data open the system insert-or-edit
                        // contact screen. It is prefilled with whichever of name, image and phone
                        // are non-null.
                        if (contactShare != null && saveEnabled) {
                            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            // NEW_TASK is required because the Activity is started from the
                            // application Context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (contactShare.getName() != null) {
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactShare.getName());
                            }
                            if (contactShare.getImage() != null) {
                                intent.putExtra("com.android.contacts.action.ATTACH_IMAGE", contactShare.getImage());
                            }
                            if (contactShare.getPhonenumber() != null) {
                                intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactShare.getPhonenumber());
                            }
                            MainApplication.mContext.startActivity(intent);
                        }
                    }
                });

                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same single-dialog rule as the other holders. The recipient id is the
                        // sender id up to its last colon.
                        if (messageDetails == null || !messageDetails.isShowing())
                            messageDetails = new DialogOtherMessageDetailsNew(rootView.getContext(), chat, contactShare, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, currentUserUsername);
                        return true;
                    }
                });

            }
    }

    /**
     * Coupon offer card. Title, cleaned description and image come from the JSON keys couponName,
     * couponDescription and imageUrl, and a tap opens couponUrl in the coupon web view Activity.
     */
    public static class GrouponViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.description)
        TextView description;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.image)
        ImageView image;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;

        GrouponViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }

        public void bindItem(boolean isLastAdapterItem, Chat chat, boolean isSentByCurrentUser, FragmentManager supportFragmentManager) {
            // isLastAdapterItem receives the adapter's isNewSender; isSentByCurrentUser decides
            // whether the receipt is shown.
            time.setText(Utility.getMessageTime(chat.getTime()));
            String currentUserUsername   = PreferenceUtils.getCurrentUserUsername("");
            Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if(null != avatar) {
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

            Gson gson = new Gson();
            // The parsed object is used only by the long-press dialog; the visible fields come
            // from the JSONObject read below.
            final CategoryGroupon groupon = gson.fromJson(chat.getData(), new TypeToken<CategoryGroupon>() {
            }.getType());

            // The receipt is shown only for the user's own messages, and only when the layout has
            // one.
            if (isSentByCurrentUser && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }

            String couponData = chat.getData();

            // getString throws JSONException for any missing key, price included. A single absent
            // key therefore skips the title, description, image and tap handler, but the
            // long-press handler below is still set.
            try {
                JSONObject couponObject = new JSONObject(couponData);
                String couponName = couponObject.getString("couponName");
                final String couponUrl = couponObject.getString("couponUrl");
                couponObject.getString("price");
                String couponDescription = couponObject.getString("couponDescription");
                String couponImageUrl = couponObject.getString("imageUrl");

                title.setText(couponName);
                // Drops the leading bullet and turns the remaining ones into separators: "• Spa•
                // Dinner" becomes "Spa | Dinner".
                String desc = couponDescription.replaceFirst("• ", "");
                desc = desc.replace("• ", " | ");
                description.setText(desc);

                Glide.with(image.getContext()).load(couponImageUrl).into(image);

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The coupon URL is passed to the web view Activity under the GrouponURL
                        // extra.
                        Intent i = new Intent(view.getContext(), GrouponWebViewActivity.class);
                        i.putExtra("GrouponURL", couponUrl);
                        view.getContext().startActivity(i);

                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (messageDetails == null || !messageDetails.isShowing())
                        messageDetails = new DialogOtherMessageDetailsNew(image.getContext(), chat, groupon , "" , "" , "" , chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, currentUserUsername);
                    return true;
                }
            });
        }
    }

    /**
     * Sticker that plays a sound when tapped. The image and the audio are read from two fixed
     * folders under external storage. A file name taken from the message is used only after
     * checking that it resolves inside its folder.
     */
    public static class AudioStickerViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        ImageView sticker;
        ViewFlipper receipt;
        TextView time;
        File imageDir, audioDir;
        /**
         * Player belonging to this holder alone. It is replaced on every tap.
         */
        MediaPlayer player;

        AudioStickerViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            name = (TextView) itemView.findViewById(R.id.name);
            sticker = (ImageView) itemView.findViewById(R.id.sticker);
            sticker = (ImageView) itemView.findViewById(R.id.sticker);
            receipt = (ViewFlipper) itemView.findViewById(R.id.receipt_status);
            time = (TextView) itemView.findViewById(R.id.time);

            // The folders are <external storage>/<app name>/Sticker/Images and <external
            // storage>/<app name>/Sticker/Audio, built once per holder.
            imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Images");
            audioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Audio");

            player = null;
        }

        private DialogOtherMessageDetailsNew dialogMessageDetails;

        /**
         * Compares canonical paths, so ".." segments are resolved before the check. The trailing
         * separator keeps a sibling folder such as Images2 from matching Images. Example: folder
         * /s/Images with the name ../Audio/x.png resolves to /s/Audio/x.png, which fails the
         * check. An IOException counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Loads the sticker image and wires tap-to-play and long press, but only when the image
         * file named in the message exists inside imageDir. Otherwise only the time and avatar are
         * set.
         */
        public void bindItem(View rootView, boolean isLastAdapterItem, final Chat chat, final boolean isSentByCurrentUser) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            Gson gson = new Gson();
            final CategoryAudioSticker audioSticker = gson.fromJson(chat.getData(), new TypeToken<CategoryAudioSticker>() {
            }.getType());

            Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }

            if (null != avatar) {
                // Unlike the other holders, this one always populates the avatar with show true.
                populateAvatar(avatar, name, username, true);
            }

            File imageFile = new File(imageDir, audioSticker.getImageName());
            if (isInsideDir(imageDir, imageFile) && imageFile.exists()) {

                // The audio path is checked again at tap time, since the file may appear or vanish
                // after binding.
                final File audioFile = new File(audioDir.getAbsoluteFile() + File.separator + audioSticker.getAudioName());

                if (isSentByCurrentUser) {
                    receipt.setDisplayedChild(chat.getStatus());
                }
                chat.getData();
                // Glide loads the local File through the application Context.
                Glide.with(MainApplication.mContext)
                        .load(imageFile)
                        .into(sticker);

                sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInsideDir(audioDir, audioFile) && audioFile.exists()) {
                            try {
                                // Any earlier player is stopped if playing and reset before a new
                                // one is created, so two taps never play at the same time.
                                if (player != null) {
                                    if (player.isPlaying()) {
                                        player.stop();
                                    }
                                    player.reset();
                                    player = null;
                                }
                                player = new MediaPlayer();

                                player.setDataSource(audioFile.getAbsolutePath());
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // prepare is synchronous, so the audio file is opened on the
                                // calling thread before start.
                                player.prepare();
                                player.start();

                                // On completion, the player is stopped and reset. The holder keeps
                                // the reference, and the next tap resets it again before replacing
                                // it.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.stop();
                                        mp.reset();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                sticker.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing())
                            dialogMessageDetails = new DialogOtherMessageDetailsNew(sticker.getContext(), chat , audioSticker , "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, PreferenceUtils.getCurrentUserUsername(""));
                        return true;
                    }
                });
            }

        }
    }

    /**
     * Image sticker loaded from a remote URL, with a long-press details dialog.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.time)
        TextView time;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;

        StickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


        /**
         * Loads the sticker through the shared Glide request manager and sets the long-press
         * dialog. The receipt is shown for the user's own stickers when the layout has one.
         */
        public void bindItem(View rootView, boolean isLastAdapterItem, final Chat chat, final boolean isSentByCurrentUser, final RequestManager requestManager) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            String currentUserUsername   = PreferenceUtils.getCurrentUserUsername("");
            Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if(null != avatar) {
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

            Gson gson = new Gson();
            // Parsed for the details dialog. The image URL is read separately from the JSON below.
            final CategorySticker stickerCategory = gson.fromJson(chat.getData(), new TypeToken<CategorySticker>() {
            }.getType());

            if (isSentByCurrentUser && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }

            String stickerData = chat.getData();
            try {
                JSONObject stickerObject = new JSONObject(stickerData);
                // The image URL is the base returned by Constants.getLocalUrl, followed by the
                // message's stickerUrl value. A missing key is printed and leaves the image
                // unchanged.
                requestManager.load(Uri.parse(Constants.getLocalUrl("https://sticker-bucket.example/stickers/") + stickerObject.getString("stickerUrl"))).into(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The listener goes on the holder's own root view, the one stored in its constructor.
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (messageDetails == null || !messageDetails.isShowing())
                        messageDetails = new DialogOtherMessageDetailsNew(StickerViewHolder.this.rootView.getContext(), chat, stickerCategory, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, currentUserUsername);


                    return true;
                }
            });
        }
    }

    /**
     * Ping message. It shows only the time, avatar and receipt; its sound is played by
     * setAnimation, not here.
     */
    public static class PingViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.time)
        TextView time;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;


        PingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


        /**
         * isLastAdapterItem receives the adapter's isNewSender; isSentByCurrentUser shows the
         * receipt.
         */
        public void bindItem(boolean isLastAdapterItem, Chat chat, boolean isSentByCurrentUser) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            String currentUserUsername   = PreferenceUtils.getCurrentUserUsername("");
            Username username = new Username("");
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if (null != avatar){
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

            Gson gson = new Gson();
            // Parsed only to hand to the details dialog.
            final CategoryPing pingCategory = gson.fromJson(chat.getData(), new TypeToken<CategoryPing>() {
            }.getType());

            if (isSentByCurrentUser && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (messageDetails == null || !messageDetails.isShowing())
                        messageDetails = new DialogOtherMessageDetailsNew(rootView.getContext(), chat, pingCategory, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, currentUserUsername);


                    return true;
                }
            });
        }
    }

    /**
     * Weather card showing an icon from imageUrl and the temperature in Celsius.
     */
    public static class WeatherViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.image)
        ImageView image;
        View rootView;

        WeatherViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


        /**
         * The parsed CategoryWeather and the message time come from onBindViewHolder; there is no
         * tap or long-press handler.
         */
        public void bindItem(boolean isLastAdapterItem, CategoryWeather weather, long timestamp) {
            time.setText(Utility.getMessageTime(timestamp));
            Username username = new Username("");
            if (null != avatar) {
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }


            // Glide failures are swallowed. A null or empty URL leaves the image as it was.
            if (weather.getImageUrl() != null && !weather.getImageUrl().equals("")) {
                try {
                    Glide.with(image.getContext()).load(weather.getImageUrl()).into(image);
                } catch (Exception e) {

                }
            }

            // A temperature string such as "28" shows as 28°C. Null or empty shows NA.
            if (weather.getTemperature() != null && !weather.getTemperature().equals("") ) {
                title.setText(weather.getTemperature() + "°C");
            } else {
                title.setText("NA");
            }
        }
    }

/**
 * Cab request card. Tapping it opens FragmentCabs.
 */
public static class CabViewHolder extends RecyclerView.ViewHolder {
    @Nullable @BindView(R.id.avatar) ImageView avatar;
    @Nullable @BindView(R.id.name) TextView name;
    @BindView(R.id.time) TextView time;
    View rootView;

    CabViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
    }

    /**
     * profileVisible receives the adapter's isNewSender. The parsed CategoryCabs and the message
     * time come from onBindViewHolder rather than the Chat.
     */
    public void bindItem(boolean profileVisible, final CategoryCabs cab, long timeInMillis, final FragmentManager fragmentManager) {
        this.time.setText(Utility.getMessageTime(timeInMillis));
        Username u = new Username("");
        if (avatar != null) {
            if (profileVisible) {
                avatar.setVisibility(View.VISIBLE);
                populateAvatar(avatar, name, u, true);
            } else {
                populateAvatar(avatar, name, u, false);
                avatar.setVisibility(View.INVISIBLE);
            }
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // A latitude of exactly 0.0 counts as no destination. In that case no drop
                // coordinates are passed, and FragmentCabs gets an empty Bundle.
                if (cab.getLat() != 0.0f) {
                    arguments.putDouble("dropLat", cab.getLat());
                    arguments.putDouble("dropLng", cab.getLon());
                }

                FragmentCabs fragmentCabs = new FragmentCabs();
                fragmentCabs.setArguments(arguments);

                // Launch cabs
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces whatever fills content_holder and adds the change to the back stack, so
                // Back returns to the conversation.
                transaction.replace(R.id.content_holder, fragmentCabs);
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the tap go through even after the Activity has
                // saved its state, at the cost of losing this transaction if that state is later
                // restored.
                transaction.commitAllowingStateLoss();
            }
        });
    }
}

    /**
     * Inner rather than static, because it passes the enclosing adapter to
     * FragmentConversationMultiAdapter as its OnLongPress listener.
     */
    public class MultiViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, time;
        RecyclerView recyclerView;
        View multiWrapper, rootView;

        public MultiViewHolder(View rootView) {
            super(rootView);
            avatar = (ImageView) rootView.findViewById(R.id.avatar);
            name = (TextView) rootView.findViewById(R.id.name);
            time = (TextView) rootView.findViewById(R.id.time);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            multiWrapper = rootView.findViewById(R.id.multi_wrapper);
            this.rootView = rootView;
        }

        /**
         * Builds a fresh horizontal adapter and layout manager on every bind, so a recycled holder
         * never shows the previous message's cards.
         */
        public void bindItem(boolean profileVisible, final Chat chat, final FragmentManager fragmentManager, RequestManager requestManager) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            Username u = new Username("");
            if (isGroup) {
                u.setMemberId(chat.getMemberId());
                u.setGroup(isGroup);
            }

            if (avatar != null) {
                if (profileVisible) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, u, true);
                } else {
                    populateAvatar(avatar, name, u, false);
                    avatar.setVisibility(View.INVISIBLE);
                    // When the avatar is hidden, the name label is hidden too.
                    name.setVisibility(View.GONE);
                }
            }

            FragmentConversationMultiAdapter fragmentConversationMultiAdapter = new FragmentConversationMultiAdapter(requestManager, chat, fragmentManager, FragmentConversationAdapter.this);
            // The cards are laid out horizontally, in forward rather than reversed order.
            WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(fragmentConversationMultiAdapter);

            // A long press on the wrapper parses the data by category, as onLongPress does, and
            // opens the details dialog with "bot" as the username.
            multiWrapper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    switch (chat.getCategory()) {
                        case 18: {
                            Gson gson = new Gson();
                            Type restaurantType = new TypeToken<Multiple.MultipleRestaurant>() {
                            }.getType();
                            Multiple.MultipleRestaurant restaurant = gson.fromJson(chat.data, restaurantType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, restaurant, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                        case 22: {
                            Gson gson = new Gson();
                            Type videoType = new TypeToken<Multiple.MultipleVideo>() {
                            }.getType();
                            Multiple.MultipleVideo video = gson.fromJson(chat.data, videoType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, video, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                        case 20: {
                            Gson gson = new Gson();
                            Type movieType = new TypeToken<Multiple.MultipleMovie>() {
                            }.getType();
                            Multiple.MultipleMovie movie = gson.fromJson(chat.data, movieType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, movie, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                        case 21: {
                            Gson gson = new Gson();
                            Type dealType = new TypeToken<Multiple.MultipleDeal>() {
                            }.getType();
                            Multiple.MultipleDeal deal = gson.fromJson(chat.data, dealType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, deal, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                        case 31: {
                            Gson gson = new Gson();
                            Type groupType = new TypeToken<Multiple.MultipleSearch>() {
                            }.getType();
                            Multiple.MultipleSearch group = gson.fromJson(chat.data, groupType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, group, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                        case 35: {
                            Gson gson = new Gson();
                            Type groupType = new TypeToken<Multiple.MultipleGroupon>() {
                            }.getType();
                            Multiple.MultipleGroupon group = gson.fromJson(chat.data, groupType);
                            new DialogOtherMessageDetailsNew(v.getContext(), chat, group, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, "bot");
                        }
                        break;
                    }
                    // Returning false leaves the long press unconsumed, so a click may still
                    // follow when the finger is lifted.
                    return false;
                }
            });
        }
    }


/**
 * Animated GIF message displayed with Fresco. A tap opens FullScreenGifActivity.
 */
public static class GifViewHolder extends RecyclerView.ViewHolder {
    @Nullable
    @BindView(R.id.avatar)
    ImageView avatar;
    @Nullable
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.image)
    SimpleDraweeView image;
    @Nullable
    @BindView(R.id.receipt)
    ViewFlipper receipt;

    /**
     * Single-dialog guard for the long-press handler.
     */
    DialogOtherMessageDetailsNew dialog;
    View rootView;

    GifViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
    }

    /**
     * profileVisible receives isNewSender; showReceipt is true for the user's own GIFs.
     */
    public void bindItem(boolean profileVisible, final Chat chat, final boolean showReceipt) {
        time.setText(Utility.getMessageTime(chat.getTime()));
        final String currentUserName = PreferenceUtils.getCurrentUserUsername("");
        Gson gson2 = new Gson();
        Type gifType = new TypeToken<CategoryGif>() {
        }.getType();
        final CategoryGif gif = gson2.fromJson(chat.getData(), gifType);
        Username u = new Username("");
        if (isGroup) {
            u.setMemberId(chat.getMemberId());
            u.setGroup(isGroup);
        }
        if (avatar != null) {

            if (profileVisible) {
                avatar.setVisibility(View.VISIBLE);
                populateAvatar(avatar, name, u, true);

            } else {

                populateAvatar(avatar, name, u, false);
                avatar.setVisibility(View.INVISIBLE);
            }
        }
        if (showReceipt && receipt != null) {
            receipt.setDisplayedChild(chat.getStatus());
        }

        // Both URLs are captured for the tap handler.
        final String gifUrl = gif.getGifUrl();
        final String gifFullScreenUrl = gif.getGifFullScreenUrl();
        if (gifUrl != null) {
            try {
                if (!gifUrl.equals("")) {
                    Uri uri = Uri.parse(gifUrl);
                    // Fresco's controller starts the animation automatically once it is loaded. An
                    // empty URL skips this and leaves the previous controller in place.
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(uri)
                            .setAutoPlayAnimations(true)
                            .build();

                    image.setController(controller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The full-screen URL is preferred. The inline GIF URL is used only when the
                // full-screen one is null and the inline one is non-empty.
                if (gifFullScreenUrl != null) {
                    Intent intent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                    // NEW_TASK is needed because the application Context, not an Activity, starts
                    // the screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(gifFullScreenUrl));
                    MainApplication.mContext.startActivity(intent);
                } else if (gifUrl != null) {
                    if (!gifUrl.equals("")) {
                        Intent intent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(gifUrl));
                        MainApplication.mContext.startActivity(intent);
                    }
                }
            }
        });
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                if (dialog == null || !dialog.isShowing())
                    dialog = new DialogOtherMessageDetailsNew(rootView.getContext(), chat, gif, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showReceipt, currentUserName);

                return true;
            }
        });
    }
}


/**
 * Coupon deal card. The title is the success rate, the description is cleaned of bullets and
 * literal backslash-n pairs, and a tap opens couponUrl in WebViewActivity.
 */
public static class DealsViewHolder extends RecyclerView.ViewHolder {
    @Nullable @BindView(R.id.avatar) ImageView avatar;
    @Nullable @BindView(R.id.name) TextView name;
    @BindView(R.id.time) TextView time;
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.description) TextView description;
    @Nullable @BindView(R.id.receipt) ViewFlipper receipt;
    DialogOtherMessageDetailsNew dialog;
    View rootView;

    DealsViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
    }

    /**
     * profileVisible receives isNewSender; showReceipt is true for the user's own deals.
     */
    public void bindItem(boolean profileVisible, final Chat chat, final boolean showReceipt, FragmentManager fragmentManager) {
        this.time.setText(Utility.getMessageTime(chat.getTime()));
        final String currentUserName = PreferenceUtils.getCurrentUserUsername("");
        Username u = new Username("");
        if (isGroup) {
            u.setMemberId(chat.getMemberId());
            u.setGroup(isGroup);
        }
        if (avatar != null) {

            if (profileVisible) {
                avatar.setVisibility(View.VISIBLE);
                populateAvatar(avatar, name, u, true);

            } else {


                populateAvatar(avatar, name, u, false);
                avatar.setVisibility(View.INVISIBLE);
            }
        }
        // Parsed only for the details dialog; the visible fields are read from the JSONObject
        // below.
        final Gson gson = new Gson();
        Type dealsType = new TypeToken<CategoryDeal>() {
        }.getType();
        final CategoryDeal deal = gson.fromJson(chat.getData(), dealsType);

        if (showReceipt && receipt != null) {
            receipt.setDisplayedChild(chat.getStatus());
        }

        final String data = chat.getData();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A couponSuccess of "85" gives the title "85% success".
            String dealsTitle = jsonObject.getString("couponSuccess") + "% success";
            final String url = jsonObject.getString("couponUrl");
            final String code = jsonObject.getString("couponCode");
            final String dealsDescription = jsonObject.getString("couponDescription");
            final String imageUrl = jsonObject.getString("imageUrl");
            String rawBoldPattern = "\u2022 ";
            // This Java literal is a backslash followed by n, two characters, and String.replace
            // matches it literally, not as a newline.
            String boldPattern = "\\n";
            String separator = " | ";
            // replaceFirst treats its pattern as a regex, but the bullet and the space have no
            // special meaning. "• A• B" followed by a literal backslash-n therefore becomes "A |
            // B".
            description.setText(dealsDescription.replaceFirst(rawBoldPattern, "").replace(rawBoldPattern, separator).replace(boldPattern, ""));
            Glide.with(image.getContext()).load(imageUrl).into(image);

            // The tap opens the coupon URL in WebViewActivity under the WEB_VIEW_URL extra.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainApplication.mContext, WebViewActivity.class);
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Landed on Coupondunia", "Chat");
                    intent.putExtra("WEB_VIEW_URL", url);
                    rootView.getContext().startActivity(intent);

                }
            });
            this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Landed on Coupondunia", "Chat");

                    if (dialog == null || !dialog.isShowing())
                        dialog = new DialogOtherMessageDetailsNew(image.getContext(), chat, deal, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showReceipt, currentUserName);
                    return true;
                }
            });

            // The title is set last, so a missing key above also leaves the previous title and no
            // new listeners.
            title.setText(dealsTitle);

        } catch (Exception e) {
            // Errors are printed and also reported through Crashlytics.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}


/**
 * Holder for a file the user sent. It previews the file by type, opens it on tap, and shows upload
 * progress with retry and cancel controls. Those controls drive MqttConnectionManagerService and
 * the FileUploadProgressDBModel row keyed by the chat time.
 */
public static class UploadViewHolder extends RecyclerView.ViewHolder {
    ImageView downloadImage;
    View container;
    ImageView filterImage;
    TextView otherFile;
    CustomViewFlipper receiptFlipper;
    CircularProgressView determinateProgress, indeterminateProgress;
    CustomViewFlipper progressFlipper;
    ImageButton retryButton, cancelButton;
    TextView fileSize;
    View progressOverlay, rootView;
    TextView timeLabel;
    /**
     * canShare and isUploading are read by the long-press dialogs when pressed, so they reflect
     * the latest state set by the permission callback or the buttons.
     */
    private boolean canShare = false;
    private DialogMediaMessageDetailsNew dialogMessageDetails;
    private boolean isUploading = false;
    /**
     * Set from filterNumber: 0 clears it, 1 to 8 sets it, and any other value leaves it as it was.
     */
    boolean hasFilter;
    /**
     * Eight drawables, indexed by filterNumber minus one: filter 1 is index 0 and filter 8 is
     * index 7.
     */
    int[] filterDrawables = {R.drawable.bg_filter_normal, R.drawable.bg_filter_alien,
            R.drawable.bg_filter_stadium,
            R.drawable.bg_filter_robot,
            R.drawable.bg_filter_balloon, R.drawable.bg_filter_fast,
            R.drawable.bg_filter_fish, R.drawable.bg_filter_accelerate};


    UploadViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        downloadImage = (ImageView) rootView.findViewById(R.id.image_download);
        container = rootView.findViewById(R.id.mic);
        filterImage = (ImageView) rootView.findViewById(R.id.filter_image);
        otherFile = (TextView) rootView.findViewById(R.id.other_file);
        receiptFlipper = (CustomViewFlipper) rootView.findViewById(R.id.receipt);
        determinateProgress = (CircularProgressView) rootView.findViewById(R.id.progress_bar_determinate);
        indeterminateProgress = (CircularProgressView) rootView.findViewById(R.id.progress_bar_indeterminate);
        progressFlipper = (CustomViewFlipper) rootView.findViewById(R.id.viewFlipper_progress);
        retryButton = (ImageButton) rootView.findViewById(R.id.imagebutton_retry);
        cancelButton = (ImageButton) rootView.findViewById(R.id.imagebutton_cancel);
        fileSize = (TextView) rootView.findViewById(R.id.sizeOfFileUpload);
        progressOverlay = rootView.findViewById(R.id.progress_wrapper);
        timeLabel = (TextView) rootView.findViewById(R.id.time);

        // Emptied every time an upload holder is created.
        jsonObjects.clear();
    }


        /**
         * Reads the file JSON (type, url, filterNumber, isDownloaded) and the parsed CategoryFile,
         * and sets the preview and tap action by type. It then wires retry, cancel and long press,
         * and shows either the finished state or, once storage permission is granted, the progress
         * state from uploadStatus. A JSONException from any missing required key stops the rest of
         * the bind.
         */
        public void bindItem(boolean multiSelect, int index, Chat chat, boolean showStatus, int lastDeliveredChatIndex, AdapterToFrag frag) {
            String currentUserUsername;
            timeLabel.setText(Utility.getMessageTime(chat.getTime()));
            currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
            // The receipt child index equals the message status.
            if (showStatus && receiptFlipper != null) {
                receiptFlipper.setDisplayedChild(chat.getStatus());
            }
            try {
                final JSONObject json = new JSONObject(chat.getData());
                // checkIfExtAllowed turns the extension into a category number; the tap switch and
                // the preview switch below both switch on it.
                final int type = ActivityConversation.checkIfExtAllowed(json.getString("type"));
                final String extension = json.getString("type");
                // A missing filterNumber is only printed, and hasFilter keeps its previous value.
                try {
                    int filterNumber = json.getInt("filterNumber");
                    if (filterNumber == 0) {
                        hasFilter = false;
                    } else if (filterNumber >= 1 && filterNumber <= 8) {
                        hasFilter = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The url key holds the local path of the file being sent.
                downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            // NO_HISTORY keeps the viewer out of the back stack once the user
                            // leaves it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            File file = new File(json.getString("url"));
                            switch (type) {
                                // Category 0 opens ViewPagerActivity over every shared file of
                                // this conversation from Crud.getSharedFiles, starting at this
                                // file's path. With no files, nothing opens.
                                case 0:
                                    otherFile.setVisibility(View.GONE);
                                    ArrayList<String> imageUrlList = new ArrayList<>();
                                    List<String> imagePaths = null;
                                    imagePaths = Crud.getSharedFiles(toId);
                                    if (imagePaths != null) {
                                        imageUrlList.addAll(Utility.getFileArrayListAbsolutePath(imagePaths));
                                        if (imageUrlList.size() == 0)
                                            return;
                                        Intent activityIntent = new Intent(MainApplication.mContext, ViewPagerActivity.class);
                                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activityIntent.putStringArrayListExtra("IMAGE_URLS", imageUrlList);
                                        activityIntent.putExtra("WEB_VIEW_URL", file.getAbsolutePath());
                                        MainApplication.mContext.startActivity(activityIntent);
                                        break;

                                    }
                                    break;
                                case 1:
                                    // Categories 1 and 2 and the default case first check that the
                                    // file exists and is non-empty, then let
                                    // Utility.openDocumentFiles build the view intent. A missing
                                    // handler app is only logged.
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    otherFile.setVisibility(View.VISIBLE);
                                    otherFile.setText(extension.toUpperCase());
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    try {
                                        downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        Log.i("FragmentConversationAda", "onClick: ");
                                    }
                                    break;
                                case 2:
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    otherFile.setVisibility(View.VISIBLE);
                                    otherFile.setText(extension.toUpperCase());
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    try {
                                        downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        Log.i("FragmentConversationAda", "onClick: ");
                                    }

                                    break;
                                // Category 4 opens the local file in FullScreenGifActivity,
                                // flagged as an external GIF and given its path.
                                case 4:
                                    if (file.exists() && file.length() != 0) {
                                        Intent viewIntent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        viewIntent.putExtra("IS_EXTERNAL_GIF", true);
                                        viewIntent.putExtra("FILE_PATH", file.getAbsolutePath());
                                        downloadImage.getContext().startActivity(viewIntent);
                                    } else
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    } else {
                                        otherFile.setVisibility(View.VISIBLE);
                                        otherFile.setText(extension.toUpperCase());
                                        // mov files are refused with a toast instead of being
                                        // opened.
                                        if (extension.equalsIgnoreCase("mov")) {
                                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.sorry_mov_files_not_supported_here), Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                            } catch (Exception e) {
                                                Log.e("FragmentConversationAda", "onClick:");
                                            }
                                        }
                                    }

                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Sets the type label and default icon. 0 and 4 hide the label, 1 shows the audio
                // icon or the filter drawable, 2 the document icon, and the others just the
                // upper-cased extension.
                switch (type) {
                    case 0:
                        otherFile.setVisibility(View.GONE);
                        break;
                    case 1:
                        otherFile.setVisibility(View.VISIBLE);
                        if (!hasFilter) {
                            downloadImage.setImageResource(R.drawable.audio);
                        } else {
                            try {
                                int filterNumber = json.getInt("filterNumber");
                                // filterNumber 3 selects filterDrawables[2]. A value outside 1 to
                                // 8 throws, is printed, and keeps the previous image.
                                downloadImage.setImageResource(filterDrawables[filterNumber - 1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        otherFile.setText(extension.toUpperCase());
                        break;
                    case 2:
                        otherFile.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.doc);
                        otherFile.setText(extension.toUpperCase());
                        break;

                    case 3:
                        otherFile.setVisibility(View.VISIBLE);
                        otherFile.setText(extension.toUpperCase());
                        break;
                    case 4:
                        otherFile.setVisibility(View.GONE);
                        break;
                    default:
                        otherFile.setVisibility(View.VISIBLE);
                        otherFile.setText(extension.toUpperCase());
                        break;
                }

                Gson gson = new Gson();
                Type type1 = new TypeToken<CategoryFile>() {
                }.getType();
                final CategoryFile categoryFile = gson.fromJson(chat.data, type1);

                // The extension then refines the preview. Images and GIFs load the local file when
                // it exists, and otherwise the embedded thumbnail.
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
                    if (otherFile.getVisibility() == View.VISIBLE) {
                        otherFile.setVisibility(View.GONE);
                    }
                    File file = new File(json.getString("url"));
                    if (file.exists()) {
                        Glide.with(rootView.getContext()).asBitmap().load(Uri.fromFile(file)).into(downloadImage);
                        // Asks the media scanner to index the path the app uses for this extension
                        // and time, so galleries can list the file.
                        MediaScannerConnection.scanFile(rootView.getContext(), new String[]{Utility.getFileName(extension, chat.getTime()).getAbsolutePath()}, null, null);
                    } else {
                        // Clearing Glide first stops an earlier request from later overwriting the
                        // thumbnail set here.
                        Glide.with(MainApplication.mContext).clear(downloadImage);
                        if (!categoryFile.getThumb().equals("")) {
                            Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                            downloadImage.setImageBitmap(bitmap);
                        }
                    }
                } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("xls")
                        || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("xlsx")) {
                    downloadImage.setImageDrawable( MainApplication.mContext.getResources().getDrawable(R.drawable.doc));

                } else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("acc") || extension.equalsIgnoreCase("m4a")) {

                    if (!hasFilter) {
                        downloadImage.setImageDrawable( MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                    } else {
                        try {
                            int filterNumber = json.getInt("filterNumber");
                            downloadImage.setImageResource(filterDrawables[filterNumber - 1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gpp")) {
                    // Videos show the embedded thumbnail when it is non-empty.
                    if (!categoryFile.getThumb().equals("")) {
                        Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                        downloadImage.setImageBitmap(bitmap);
                    }

                } else if (extension.equalsIgnoreCase("gif")) {
                    if (otherFile.getVisibility() == View.VISIBLE) {
                        otherFile.setVisibility(View.GONE);
                    }
                    File file = new File(json.getString("url"));
                    if (file.exists()) {
                        Glide.with(rootView.getContext()).asGif().load(Uri.fromFile(file)).into(downloadImage);
                        MediaScannerConnection.scanFile(rootView.getContext(), new String[]{Utility.getFileName(extension, chat.getTime()).getAbsolutePath()}, null, null);
                    } else {
                        Glide.with(MainApplication.mContext).clear(downloadImage);
                        if (!categoryFile.getThumb().equals("")) {
                            Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                            downloadImage.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    // Unknown extensions get no preview image, only the label.
                    downloadImage.setImageBitmap(null);
                    otherFile.setVisibility(View.VISIBLE);
                    otherFile.setText(extension.toUpperCase());
                }
                // Retry shows the size and the cancel button at once, then binds to the service to
                // queue the upload again.
                retryButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The retry button starts or retries the upload of the local file
                        // through MqttConnectionManagerService.
                        isUploading = true;
                        progressOverlay.setVisibility(View.VISIBLE);
                        if (categoryFile.getTotalByteToBeUploaded() != 0) {
                            // Size text: above 1048576 bytes it is in mb with two decimals
                            // (3145728 gives "3.00 mb"), above 1024 in whole kb (2500 gives
                            // "2kb"), otherwise in bytes. A total of 0 shows nothing.
                            if (categoryFile.getTotalByteToBeUploaded() > (1024 * 1024)) {
                                fileSize.setText(fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded()) + " mb");
                            } else if (categoryFile.getTotalByteToBeUploaded() > (1024)) {
                                fileSize.setText((categoryFile.getTotalByteToBeUploaded() / (1024)) + "kb");
                            } else {
                                fileSize.setText(categoryFile.getTotalByteToBeUploaded() + "bytes");
                            }
                        } else {
                            fileSize.setText("");
                        }
                        retryButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        final Context context = retryButton.getContext();
                        // With flags 0 and no BIND_AUTO_CREATE, this bind does not start the
                        // service; the connection is made only while the service is running.
                        context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                // LocalBinder exposes the in-process service instance.
                                MqttConnectionManagerService service1 = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                String currentUserId = PreferenceUtils.getCurrentUserId("");
                                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                                // Without a stored user id and username, nothing is uploaded.
                                if (currentUserId.equals("") || currentUserUsername.equals(""))
                                    return;
                                ArrayList<FileUploadModel> fileUploadModelList = new ArrayList<>();
                                Gson gson = new Gson();
                                Type type1 = new TypeToken<CategoryFile>() {
                                }.getType();
                                CategoryFile categoryFile = gson.fromJson(chat.data, type1);
                                // The payload is rebuilt from the chat data, with category 19 and
                                // the original chat time. For groups, the sender is the group id
                                // and the member is the current user.
                                Payload payload = new Payload(19, currentUserId, currentUserUsername, categoryFile,
                                        chat.getTime());
                                if (isGroup) {
                                    payload.senderId = toId;
                                    payload.memberId = currentUserId;
                                    payload.name = currentUserUsername;
                                }
                                //retrieving the upload progress row of this chat
                                FileUploadProgressDBModel fileUploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class)
                                        .where(FileUploadProgressDBModel_Table.chatTime.eq(chat.getTime())).querySingle();
                                // The progress row keyed by chat time must exist; without it,
                                // nothing is uploaded.
                                if (fileUploadProgressDBModel == null)
                                    return;
                                FileUploadModel fileUploadModel = new FileUploadModel(fileUploadProgressDBModel.getFileName(), new File(categoryFile.getUrl()), payload);
                                fileUploadModelList.add(fileUploadModel);
                                // Only statuses 2, 4, 5, 6 and 7 restart the upload. Any other
                                // status leaves the row unchanged.
                                if (fileUploadProgressDBModel.getStatus() == 4 ||
                                        fileUploadProgressDBModel.getStatus() == 2 ||
                                        fileUploadProgressDBModel.getStatus() == 6 ||
                                        fileUploadProgressDBModel.getStatus() == 7 ||
                                        fileUploadProgressDBModel.getStatus() == 5) {
                                    // Video extensions take a separate path. Files over 10485760
                                    // bytes (10 x 1024 x 1024) are refused with a toast. Status 6
                                    // uploads directly, and any other retryable status is set to 5
                                    // and sent through VideoCompressor.
                                    if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mpe") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("3gpp")) {
                                        File file = new File(String.valueOf(((CategoryFile)payload.getData()).getUrl()));
                                        if (file.length() > 10485760L) {
                                            Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.file_size_exceeds));
                                        } else if (fileUploadProgressDBModel.getStatus() == 6) {
                                            // Status 3 is saved before the upload call, on both
                                            // direct paths.
                                            fileUploadProgressDBModel.setStatus(3);
                                            fileUploadProgressDBModel.save();
                                            service1.uploadFile(fileUploadModelList);
                                        } else {
                                            fileUploadProgressDBModel.setStatus(5);
                                            fileUploadProgressDBModel.save();
                                            // VideoCompressor receives the stored file name, the
                                            // file and the payload, and runs on the file path.
                                            VideoCompressor videoCompressor = new VideoCompressor(new FileUploadModel(fileUploadProgressDBModel.getFileName(), file, payload));
                                            videoCompressor.execute(String.valueOf(((CategoryFile)payload.getData()).getUrl()));
                                        }
                                    } else {
                                        fileUploadProgressDBModel.setStatus(3);
                                        fileUploadProgressDBModel.save();
                                        service1.uploadFile(fileUploadModelList);
                                    }
                                }
                                // Unbinds after queueing so the connection is not held.
                                context.unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, 0);
                    }
                });
                // Cancel resets the controls and sends INTENT_FILE_UPLOAD_CANCEL through
                // LocalBroadcastManager. The broadcast carries no extras.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isUploading = false;
                        cancelButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        fileSize.setText("");
                        progressOverlay.setVisibility(View.GONE);
                        Intent intent = new Intent("INTENT_FILE_UPLOAD_CANCEL");
                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                    }
                });

                // Both the row and the preview open DialogMediaMessageDetailsNew, reading canShare
                // and isUploading at the moment of the press.
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(rootView.getContext(), chat, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showStatus, currentUserUsername, canShare, true, "", isUploading);
                        }
                        return true;
                    }
                });
                downloadImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(rootView.getContext(), chat, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showStatus, currentUserUsername, canShare, true, "", isUploading);
                        }
                        return true;
                    }
                });
                // isDownloaded true is shown as a finished upload: shareable, with no controls and
                // no overlay.
                if (json.getBoolean("isDownloaded")) {
                    isUploading = false;
                    canShare = true;
                    retryButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    progressOverlay.setVisibility(View.GONE);
                } else {
                    progressOverlay.setVisibility(View.VISIBLE);
                    // Dexter requests WRITE_EXTERNAL_STORAGE from the hosting Activity found by
                    // getActivity. The progress state is shown only once the permission is
                    // granted.
                    Dexter.withActivity(getActivity(downloadImage.getContext())).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // The hosting Activity, either the conversation screen or the bot
                            // screen, creates the storage folders first.
                            if (getActivity(downloadImage.getContext()) instanceof ActivityConversation) {
                                ((ActivityConversation) getActivity(downloadImage.getContext())).createDirectories();
                            } else if (getActivity(downloadImage.getContext()) instanceof ActivityBot) {
                                ((ActivityBot) getActivity(downloadImage.getContext())).createDirectories();
                            }
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<CategoryFile>() {
                            }.getType();
                            CategoryFile categoryFile = gson.fromJson(chat.data, type1);

                            // Upload status 0 shows progress, 1 allows sharing, and 2, 4, 6 and 7
                            // bring back the retry button. Any other value changes
                            // nothing here.
                            if (categoryFile.getUploadStatus() == 0) {
                                isUploading = true;
                                canShare = false;
                                // While an upload runs, the row's long press is removed; the
                                // preview's long press stays.
                                rootView.setOnLongClickListener(null);
                                cancelButton.setVisibility(View.VISIBLE);
                                retryButton.setVisibility(View.GONE);

                                // An unknown total size shows the indeterminate spinner, child 0.
                                if (categoryFile.getTotalByteToBeUploaded() == 0) {
                                    progressFlipper.setDisplayedChild(0);
                                } else if (categoryFile.getTotalByteToBeUploaded() != 0) {
                                    // The division is done in whole numbers before conversion to
                                    // float. 3145728 of 6291456 bytes gives 50 and "3.00 / 6.00
                                    // mb"; 204800 of 409600 gives 50 and "200 / 400kb".
                                    float completed = (100 * categoryFile.getCurrentByteUploaded()) / (categoryFile.getTotalByteToBeUploaded());
                                    progressFlipper.setDisplayedChild(1);
                                    determinateProgress.setProgress(completed);
                                    if (categoryFile.getTotalByteToBeUploaded() > (1024 * 1024)) {
                                        fileSize.setText(fileSizeInFloatConverter(categoryFile.getCurrentByteUploaded()) + " / " + fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded()) + " mb");
                                    } else {
                                        fileSize.setText((categoryFile.getCurrentByteUploaded() / 1024) + " / " + (categoryFile.getTotalByteToBeUploaded() / 1024) + "kb");
                                    }
                                    // Because completed is a whole number, this is reached only at
                                    // 100. The spinner comes back and cancel is hidden.
                                    if (completed > 99.8) {
                                        progressFlipper.setDisplayedChild(0);
                                        cancelButton.setVisibility(View.GONE);
                                    }
                                }
                            } else if (categoryFile.getUploadStatus() == 2) {
                                isUploading = false;
                                canShare = false;
                                retryButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 1) {
                                isUploading = false;
                                canShare = true;
                                retryButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 4) {
                                isUploading = false;
                                canShare = false;
                                retryButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 6 || categoryFile.getUploadStatus() == 7) {
                                isUploading = false;
                                canShare = false;
                                retryButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // A denied permission hides the progress flipper.
                            if (progressFlipper.getContext() != null)
                                progressFlipper.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing the token lets the system permission prompt be shown.
                            token.continuePermissionRequest();
                        }
                    })
                            .check();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Walks the ContextWrapper chain until an Activity is found
        private Activity getActivity(Context context) {
            // Context wrappers can be nested, so base contexts are unwrapped until an Activity is
            // found. The result is null when there is none in the chain.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity)context;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }
            return null;
        }
    }

    /**
     * Holder for a file someone else sent. It shows a download button until the file is fetched,
     * and starts or retries the download through MqttConnectionManagerService with a
     * FileDownloadProgressDBModel row keyed by chat time. Once isDownloaded is set, it shows the
     * local file or the transfer progress from uploadStatus.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        /**
         * The filter drawables.
         */
        int[] filterDrawables = {R.drawable.bg_filter_normal, R.drawable.bg_filter_alien, R.drawable.bg_filter_stadium, R.drawable.bg_filter_robot,
                R.drawable.bg_filter_balloon, R.drawable.bg_filter_fast, R.drawable.bg_filter_fish, R.drawable.bg_filter_accelerate};
        /**
         * Absolute path of the expected local file, passed to the preview's long-press dialog.
         */
        String filePath;
        TextView fileSizeText;
        boolean hasFilter;
        /**
         * File name sent with a new download, rebuilt from the type and time on each download tap.
         */
        String durationText = "";
        TextView nameText;
        ImageView avatarImage;
        View contentView;
        ImageView downloadImage;
        ImageButton downloadButton;
        TextView otherFileText;
        View downloadView;
        View overlayView;
        CircularProgressView determinateProgress;
        CustomViewFlipper progressFlipper;
        ImageButton cancelButton;
        ImageButton retryButton;
        TextView timeText;
        ImageView forwardImageView;
        CustomViewFlipper receiptStatusFlipper;
        View micIcon;
        private DialogMediaMessageDetailsNew dialogMessageDetails;
        /**
         * Read by the long-press dialogs at the moment of the press.
         */
        private boolean isDownloadInProgress = false;
        /**
         * Local location of this message's file, computed in bindItem from the type and time.
         */
        private File file = null;
        private boolean canShare;
        /**
         * Target file, created empty just before a download or retry starts.
         */
        private File downloadingFile;

        public DownloadViewHolder(View convertView) {
            super(convertView);
            forwardImageView = convertView.findViewById(R.id.image_view_forward);
            contentView = convertView.findViewById(R.id.layout_content);
            nameText = convertView.findViewById(R.id.text_view_name);
            downloadButton = convertView.findViewById(R.id.image_button_download);
            overlayView = convertView.findViewById(R.id.frame_layout_overlay);
            downloadView = convertView.findViewById(R.id.layout_download);
            progressFlipper = convertView.findViewById(R.id.view_flipper_download);
            cancelButton = convertView.findViewById(R.id.cancel_file_download);
            retryButton = convertView.findViewById(R.id.retry_file_download);
            otherFileText = convertView.findViewById(R.id.file_extenion);
            timeText = convertView.findViewById(R.id.text_view_time);
            downloadImage = convertView.findViewById(R.id.image_view_download);
            fileSizeText = convertView.findViewById(R.id.text_view_file_size);
            avatarImage = convertView.findViewById(R.id.image_view_avatar);
            receiptStatusFlipper = convertView.findViewById(R.id.receipt_status_flipper);
            micIcon = convertView.findViewById(R.id.mic_icon);

            determinateProgress = convertView.findViewById(R.id.determinate_progress_bar);
        }

        /**
         * isStarred receives the adapter's isNewSender and controls the avatar. When the avatar is
         * hidden, the name is hidden too.
         */
        public void bindItem(boolean isStarred, Chat chat) {

            String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
            timeText.setText(Utility.getMessageTime(chat.getTime()));

            Username userName = new Username("");
            if (isGroup) {
                userName.setMemberId(chat.getMemberId());
                userName.setGroup(isGroup);
            }

            if (avatarImage != null) {
                if (isStarred) {
                    avatarImage.setVisibility(View.VISIBLE);
                    populateAvatar(avatarImage, nameText, userName, true);
                } else {
                    populateAvatar(avatarImage, nameText, userName, false);
                    avatarImage.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.GONE);
                }
            }

            if (receiptStatusFlipper != null) {
                receiptStatusFlipper.setDisplayedChild(chat.getStatus());
            }
            try {

                // Per-bind state is reset first, because the holder is recycled across messages.
                downloadingFile = null;
                durationText = "";
                otherFileText.setText("");
                JSONObject jsonObject = new JSONObject(chat.getData());
                final String receivedImage = jsonObject.getString("url") + "." + jsonObject.getString("type");
                final int fileCategory = ActivityConversation.checkIfExtAllowed(jsonObject.getString("type"));
                final String fileType = jsonObject.getString("type");

                // Base64 thumbnail. getString throws when the key is missing, which ends the bind
                // through the outer catch.
                final String thumb = jsonObject.getString("thumb");

                try {

                    int number = jsonObject.getInt("filterNumber");
                    if (number == 0) {
                        hasFilter = false;
                    } else if (number >= 1 && number <= 8) {
                        hasFilter = true;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                final CategoryFile categoryFile = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                }.getType());


                // Conversations whose id starts with "secret" keep files in internal storage.
                // Others use the path from Utility.getFileName.
                if (!toId.startsWith("secret")) {
                    file = Utility.getFileName(jsonObject.getString("type"), chat.getTime());
                } else {
                    file = Utility.getInternalFileName(jsonObject.getString("type"), chat.getTime());
                }

                filePath = file.getAbsolutePath();

                // The preview is cleared and made non-clickable until the upload status marks the
                // file as complete.
                downloadImage.setImageBitmap(null);
                downloadImage.setClickable(false);
                downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent videoIntent = new Intent();
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            // Same category switch as the upload holder, but every branch reads
                            // the local file computed above.
                            switch (fileCategory) {
                                case 0:
                                    ArrayList<String> imagePath = new ArrayList<>();

                                    List<String> fileNames = Crud.getSharedFiles(toId);

                                    if (fileNames != null) {
                                        if (!toId.startsWith("secret")) {
                                            imagePath.addAll(Utility.getFileArrayListAbsolutePath(fileNames));
                                        } else {
                                            // Secret conversations list their images from the
                                            // internal location.
                                            imagePath.addAll(Utility.getSecretFileArrayListAbsolutePath(fileNames));
                                        }
                                    }

                                    if (imagePath.size() != 0) {
                                        Intent intent = new Intent(MainApplication.mContext, ViewPagerActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putStringArrayListExtra("IMAGE_URLS", imagePath);
                                        intent.putExtra("WEB_VIEW_URL", file.getAbsolutePath());
                                        MainApplication.mContext.startActivity(intent);
                                    }
                                    break;
                                case 1:
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        } catch (ActivityNotFoundException e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 2:
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                        } catch (Exception e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Category 3 refuses mov files, and shows a toast when no app can
                                // open the file.
                                case 3:
                                    if (file.exists() && file.length() != 0) {
                                        if (fileType.equalsIgnoreCase("mov")) {
                                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.sorry_mov_files_not_supported_here), Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                videoIntent.setAction("android.intent.action.VIEW");

                                                downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                            } catch (Exception e) {
                                                Log.i("FragmentConversationAda", "onClick: ");
                                                Toast.makeText(MainApplication.mContext, fileType.toUpperCase() + MainApplication.mContext.getString(R.string.sorry_this_file_is_not_supprted_here_), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 4:
                                    if (file.exists() && file.length() != 0) {
                                        Intent intent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("IS_EXTERNAL_GIF", true);
                                        intent.putExtra("FILE_PATH", file.getAbsolutePath());
                                        downloadImage.getContext().startActivity(intent);
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                        } catch (Exception e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                            Toast.makeText(MainApplication.mContext, fileType.toUpperCase() + MainApplication.mContext.getString(R.string.sorry_this_file_is_not_supprted_here_), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Cancel hides the progress, offers retry and sends INTENT_FILE_DOWNLOAD_CANCEL
                // through LocalBroadcastManager, without extras.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressFlipper.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);

                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_CANCEL");
                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                    }
                });

                // Retry empties the target file, binds to the service and reuses the existing
                // progress row.
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressFlipper.setVisibility(View.VISIBLE);
                        progressFlipper.setDisplayedChild(0);
                        retryButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        final Context context = retryButton.getContext();
                        // The hosting Activity creates the storage folders before the file is
                        // touched.
                        createDirectories(getActivity(downloadImage.getContext()));
                        if (!toId.startsWith("secret")) {
                            downloadingFile = Utility.getFileName(fileType, chat.getTime());
                        } else {
                            downloadingFile = Utility.getInternalFileName(fileType, chat.getTime());
                        }
                        // An existing file is deleted and recreated, so the download starts from
                        // an empty file.
                        try {
                            if (!downloadingFile.exists()) {
                                downloadingFile.createNewFile();
                            } else {
                                downloadingFile.delete();
                                downloadingFile.createNewFile();
                            }
                            context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                                    String fromUnhashed = PreferenceUtils.getCurrentUserId("");
                                    String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");

                                    // Nothing is downloaded without a stored user id and username.
                                    if (fromUnhashed.equals("") || currentUserUsername.equals("")) {
                                        return;
                                    }

                                    CategoryFile file = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                                    }.getType());

                                    Payload payload = new Payload(19, fromUnhashed, currentUserUsername, file, chat.getTime());

                                    if (isGroup) {
                                        payload.senderId = toId;
                                        payload.memberId = fromUnhashed;
                                        payload.name = currentUserUsername;
                                    }

                                    // The row is found by chat time; without a row, nothing is
                                    // downloaded.
                                    FileDownloadProgressDBModel model = SQLite.select()
                                            .from(FileDownloadProgressDBModel.class)
                                            .where(FileDownloadProgressDBModel_Table.chatTime.eq(chat.getTime()))
                                            .querySingle();

                                    if (model != null) {
                                        // The row is set to status 3, with the target id and file
                                        // type, before the download call.
                                        model.setStatus(3);
                                        model.setToId(toId);
                                        model.setFileType(file.getType());
                                        model.save();

                                        // A retry reuses the file name stored in the message data,
                                        // not durationText.
                                        mqttConnectionManagerService.downloadFile(payload, downloadingFile, categoryFile.getFileName());
                                        context.unbindService(this);
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) {

                                }
                            }, 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // First download: shows the spinner and size, asks for storage permission, names
                // the file, creates it empty, then queues the download with a new progress row.
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        downloadingFile = null;
                        downloadButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        overlayView.setVisibility(View.VISIBLE);
                        progressFlipper.setVisibility(View.VISIBLE);
                        progressFlipper.setDisplayedChild(0);
                        fileSizeText.setVisibility(View.VISIBLE);

                        // Same size format as elsewhere: 2621440 bytes gives "2.50 mb" and 524288
                        // gives "512 kb".
                        if (categoryFile.getTotalByteToBeUploaded() > 0) {
                            if (categoryFile.getTotalByteToBeUploaded() > 1048576L) {
                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                fileSizeText.setText(sizeInFloat + " mb");
                            } else {
                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                            }
                        } else {
                            fileSizeText.setText("");
                        }

                        Activity activity = getActivity(downloadImage.getContext());
                        Dexter.withActivity(activity)
                                .withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        createDirectories(getActivity(downloadImage.getContext()));

                                        // durationText is a type prefix, then the date string from
                                        // Utility.getDateString, a fixed marker and the raw chat
                                        // time. The prefix is IMG for jpg, jpeg and png, DOC for
                                        // office, pdf and archive types, AUDIO, VIDEO or GIF for
                                        // those types, and OTHERS for the rest.
                                        if (!fileType.equalsIgnoreCase("jpg")
                                                && !fileType.equalsIgnoreCase("jpeg")
                                                && !fileType.equalsIgnoreCase("png")) {

                                            if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("zip") || fileType.equalsIgnoreCase("rtf")
                                                    || fileType.equalsIgnoreCase("rar")) {
                                                durationText = "DOC-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("mp3")
                                                    || fileType.equalsIgnoreCase("acc") || fileType.equalsIgnoreCase("m4a")) {
                                                durationText = "AUDIO-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mpe") || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                durationText = "VIDEO-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("gif")) {
                                                durationText = "GIF-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else {
                                                durationText = "OTHERS-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            }
                                        } else {
                                            durationText = "IMG-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                        }

                                        if (!toId.startsWith("secret")) {
                                            downloadingFile = Utility.getFileName(fileType, chat.getTime());

                                        } else {
                                            downloadingFile = Utility.getInternalFileName(fileType, chat.getTime());

                                        }
                                        try {
                                            if (!downloadingFile.exists()) {
                                                downloadingFile.createNewFile();
                                            } else {
                                                downloadingFile.delete();
                                                downloadingFile.createNewFile();
                                            }


                                            // Bound with flags 0, so this connects only while the
                                            // service is running.
                                            view.getContext().bindService(new Intent(view.getContext(), MqttConnectionManagerService.class), new ServiceConnection() {
                                                @Override
                                                public void onServiceConnected(ComponentName className, IBinder service) {

                                                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                                                    String fromUnhashed = PreferenceUtils.getCurrentUserId("");
                                                    String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");

                                                    if (fromUnhashed.equals("") || currentUserUsername.equals("")) {
                                                        return;
                                                    }

                                                    CategoryFile file = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                                                    }.getType());

                                                    // The payload's file name is replaced with
                                                    // durationText before it is sent.
                                                    file.setFileName(durationText);

                                                    Payload payload = new Payload(19, fromUnhashed, currentUserUsername, file, chat.getTime());

                                                    if (isGroup) {
                                                        payload.senderId = toId;
                                                        payload.memberId = fromUnhashed;
                                                        payload.name = currentUserUsername;
                                                    }

                                                    // A new progress row is saved with the url, chat
                                                    // time, status 3, target id, type and thumbnail. The
                                                    // retry button later finds it by chat time.
                                                    FileDownloadProgressDBModel model = new FileDownloadProgressDBModel();
                                                    model.setUrl(file.getUrl());
                                                    model.setChatTime(payload.getTime());
                                                    model.setStatus(3);

                                                    model.setToId(toId);
                                                    model.setFileType(file.getType());
                                                    model.setThumb(file.getThumb());
                                                    model.save();

                                                    // Unbinds right after queueing the download.
                                                    mqttConnectionManagerService.downloadFile(payload, downloadingFile, durationText);
                                                    view.getContext().unbindService(this);
                                                }

                                                @Override
                                                public void onServiceDisconnected(ComponentName name) {

                                                }
                                            }, 0);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {

                                        if (progressFlipper.getContext() != null) {
                                            progressFlipper.setVisibility(View.GONE);
                                        }

                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                                   PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    }
                });

                // The preview's dialog receives filePath, while the download area's dialog
                // receives an empty path.
                downloadImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(downloadImage.getContext(), chat, "", "", "",
                                    chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, currentUserUsername, canShare, false, filePath, isDownloadInProgress);
                        }

                        return true;
                    }
                });

                downloadView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(downloadImage.getContext(), chat, "", "", "",
                                    chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, currentUserUsername, canShare, false, "", isDownloadInProgress);
                        }
                        return true;
                    }
                });


                // With isDownloaded true, uploadStatus decides the view: 1 shows the file, 0 shows
                // progress, and 2 or 4 offer retry.
                if (jsonObject.getBoolean("isDownloaded")) {

                    downloadView.setVisibility(View.GONE);
                    fileSizeText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);

                    Activity activity = getActivity(downloadImage.getContext());
                    Dexter.withActivity(activity)
                            .withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    createDirectories(getActivity(downloadImage.getContext()));

                                    // Status 1: the file is shown and shareable, and the preview
                                    // becomes clickable.
                                    if (categoryFile.getUploadStatus() == 1) {
                                        isDownloadInProgress = false;
                                        canShare = true;
                                        downloadImage.setClickable(true);
                                        cancelButton.setVisibility(View.GONE);
                                        retryButton.setVisibility(View.GONE);
                                        overlayView.setVisibility(View.GONE);
                                        downloadImage.setImageBitmap(null);

                                        File contentFile;
                                        if (!toId.startsWith("secret")) {
                                            contentFile = Utility.getFileName(fileType, chat.getTime());
                                        } else {
                                            contentFile = Utility.getInternalFileName(fileType, chat.getTime());
                                        }
                                        if (fileType.equalsIgnoreCase("jpg")
                                                || fileType.equalsIgnoreCase("jpeg")
                                                || fileType.equalsIgnoreCase("png")) {
                                            if (otherFileText.getVisibility() == View.VISIBLE) {
                                                otherFileText.setVisibility(View.GONE);
                                            }
                                            // Images and GIFs load the local file when it exists
                                            // and register it with the media scanner through
                                            // SingleMediaScanner. Otherwise the base64 thumbnail
                                            // is decoded into the preview.
                                            if (contentFile.exists()) {
                                                try {
                                                    Glide.with(downloadButton.getContext()).asBitmap().load(Uri.fromFile(contentFile)).into(downloadImage);
                                                    SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Glide.with(MainApplication.mContext).clear(downloadImage);
                                                byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                            }
                                        } else {
                                            if (fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("docx")
                                                    || fileType.equalsIgnoreCase("txt")
                                                    || fileType.equalsIgnoreCase("pdf")
                                                    || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("pptx")
                                                    || fileType.equalsIgnoreCase("xlsx")) {

                                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.doc));
                                            } else if (fileType.equalsIgnoreCase("gif")) {
                                                if (otherFileText.getVisibility() == View.VISIBLE) {
                                                    otherFileText.setVisibility(View.GONE);
                                                }
                                                if (contentFile.exists()) {
                                                    try {
                                                        Glide.with(downloadButton.getContext()).asGif().load(Uri.fromFile(contentFile)).into(downloadImage);
                                                        SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Glide.with(MainApplication.mContext).clear(downloadImage);
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav")
                                                    || fileType.equalsIgnoreCase("acc") || fileType.equalsIgnoreCase("m4a")) {
                                                if (!hasFilter) {
                                                    downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                                                } else {
                                                    try {
                                                        int number = jsonObject.getInt("filterNumber");
                                                        downloadImage.setImageResource(filterDrawables[number - 1]);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("mov")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                if (!thumb.equals("")) {
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            }
                                            // Non-image types always show the upper-cased
                                            // extension label, and the file is scanned when it
                                            // exists.
                                            otherFileText.setVisibility(View.VISIBLE);
                                            otherFileText.setText(fileType.toUpperCase());
                                            if (contentFile.exists()) {
                                                try {
                                                    SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // The file is not complete yet, so only the thumbnail or a type icon is shown
                                        if (fileType.equalsIgnoreCase("jpg")
                                                || fileType.equalsIgnoreCase("jpeg")
                                                || fileType.equalsIgnoreCase("png")) {
                                            // Until status 1, images show only the decoded
                                            // thumbnail and no label.
                                            if (otherFileText.getVisibility() == View.VISIBLE) {
                                                otherFileText.setVisibility(View.GONE);
                                            }
                                            byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                            downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                        } else {
                                            if (fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("docx")
                                                    || fileType.equalsIgnoreCase("txt")
                                                    || fileType.equalsIgnoreCase("pdf")
                                                    || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("pptx")
                                                    || fileType.equalsIgnoreCase("xlsx")) {

                                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.doc));
                                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav")
                                                    || fileType.equalsIgnoreCase("acc")) {
                                                if (!hasFilter) {
                                                    downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                                                } else {
                                                    try {
                                                        int number = jsonObject.getInt("filterNumber");
                                                        downloadImage.setImageResource(filterDrawables[number - 1]);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("mov")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                if (!thumb.equals("")) {
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            }
                                            otherFileText.setVisibility(View.VISIBLE);
                                            otherFileText.setText(fileType.toUpperCase());
                                        }

                                        // Status 0: a transfer is running, so cancel is offered
                                        // and the overlay shows progress.
                                        if (categoryFile.getUploadStatus() == 0) {
                                            isDownloadInProgress = true;
                                            canShare = false;
                                            cancelButton.setVisibility(View.VISIBLE);
                                            retryButton.setVisibility(View.GONE);
                                            overlayView.setVisibility(View.VISIBLE);

                                            // This is a float division, so a zero total gives NaN
                                            // or infinity instead of throwing; the next check
                                            // handles that case.
                                            float percentage = ((float) categoryFile.getCurrentByteUploaded() / categoryFile.getTotalByteToBeUploaded()) * 100;
                                            if (categoryFile.getTotalByteToBeUploaded() == 0) {
                                                overlayView.setVisibility(View.GONE);
                                                fileSizeText.setVisibility(View.GONE);
                                            } else if (categoryFile.getCurrentByteUploaded() == 0) {
                                                overlayView.setVisibility(View.VISIBLE);
                                                fileSizeText.setVisibility(View.GONE);
                                                progressFlipper.setDisplayedChild(0);
                                            } else {
                                                // A known total with some bytes received shows the
                                                // determinate ring: 524288 of 1048576 bytes gives
                                                // 50% and "512 / 1024 kb".
                                                overlayView.setVisibility(View.VISIBLE);
                                                progressFlipper.setDisplayedChild(1);
                                                fileSizeText.setVisibility(View.VISIBLE);
                                                determinateProgress.setProgress((int) ((categoryFile.getCurrentByteUploaded() * 100) / categoryFile.getTotalByteToBeUploaded()));
                                                // mb is used only once more than 1048576 bytes have
                                                // arrived.
                                                if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                    String sizeInFloat = fileSizeInFloatConverter(categoryFile.getCurrentByteUploaded());
                                                    String sizeInFloat2 = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                    fileSizeText.setText(sizeInFloat + " / " + sizeInFloat2 + " mb");
                                                } else {
                                                    fileSizeText.setText((categoryFile.getCurrentByteUploaded() / 1024) + " / " + (categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                                }
                                                // Above 99.8%, the spinner comes back and the size
                                                // text is hidden.
                                                if (percentage > 99.8) {
                                                    overlayView.setVisibility(View.VISIBLE);
                                                    progressFlipper.setDisplayedChild(0);
                                                    fileSizeText.setVisibility(View.GONE);
                                                }
                                            }

                                        } else if (categoryFile.getUploadStatus() == 4) {

                                            // Statuses 4 and 2 both show retry and the total size.
                                            isDownloadInProgress = false;
                                            canShare = false;
                                            cancelButton.setVisibility(View.GONE);
                                            retryButton.setVisibility(View.VISIBLE);
                                            progressFlipper.setVisibility(View.GONE);
                                            fileSizeText.setVisibility(View.VISIBLE);
                                            if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                fileSizeText.setText(sizeInFloat + " mb");
                                            } else {
                                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                            }

                                        } else if (categoryFile.getUploadStatus() == 2) {

                                            isDownloadInProgress = false;
                                            canShare = false;
                                            cancelButton.setVisibility(View.GONE);
                                            retryButton.setVisibility(View.VISIBLE);
                                            progressFlipper.setVisibility(View.GONE);
                                            fileSizeText.setVisibility(View.VISIBLE);
                                            if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                fileSizeText.setText(sizeInFloat + " mb");
                                            } else {
                                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {

                                    // A denied permission hides the overlay and leaves the preview
                                    // as it was.
                                    if (overlayView.getContext() != null) {
                                        overlayView.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                               PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).check();
                } else {
                    // Not downloaded yet: shows the download button, the type label and, when
                    // known, the total size, with the thumbnail or an audio icon behind them.
                    isDownloadInProgress = false;
                    canShare = false;
                    downloadView.setVisibility(View.VISIBLE);
                    progressFlipper.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    otherFileText.setVisibility(View.VISIBLE);
                    otherFileText.setText(fileType.toUpperCase());
                    if (categoryFile.getTotalByteToBeUploaded() > 0) {
                        overlayView.setVisibility(View.VISIBLE);
                        fileSizeText.setVisibility(View.VISIBLE);
                        if (categoryFile.getTotalByteToBeUploaded() > 1048576L) {
                            String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                            fileSizeText.setText(sizeInFloat + " mb");
                        } else {
                            fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                        }
                    } else {
                        fileSizeText.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                    }
                    // The embedded thumbnail is preferred. Only a wav file without one gets an
                    // icon, taken from CategoryFile.getFilterNumber when it is filtered.
                    if (!thumb.equals("")) {
                        byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                        downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                    } else {
                        if (fileType.equalsIgnoreCase("wav")) {
                            if (!hasFilter) {
                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                            } else {
                                try {
                                    int number = categoryFile.getFilterNumber();
                                    downloadImage.setImageResource(filterDrawables[number - 1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Delegates folder creation to whichever of the two conversation Activities hosts the
         * view. Any other Activity, or null, does nothing.
         */
        private void createDirectories(Activity activity) {
            if (activity instanceof ActivityConversation) {
                ((ActivityConversation) activity).createDirectories();
            } else if (activity instanceof ActivityBot) {
                ((ActivityBot) activity).createDirectories();
            }
        }

        // Walks the wrapped contexts up to the hosting activity, if any
        private Activity getActivity(Context context) {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }
    }


    /**
     * Movie card showing the poster, title and genre from JSON keys. A tap opens
     * FragemntMovieDescriptionChat with a MovieList built from those keys.
     */
    public static class BookMyShowViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        View itemView;
        @BindView(R.id.description)
        TextView description;
        DialogOtherMessageDetailsNew detailsDialog;

        BookMyShowViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
        }

        /**
         * The isGroup parameter shadows the static field, so the static one is written as
         * FragmentConversationAdapter.isGroup. The parameter receives the adapter's isNewSender
         * and only sets avatar visibility; isLocal shows the receipt.
         */
        public void bindItem(final boolean isGroup, final Chat chat, final boolean isLocal, final FragmentManager fragmentManager, final RequestManager requestManager) {


            time.setText(Utility.getMessageTime(chat.getTime()));

            final String me = PreferenceUtils.getCurrentUserUsername("");
            final Username username = new Username("");
            if (FragmentConversationAdapter.isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(FragmentConversationAdapter.isGroup);
            }
            if (avatar != null)
                if (isGroup) {


                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }


            if (isLocal && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());

            }

            Gson gson = new Gson();

            // Parsed only for the details dialog.
            final CategoryMovie movie = gson.fromJson(chat.getData(), new TypeToken<CategoryMovie>() {
            }.getType());


            // The keys movieId, url, name, genre, releaseDate, cast and videoUrl are all required.
            // A missing one ends at the JSONException and leaves both listeners unset.
            try {
                String data = chat.getData();
                JSONObject jsonObject = new JSONObject(data);

                final String movieId = jsonObject.getString("movieId");
                final String url = jsonObject.getString("url");
                requestManager.load(url).into(image);

                final String movieName = jsonObject.getString("name");
                title.setText(movieName);


                final String genre = jsonObject.getString("genre");
                // Genres are joined by pipes, and spaces are added around each one, so
                // "Drama|Crime" shows as "Drama | Crime".
                description.setText(genre.replace("|", " | "));
                final String releaseDate = jsonObject.getString("releaseDate");
                final String cast = jsonObject.getString("cast");
                final String videoUrl = jsonObject.getString("videoUrl");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        // The synopsis is left empty; the remaining fields map one-to-one from the
                        // JSON.
                        MovieList movieList = new MovieList();
                        movieList.setEventStrStarring(cast);
                        movieList.setEventStrGenre(genre);
                        movieList.setEventStrTitle(movieName);
                        movieList.setEventDtmReleaseDate(releaseDate);
                        movieList.setEventStrSynopsis("");
                        movieList.setEventStrCode(movieId);
                        movieList.setMoviePoster(url);
                        movieList.setEventStrTrailerURL(videoUrl);

                        // Replaces content_holder and adds the change to the back stack, committed
                        // while allowing state loss.
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("movie", movieList);
                        FragemntMovieDescriptionChat f = new FragemntMovieDescriptionChat();
                        f.setArguments(bundle);
                        ft.replace(R.id.content_holder, f);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                    }
                });


                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (detailsDialog == null || !detailsDialog.isShowing())
                            detailsDialog = new DialogOtherMessageDetailsNew(itemView.getContext(), chat, movie, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isLocal, me);
                        return true;
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Video card showing a thumbnail, a title and a readable view count. A tap plays the video by
     * its id in PlayVideoActivity.
     */
    public static class YoutubeViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        View itemView;
        @BindView(R.id.description)
        TextView description;
        DialogOtherMessageDetailsNew detailsDialog;


        public YoutubeViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
        }

        /**
         * isGroup again shadows the static field and receives the adapter's isNewSender.
         */
        public void bindItem(boolean isGroup, final Chat chat, final boolean isLocal) {

            final String me = PreferenceUtils.getCurrentUserUsername("");


            time.setText(Utility.getMessageTime(chat.getTime()));


            final Username username = new Username("");
            if (FragmentConversationAdapter.isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(FragmentConversationAdapter.isGroup);
            }
            if (avatar != null)
                if (isGroup) {


                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }


            if (isLocal && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());

            }

            Gson gson = new Gson();

            final CategoryVideo video = gson.fromJson(chat.getData(), new TypeToken<CategoryVideo>() {
            }.getType());

            // The image loads only when url is non-null.
            if (video.getUrl() != null)
                Glide.with(image.getContext()).load(video.getUrl()).into(image);

            // A missing name shows the fixed fallback title.
            if (video.getName() == null)
                title.setText("Youtube video");
            else
                title.setText(video.getName());

            // The view count text is cleared first. It is set only for a parseable, non-zero
            // count, formatted by Utility.getReadableViews; a non-numeric count is printed and the
            // text stays empty.
            description.setText("");
            String viewCount = video.getViews();
            if (viewCount != null && !viewCount.equals("")) {
                try {
                    long viewCountLong = Long.parseLong(viewCount);
                    if (viewCountLong != 0) description.setText(Utility.getReadableViews(viewCountLong));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SingletonCleverTap("Viewed movie trailer or video", "Viewed video");

                    // Without a video id, a toast is shown instead of opening the player.
                    if (video.getVideoId() == null)
                        Toast.makeText(MainApplication.mContext, "Could not get the video ID", Toast.LENGTH_SHORT).show();
                    else {
                        Intent intent = new Intent(view.getContext(), PlayVideoActivity.class);
                        intent.putExtra("YOUTUBE_VIDEO_ID", video.getVideoId());
                        view.getContext().startActivity(intent);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new SingletonCleverTap("Viewed movie trailer or video", "Viewed video");
                    if (detailsDialog == null || !detailsDialog.isShowing())
                        detailsDialog = new DialogOtherMessageDetailsNew(itemView.getContext(), chat, video, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isLocal, me);
                    return true;
                }
            });
        }
    }

    /**
     * Restaurant card. A tap opens FragmentRestaurantById with the parsed CategoryRestaurant.
     */
    public static class ZomatoViewHolder extends RecyclerView.ViewHolder {


        @Nullable
        @BindView(R.id.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.id.name)
        TextView name;
        @Nullable
        @BindView(R.id.receipt)
        ViewFlipper receipt;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        View itemView;
        @BindView(R.id.description)
        TextView description;
        DialogOtherMessageDetailsNew detailsDialog;


        ZomatoViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
        }



            /**
             * Nothing is bound, not even the time, when the data parses to null.
             */
            void bindRestaurant(boolean isGroup, final boolean isLocal, final Chat chat, final FragmentManager fragmentManager){




                final String me = PreferenceUtils.getCurrentUserUsername("");
                Gson gson = new Gson();

                final CategoryRestaurant restaurant = gson.fromJson(chat.getData(), new TypeToken<CategoryRestaurant>() {
                }.getType());

                if(restaurant!=null){


                    time.setText(Utility.getMessageTime(chat.getTime()));
                    if(isLocal && receipt!=null){
                        receipt.setDisplayedChild(chat.getStatus());

                    }

                    final Username username = new Username("");
                    if(FragmentConversationAdapter.isGroup){
                        username.setMemberId(chat.getMemberId());
                        username.setGroup(FragmentConversationAdapter.isGroup);
                    }
                    // isGroup here is the parameter, which receives the adapter's isNewSender; the
                    // static flag is named in full above.
                    if (avatar != null)
                        if (isGroup) {

                            avatar.setVisibility(View.VISIBLE);
                            populateAvatar(avatar,name,username,true);
                        } else {
                            populateAvatar(avatar,name,username,false);
                            avatar.setVisibility(View.INVISIBLE);
                        }




                    // The image is requested at imageWidth x imageHeight pixels and passed through
                    // BitmapTransform with the same sizes.
                    if (restaurant.getImageUrl() != null && !restaurant.getImageUrl().equals("")) {

                        Glide.with(image.getContext()).load(restaurant.getImageUrl()).apply(new RequestOptions().override(imageWidth, imageHeight).transform(new BitmapTransform(imageWidth, imageHeight))).into(image);
                    }


                    title.setText(restaurant.getName());
                    description.setText(restaurant.getCuisine());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            FragmentRestaurantById fragment = new FragmentRestaurantById();
                            Bundle bundle = new Bundle();

                            // CategoryRestaurant goes into the Bundle as a Serializable under
                            // category_restaurant.
                            bundle.putSerializable("category_restaurant", restaurant);


                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Custom enter and exit animations apply to this replace.
                            transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);

                            // The fragment is added under a tag, so it can be looked up later by
                            // that tag.
                            transaction.replace(R.id.content_holder, fragment, "FRAGMENT_ZOMATO_BY_ID");
                            transaction.addToBackStack(null);
                            transaction.commitAllowingStateLoss();
                        }
                    });
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (detailsDialog == null || !detailsDialog.isShowing())
                                detailsDialog = new DialogOtherMessageDetailsNew(itemView.getContext(), chat, restaurant, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isLocal, me);
                            return true;
                        }
                    });



                }



            }


    }

  /** Text Message for other user */
  private class ConversationViewHolderOther extends RecyclerView.ViewHolder {
    /**
     * Views for a received text bubble: normal, big-emoji and jumbo-emoji text, the edited marker,
     * sender name, avatar and time.
     */
    TextView textView, bigEmojiView, jumboEmojiView, nameView, timeView;
    View editedView, rootView;
    ImageView avatarView;
    private DialogMessageDetailsNew dialogMessageDetails;
    private PopupMenu popup;

    ConversationViewHolderOther(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.text);
      bigEmojiView = (TextView) itemView.findViewById(R.id.big_emoji);
      jumboEmojiView = (TextView) itemView.findViewById(R.id.jumbo_emoji);
      editedView = itemView.findViewById(R.id.edited);
      nameView = (TextView) itemView.findViewById(R.id.name);
      avatarView = (ImageView) itemView.findViewById(R.id.avatar);
      timeView = (TextView) itemView.findViewById(R.id.time);
      rootView = itemView;
    }

    /**
     * Renders a received plain text, an edited text (category 16) or a reply (category 29) from
     * the JSON payload, sets the avatar, and installs long-press dialogs. Replies can also be
     * tapped to jump to the quoted message.
     */
    public void bindItem(final boolean showAvatar, final Chat chat, final AdapterToFrag frag,
        final FragmentManager fragmentManager) {
      timeView.setText(Utility.getMessageTime(chat.getTime()));
      // The emoji views are hidden at the start of every bind, because holders are recycled.
      textView.setVisibility(View.VISIBLE);
      bigEmojiView.setVisibility(View.GONE);
      jumboEmojiView.setVisibility(View.GONE);
      String currentUsername = PreferenceUtils.getCurrentUserUsername("");
      final Username username = new Username("");
      if (isGroup) {
        username.setMemberId(chat.getMemberId());
        username.setGroup(isGroup);
      }
      // When the avatar is hidden, the name label is hidden too.
      if (showAvatar) {
        avatarView.setVisibility(View.VISIBLE);
        populateAvatar(avatarView, nameView, username, true);
      } else {
        populateAvatar(avatarView, nameView, username, false);
        avatarView.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.GONE);
      }
      try {
        final String data = chat.getData();
        final JSONObject object = new JSONObject(data);
        // 16: edited message
        if (chat.category == 16) {
          // Edited messages get the "(Edited) " prefix on the time label.
          timeView.setText("(Edited) " + Utility.getMessageTime(chat.getTime()));
          final String message = object.getString("message");
          final String originalMessage = object.getString("originalMessage");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              // The tag check stops a second details dialog from opening while one is attached.
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", originalMessage);
                // OLD_MESSAGE is the text as currently displayed, while ORIGINAL_MESSAGE comes
                // from the payload.
                bundle.putString("OLD_MESSAGE", textView.getText().toString());
                bundle.putString("REPLIEE", "");
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", false);
                // username is read when pressed, so it carries whatever populateAvatar has filled
                // in by then.
                bundle.putString("SENDER_USERNAME", username.getUsername());
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });
          textView.setText(message);
        // 29: reply to a message
        } else if (chat.category == 29) {
          editedView.setVisibility(View.GONE);
          final String message = object.getString("message");
          // A reply to one of the current user's own messages is labelled You.
          String senderUsername = object.getString("messageUsername");
          if (senderUsername.equals(currentUsername)) {
            senderUsername = "You";
          }
          // Every user-supplied string is escaped with TextUtils.htmlEncode before Html.fromHtml,
          // so markup typed into a message is shown as text.
          String forMessage = "<font color='#AA000000'>" + TextUtils.htmlEncode(senderUsername) + ":</font><br>";
          final String repliedMessage = "<font color='#000000'><i>" + "\"" + TextUtils.htmlEncode(message) + "\"" + "</i></font><br><br>";
          final String actualReply = object.getString("replyMessage");
          // The rendered text is the header line, the quoted message in italics, a blank line,
          // then the reply.
          textView.setText(Html.fromHtml(forMessage + repliedMessage + TextUtils.htmlEncode(actualReply)));
          // For other senders, getName later replaces the header with the stored display name and
          // keeps the quoted part and the reply.
          if (!senderUsername.equals("You")) {
            getName(senderUsername, repliedMessage + TextUtils.htmlEncode(actualReply), textView);
          }
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", actualReply);
                bundle.putString("OLD_MESSAGE", actualReply);
                bundle.putString("REPLIEE", repliedMessage);
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", false);
                bundle.putString("SENDER_USERNAME", username.getUsername());
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          // Tapping a reply scrolls to the quoted message: its time is looked up in timeList and,
          // if found, the index goes to frag.scrollToPosition.
          rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              try {
                // A payload without a time prints the error and does not scroll.
                Long time = object.getLong("time");
                int pos = timeList.indexOf(time);
                if (pos != -1 && chatList.get(pos) != null) {
                  frag.scrollToPosition(pos);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        } else {
          // Plain text: the "text" key is shown in the normal text view, and the edited marker is
          // hidden.
          editedView.setVisibility(View.GONE);
          final String text = object.getString("text");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  textView.getText().toString());
            }
          });
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  bigEmojiView.getText().toString());
            }
          });
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, username,
                  jumboEmojiView.getText().toString());
            }
          });
          int count = 0;
          for (int i = 0; i < text.length(); i++) {
            int value = Character.getType(text.charAt(i));
            if (value == Character.OTHER_SYMBOL || value == Character.SURROGATE) {
              count++;
            }
          }

          // The emoji views stay hidden, and the text is shown untrimmed.
          textView.setVisibility(View.VISIBLE);
          bigEmojiView.setVisibility(View.GONE);
          jumboEmojiView.setVisibility(View.GONE);
          textView.setText(text);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Shows DialogMessageDetailsNew for a received text under the fixed tag, unless one is already
     * attached, and consumes the long press.
     */
    private boolean longPressTextView(FragmentManager fragmentManager, Chat chat,
        String message, Username username, String oldmessage) {
      if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
        DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAT", chat);
        bundle.putString("ORIGINAL_MESSAGE", message);
        bundle.putString("OLD_MESSAGE", oldmessage);
        bundle.putString("REPLIEE", "");
        bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
        bundle.putBoolean("IS_MINE", false);
        bundle.putString("SENDER_USERNAME", username.getUsername());
        bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
        dialogMessageDetails.setArguments(bundle);
        fragmentManager.beginTransaction()
            .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
            .commitAllowingStateLoss();
      }
      return true;
    }
  }

  /** Text Message for me */
  private class ConversationViewHolderMe extends RecyclerView.ViewHolder {
    /**
     * Views for a sent text bubble, including the delivery receipt flipper.
     */
    TextView textView, bigEmojiView, jumboEmojiView, timeView;
    View editedView, rootView;
    ViewFlipper receiptStatusView;
    private DialogMessageDetailsNew dialogMessageDetails;

    ConversationViewHolderMe(View itemView) {
      super(itemView);
      textView = (TextView) itemView.findViewById(R.id.text);
      bigEmojiView = (TextView) itemView.findViewById(R.id.big_emoji);
      jumboEmojiView = (TextView) itemView.findViewById(R.id.jumbo_emoji);
      editedView = itemView.findViewById(R.id.edited);
      receiptStatusView = (ViewFlipper) itemView.findViewById(R.id.receipt_status);
      timeView = (TextView) itemView.findViewById(R.id.time);
      rootView = itemView;
    }

    /**
     * Same three renderings as the received holder, but with white header colours, the user's own
     * username and a receipt taken from the chat status. Plain text is trimmed before display.
     */
    public void bindItem(boolean showAvatar, final Chat chat, final AdapterToFrag frag,
        final FragmentManager fragmentManager) {
      timeView.setText(Utility.getMessageTime(chat.getTime()));
      textView.setVisibility(View.VISIBLE);
      bigEmojiView.setVisibility(View.GONE);
      jumboEmojiView.setVisibility(View.GONE);
      final String currentUsername = PreferenceUtils.getCurrentUserUsername("");
      // Called without a null check, so the sent-text layout must contain receipt_status. The
      // child index equals the status.
      receiptStatusView.setDisplayedChild(chat.getStatus());
      try {
        final String data = chat.getData();
        final JSONObject object = new JSONObject(data);
        // 16: edited message
        if (chat.category == 16) {
          timeView.setText("(Edited) " + Utility.getMessageTime(chat.getTime()));
          final String message = object.getString("message");
          final String originalMessage = object.getString("originalMessage");
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", originalMessage);
                bundle.putString("OLD_MESSAGE", textView.getText().toString());
                bundle.putString("REPLIEE", "");
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", true);
                bundle.putString("SENDER_USERNAME", currentUsername);
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          textView.setText(message);
        // 29: reply to a message
        } else if (chat.category == 29) {
          editedView.setVisibility(View.GONE);
          final String message = object.getString("message");
          // The sender label becomes You when the quoted message was the user's own.
          String senderUsername = object.getString("messageUsername");
          if (senderUsername.equals(currentUsername)) {
            senderUsername = "You";
          }
          String forMessage = "<font color='#AAFFFFFF'>" + TextUtils.htmlEncode(senderUsername) + ":</font><br>";
          final String repliedMessage = "<font color='#FFFFFF'><i>" + "\"" + TextUtils.htmlEncode(message) + "\"" + "</i></font><br><br>";
          final String actualReply = object.getString("replyMessage");
          // For other senders, only getName sets the text here, after its query returns.
          if (!senderUsername.equals("You")) {
            getName(senderUsername, repliedMessage + TextUtils.htmlEncode(actualReply), textView);
          } else {
            textView.setText(Html.fromHtml(forMessage + repliedMessage + TextUtils.htmlEncode(actualReply)));
          }
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
                DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CHAT", chat);
                bundle.putString("ORIGINAL_MESSAGE", actualReply);
                bundle.putString("OLD_MESSAGE", actualReply);
                bundle.putString("REPLIEE", repliedMessage);
                bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
                bundle.putBoolean("IS_MINE", true);
                bundle.putString("SENDER_USERNAME", currentUsername);
                bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
                dialogMessageDetails.setArguments(bundle);
                fragmentManager.beginTransaction()
                    .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
                    .commitAllowingStateLoss();
              }
              return true;
            }
          });

          // Same scroll-to-quoted behaviour as in the received holder.
          rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              Log.e("click", "me");
              try {
                Long time = object.getLong("time");
                int pos = timeList.indexOf(time);
                if (pos != -1 && chatList.get(pos) != null) {
                  frag.scrollToPosition(pos);
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
        } else {
          editedView.setVisibility(View.GONE);
          final String text = object.getString("text");
          // Leading and trailing whitespace is removed for display; the dialogs still receive the
          // untrimmed text.
          String trimmedText = text.trim();

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  textView.getText().toString());
            }
          });

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  bigEmojiView.getText().toString());
            }
          });

          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
              return longPressTextView(fragmentManager, chat, text, currentUsername,
                  jumboEmojiView.getText().toString());
            }
          });

          int count = 0;
          for (int i = 0; i < trimmedText.length(); i++) {
            int value = Character.getType(trimmedText.charAt(i));
            if (value == Character.OTHER_SYMBOL || value == Character.SURROGATE) {
              count++;
            }
          }

          textView.setVisibility(View.VISIBLE);
          bigEmojiView.setVisibility(View.GONE);
          jumboEmojiView.setVisibility(View.GONE);
          textView.setText(trimmedText);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    /**
     * Opens the details dialog for a sent text under the fixed tag, unless one is already
     * attached, and consumes the long press.
     */
    private boolean longPressTextView(FragmentManager fragmentManager, Chat chat,
        String message, String currentUsername, String oldDialogMessage) {
      if (fragmentManager.findFragmentByTag("FRAGMENT_EMO_GIF_2") == null) {
        DialogMessageDetailsNew dialogMessageDetails = new DialogMessageDetailsNew();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHAT", chat);
        bundle.putString("ORIGINAL_MESSAGE", message);
        // OLD_MESSAGE is the message itself, unless the time label shows the "(Edited) " prefix;
        // in that case the displayed text passed in by the caller is used.
        if (!timeView.getText().toString().startsWith("(Edited) ")) {
          bundle.putString("OLD_MESSAGE", message);
        } else {
          bundle.putString("OLD_MESSAGE", oldDialogMessage);
        }

        bundle.putString("REPLIEE", "");
        bundle.putString("TO_ID", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")));
        bundle.putBoolean("IS_MINE", true);
        bundle.putString("SENDER_USERNAME", currentUsername);
        bundle.putBoolean("IS_ACTIVITY_BOT", isActivityBot);
        dialogMessageDetails.setArguments(bundle);
        fragmentManager.beginTransaction()
            .add(dialogMessageDetails, "FRAGMENT_EMO_GIF_2")
            .commitAllowingStateLoss();
      }
      return true;
    }
  }


}
