/*
 * Shows a paged, vertically scrolling list of YouTube video cards inside a fragment hosted by the
 * discover screen, and lets the user play a video or send it into a chat. The fragment arguments
 * choose the trending feed or a category feed. fetchYouTubeVideos hands the request to
 * YouTubeRequestsPresenter, which answers through the YouTubePresenterToView callbacks implemented
 * here. Those callbacks append to videosList, store the next-page token and re-arm the loading
 * flag, and the scroll listener asks for the next page once the end of the list comes into view.
 * The nested adapter and view holder read videosList directly and bind each CommonVideosModel to a
 * card.
 */
package com.obrivia.app.features.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.youtube.CommonVideosModel;
import com.obrivia.app.models.youtube.channeldetails.ChannelDetails;
import com.obrivia.app.models.youtube.videos.Item;
import com.obrivia.app.models.youtube.videos.YouTubeVideos;
import com.obrivia.app.mqtt.NetworkUtil;
import com.obrivia.app.presenter.YouTubeRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecyclerVideos extends Fragment implements YouTubeRequestsPresenter.YouTubePresenterToView {

    public static final String SHOW = "Show Details";
    public static final String HIDE = "Hide Details";
    private static final String TAG = "RecyclerVideos";
    /**
     * Suffixes for coolFormat: the recursion depth picks the index, one step for each factor of a
     * thousand.
     */
    private static char[] magnitudeSuffixes = new char[]{'k', 'm', 'b', 't'};
    RecyclerView recyclerView;
    View rootView;
    ActivityDiscover discoverActivity;
    /**
     * loading is the pagination gate: it is true while a new page may be requested, set false when
     * a request starts, and set true again only after a non-empty page arrives. isFirstTime
     * decides whether a failure shows the inline error text or a toast.
     */
    private boolean isFirstTime, loading = true;
    private RecyclerVideosAdapter adapter;
    private YouTubeRequestsPresenter youTubeRequestsPresenter;
    private List<CommonVideosModel> videosList;
    private ProgressBar progressBarVideos;
    private TextView textViewErrorMsg;
    /**
     * A null token means no further page is known, so scrolling to the end requests nothing.
     */
    private String nextPageToken = null;
    private Bundle dataBundle;
    int firstVisibleItemPosition, visibleItemCount, totalItemCount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host is ActivityDiscover; any other host type makes this cast throw a
        // ClassCastException. The reference is later used to report vertical scrolls.
        discoverActivity = (ActivityDiscover) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        youTubeRequestsPresenter = new YouTubeRequestsPresenter();
        // The first page is requested here, before any view exists, so the callbacks null-check
        // progressBarVideos. Without arguments nothing is loaded.
        dataBundle = this.getArguments();
        // videosList is created once per fragment instance and outlives onDestroyView, so a
        // recreated view shows the pages already loaded.
        videosList = new ArrayList<>();

        if (dataBundle != null) {
            isFirstTime = true;
            fetchYouTubeVideos(dataBundle, nextPageToken, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler,
                container, false);
        final LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBarVideos = rootView.findViewById(R.id.progressbar_movies);
        textViewErrorMsg = rootView.findViewById(R.id.textview_movie_error_msg);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new RecyclerVideosAdapter();
        recyclerView.setAdapter(adapter);
        NetworkUtil networkUtil = new NetworkUtil();
        // When offline, only a toast is shown and no scroll listener is attached, so later pages
        // can't be requested from this view.
        boolean notConnected = networkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED;
        if (notConnected) {
            Toast.makeText(getContext(), "Please connect to Internet", Toast.LENGTH_SHORT).show();


        } else {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Small movements of 20 pixels or less are not passed to the host.
                    if (Math.abs(dy) > 20) {
                        discoverActivity.onVerticalScroll(dy);
                    }
                    // Paging is checked only while scrolling down; upward scrolls never trigger a
                    // fetch.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                        if (loading) {
                            // True once the last item is on screen, e.g. 5 visible children
                            // starting at position 15 with 20 items gives 5 + 15 >= 20.
                            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                                // Cleared before the token check, so the flag stays false until
                                // sendYouTubeVideos delivers a non-empty page.
                                loading = false;
                                if (nextPageToken != null) {
                                    isFirstTime = false;
                                    fetchYouTubeVideos(dataBundle, nextPageToken, false);
                                }
                            }
                        }
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: ");
        // Only the RecyclerView reference is dropped; the adapter and list stay with the fragment.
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

    /**
     * Shows the progress bar and requests one page. With isCountryChanged true, the given bundle
     * replaces the stored one so that later page requests use the new arguments.
     */
    public void fetchYouTubeVideos(Bundle dataBundle, String nextPageToken, boolean isCountryChanged) {
        if (getActivity() != null) {
            // Posted to the UI thread because retryYouTubeRequest calls this from a background
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarVideos != null) {
                        progressBarVideos.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        if (isCountryChanged)
            this.dataBundle = dataBundle;
        if (dataBundle != null) {
            // VIDEOS_TYPE 0, or a missing key, selects the trending feed; any other value selects
            // the category feed with the bundle's categoryId, which defaults to "10" when absent.
            if (dataBundle.getInt("VIDEOS_TYPE", 0) == 0) {
                youTubeRequestsPresenter.getYouTubeTrendingVideos(nextPageToken, this);
            } else {
                youTubeRequestsPresenter.getYouTubeVideos(nextPageToken, dataBundle.getString("categoryId", "10"), isCountryChanged, this);
            }
        }
    }

    @Override
    public void sendYouTubeVideos(final YouTubeVideos youTubeVideos, boolean isCountryChanged) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarVideos != null) {
                        progressBarVideos.setVisibility(View.GONE);
                    }
                    if (youTubeVideos.getItems().size() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.no_item_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // The list update from here on is not inside the posted Runnable, so it runs on whichever
        // thread the presenter calls back on.
        if (youTubeVideos.getItems().size() != 0) {
            if (isCountryChanged) {
                // A country change replaces the whole list rather than appending to it.
                videosList.clear();
            }
            // Start of the new block, e.g. 20 cards already shown and 10 arriving gives
            // notifyItemRangeInserted(20, 10).
            int insertStart = videosList.size();
            for (Item item : youTubeVideos.getItems()
                    ) {
                videosList.add(new CommonVideosModel(item, null));
            }
            // Taken from each page, so a null token on the final page stops further paging.
            nextPageToken = youTubeVideos.getNextPageToken();
            if (isCountryChanged) {
                // After the list is cleared the old positions are invalid, so a full refresh is
                // needed instead of a range insert.
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(insertStart, youTubeVideos.getItems().size());
            }

            loading = true;
        }
    }

    @Override
    public void sendYouTubeChannelDetails(ChannelDetails channelDetails) {
        if (progressBarVideos != null) {
            progressBarVideos.setVisibility(View.GONE);
        }
        if (channelDetails != null) {
            for (CommonVideosModel videosModel : videosList
                    ) {
                if (videosModel.getChannelId().equals(channelDetails.getItems().get(0).getId())) {
                    videosModel.setChannelThumbUrl(channelDetails.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {

            if (isFirstTime) {
                textViewErrorMsg.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void retryYouTubeRequest() {
        if (youTubeRequestsPresenter != null) {
            // Waits five seconds off the UI thread before repeating the request with the current
            // token.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        // Marking this as not the first load makes a failed retry show a toast
                        // instead of the inline error.
                        isFirstTime = false;
                        fetchYouTubeVideos(dataBundle, nextPageToken, false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Turns a count into a short string with one optional decimal: the value is cut to tenths of a
     * thousand, and while the result is 1000 or more it recurses with the next suffix. For
     * example, 1500 gives d = 15 and c = 1.5, which prints as "1.5k"; 25000 gives c = 25.0, which
     * is whole and prints as "25k"; 1500000 gives c = 1500.0, recurses, and yields "1.5m". Values
     * under 1000 still get "k", e.g. 500 gives "0.5k".
     */
    private static String coolFormat(double n, int iteration) {
        long d = (long) n;
        // Integer division drops everything below a hundred, so 1599 and 1500 both format as
        // "1.5k".
        d = d / 100;
        double c = (d / 10.0);
        boolean isRound = (c * 10) % 10 == 0; //true if the decimal part is equal to 0 (then it's trimmed anyway)
        // The decimal is dropped when c is above 99.9, when it is whole, or when it is above 9.99,
        // so only values below 10 keep a fractional digit.
        return (c < 1000 ? //this determines the class, i.e. 'k', 'm' etc
                ((c > 99.9 || isRound || (!isRound && c > 9.99) ? //this decides whether to trim the decimals
                        (int) c * 10 / 10 : c + "") + "" + magnitudeSuffixes[iteration])
                : coolFormat(c, iteration + 1));

    }

    public void refreshData(int lastIndex) {

    }

    @Override
    public void onErrorYoutubeDataReceived() {
        if (progressBarVideos != null) {
            progressBarVideos.setVisibility(View.GONE);
        }
        if (isFirstTime) {
            textViewErrorMsg.setVisibility(View.VISIBLE);
        } else {
            Utility.showToast(getActivity(), MainApplication.mContext.getString(R.string.error_try_again));
        }
    }

    /**
     * Backed directly by the fragment's videosList; every change to that list must be followed by
     * a notify call on this adapter.
     */
    class RecyclerVideosAdapter extends RecyclerView.Adapter<VideosViewHolder> {
        @Override
        public VideosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_video, parent, false);
            return new VideosViewHolder(view);
        }


        @Override
        public void onBindViewHolder(VideosViewHolder holder, int position) {
            holder.bindItem(videosList.get(position));
        }

        @Override
        public int getItemCount() {
            return videosList.size();
        }
    }

    class VideosViewHolder extends RecyclerView.ViewHolder {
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

        @BindView(R.id.wrapper)
        RelativeLayout wrapper;

        @BindView(R.id.text_view_add_to_chat)
        View buttonAddToChat;


        VideosViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @SuppressLint("SetTextI18n")
        public void bindItem(final CommonVideosModel videosModel) {
            videoName.setText(Html.fromHtml("<b>" + videosModel.getVideoTitle()));
            videoAuthor.setText(videosModel.getChannelTitle());
            if (videosModel.getDuration() != null) {
                // Drops the first two characters of the duration, e.g. "PT4M13S" becomes "4M13S".
                videoLength.setText(videosModel.getDuration().substring(2));
            } else {
                videoLength.setText("");
            }

            Glide.with(RecyclerVideos.this)
                    .asBitmap()
                    .load(videosModel.getThumbUrl())
                    .into(imageVideoThumb);
            try {
                // A null or non-numeric view count makes parseDouble throw, and the card then
                // shows an empty view count.
                noOfView.setText(coolFormat(Double.parseDouble(videosModel.getViewCount()), 0) + " views");
            } catch (Exception e) {
                noOfView.setText("");
            }
            try {
                noOfLikes.setText(videosModel.getLikeCount());
            } catch (Exception e) {
                noOfLikes.setText("");
            }
            try {
                noOfDislikes.setText(videosModel.getDislikeCount());
            } catch (Exception e) {
                noOfDislikes.setText("");
            }

            showDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tracking event is recorded on every click, even when the description is
                    // empty.
                    new SingletonCleverTap("Viewed movie trailer or video","Viewed video");
                    if (!videosModel.getVideoDescription().equals("")) {
                        // The current label decides the direction, so the text toggles between
                        // SHOW and HIDE on each click.
                        if (showDetails.getText().toString().trim().equals(SHOW)) {
                            showDetails.setText(HIDE);
                            videoSummary.setText(Html.fromHtml("<br/><b>Description</b><br/><br/>" + videosModel.getVideoDescription() + "<br/><br/>"));
                            videoSummary.setVisibility(View.VISIBLE);
                        } else {
                            showDetails.setText(SHOW);
                            videoSummary.setText("");
                            videoSummary.setVisibility(View.GONE);
                        }
                    } else {
                        videoSummary.setVisibility(View.GONE);
                    }
                }
            });

            imageVideoThumb.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       FragmentActivity activity = getActivity();
                                                       // Playback is skipped when the list is hosted by a
                                                       // chat or conversation screen; elsewhere the video
                                                       // id is sent to PlayVideoActivity.
                                                       if (activity instanceof ActivityChat || activity instanceof ActivityConversation) {
                                                       } else {
                                                           Intent ouwtIntent = new Intent(getActivity(), PlayVideoActivity.class);
                                                           ouwtIntent.putExtra("YOUTUBE_VIDEO_ID",videosModel.getVideoId());
                                                           startActivity(ouwtIntent);
                                                       }
                                                   }
                                               }
            );

            videoName.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 FragmentActivity activity = getActivity();
                                                 // Same host check as the thumbnail click, so the
                                                 // title and the thumbnail behave alike.
                                                 if (activity instanceof ActivityChat || activity instanceof ActivityConversation) {
                                                 } else {
                                                     Intent ouwtIntent = new Intent(getActivity(), PlayVideoActivity.class);
                                                     ouwtIntent.putExtra("YOUTUBE_VIDEO_ID",videosModel.getVideoId());
                                                     startActivity(ouwtIntent);
                                                 }
                                             }
                                         }
            );


            buttonAddToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        String videoId = videosModel.getVideoId();
                        String thumbUrl = videosModel.getThumbUrl();
                        String Title = videosModel.getName();
                        // A missing or empty view count is sent as "0"; the like and dislike
                        // counts are passed on as they are.
                        String number_of_views = videosModel.getViewCount() == null || videosModel.getViewCount().equals("") ? "0" : videosModel.getViewCount();
                        String Like = videosModel.getLikeCount();
                        String dislike = videosModel.getDislikeCount();
                        String ouwt_user_name = PreferenceUtils.getCurrentUserUsername("");
                        String ouwt_userid = PreferenceUtils.getCurrentUserId("");
                        new SingletonCleverTap("Add to chat","Discover videolist");

                        CategoryVideo categoryYoutubeVideo = new CategoryVideo(videoId, thumbUrl, Title, number_of_views, Like, dislike);
                        // The outgoing message is kept in a static field of MainApplication rather
                        // than in the intent, so the screen opened next must read it from there.
                        MainApplication.payload = new Payload(9, ouwt_userid, ouwt_user_name, categoryYoutubeVideo, System.currentTimeMillis());
                        Intent intent;
                        // The stored country code, "AE" when none is set, picks the target:
                        // ActivityChat for "AE", ignoring case, and ActivityLanding otherwise.
                        if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")) {
                            intent = new Intent(getActivity(), ActivityChat.class);
                        } else {
                            intent = new Intent(getActivity(), ActivityLanding.class);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

}
