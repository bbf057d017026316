package com.obrivia.app.features.conversation;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.models.mqtt.category.CategoryCabs;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.CustomViewFlipper;
import java.lang.reflect.Type;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Adapter for the conversation list. It also takes long-press callbacks from the inner adapters
 * that MultiViewHolder creates, which is why those holders pass this adapter along.
 */
public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress {
    /**
     * Static, so one list is shared by every adapter instance. Any UploadViewHolder constructor
     * empties it for all of them.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    /**
     * Static flag that holders read when they bind. A change applies to every adapter instance and
     * only shows once rows are bound again.
     */
    private static boolean isGroup = false;

    // Sender info passed to populateAvatar; the member id is only set in group chats
    private static class Username {
        String memberId;
        boolean group;
        String username;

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
 * Cab message row. Tapping it opens the cabs screen, with the drop point prefilled when the
 * message carries one.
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

    public void bindItem(boolean profileVisible, final CategoryCabs cab, long timeInMillis, final FragmentManager fragmentManager) {
        this.time.setText(Utility.getMessageTime(timeInMillis));
        // Cab rows never take a member id, even in group chats.
        Username u = new Username("");
        if (avatar != null) {
            if (profileVisible) {
                avatar.setVisibility(View.VISIBLE);
                populateAvatar(avatar, name, u, true);
            } else {
                populateAvatar(avatar, name, u, false);
                // INVISIBLE rather than GONE keeps the avatar's space, so grouped rows stay
                // aligned under the first one.
                avatar.setVisibility(View.INVISIBLE);
            }
        }

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                // A latitude of exactly 0 counts as no location. FragmentCabs then gets an empty
                // bundle with no drop coordinates.
                if (cab.getLat() != 0.0f) {
                    arguments.putDouble("dropLat", cab.getLat());
                    arguments.putDouble("dropLng", cab.getLon());
                }

                FragmentCabs fragmentCabs = new FragmentCabs();
                fragmentCabs.setArguments(arguments);

                // Launch cabs
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_holder, fragmentCabs);
                // Back returns to the conversation instead of leaving the host screen.
                transaction.addToBackStack(null);
                // Commits even after the activity has saved its state. The transaction may then be
                // lost if that state is restored.
                transaction.commitAllowingStateLoss();
            }
        });
    }
}

    /**
     * Non-static because the inner adapter needs the enclosing adapter as its OnLongPress
     * callback.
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
         * Builds a fresh horizontal inner adapter and layout manager on every bind, so a recycled
         * holder never shows the previous chat's items.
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
                    name.setVisibility(View.GONE);
                }
            }

            FragmentConversationMultiAdapter fragmentConversationMultiAdapter = new FragmentConversationMultiAdapter(requestManager, chat, fragmentManager, FragmentConversationAdapter.this);
            WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(fragmentConversationMultiAdapter);

            multiWrapper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only these category codes open a details dialog. Any other category does
                    // nothing on long press.
                    switch (chat.getCategory()) {
                        case 18: {
                            Gson gson = new Gson();
                            Type restaurantType = new TypeToken<Multiple.MultipleRestaurant>() {
                            }.getType();
                            Multiple.MultipleRestaurant restaurant = gson.fromJson(chat.data, restaurantType);
                            // senderId must contain ':'. The part before the last colon is passed
                            // on, so "a:b:c" gives "a:b". With no colon, substring(0, -1) throws.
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
                    // Returning false leaves the long press unconsumed, unlike the GIF and deal
                    // rows, which return true.
                    return false;
                }
            });
        }
    }


/**
 * GIF message row. It autoplays the inline GIF, opens full screen on tap and shows a details
 * dialog on long press.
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

    DialogOtherMessageDetailsNew dialog;
    View rootView;

    GifViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
        this.rootView = rootView;
    }

    public void bindItem(boolean profileVisible, final Chat chat, final boolean showReceipt) {
        time.setText(Utility.getMessageTime(chat.getTime()));
        final String currentUserName = PreferenceUtils.getCurrentUserUsername("");
        Gson gson2 = new Gson();
        Type gifType = new TypeToken<CategoryGif>() {
        }.getType();
        // chat data must be non-null JSON. Gson returns null for null input, and gif is
        // dereferenced below without a check.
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
            // The message status is used directly as the flipper's child index, so each status
            // value maps to one receipt view in the layout.
            receipt.setDisplayedChild(chat.getStatus());
        }

        final String gifUrl = gif.getGifUrl();
        final String gifFullScreenUrl = gif.getGifFullScreenUrl();
        // A null or empty URL leaves the view's current controller untouched. The try keeps a bad
        // URI from breaking the bind.
        if (gifUrl != null) {
            try {
                if (!gifUrl.equals("")) {
                    Uri uri = Uri.parse(gifUrl);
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

                // The full-screen URL wins whenever it is non-null, even if empty. gifUrl is the
                // fallback only when it is null.
                if (gifFullScreenUrl != null) {
                    Intent intent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                    // Required because the activity is started from the application context, not
                    // from an Activity.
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


                // A new dialog is made only when none exists or the last one is no longer showing,
                // so repeated long presses don't stack dialogs.
                if (dialog == null || !dialog.isShowing())
                    dialog = new DialogOtherMessageDetailsNew(rootView.getContext(), chat, gif, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showReceipt, currentUserName);

                // Consuming the long press stops the tap listener from also opening the
                // full-screen GIF on release.
                return true;
            }
        });
    }
}


/**
 * Deal message row. Title, description and image come from the raw JSON, and the parsed
 * CategoryDeal goes to the details dialog.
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
        final Gson gson = new Gson();
        Type dealsType = new TypeToken<CategoryDeal>() {
        }.getType();
        // The same data is parsed twice: Gson builds the object for the dialog, and JSONObject
        // reads the display fields below.
        final CategoryDeal deal = gson.fromJson(chat.getData(), dealsType);

        if (showReceipt && receipt != null) {
            receipt.setDisplayedChild(chat.getStatus());
        }

        final String data = chat.getData();
        try {
            // getString throws if any key is missing. The catch then skips the description, both
            // listeners and the title, so a recycled row keeps its old title and handlers.
            JSONObject jsonObject = new JSONObject(data);
            // For example, couponSuccess "85" shows as "85% success".
            String dealsTitle = jsonObject.getString("couponSuccess") + "% success";
            final String url = jsonObject.getString("couponUrl");
            final String code = jsonObject.getString("couponCode");
            final String dealsDescription = jsonObject.getString("couponDescription");
            final String imageUrl = jsonObject.getString("imageUrl");
            String rawBoldPattern = "\u2022 ";
            // Java source "\\n" is the two characters backslash and n, not a newline, and
            // replace() matches it literally.
            String boldPattern = "\\n";
            String separator = " | ";
            // Drops the first bullet, turns the rest into separators and strips literal "\n" text.
            // For example, "• Flat 10% off • Min ₹200" becomes "Flat 10% off | Min ₹200".
            description.setText(dealsDescription.replaceFirst(rawBoldPattern, "").replace(rawBoldPattern, separator).replace(boldPattern, ""));
            Glide.with(image.getContext()).load(imageUrl).into(image);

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
                    // Consumed, so releasing after a long press does not also open the web view.
                    return true;
                }
            });

            // Set last, so the title is updated only when every field above was read.
            title.setText(dealsTitle);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}


/**
 * Upload or download media row. All views are looked up once here instead of through ButterKnife.
 */
public static class UploadViewHolder extends RecyclerView.ViewHolder {
    ImageView downloadImage;
    View container;
    ImageView filterImage;
    TextView otherFile;
    CustomViewFlipper receiptFlipper;
    CircularProgressView determinateProgress, indeterminateProgress;
    CustomViewFlipper progressFlipper;
    ImageButton downloadButton, cancelButton;
    TextView fileSize;
    View progressOverlay, rootView;
    TextView timeLabel;
    private boolean canShare = false;
    private DialogMediaMessageDetailsNew dialogMessageDetails;
    private boolean isUploading = false;
    boolean hasFilter;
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
        downloadButton = (ImageButton) rootView.findViewById(R.id.imagebutton_retry);
        cancelButton = (ImageButton) rootView.findViewById(R.id.imagebutton_cancel);
        fileSize = (TextView) rootView.findViewById(R.id.sizeOfFileUpload);
        progressOverlay = rootView.findViewById(R.id.progress_wrapper);
        timeLabel = (TextView) rootView.findViewById(R.id.time);

        // Runs for every new upload holder and empties the static list shared by all adapter
        // instances.
        jsonObjects.clear();
    }
}

}
