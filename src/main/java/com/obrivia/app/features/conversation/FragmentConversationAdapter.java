package com.obrivia.app.features.conversation;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryCabs;
import com.obrivia.app.models.mqtt.category.CategoryWeather;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConversationAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress {

    /**
     * Callbacks into the hosting fragment. The listener is handed to text and upload holders so a
     * row can publish a payload or request a scroll.
     */
    public interface AdapterToFrag {
        void onPublish(Payload payload);

        void scrollToPosition(int position);
    }

    private static final String TAG = "FragmentConversationAda";

    /**
     * View type ids must stay distinct, because onCreateViewHolder and onBindViewHolder both
     * switch on them. The values 2 to 5 are not assigned.
     */
    private static final int MESSAGE_TEXT_MINE = 0;
    private static final int MESSAGE_TEXT_OTHER = 1;

    private static final int MESSAGE_RESTAURANT_MINE = 6;
    private static final int MESSAGE_RESTAURANT_OTHER = 7;

    private static final int MESSAGE_YOUTUBE_MINE = 8;
    private static final int MESSAGE_YOUTUBE_OTHER = 9;

    private static final int MESSAGE_MOVIE_MINE = 10;
    private static final int MESSAGE_MOVIE_OTHER = 11;

    private static final int MESSAGE_GROUP_CREATE = 12;
    private static final int MESSAGE_GROUP_LEAVE = 13;
    private static final int MESSAGE_GROUP_JOIN = 14;

    private static final int MESSAGE_GIF_MINE = 15;
    private static final int MESSAGE_GIF_OTHER = 16;

    private static final int MESSAGE_DEALS_MINE = 17;
    private static final int MESSAGE_DEALS_OTHER = 18;

    private static final int MESSAGE_MULTI = 19;

    private static final int MESSAGE_FILE_MINE = 20;
    private static final int MESSAGE_FILE_OTHER = 21;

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

    private static String thumb = "";

    private static int imageHeight;
    private static int imageWidth;
    /**
     * These fields are static, so every adapter instance shares them. Each constructor call
     * overwrites toId, isGroup, isActivityBot, timeList and chatList for all instances, and the
     * last adapter built wins.
     */
    private static String toId;
    private static boolean isGroup;
    private static boolean isActivityBot;
    private static FloMember singleFloMember = null;
    private static ArrayList<Long> timeList;
    private static ArrayList<Chat> chatList;
    private RecyclerView recyclerView;
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    private MediaPlayer mediaPlayerMyMessage;
    private MediaPlayer mediaPlayerYourMessage;
    private MediaPlayer mediaPlayerPing;
    private FragmentManager mFragmentManager;


    // Allows to remember the last item shown on screen
    private int lastPosition = -1;

    private final RequestManager requestManager;
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    private AdapterToFrag mListener;

    private HashMap<String,Integer> colors;

    FragmentConversationAdapter(RequestManager requestManager, String thumb, RecyclerView recyclerView, ArrayList<Long> msgIds, ArrayList<Chat> chatList, String toId, boolean isGroup, FragmentManager fragmentManager, AdapterToFrag mListener, String title1, boolean pickImage, boolean isActivityBot) {
        // A null thumb keeps whatever an earlier instance stored, starting from "".
        if (thumb != null) {
            FragmentConversationAdapter.thumb = thumb;
        }

        imageWidth = (int) dpToPx(172);
        imageHeight = (int) dpToPx(129);

        FragmentConversationAdapter.isActivityBot = isActivityBot;
        FragmentConversationAdapter.timeList = msgIds;
        FragmentConversationAdapter.chatList = chatList;
        FragmentConversationAdapter.isGroup = isGroup;
        FragmentConversationAdapter.toId = toId;
        this.mListener = mListener;

        this.requestManager = requestManager;
        this.mFragmentManager = fragmentManager;
        this.recyclerView = recyclerView;
        // MediaPlayer.create returns null when the resource cannot be prepared, so these players
        // may be null. The RecyclerView must be non-null here because its context is used.
        mediaPlayerMyMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.send);
        mediaPlayerYourMessage = MediaPlayer.create(recyclerView.getContext(), R.raw.received);
        mediaPlayerPing = MediaPlayer.create(recyclerView.getContext(), R.raw.ping);


        // The lookup is asynchronous, so singleFloMember stays at its previous value until the
        // callback runs. It becomes null when no member matches toId. It is static and is not
        // reset for group chats.
        if (!isGroup) {
            SQLite.select()
                    .from(FloMember.class)
                    .where(FloMember_Table.id.eq(toId))
                    .async()
                    .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                        @Override
                        public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember floMember) {
                            singleFloMember = floMember;
                        }
                    })
                    .execute();
        }

    }

    // For translating dp to px
    private static float dpToPx(float dp) {
        float scale = MainApplication.mContext.getResources().getDisplayMetrics().density;
        float px = scale * dp;
        // Adding 0.5 before the caller's int cast rounds to the nearest pixel. At density 2.625,
        // 172dp gives 451.5 + 0.5 = 452px, and 129dp gives 338.625 + 0.5 = 339.125, which becomes
        // 339px. MainApplication.mContext must already be set, because the constructor calls this.
        return (px + 0.5f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Base template
        View v1;

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate layout according to the view type
        if (viewType == MESSAGE_TEXT_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_chat_right, parent, false);
            viewHolder = new ConversationViewHolderMe(v1);
        }

        else if(viewType == MESSAGE_TEXT_OTHER){
            v1 = inflater.inflate(R.layout.view_holder_chat_left, parent, false);
            viewHolder = new ConversationViewHolderOther(v1);
        }
        else if(viewType == MESSAGE_RESTAURANT_MINE){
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
            v1 = inflater.inflate(R.layout.view_holder_multi, parent, false);
            viewHolder = new MultiViewHolder(v1);
        }
        else if(viewType == MESSAGE_FILE_MINE) {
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
            viewHolder = new ContactShareViewHolder(v1, false);
        }
        else if(viewType == MESSAGE_CONTACT_SHARE_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_card_left, parent, false);
            viewHolder = new ContactShareViewHolder(v1, true);
        }
        else if(viewType == MESSAGE_LOCATION_SHARE_MINE) {
            v1 = inflater.inflate(R.layout.view_holder_location_share_right_new, parent, false);
            viewHolder = new LocationShareViewHolder(v1);
        }
        else if(viewType == MESSAGE_LOCATION_SHARE_OTHER) {
            v1 = inflater.inflate(R.layout.view_holder_location_share_left_new, parent, false);
            viewHolder = new LocationShareViewHolder(v1);
        }
        else{
            v1 = inflater.inflate(R.layout.view_holder_blank, parent, false);
            viewHolder = new BlankViewHolder(v1);

        }
            return viewHolder;
        }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final int position1 = position;
        final int messagePosition = holder.getAdapterPosition();

        boolean isNewSender;

        // The first two bound positions always count as a new sender, so index messagePosition-1
        // is read only from the third row on. The check uses the bind position, while chatList is
        // indexed by holder.getAdapterPosition().
        if(position1 <= 0){
            isNewSender = true;
        }
        else if(position1 == 1){
            isNewSender = true;
        }
        else{
            // Group chats compare memberId with the previous row, so a null memberId on the
            // current row throws here. One-to-one chats take the flag only from whether the
            // previous message is mine.
            if(isGroup) isNewSender = !chatList.get(messagePosition).memberId.equals(chatList.get(messagePosition-1).memberId);
            else isNewSender = chatList.get(messagePosition-1).isMine;
        }

        // Status is read for every row but used only by the upload holder.
        String cardData = chatList.get(messagePosition).getData();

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
            // All three group event types reach the same holder, which reads only the "text" field
            // of the message data.
            case MESSAGE_GROUP_CREATE:
            case MESSAGE_GROUP_LEAVE:
            case MESSAGE_GROUP_JOIN:
                ((GroupCreateViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), false);
                break;
            case MESSAGE_MULTI:
                ((MultiViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition), mFragmentManager, requestManager);
                break;
            // Only the upload holder receives the status and position, along with the listener it
            // can publish through.
            case MESSAGE_FILE_MINE:
                ((UploadViewHolder)holder).bindItem(isNewSender, messagePosition, chatList.get(messagePosition), true, status, mListener);
                break;
            case MESSAGE_FILE_OTHER:
                ((DownloadViewHolder)holder).bindItem(isNewSender, chatList.get(messagePosition));
                break;
            case MESSAGE_CAB:
                // Gson returns null for null cardData, and malformed JSON throws out of
                // onBindViewHolder. The card time comes from the Chat row, not the parsed payload.
                CategoryCabs categoryCabs = new Gson().fromJson(cardData, new TypeToken<CategoryCabs>(){}.getType());
                ((CabViewHolder)holder).bindItem(isNewSender, categoryCabs, chatList.get(messagePosition).getTime(), mFragmentManager);
                break;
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
            default:
                ((BlankViewHolder)holder).bindItem();
                break;

        }
        // Ping rows and the sender side are passed on, so the animation can differ for them.
        setAnimation(holder.itemView, messagePosition, holder.getItemViewType() == MESSAGE_PING_MINE || holder.getItemViewType() == MESSAGE_PING_OTHER, chatList.get(messagePosition).isMine);

    }

    @Override
    public int getItemViewType(final int position) {

        // Any category not listed below leaves the type at -1. onCreateViewHolder then inflates
        // the blank layout, and onBindViewHolder falls to its default branch. View type constants
        // must therefore never be -1.
        int type = -1;
        switch (chatList.get(position).getCategory()){
            // Create, leave and join categories all return MESSAGE_GROUP_CREATE. They share one
            // layout and holder, so a single type renders all three.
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
            // These categories all render in the multi layout with no mine/other split, as do cab
            // (12) and weather (24).
            case 18:
            case 20:
            case 21:
            case 22:
            case 31:
            case 35:
                type = MESSAGE_MULTI;
                break;
            // These two categories reuse the plain text bubbles.
            case 16:
            case 29:
                if(chatList.get(position).getMine()) type = MESSAGE_TEXT_MINE;
                else type = MESSAGE_TEXT_OTHER;
                break;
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


    public static class GroupCreateViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;

        public GroupCreateViewHolder(View itemView){
            super(itemView);
            messageText = (TextView)itemView.findViewById(R.id.text);
        }

        public void bindItem(boolean isNewSender, Chat message, boolean isActivityBot){

            // On missing "text" or invalid JSON, the exception is only printed. A recycled holder
            // then keeps the text of the message it showed before. isNewSender and isActivityBot
            // do not affect what is shown.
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

    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        BlankViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem() {
        }
    }


}
