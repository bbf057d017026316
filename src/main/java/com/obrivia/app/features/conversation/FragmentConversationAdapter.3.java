package com.obrivia.app.features.conversation;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.models.mqtt.category.CategoryPing;
import com.obrivia.app.models.mqtt.category.CategorySticker;
import com.obrivia.app.models.mqtt.category.CategoryWeather;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for non-text message categories; each holder parses chat.getData() JSON into its
 * category model and binds time, avatar, receipt and a details dialog on long press.
 */
public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener , FragmentConversationMultiAdapter . OnLongPress{

    /**
     * Shared by all holders; the nested holder classes are static and read this adapter-wide flag
     * when binding.
     */
    private static boolean isGroup;
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();

    /**
     * Carries what populateAvatar needs; memberId and the group flag are set only for group chats.
     */
    private static class Username {
        String memberId;
        String username;
        boolean isGroup;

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
            return isGroup;
        }

        public void setGroup(boolean group) {
            isGroup = group;
        }
    }

    /**
     * Row for a shared contact; saveEnabled decides whether a tap opens the contacts editor.
     */
    public static class ContactShareViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.ViewIds.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.ViewIds.name)
        TextView name;
        @BindView(R.ViewIds.title)
        TextView title;
        @BindView(R.ViewIds.description)
        TextView description;
        @BindView(R.ViewIds.time)
        TextView time;
        @BindView(R.ViewIds.image)
        ImageView image;
        @Nullable
        @BindView(R.ViewIds.receipt)
        ViewFlipper receipt;
        View rootView;
        boolean saveEnabled;
        DialogOtherMessageDetailsNew messageDetails;

        public ContactShareViewHolder(View itemView, boolean saveEnabled) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
            this.saveEnabled = saveEnabled;
        }

        public void bindItem(boolean isLastAdapterItem, Chat chat, boolean isSentByCurrentUser, FragmentManager supportFragmentManager) {
            time.setText(Utility.getMessageTime(chat.getTime()));
            String currentUserUsername   = PreferenceUtils.getCurrentUserUsername("");
            Username username = new Username("");
            // In one-to-one chats the avatar gets only the empty name.
            if (isGroup) {
                username.setMemberId(chat.getMemberId());
                username.setGroup(isGroup);
            }
            if(null != avatar) {
                // Only the last item of a run shows the avatar. The others are still populated but
                // made INVISIBLE, so they keep the avatar's space.
                if (isLastAdapterItem) {
                    avatar.setVisibility(View.VISIBLE);
                    populateAvatar(avatar, name, username, true);
                } else {
                    populateAvatar(avatar, name, username, false);
                    avatar.setVisibility(View.INVISIBLE);
                }
            }

                Gson gson = new Gson();
                // Gson yields null for null or empty data, which the branch below handles.
                final CategoryContactShare contactShare = gson.fromJson(chat.getData(), new TypeToken<CategoryContactShare>() {
                }.getType());
                if (isSentByCurrentUser) {
                    // The message status is used as the child index of the receipt flipper, so it
                    // must be within its child count.
                    receipt.setDisplayedChild(chat.getStatus());
                }
                if (contactShare != null) {
                    title.setText(contactShare.getName());
                    description.setText(contactShare.getPhonenumber());
                    if(null != avatar) {
                        // Non-empty base64 data is decoded into the avatar; otherwise the default
                        // drawable is shown.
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
                        // Opens the contact insert-or-edit screen only when the share parsed and
                        // saving is enabled for this holder.
                        if (contactShare != null && saveEnabled) {
                            Intent intent = new Intent(ContactsContract.Intents.INSERT_OR_EDIT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            // Started from the application context, which requires NEW_TASK;
                            // CLEAR_TASK also only takes effect together with NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            if (contactShare.getName() != null) {
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, contactShare.getName());
                            }
                            if (contactShare.getImage() != null) {
                                // Passes the shared image as the raw base64 string from the
                                // message.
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
                        // A new dialog is built only when none is showing, so repeated long
                        // presses do not stack dialogs. The sender id must contain ':', and
                        // everything from the last colon on is dropped, e.g. "abc:res" gives
                        // "abc".
                        if (messageDetails == null || !messageDetails.isShowing())
                            messageDetails = new DialogOtherMessageDetailsNew(rootView.getContext(), chat, contactShare, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isSentByCurrentUser, currentUserUsername);
                        return true;
                    }
                });

            }
    }

    public static class GrouponViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.ViewIds.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.ViewIds.name)
        TextView name;
        @BindView(R.ViewIds.title)
        TextView title;
        @BindView(R.ViewIds.description)
        TextView description;
        @BindView(R.ViewIds.time)
        TextView time;
        @BindView(R.ViewIds.image)
        ImageView image;
        @Nullable
        @BindView(R.ViewIds.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;

        GrouponViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }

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

            Gson gson = new Gson();
            final CategoryGroupon groupon = gson.fromJson(chat.getData(), new TypeToken<CategoryGroupon>() {
            }.getType());

            if (isSentByCurrentUser && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }

            // The same data is parsed twice: with Gson for the details dialog and as a JSONObject
            // for display.
            String couponData = chat.getData();

            try {
                JSONObject couponObject = new JSONObject(couponData);
                // getString throws when a key is missing, so a coupon lacking any of these keys
                // shows no text or image and gets no tap listener.
                String couponName = couponObject.getString("couponName");
                final String couponUrl = couponObject.getString("couponUrl");
                // The value is unused; the call only makes "price" a required key.
                couponObject.getString("price");
                String couponDescription = couponObject.getString("couponDescription");
                String couponImageUrl = couponObject.getString("imageUrl");

                title.setText(couponName);
                // Strips the leading bullet, then turns the remaining bullets into separators,
                // e.g. "• Fast • Cheap" becomes "Fast • Cheap", then "Fast | Cheap".
                String desc = couponDescription.replaceFirst("• ", "");
                desc = desc.replace("• ", " | ");
                description.setText(desc);

                Glide.with(image.getContext()).load(couponImageUrl).into(image);

                // Set only after all coupon keys parsed, with the URL captured for the web view.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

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

    public static class AudioStickerViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        ImageView sticker;
        ViewFlipper receipt;
        TextView time;
        File imageDir, audioDir;
        MediaPlayer player;

        AudioStickerViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.ViewIds.avatar);
            name = (TextView) itemView.findViewById(R.ViewIds.name);
            sticker = (ImageView) itemView.findViewById(R.ViewIds.sticker);
            sticker = (ImageView) itemView.findViewById(R.ViewIds.sticker);
            // This holder looks views up directly; its receipt uses the receipt_status id, not
            // receipt.
            receipt = (ViewFlipper) itemView.findViewById(R.ViewIds.receipt_status);
            time = (TextView) itemView.findViewById(R.ViewIds.time);

            // Resolves to <external storage>/<app_name>/Sticker/Images and .../Sticker/Audio,
            // computed once per holder.
            imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Images");
            audioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Sticker" + File.separator + "Audio");

            // No player exists until the first tap on the sticker.
            player = null;
        }

        private DialogOtherMessageDetailsNew dialogMessageDetails;

        /**
         * Resolves both paths (including ".." and symlinks) and requires the file to sit under the
         * directory. The separator is appended so a sibling such as "Images2/x.png" does not match
         * "Images". For example, the name "../Audio/a.png" resolves into Sticker/Audio and is
         * rejected. A path that cannot be resolved counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }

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
                // Unlike the other holders, the avatar is populated on every row regardless of
                // position.
                populateAvatar(avatar, name, username, true);
            }

            File imageFile = new File(imageDir, audioSticker.getImageName());
            // Everything below (receipt, sticker image and both listeners) is bound only when the
            // image name from the message resolves to an existing file inside imageDir.
            if (isInsideDir(imageDir, imageFile) && imageFile.exists()) {

                // Built from the message's audio name and validated against audioDir only when
                // tapped.
                final File audioFile = new File(audioDir.getAbsoluteFile() + File.separator + audioSticker.getAudioName());

                if (isSentByCurrentUser) {
                    receipt.setDisplayedChild(chat.getStatus());
                }
                chat.getData();
                Glide.with(MainApplication.mContext)
                        .load(imageFile)
                        .into(sticker);

                sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked again at tap time because the audio file can be removed after
                        // the row was bound, and its name comes from message data.
                        if (isInsideDir(audioDir, audioFile) && audioFile.exists()) {
                            try {
                                // One player per holder: the previous one is stopped only if
                                // playing, then reset, so a second tap restarts playback instead
                                // of overlapping.
                                if (player != null) {
                                    if (player.isPlaying()) {
                                        player.stop();
                                    }
                                    player.reset();
                                    player = null;
                                }
                                player = new MediaPlayer();

                                player.setDataSource(audioFile.getAbsolutePath());
                                // The stream type must be set before prepare() for MediaPlayer to
                                // honour it.
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // prepare() is synchronous and runs on the UI thread, so start()
                                // can follow at once.
                                player.prepare();
                                player.start();

                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        // Returns the finished player to the idle state; the next
                                        // tap resets and replaces it anyway.
                                        mp.stop();
                                        mp.reset();
                                    }
                                });
                            } catch (Exception e) {
                                // Any failure here (unreadable file, unsupported format) only
                                // logs, so the tap does nothing.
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

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.ViewIds.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.ViewIds.name)
        TextView name;
        @BindView(R.ViewIds.image)
        ImageView image;
        @BindView(R.ViewIds.time)
        TextView time;
        @Nullable
        @BindView(R.ViewIds.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;

        StickerViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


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
            final CategorySticker stickerCategory = gson.fromJson(chat.getData(), new TypeToken<CategorySticker>() {
            }.getType());

            if (isSentByCurrentUser && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());
            }

            String stickerData = chat.getData();
            try {
                JSONObject stickerObject = new JSONObject(stickerData);
                // The stickerUrl value is appended to a fixed bucket path; a missing key leaves
                // the image unloaded.
                requestManager.load(Uri.parse("https://sticker-bucket.example/stickers/" + stickerObject.getString("stickerUrl"))).into(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Uses the holder's own root view, not the rootView parameter, which shadows the
            // field.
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

    public static class PingViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.ViewIds.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.ViewIds.name)
        TextView name;
        @BindView(R.ViewIds.time)
        TextView time;
        @Nullable
        @BindView(R.ViewIds.receipt)
        ViewFlipper receipt;
        View rootView;
        DialogOtherMessageDetailsNew messageDetails;


        PingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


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

    public static class WeatherViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.ViewIds.avatar)
        ImageView avatar;
        @Nullable
        @BindView(R.ViewIds.name)
        TextView name;
        @BindView(R.ViewIds.time)
        TextView time;
        @BindView(R.ViewIds.title)
        TextView title;
        @BindView(R.ViewIds.image)
        ImageView image;
        View rootView;

        WeatherViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }


        /**
         * The timestamp is passed separately; weather rows never use group data, so the avatar
         * always gets the empty name.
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


            // Loaded only for a non-empty URL; load errors are ignored and the image stays as it
            // was.
            if (weather.getImageUrl() != null && !weather.getImageUrl().equals("")) {
                try {
                    Glide.with(image.getContext()).load(weather.getImageUrl()).into(image);
                } catch (Exception e) {

                }
            }

            // Appends the unit, e.g. "21" shows "21°C"; a missing or empty value shows "NA".
            if (weather.getTemperature() != null && !weather.getTemperature().equals("") ) {
                title.setText(weather.getTemperature() + "°C");
            } else {
                title.setText("NA");
            }
        }
    }

}
