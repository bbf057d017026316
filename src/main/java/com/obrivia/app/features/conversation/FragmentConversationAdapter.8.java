package com.obrivia.app.features.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.food.FragmentRestaurantById;
import com.obrivia.app.features.movies.chat.FragemntMovieDescriptionChat;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.BitmapTransform;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for conversation messages. Each card type has its own view holder that reads the
 * message's JSON data and binds it to the row.
 */
public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        FragmentConversationMultiAdapter.OnLongPress {

    /**
     * These fields are static, so every adapter instance shares them. The holders read the group
     * flag from here, while avatar visibility follows the isGroup argument passed to each bind
     * call.
     */
    private static boolean isGroup;
    private static int imageHeight;
    private static int imageWidth;
    /**
     * Shared by every adapter instance, like the fields above.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();

    /**
     * Carries the name, member id and group flag passed to populateAvatar. The member id and group
     * flag are only set when the adapter-wide group flag is true.
     */
    private static class Username {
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

        String memberId;
        boolean group;
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder  {

        public DownloadViewHolder(View view) {
            super(view);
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

    public static class GroupCreateViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;

        public GroupCreateViewHolder(View itemView) {
            super(itemView);
            this.messageText = (TextView) itemView.findViewById(R.id.text);

        }

        /**
         * The data must be a JSON object with a "text" key. If parsing fails or the key is
         * missing, the recycled view keeps the previous row's text.
         */
        public void bindItem(boolean isGroup, Chat chat, boolean isLocal) {
            try {
                String data = chat.getData();
                JSONObject jsonObject = new JSONObject(data);
                String text = jsonObject.getString("text");
                this.messageText.setText(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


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
         * The same data is parsed twice: Gson builds the CategoryMovie used by the long-press
         * dialog, and JSONObject supplies the displayed fields. Every key read below is required.
         * One missing key throws at that point, so later fields and both listeners keep whatever
         * this recycled holder had before.
         */
        public void bindItem(final boolean isGroup, final Chat chat, final boolean isLocal, final FragmentManager fragmentManager, final RequestManager requestManager) {


            time.setText(Utility.getMessageTime(chat.getTime()));

            final String me = PreferenceUtils.getCurrentUserUsername("");
            final Username username = new Username("");
            // Member id and group flag come from the static adapter flag, not from the isGroup
            // argument.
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
                    // INVISIBLE rather than GONE keeps the avatar's space in the layout.
                    avatar.setVisibility(View.INVISIBLE);
                }


            if (isLocal && receipt != null) {
                // The status is used directly as a child index, so it must follow the flipper's
                // child order. ViewAnimator wraps out-of-range values: too large shows child 0,
                // negative shows the last child.
                receipt.setDisplayedChild(chat.getStatus());

            }

            Gson gson = new Gson();

            final CategoryMovie movie = gson.fromJson(chat.getData(), new TypeToken<CategoryMovie>() {
            }.getType());


            try {
                String data = chat.getData();
                JSONObject jsonObject = new JSONObject(data);

                final String movieId = jsonObject.getString("movieId");
                final String url = jsonObject.getString("url");
                requestManager.load(url).into(image);

                final String movieName = jsonObject.getString("name");
                title.setText(movieName);


                final String genre = jsonObject.getString("genre");
                // Genres arrive pipe-separated, so "Drama|Action" is shown as "Drama | Action".
                description.setText(genre.replace("|", " | "));
                final String releaseDate = jsonObject.getString("releaseDate");
                final String cast = jsonObject.getString("cast");
                final String videoUrl = jsonObject.getString("videoUrl");

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        MovieList movieList = new MovieList();
                        movieList.setEventStrStarring(cast);
                        movieList.setEventStrGenre(genre);
                        movieList.setEventStrTitle(movieName);
                        movieList.setEventDtmReleaseDate(releaseDate);
                        movieList.setEventStrSynopsis("");
                        movieList.setEventStrCode(movieId);
                        movieList.setMoviePoster(url);
                        movieList.setEventStrTrailerURL(videoUrl);

                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("movie", movieList);
                        FragemntMovieDescriptionChat f = new FragemntMovieDescriptionChat();
                        f.setArguments(bundle);
                        ft.replace(R.id.content_holder, f);
                        ft.addToBackStack(null);
                        // A tap can arrive after the host has saved its state, and commit() would
                        // throw at that point. This variant lets the transaction be lost if state
                        // is restored.
                        ft.commitAllowingStateLoss();
                    }
                });


                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A new dialog is built only when none is showing, so repeated long
                        // presses do not stack dialogs. The sender id must contain ':'. Everything
                        // from the last ':' on is dropped, so "x:y:z" gives "x:y". Without a ':',
                        // substring(0, -1) throws StringIndexOutOfBoundsException.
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


            // Same rule as the other holders: the status picks the flipper child, and out-of-range
            // values wrap.
            if (isLocal && receipt != null) {
                receipt.setDisplayedChild(chat.getStatus());

            }

            Gson gson = new Gson();

            final CategoryVideo video = gson.fromJson(chat.getData(), new TypeToken<CategoryVideo>() {
            }.getType());

            // With no URL, the image view is left as it was.
            if (video.getUrl() != null)
                Glide.with(image.getContext()).load(video.getUrl()).into(image);

            if (video.getName() == null)
                title.setText("Youtube video");
            else
                title.setText(video.getName());

            // Cleared first so a recycled row does not show the previous count when the view count
            // is missing, zero or not a number. For example, "abc" leaves it blank.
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
                    // The analytics event is logged on every tap, even when the video id is
                    // missing and no player opens.
                    new SingletonCleverTap("Viewed movie trailer or video", "Viewed video");

                    // Without an id the tap only shows a toast, because PlayVideoActivity needs
                    // the YOUTUBE_VIDEO_ID extra.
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
                    // Long press logs the same event as a tap.
                    new SingletonCleverTap("Viewed movie trailer or video", "Viewed video");
                    if (detailsDialog == null || !detailsDialog.isShowing())
                        detailsDialog = new DialogOtherMessageDetailsNew(itemView.getContext(), chat, video, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), isLocal, me);
                    return true;
                }
            });
        }
    }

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
             * Nothing is bound when Gson yields null, for example when the data is empty. The
             * recycled holder then keeps the previous row's content and listeners.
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
                    if (avatar != null)
                        if (isGroup) {

                            avatar.setVisibility(View.VISIBLE);
                            populateAvatar(avatar,name,username,true);
                        } else {
                            populateAvatar(avatar,name,username,false);
                            avatar.setVisibility(View.INVISIBLE);
                        }




                    // A null or empty URL skips loading and leaves the previous image in place.
                    if (restaurant.getImageUrl() != null && !restaurant.getImageUrl().equals("")) {

                        // Size and transform both use the static imageWidth and imageHeight, so
                        // every restaurant image gets the same target size.
                        Glide.with(image.getContext()).load(restaurant.getImageUrl()).apply(new RequestOptions().override(imageWidth, imageHeight).transform(new BitmapTransform(imageWidth, imageHeight))).into(image);
                    }


                    title.setText(restaurant.getName());
                    description.setText(restaurant.getCuisine());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            FragmentRestaurantById fragment = new FragmentRestaurantById();
                            Bundle bundle = new Bundle();

                            bundle.putSerializable("category_restaurant", restaurant);


                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // Custom animations apply only to operations added after this call, so
                            // it has to come before replace.
                            transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);

                            // The tag lets the restaurant screen be found later with
                            // findFragmentByTag.
                            transaction.replace(R.id.content_holder, fragment, "FRAGMENT_ZOMATO_BY_ID");
                            transaction.addToBackStack(null);
                            // Same as the movie card: a tap after state save would make commit()
                            // throw.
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
}
