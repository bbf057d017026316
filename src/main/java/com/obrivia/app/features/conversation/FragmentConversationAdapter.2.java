package com.obrivia.app.features.conversation;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.models.locationshare.CategoryLocationShare;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter to show the chat in the conversation screen.
 */
public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        FragmentConversationMultiAdapter.OnLongPress {
    /**
     * Static state is shared by every adapter instance and read by the static view holders, for
     * example isGroup, toId and thumb.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    private static String toId;
    private static boolean isGroup;
    private static ArrayList<Long> timeList;
    private static ArrayList<Chat> chatList;
    private static String thumb = "";
    private static FloMember singleFloMember = null;
    private HashMap<String, Integer> colors;
    private int position;
    private MediaPlayer mediaPlayerYourMessage;
    private MediaPlayer mediaPlayerMyMessage;
    private MediaPlayer mediaPlayerPing;
    private RecyclerView recyclerView;
    /**
     * -1 means no row has been bound yet.
     */
    private int lastPosition = -1;

    @Override
    public int getItemCount() {
        return chatList.size();
    }

    /**
     * Animates the view and plays a sound only when the position is beyond any bound before, so
     * scrolling back up or rebinding an earlier row is silent. A ping sound takes priority over
     * the sent sound, which takes priority over the received sound.
     */
    private void setAnimation(View view, int position, boolean isPingMessage, boolean isMyMessage) {
        // If the bound view wasn't previously displayed on screen, it's animated

        if (position > lastPosition) {
            // While lastPosition is -1 nothing has been bound yet, so the first bound row only
            // records its position. For example, on a first layout of rows 0, 1 and 2, row 0 is
            // silent and rows 1 and 2 animate and play.
            if (lastPosition != -1) {
                Animation animation = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_slo_mo);
                view.startAnimation(animation);

                if (isPingMessage) {
                    try {
                        // A player that is still playing is released and replaced by a new one, so
                        // a quick run of messages restarts the sound. The new player is built from
                        // recyclerView's context, which must already be set.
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
            // Only raised, never lowered, so each position triggers the effect at most once per
            // adapter lifetime.
            lastPosition = position;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, so MediaPlayer goes on to call a
        // completion listener if one is set.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    /**
     * Only categories 18, 20, 21, 22, 31 and 35 open a details dialog; any other category ignores
     * the long press. Each case parses chat.data as the matching Multiple type.
     */
    @Override
    public void onLongPress(Chat chat, View itemView) {
        switch (chat.getCategory()) {
            case 20:

                Multiple.MultipleMovie multiplMovie = new Gson().fromJson(chat.data,
                        new TypeToken<Multiple.MultipleMovie>() {
                        }.getType());
                // The sender is passed as senderId up to its last ':', so "abc:def" becomes "abc".
                // A senderId with no ':' makes substring throw.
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
        // Clears the circle background and padding first, because a recycled view may still carry
        // the bot styling set below.
        avatar.setPadding(0, 0, 0, 0);
        if (isGroup) {
            // The group member is looked up asynchronously by member id, so the name, image and
            // click listener are applied later in the callback.
            SQLite.select().
                    from(FloMember.class).
                    where(FloMember_Table.id.eq(username.getMemberId()))
                    .async()
                    .querySingleResultCallback(new QueryTransaction.QueryResultSingleCallback<FloMember>() {
                        @Override
                        public void onSingleQueryResult(QueryTransaction transaction, @Nullable FloMember member) {
                            if (member != null) {
                                setListener(avatar, member);
                                String memberName;
                                username.username = member.username;
                                // The display name is preferred, with the username as fallback. A
                                // blank result hides the name label.
                                if (member.name != null && !member.name.equals("")) {
                                    memberName = member.name;
                                } else {
                                    memberName = member.username;
                                }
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
                                // With show false the image is cleared rather than hidden, so the
                                // row keeps its layout with no stale avatar.
                                if (show) {
                                    avatar.setImageBitmap(Utility.getBitmapFromBase64(member.thumb));
                                } else {
                                    avatar.setImageBitmap(null);
                                }
                            }
                        }

                        private void setListener(ImageView view, FloMember member) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final UserRequestsPresenter presenter = new UserRequestsPresenter();
                                    try {
                                        // Tapping the avatar fetches the current profile, copies
                                        // its thumb, placeholder id and presence
                                        // ("osType:buildVersion") into the member, and saves it.
                                        // An empty profile list changes nothing, and the image is
                                        // only replaced when the thumb is non-empty.
                                        presenter.postUserIdsForThumbnail(PreferenceUtils.getCurrentUserToken(""), Arrays.asList(member.id), new UserRequestsPresenter.ToGetProfiles() {
                                            @Override
                                            public void onProfileReceived(ArrayList<UserProfile> userProfiles) {
                                                if (userProfiles.size() > 0) {
                                                    member.pictureUrl = userProfiles.get(0).getThumb();
                                                    member.thumb = userProfiles.get(0).getThumb();

                                                    if (userProfiles.get(0).getThumb() != null && !userProfiles.get(0).getThumb().equals("")) {
                                                        view.setImageBitmap(Utility.getBitmapFromBase64(userProfiles.get(0).getThumb()));
                                                    }
                                                    member.placeholder = userProfiles.get(0).getPlaceHolderId();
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
            // One-to-one chats: the bot gets a fixed drawable with 6dp padding and 10dp elevation.
            // Elevation is set only on API 21 and above.
            if (toId.equals("bot")) {
                if (show) {
                    avatar.setBackgroundResource(R.drawable.circle_floda);
                    avatar.setImageResource(R.drawable.floda);
                    int padding = (int) dpToPx(6);
                    float elevationInDp = dpToPx(10);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        avatar.setElevation(elevationInDp);
                    }
                    avatar.setPadding(padding, padding, padding, padding);
                } else {
                    avatar.setImageBitmap(null);
                }
            } else if (!toId.equals("bot") && !thumb.equals("")) {
                if (show) {
                    avatar.setImageBitmap(Utility.getBitmapFromBase64(thumb));
                } else {
                    avatar.setImageBitmap(null);
                }
            }

            if (singleFloMember != null) {
                username.username = singleFloMember.username;

                // With no cached thumb, the placeholder for the member's placeholder id (default
                // "1") is stored in the static thumb, so later binds in this conversation reuse
                // it.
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
                // The name label is always hidden in one-to-one chats.
                name.setText("");
                name.setVisibility(View.GONE);
            }
        }

        if (username != null) {
            // Falls back to "User" when no username has been resolved. In group chats the async
            // callback may set the real one afterwards.
            if (username.username == null || username.username.equals("")) {
                username.username = "User";
            }
        }


        // In group chats this empty listener is later replaced by the one set in the async member
        // callback.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets "name:" in black, then a line break and the text, parsed as HTML, so markup in text is
     * rendered. Uses the member's display name when one exists, otherwise fromId.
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
     * Converts bytes to megabytes with two decimals, for example 1572864 gives "1.50". The default
     * locale decides the decimal separator.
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
        timestamp.clear();
        chatItem.clear();
        chatList.addAll(chatItem);
        timeList.addAll(timestamp);


        if (chatItem.size() > 0) {
            if (isGroup) {
                colors = new HashMap<>();
                // The group id is the sender id up to its last ':', so the first chat's senderId
                // must contain ':'.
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
                                    // Colors map each member id to its index in the
                                    // comma-separated member list, for example "a,b,c" gives a=0,
                                    // b=1, c=2.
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
        // Runs without waiting for the color lookup, which fills the new colors map later.
        notifyDataSetChanged();
    }

    public interface AdapterToFrag {
        void scrollToPosition(int position);

        void onPublish(Payload payload);
    }

    /**
     * Mutable holder passed into populateAvatar so both the synchronous code and the async member
     * callback can fill in the name.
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
        CategoryLocationShare location = null;
        DialogOtherMessageDetailsNew dialog;
        View rootView;

        public LocationShareViewHolder(View rootView) {
            super(rootView);
            ButterKnife.bind(this, rootView);
            this.rootView = rootView;
        }

        /**
         * @param chat -> {@link Chat}
         */
        public void bindItem(final boolean hasTail, final Chat chat, final boolean hasReceipt, FragmentManager fragmentManager) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            final Username username = new Username("");
            // Member id and group flag are set only in group chats; populateAvatar reads the
            // member id only in that case.
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if (avatar != null) {
                // populateAvatar runs even without a tail so the reused view's image and name are
                // cleared. INVISIBLE keeps the avatar's space so bubbles stay aligned.
                if (hasTail) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

            final String username1 = PreferenceUtils.getCurrentUserUsername("");
            location = new Gson().fromJson(chat.getData(),
                    new TypeToken<CategoryLocationShare>() {
                    }.getType());
            if (hasReceipt && receipt != null) {
                // The receipt flipper's child index is the chat status, so status must be a valid
                // child index.
                receipt.setDisplayedChild(chat.getStatus());
            }
            if (location != null) {
                if (location.getName() != null) {
                    title.setText(location.getName());
                }
            }
            // The holder gets no host lifecycle calls, so the map is created and resumed on every
            // bind. onMapReady reads location when the map is ready, which is the location of the
            // latest bind.
            mapView.onCreate(null);
            mapView.getMapAsync(this);
            mapView.onResume();
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the Google Maps app explicitly. A missing app or unparsable
                        // coordinates both end in the install toast.
                        String url = "http://maps.google.com/maps?q=loc:" + Double.parseDouble(location.getLatitude()) + "," + Double.parseDouble(location.getLongitude());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
                    // Reuses the dialog while it is showing, so repeated long presses do not stack
                    // dialogs.
                    if (dialog == null || !dialog.isShowing()) {
                        dialog = new DialogOtherMessageDetailsNew(overlay.getContext(), chat, location, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), hasReceipt, username1);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            try {
                // A failed marker is only logged, and the camera is still moved below.
                googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()))));
            } catch (Exception e) {
                Log.e("FragmentConversationAda", "Null pointer Exception", e);
            }

            CameraUpdate center =
                    CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude())));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

            try {
                // A missing style resource is logged, and the map keeps its default style.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(MainApplication.mContext, R.raw.style_json_1));
            } catch (Resources.NotFoundException e) {
                Log.e("FragmentConversationAda", "Can't find style. Error: ", e);
            }

            // Centers immediately, then animates the zoom to level 16.
            googleMap.moveCamera(center);
            googleMap.animateCamera(zoom);
        }
    }

    /**
     * Empty ViewHolder.
     */
    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holder for rows that show nothing; bindItem sets nothing.
         */
        BlankViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem() {
        }
    }
}
