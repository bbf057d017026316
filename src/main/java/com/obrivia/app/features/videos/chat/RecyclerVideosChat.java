/*
 * A fragment that shows a three-column grid of YouTube videos and lets the user play one or send
 * it as a chat message. onCreate asks YouTubeRequestsPresenter for the first page, and the
 * presenter answers through the YouTubePresenterToView callbacks. sendYouTubeVideos appends
 * results to videosList, which the inner adapter reads directly. Binding a card near the end of
 * the list requests the next page with the stored nextPageToken, guarded by isLoadingNextPage.
 * Tapping a card opens PlayVideoActivity, and the send control delivers the video through
 * MqttConnectionManagerService to ActivityConversation.toId.
 */
package com.obrivia.app.features.videos.chat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryVideo;
import com.obrivia.app.models.youtube.CommonVideosModel;
import com.obrivia.app.models.youtube.channeldetails.ChannelDetails;
import com.obrivia.app.models.youtube.videos.Item;
import com.obrivia.app.models.youtube.videos.YouTubeVideos;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.YouTubeRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclerVideosChat extends Fragment implements YouTubeRequestsPresenter.YouTubePresenterToView {

    public static final String HIDE = "Hide Details";
    public static final String SHOW = "Show Details";

    private static final String TAG = "RecyclerVideos";
    /**
     * Number of grid columns. It also sets the card width and how far from the end of the list the
     * next page is requested.
     */
    private static final int VISIBLE_CARD_COUNT = 3;

    /**
     * Shared backing list. The adapter appends to it and reads it for counts and binding, and
     * sendYouTubeChannelDetails scans it.
     */
    private List<CommonVideosModel> videosList;

    private Context mContext;
    private Bundle dataBundle;
    private RecyclerVideosAdapter adapter;
    private YouTubeRequestsPresenter youTubeRequestsPresenter;

    /**
     * True from the first request until the first paging or retry request. While true, failures
     * show the inline error text instead of a toast.
     */
    private boolean isFirstTime;
    /**
     * Token from the last response. It is null before the first page and whenever a response
     * carries no further page, which stops paging.
     */
    private String nextPageToken = null;
    /**
     * True while a next-page request started from onBindViewHolder is waiting for its response.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Screen width divided by the column count, used by each holder to size its thumbnail.
     */
    private int cardWidth;
    private ProgressBar progressBarVideoChat;
    private TextView textViewErrorMsg;

    /**
     * Highest adapter position already passed to setAnimation. It starts at -1 so position 0
     * counts as new.
     */
    private int lastPosition = -1;
    /**
     * Set once a delayed card animation has run. While false, newly reached positions are hidden
     * and animated after a delay.
     */
    private boolean hasAnimatedOnce = false;

    RecyclerView recyclerView;
    View rootView;

    public RecyclerVideosChat() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        youTubeRequestsPresenter = new YouTubeRequestsPresenter();
        dataBundle = getArguments();
        videosList = new ArrayList<>();
        // The request starts here, before the view exists, which is why fetchYouTubeVideos checks
        // for a null progress bar. Without arguments no request is made.
        if (dataBundle != null) {
            isFirstTime = true;
            fetchYouTubeVideos(dataBundle, nextPageToken, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.new_recycler_keyboard, container, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), VISIBLE_CARD_COUNT);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // For example, a 1080 pixel wide screen gives 360 pixel cards.
        cardWidth = width / VISIBLE_CARD_COUNT;
        recyclerView = rootView.findViewById(R.id.recycler_view);
        progressBarVideoChat = rootView.findViewById(R.id.progressbar_movies);
        textViewErrorMsg = rootView.findViewById(R.id.textview_movie_error_msg);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        adapter = new RecyclerVideosAdapter();
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
     * Shows the spinner through runOnUiThread, since retryYouTubeRequest calls this from a
     * background thread. A VIDEOS_TYPE of 0, which is also the default when the key is missing,
     * asks for trending videos. Any other value asks for the bundle's categoryId, with "10" used
     * when it is absent. With reset true the bundle replaces dataBundle, so later pages and
     * retries reuse it. A null bundle sends no request.
     */
    public void fetchYouTubeVideos(Bundle bundle, String nextPageToken, boolean reset) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarVideoChat != null)
                        progressBarVideoChat.setVisibility(View.VISIBLE);
                }
            });
        }
        if (reset)
            dataBundle = bundle;
        if (bundle != null && bundle.getInt("VIDEOS_TYPE", 0) == 0) {
            youTubeRequestsPresenter.getYouTubeTrendingVideos(nextPageToken, this);
        } else if (bundle != null) {
            youTubeRequestsPresenter.getYouTubeVideos(nextPageToken, bundle.getString("categoryId", "10"), reset, this);
        }
    }

    /**
     * Hides the spinner and shows a toast when a non-null response has no items. A reset response
     * clears the list before the new items are appended, and each Item is wrapped in a
     * CommonVideosModel with no channel thumbnail. A null response shows the error text only on
     * the first load.
     */
    @Override
    public void sendYouTubeVideos(final YouTubeVideos youTubeVideos, boolean reset) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarVideoChat != null)
                        progressBarVideoChat.setVisibility(View.GONE);
                    if (youTubeVideos != null && youTubeVideos.getItems().size() == 0) {
                        Toast.makeText(getActivity(),
                                getString(R.string.no_item_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Cleared before anything else so the next bind threshold can request another page.
        isLoadingNextPage = false;
        if (youTubeVideos != null) {
            if (reset)
                videosList.clear();
            List<CommonVideosModel> newVideos = new ArrayList<>();
            for (Item item : youTubeVideos.getItems()) {
                newVideos.add(new CommonVideosModel(item, null));
            }
            // A null token here ends paging, since onBindViewHolder requires a non-null token.
            nextPageToken = youTubeVideos.getNextPageToken();
            adapter.addVideos(newVideos);
        } else {
            if (isFirstTime)
                textViewErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses only the first item of the response. The first model whose channel id matches gets that
     * channel's default thumbnail URL, and the loop stops there, so other models of the same
     * channel are left unchanged. The whole grid is then refreshed.
     */
    @Override
    public void sendYouTubeChannelDetails(ChannelDetails channelDetails) {
        if (channelDetails != null) {
            Iterator iterator = videosList.iterator();
            while (iterator.hasNext()) {
                CommonVideosModel videosModel = (CommonVideosModel) iterator.next();
                if (videosModel.getChannelId().equals(channelDetails.getItems().get(0).getId())) {
                    videosModel.setChannelThumbUrl(channelDetails.getItems().get(0).getSnippet().getThumbnails().getDefault().getUrl());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (isFirstTime) {
            textViewErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void retryYouTubeRequest() {
        if (youTubeRequestsPresenter != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        isFirstTime = false;
                        fetchYouTubeVideos(dataBundle, nextPageToken, false);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onErrorYoutubeDataReceived() {
        // Reset so a later bind at the threshold can request the page again.
        isLoadingNextPage = false;
        if (isFirstTime)
            textViewErrorMsg.setVisibility(View.VISIBLE);
        else {
            if (getActivity() != null)
                Utility.showToast(getActivity(), mContext.getString(R.string.error_try_again));
        }
    }

    class RecyclerVideosAdapter extends RecyclerView.Adapter<VideosViewHolder> {

        @Override
        public VideosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.card_video_chat_new, parent, false);
            return new VideosViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VideosViewHolder holder, int position) {
            holder.bindItem(videosList.get(position));
            setAnimation(holder.cardView, position);
            if (position == videosList.size() - VISIBLE_CARD_COUNT && nextPageToken != null && !isLoadingNextPage) {
                isLoadingNextPage = true;
                isFirstTime = false;
                hasAnimatedOnce = false;
                fetchYouTubeVideos(dataBundle, nextPageToken, false);
            }
        }

        @Override
        public int getItemCount() {
            return videosList.size();
        }

        /**
         * Appends to the fragment's list, since the parameter shadows the field, and refreshes
         * every row.
         */
        void addVideos(List<CommonVideosModel> videosList) {
            RecyclerVideosChat.this.videosList.addAll(videosList);
            notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(VideosViewHolder holder) {
            // Stops an entry animation on a card scrolled away, so a recycled view does not carry
            // it.
            holder.clearAnimation();
        }

        /**
         * Only positions beyond lastPosition qualify. While hasAnimatedOnce is false, each such
         * card is hidden and then, 400 ms later, made visible and animated. All cards bound before
         * the first delay ends animate together, for example positions 0 to 8 on the first layout.
         * After that, new positions appear without animation until paging resets the flag.
         * lastPosition advances either way.
         */
        private void setAnimation(View viewToAnimate, int position) {
            if (getActivity() != null) {
                if (position > lastPosition) {
                    if (!hasAnimatedOnce) {
                        final View finalViewToAnimate = viewToAnimate;
                        viewToAnimate.setVisibility(View.INVISIBLE);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                    finalViewToAnimate.setVisibility(View.VISIBLE);
                                    finalViewToAnimate.startAnimation(animation);
                                    hasAnimatedOnce = true;
                                }
                            }
                        }, 400);
                    }
                    lastPosition = position;
                }
            }
        }
    }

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
         * Root view of the card and the target of entry animations.
         */
        View cardView;

        VideosViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Thumbnail height is 80 percent of the card width, so a 360 pixel card gives 288.
            videoThumb.getLayoutParams().height = (int) (cardWidth * 0.8f);
            cardView = itemView;
        }

        /**
         * Sets both click listeners again on each bind so they capture this model. It then loads
         * the thumbnail with Glide and fills the texts. The name view shows the channel title, and
         * the description shows the video title with HTML entities decoded by Html.fromHtml.
         */
        public void bindItem(final CommonVideosModel model) {
            videoWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lowers the conversation keyboard before playback, but only when the host is
                    // ActivityConversation.
                    if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                        ((ActivityConversation) getActivity()).pullKeyboardDown();
                    }
                    Intent videoPlayer = new Intent(getActivity(), PlayVideoActivity.class);
                    videoPlayer.putExtra("YOUTUBE_VIDEO_ID", model.getVideoId());
                    getActivity().startActivity(videoPlayer);
                }
            });

            videoSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = model.getVideoId();
                    String pic_url = model.getThumbUrl();
                    String name = model.getVideoTitle();
                    String views = model.getViewCount();
                    String likes = model.getLikeCount();
                    String dislikes = model.getDislikeCount();
                    final String myname = PreferenceUtils.getCurrentUserUsername("");
                    final String myid = PreferenceUtils.getCurrentUserId("");
                    // Sends only when both a stored user id and a stored username are non-empty.
                    // The video fields travel inside the Payload as a CategoryVideo.
                    if (!myid.equals("") && !myname.equals("")) {
                        final CategoryVideo new_message = new CategoryVideo(id, pic_url, name, views, likes, dislikes);
                        final Payload payload = new Payload(9, myid, myname, new_message, System.currentTimeMillis());
                        // Binding with flags 0 does not create the service, so the callback runs
                        // only while the service is running. On connection the payload time is
                        // refreshed, because the send may happen later than the tap.
                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                payload.time = System.currentTimeMillis();
                                String myid = PreferenceUtils.getCurrentUserId(null);
                                String myname = PreferenceUtils.getCurrentUserUsername(null);
                                //new message send to group
                                if (ActivityConversation.toId.startsWith("group")) {
                                    //set sender_id as group id
                                    payload.senderId = ActivityConversation.toId;
                                    //add member_id
                                    payload.memberId = myid;
                                    //add his own name
                                    payload.name = myname;
                                }
                                // The message is stored locally first, then announced to the UI as
                                // "MESSAGE_UPDATE", then published to the conversation.
                                mqttService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                mqttService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                mqttService.publishMessage(ActivityConversation.toId, payload);

                                // Unbinding inside the callback makes each tap a one-time
                                // connection.
                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName arg0) {
                            }
                        }, 0);
                    }
                }
            });

            Glide.with(getActivity()).load(model.getThumbUrl()).apply(new RequestOptions().fitCenter()).into(videoThumb);
            videoName.setText(model.getChannelTitle());
            videoDescription.setText(Html.fromHtml(model.getVideoTitle()));
            videoViews.setText(formatViewCount(model.getViewCount()));
        }

        /**
         * Integer-divides the count to whole units: "1500" gives "1k views" and "2500000" gives
         * "2m views". A null or empty string, or one that Long.parseLong rejects, gives a single
         * space.
         */
        String formatViewCount(String viewCount) {
            String viewText = " ";
            try {
                if (viewCount != null && !viewCount.equals("")) {
                    long value = Long.parseLong(viewCount);
                    if (value > 999 && value < 1000000) {
                        viewText = (value / 1000) + "k views";
                    } else if (value > 999999 && value < 1000000000) {
                        viewText = (value / 1000000) + "m views";
                    } else {
                        viewText = (value / 1000000000) + "b views";
                    }
                }
            } catch (Exception e) {
            }
            return viewText;
        }

        void clearAnimation() {
            // Called when the card leaves the window so a pending entry animation stops.
            cardView.clearAnimation();
        }
    }
}
