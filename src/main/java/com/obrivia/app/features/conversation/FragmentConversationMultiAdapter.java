/*
 * Shows the entries of one multi-card chat message as rows of a RecyclerView, with a holder type
 * chosen by the message category. The constructor decodes chat.data with Gson into the one list
 * type that matches chat.getCategory(). onCreateViewHolder, onBindViewHolder and getItemCount
 * switch on that same category, so all four switches must agree on the codes 18, 20, 21, 22, 31
 * and 35. Each holder fills its title, image and description from one list entry, and its tap
 * handler opens a fragment in R.id.content_holder or starts an activity. All holders except
 * BookMyShowViewHolder size images through dpToPx, which reads the mContext captured in
 * onCreateViewHolder.
 */
package com.obrivia.app.features.conversation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.db.Chat;
import com.obrivia.app.features.food.FragmentRestaurantById;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.features.movies.chat.FragemntMovieDescriptionChat;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.mqtt.category.CategorySearch;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.webview.WebViewActivity;

class FragmentConversationMultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The message being shown; its category decides the parsed list, the layout and the holder
     * class for every row.
     */
    private Chat chat;
    /**
     * Parent context captured in onCreateViewHolder; it is null until the first holder is created,
     * and dpToPx, the deal, search and video holders all rely on it.
     */
    private Context mContext;
    private final RequestManager mRequestManager;
    private FragmentManager mFragmentManager;



    /**
     * The constructor fills only the list matching chat.getCategory(); the other five stay null
     * and the category switches never reach them.
     */
    private Multiple.MultipleRestaurant restaurantList;
    private Multiple.MultipleMovie movieList;
    private Multiple.MultipleDeal dealList;
    private Multiple.MultipleVideo videoList;
  private Multiple.MultipleSearch searchList;
  private Multiple.MultipleGroupon grouponList;



    /**
     * Receives long presses from search cards together with the whole chat message.
     */
    private OnLongPress presenter;


    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * chat.data is decoded once here rather than on every bind. An unknown category leaves every
     * list null, so getItemCount returns 0 and no holder is ever requested.
     */
    FragmentConversationMultiAdapter(RequestManager requestManager, Chat chat, FragmentManager fragmentManager,OnLongPress presenter) {
        this.chat = chat;

        this.mRequestManager = requestManager;

        // Parse the chat payload according to its card category
        Gson gson = new Gson();
        switch (chat.getCategory()) {
            case 21:
                dealList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleDeal>() {
                }.getType());
                break;
            case 18:
                restaurantList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleRestaurant>() {
                }.getType());
                break;
            case 20:
                movieList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleMovie>() {
                }.getType());
                break;
            case 22:
                videoList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleVideo>() {
                }.getType());
                break;

            case 31:
                searchList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleSearch>() {
                }.getType());
                break;
            case 35:
                grouponList = gson.fromJson(chat.data, new TypeToken<Multiple.MultipleGroupon>() {
                }.getType());
                break;

            default:
                break;
        }

        this.presenter=presenter;
        this.mFragmentManager = fragmentManager;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is chosen from the message category, not viewType, because every row of one
        // adapter shares that category. Category 31 inflates its own search layout, and the other
        // five share view_holder_card_multi. The null returned for any other code is never
        // reached, since getItemCount is 0 for it.
        mContext = parent.getContext();

        RecyclerView.ViewHolder holder = null;
        View view;

        switch (chat.getCategory()) {

            case 18:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_card_multi, parent, false);
                holder = new ZomatoViewHolder(view);
                break;
            case 20:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_card_multi, parent, false);
                holder = new BookMyShowViewHolder(view);
                break;
            case 21:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_card_multi, parent, false);
                holder = new DealsViewHolder(view);
                break;

            case 22:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_card_multi, parent, false);
                holder = new YoutubeViewHolder(view);
                break;


            case 31:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_search_chat_multi_new, parent, false);
                holder = new SearchViewHolder(view);
                break;

            case 35:
                view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_card_multi, parent, false);
                holder = new GrouponViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // position indexes the same list that getItemCount measured; with three deals, for
        // example, positions 0 to 2 read dealList entries 0 to 2. Each cast matches the holder
        // class that onCreateViewHolder built for this category.
        switch (chat.getCategory()) {

            case 18:
                ((ZomatoViewHolder) holder).bindRestaurant(restaurantList.getDataList().get(position), mFragmentManager, mRequestManager);
                break;
            case 20:
                ((BookMyShowViewHolder) holder).bindItem(movieList.getDataList().get(position), mFragmentManager, mRequestManager);
                break;
            case 21:
                ((DealsViewHolder) holder).bindItem(mContext, dealList.getDataList().get(position), mRequestManager);
                break;

            case 22:
                ((YoutubeViewHolder) holder).bindItem(mContext, videoList.getDataList().get(position), mRequestManager);
                break;

            case 31:
                ((SearchViewHolder) holder).bindItem(mContext,chat,searchList.getDataList().get(position), presenter,mRequestManager);
                break;

            case 35:
                ((GrouponViewHolder) holder).bindItem(grouponList.getDataList().get(position), mRequestManager);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Starting at 0 makes an unrecognised category show an empty list instead of failing.
        int count=0;

        switch (chat.getCategory()) {
            case 21:
                count = dealList.getDataList().size();
                break;
            case 18:
                count = restaurantList.getDataList().size();
                break;
            case 20:
                count =  movieList.getDataList().size();
                break;
            case 22:
                count =  videoList.getDataList().size();
                break;
            case 31:
                count =  searchList.getDataList().size();
                break;
            case 35:
                count =  grouponList.getDataList().size();
                break;
        }

        return count;
    }


    /**
     * Declared as an inner class so that it can call the adapter's dpToPx.
     */
    public class ZomatoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.description)
        TextView description;


        View rootView;

        ZomatoViewHolder(final View itemView) {
            super(itemView);
            // Fills title, image and description through the matching ViewBinding class; the bind
            // throws if the inflated layout lacks any of them.
            ButterKnife.bind(this, itemView);
            rootView = itemView;
        }

        /**
         * Fills the card from one restaurant and installs its tap handler; a null item leaves the
         * views as they are and sets no handler.
         */
        void bindRestaurant(final CategoryRestaurant item, final FragmentManager fragmentManager, RequestManager mRequestManager) {

            PreferenceUtils.getCurrentUserUsername("");


            if (item != null) {

                if (item.getImageUrl() != null && !item.getImageUrl().equals("")) {
                    // Asks Glide for a 172 by 129 dp image converted to pixels, which is 344 by
                    // 258 px at density 2.0; a null or empty URL skips the load.
                    mRequestManager.load(item.getImageUrl()).apply(new RequestOptions().override((int) dpToPx(172),(int) dpToPx(129))).into(image);


                }

                description.setText(item.getCuisine());

                title.setText(item.getName());



                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        FragmentRestaurantById fragmentRestaurantById = new FragmentRestaurantById();
                        Bundle bundle = new Bundle();
                        // The whole restaurant travels to FragmentRestaurantById as a Serializable
                        // under the key "category_restaurant".
                        bundle.putSerializable("category_restaurant", item);


                        String eventAction = "Tapped on Floda Card";
                        String eventAttribute = "Clicked";

                        new SingletonCleverTap(eventAction,eventAttribute);


                        fragmentRestaurantById.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_content,R.anim.slide_out_content);
                        // replace removes whatever fragment currently sits in R.id.content_holder,
                        // and the tag allows a later findFragmentByTag lookup.
                        fragmentTransaction.replace(R.id.content_holder, fragmentRestaurantById, "FRAGMENT_ZOMATO_BY_ID");
                        // The back-stack entry lets the back button restore the previous fragment.
                        fragmentTransaction.addToBackStack(null);
                        // Unlike commit(), commitAllowingStateLoss does not throw when the tap
                        // lands after the activity saved its state; the transaction can then be
                        // lost on restore.
                        fragmentTransaction.commitAllowingStateLoss();



                    }
                });

            }


        }

    }

    /**
     * Static, unlike the other holders, so it cannot reach dpToPx; its poster loads at Glide's
     * default size.
     */
    public static class BookMyShowViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.description)
        TextView description;


        View rootView;

        BookMyShowViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;

        }

        /**
         * The movie fields are copied into final locals so that the click listener can build a
         * MovieList from them when the tap comes.
         */
        public void bindItem(final CategoryMovie item, final FragmentManager fragmentManager, RequestManager mRequestManager) {

            final String movieId = item.getMovieId();
            final String movieURL = item.getUrl();

            mRequestManager
                    .load(movieURL)
                    .into(image);

            final String movieName = item.getName();
            final String movieReleaseDate = item.getReleaseDate();
            final String movieGenre = item.getGenre();
            final String movieCast = item.getCast();
            final String videoUrl = item.getVideoUrl();

            // Genre separators are padded for display, e.g. "Action|Drama" becomes "Action |
            // Drama".
            description.setText(movieGenre.replace("|", " | "));

            title.setText(movieName);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String eventAction = "Tapped on Floda Card";
                    String eventAttribute = "Clicked";
                    new SingletonCleverTap(eventAction, eventAttribute);

                    // The card carries no synopsis, so an empty one is set, while cast, genre,
                    // title, release date, id, poster and trailer URL are copied across.
                    MovieList movie = new MovieList();



                    movie.setEventStrStarring(movieCast);
                    movie.setEventStrGenre(movieGenre);
                    movie.setEventStrTitle(movieName);
                    movie.setEventDtmReleaseDate(movieReleaseDate);
                    movie.setEventStrSynopsis("");
                    movie.setEventStrCode(movieId);
                    movie.setMoviePoster(movieURL);
                    movie.setEventStrTrailerURL(videoUrl);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("movie", movie);
                    FragemntMovieDescriptionChat fragmentMovieScreenNumbers =new FragemntMovieDescriptionChat();
                    fragmentMovieScreenNumbers.setArguments(bundle);
                    // Unlike the restaurant card, this transaction sets no animation and no tag.
                    fragmentTransaction.replace(R.id.content_holder, fragmentMovieScreenNumbers);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();


                }
            });

        }

    }

    public class DealsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.description)
        TextView description;


        View rootView;

        DealsViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;

        }

        /**
         * Uses the adapter context for launching, and the coupon URL is captured as final for the
         * listener.
         */
        public void bindItem(final Context context, final CategoryDeal item, RequestManager mRequestManager) {
            String couponSuccess = item.getCouponSuccess();
            final String couponUrl = item.getCouponUrl();
            String couponDescription = item.getCouponDescription();
            String imageUrl = item.getImageUrl();


            title.setText(item.getCouponName());

            // The visible title is this text, e.g. couponSuccess "85" shows "85% success".
            title.setText(couponSuccess + "% success");


            // Strip bullet markers and literal "\n" sequences from the description
            couponDescription = couponDescription.replaceFirst("• ", "");
            couponDescription = couponDescription.replace("• ", " | ");
            couponDescription = couponDescription.replace("\\n", "");
            // Worked case: "• Flat 20% off" followed by a literal backslash-n and "• Valid today"
            // ends up as "Flat 20% off | Valid today".
            description.setText(couponDescription);

            mRequestManager
                    .load(imageUrl)
                    .apply(new RequestOptions().override((int) dpToPx(172),(int)dpToPx(129)))
                    .into(image);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The adapter context is the parent view's context, which need not be an
                    // Activity; FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a
                    // non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("WEB_VIEW_URL", couponUrl);

                    String eventAction = "Tapped on Floda Card";
                    String eventAttribute = "Clicked";
                    new SingletonCleverTap(eventAction, eventAttribute);
                    context.startActivity(intent);
                }
            });

        }

    }

    /**
     * Binds the search layout, which may lack R.id.name, so that binding is optional while the
     * other three are required.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image)
        ImageView image;

        @Nullable
        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.description)
        TextView description;


        View rootView;

        public SearchViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            rootView = itemView;

        }

        /**
         * Unlike the other holders it also receives the chat and the presenter, so a long press
         * reports the whole message rather than the single search item.
         */
        public void bindItem(final Context context,  final Chat chat,final CategorySearch item, final OnLongPress presenter, RequestManager mRequestManager) {


          if(item.getImageUrl()!=null && !item.getImageUrl().equals(""))
            mRequestManager
                  .load(item.getImageUrl())
                  .apply(new RequestOptions().override((int) dpToPx(172),(int)dpToPx(129)))
                  .into(image);

          // header and searchDescription are read as fields of the item rather than through
          // getters.
          title.setText(item.header);

          description.setText(item.searchDescription);

          rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              String eventAction = "Tapped on Floda Card";
              String eventAttribute = "Clicked";
              new SingletonCleverTap(eventAction, eventAttribute);

              // Any exception thrown while building or starting the intent is caught and dropped,
              // so a failed launch leaves the tap with no visible effect beyond the event created
              // above.
              try {

                Intent intent = new Intent(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("WEB_VIEW_URL", item.webUrl);

                context.startActivity(intent);

              }

              catch(Exception e)
              {

              }



            }
          });



          // Returning true consumes the long press, so releasing the touch does not also run the
          // click listener.
          rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
              presenter.onLongPress(chat,view);
              return true;
            }
          });

        }


  }

  /**
   * Declared inner so it can size images through dpToPx; it launches with the tapped view's own
   * context.
   */
  public class GrouponViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.description)
    TextView description;


    View rootView;

    GrouponViewHolder(final View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      rootView = itemView;

    }

    public void bindItem(final CategoryGroupon item, RequestManager mRequestManager) {
      final String couponName = item.getCouponName();
      final String couponUrl = item.getCouponUrl();
      item.getPrice();
      String couponDescription = item.getCouponDescription();
      String imageUrl = item.getImageUrl();

      title.setText(couponName);


      couponDescription = couponDescription.replaceFirst("• ", "");
      couponDescription = couponDescription.replace("• ", " | ");

      // Same bullet cleanup as the deals card but without removing backslash-n, e.g. "• 2 for 1•
      // Weekends" becomes "2 for 1 | Weekends".
      description.setText(couponDescription);

      mRequestManager
              .load(imageUrl)
              .apply(new RequestOptions().override((int) dpToPx(172),(int)dpToPx(129)))
              .into(image);

      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          String eventAction = "Tapped on Floda Card";
          String eventAttribute = "Clicked";
          new SingletonCleverTap(eventAction,eventAttribute);

          // Opens GrouponWebViewActivity with the URL under "GrouponURL" rather than the shared
          // WebViewActivity, and sets no NEW_TASK flag because the view's context is used.
          Intent intent = new Intent(view.getContext(), GrouponWebViewActivity.class);
          intent.putExtra("GrouponURL", couponUrl);
          view.getContext().startActivity(intent);
        }
      });

    }

  }

  /**
   * Declared inner so it can size the thumbnail through dpToPx; the view count is shown in the
   * description slot.
   */
  public class YoutubeViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.image)
    ImageView image;

    @BindView(R.id.description)
    TextView description;


    View rootView;

    YoutubeViewHolder(final View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      rootView = itemView;

    }

    public void bindItem(final Context context, final CategoryVideo item, RequestManager mRequestManager) {


      if (item.getUrl() != null) {
        mRequestManager
                .load(item.getUrl())
                .apply(new RequestOptions().override((int) dpToPx(172), (int) dpToPx(129)))
                .into(image);
      }



      // A missing name falls back to the fixed label "Youtube video".
      if (item.getName() == null) {
        title.setText("Youtube video");
      } else {
        title.setText(item.getName());
      }

      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {


          // Without a video id no activity starts and no event is created; the toast is the only
          // feedback.
          if(item.getVideoId() == null){
            Toast.makeText(context, "Could not get the video ID", Toast.LENGTH_SHORT).show();


          }
          else{


            Intent intent = new Intent(view.getContext(), PlayVideoActivity.class);
            intent.putExtra("YOUTUBE_VIDEO_ID", item.getVideoId());

            String eventAction = "Tapped on Floda Card";
            String eventAttribute = "Clicked";
            new SingletonCleverTap(eventAction,eventAttribute);

            view.getContext().startActivity(intent);
          }

        }
      });

      // Cleared first so a recycled holder never keeps the previous video's count when this item
      // has none, zero, or an unparseable value.
      description.setText("");
      String videoViews = item.getViews();
      if (videoViews != null && !videoViews.equals("")) {

        try {
          // For example, "0" leaves the description blank, "abc" or a number beyond the long range
          // throws and is caught below, and any other whole number is formatted by
          // Utility.getReadableViews.
          long longViews = Long.parseLong(videoViews);
          if (longViews != 0) {
            videoViews = Utility.getReadableViews(longViews);
            description.setText(videoViews);
          }
        } catch (NumberFormatException noFormatException) {
          description.setText("");
          noFormatException.printStackTrace();
        }
      }

    }
  }


    /**
     * Implemented by whoever builds the adapter; search cards call it with the whole chat message
     * and the pressed view.
     */
    public interface OnLongPress{
        void onLongPress(Chat chat, View view);
    }



    /**
     * Adds 0.5 before the callers' int cast so the result rounds to the nearest pixel. At density
     * 1.5, 129 dp gives 194.0, which is 194 px, and 172 dp gives 258.5, which is cast to 258. It
     * reads mContext, so it only works after onCreateViewHolder has run.
     */
    private float dpToPx(float dp){
        Resources r = mContext.getResources();
        float px = dp * r.getDisplayMetrics().density + 0.5f;
        return px;
    }
}
