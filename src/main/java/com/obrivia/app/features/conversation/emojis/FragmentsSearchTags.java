/*
 * Shows GIF search results for a tag in a two-column grid and sends a tapped GIF as a chat
 * message. onCreateView reads the "tag" argument and asks RiffsyRequestsPresenter for results.
 * onSearchTagDataReceived then builds RecyclerSearchTagAdapter, whose holders load each tiny GIF
 * preview with Fresco. A tap builds a Payload, binds MqttConnectionManagerService, and saves,
 * broadcasts and publishes the payload to ActivityConversation.toId before unbinding. The fields
 * lastPosition and hasAnimatedOnce, which the adapter shares, decide which items get the delayed
 * entry animation.
 */
package com.obrivia.app.features.conversation.emojis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.rifsy.Result;
import com.obrivia.app.models.rifsy.RiffsyData;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.RiffsyRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentsSearchTags extends Fragment implements RiffsyRequestsPresenter.RiffsyPresenterToTrendingView {
    private static final String TAG = "FragmentsSearchTags";
    private View view;
    private RiffsyRequestsPresenter presenter;
    private ProgressBar progressBar;
    private RecyclerSearchTagAdapter mAdapter;
    private RecyclerView recyclerView;
    private TextView textViewErrorMsg;
    /**
     * Sets the grid column count and also divides the screen width into cardWidth. For example, a
     * 1080 px wide screen gives a card width of 540.
     */
    private static final int VISIBLE_CARD_COUNT = 2;
    private int cardWidth;

    /**
     * Holds the highest position bound so far. It starts at -1 so that position 0 counts as new.
     */
    private int lastPosition = -1;
    /**
     * Becomes true once the first delayed animation has run; after that, newly bound items are no
     * longer hidden and animated.
     */
    private boolean hasAnimatedOnce = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recycler_gifs, container, false);

        final DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        cardWidth = metrics.widthPixels / VISIBLE_CARD_COUNT;

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), VISIBLE_CARD_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar_recycler_trending);
        textViewErrorMsg = (TextView) view.findViewById(R.id.textview_error_msg);

        final View bu = view.findViewById(R.id.back_button);
        bu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        presenter = new RiffsyRequestsPresenter();
        // The fragment must be created with arguments containing "tag", because getArguments()
        // returns null when none were set.
        presenter.getRiffsySearchTagDataFromApi(this, getArguments().getString("tag"));
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onErrorRiffsyDataReceived() {
        // Shows the error view with whatever text it currently holds.
        progressBar.setVisibility(View.GONE);
        textViewErrorMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTrendingDataReceived(RiffsyData riffsyData) {
    }

    @Override
    public void onSearchTagDataReceived(RiffsyData riffsyData) {
        // Logs the paging cursor returned with the results.
        Log.e(TAG, "onSearchTagDataReceived: " + (riffsyData != null ? riffsyData.getNext() : null));
        progressBar.setVisibility(View.GONE);
        // Only the first non-empty response builds the list. A response that arrives after the
        // adapter exists attaches it to the current grid.
        if (mAdapter == null) {
            if (riffsyData != null) {
                // A null result list or an empty one shows the "no data found" text. A null
                // response shows the error view unchanged.
                if (riffsyData.getResults() != null && riffsyData.getResults().size() > 0) {
                    mAdapter = new RecyclerSearchTagAdapter(riffsyData);
                    recyclerView.setAdapter(mAdapter);
                } else {
                    textViewErrorMsg.setText(MainApplication.mContext.getString(R.string.sticker_no_data_found));
                    textViewErrorMsg.setVisibility(View.VISIBLE);
                }
            } else {
                textViewErrorMsg.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setAdapter(mAdapter);
        }
    }

    class RecyclerSearchTagAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {
        RiffsyData data;

        public RecyclerSearchTagAdapter(RiffsyData data) {
            this.data = data;
        }

        /**
         * Builds a new list with the existing results first and the new ones after, then takes the
         * new paging cursor. For example, 20 existing plus 10 new gives 30 items. Both result
         * lists must be non-null.
         */
        public void addAll(RiffsyData data) {
            List<Result> results = new ArrayList<>();
            results.addAll(this.data.getResults());
            results.addAll(data.getResults());
            this.data.setResults(results);
            this.data.setNext(data.getNext());
            notifyDataSetChanged();
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trending, parent, false);

            // Every holder shares this same data object, so a list replaced by addAll is the one
            // read at the next bind.
            return new RestaurantsViewHolder(itemView, data);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {
            holder.bindItem(position);
            // Animation is decided after binding, using the adapter position.
            setAnimation(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            return data.getResults().size();
        }

        @Override
        public void onViewDetachedFromWindow(RestaurantsViewHolder holder) {
            // Stops any animation still running on a view that leaves the window.
            holder.clearAnimation();
        }

        private void setAnimation(final View itemView, int position) {
            // Skips animation once the fragment is detached, because the animation is loaded from
            // the activity.
            if (getActivity() == null)
                return;
            // Only positions beyond the highest one seen are considered, so scrolling back never
            // animates. On the first layout, positions 0 to 5 are each hidden and scheduled before
            // any runnable sets hasAnimatedOnce, so all of them animate. Items bound after that
            // are shown with no animation.
            if (position > lastPosition) {
                if (!hasAnimatedOnce) {
                    itemView.setVisibility(View.INVISIBLE);
                    // The handler is created on the thread calling onBindViewHolder, so the
                    // runnable runs on that same thread 400 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may have been detached during the
                            // 400 ms delay.
                            if (getActivity() == null)
                                return;
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                            itemView.setVisibility(View.VISIBLE);
                            itemView.startAnimation(animation);
                            hasAnimatedOnce = true;
                        }
                    }, 400);
                }
                lastPosition = position;
            }
        }
    }

    class RestaurantsViewHolder extends RecyclerView.ViewHolder {
        RiffsyData riffsyData;
        SimpleDraweeView gifView;
        View itemView;

        public RestaurantsViewHolder(View view, RiffsyData riffsyData) {
            super(view);
            this.riffsyData = riffsyData;
            this.gifView = (SimpleDraweeView) view.findViewById(R.id.gif);
            // Sets the GIF height to 60% of the card width. A 540 px card gives a height of 324.
            gifView.getLayoutParams().height = (int) ((float) cardWidth * 0.6F);
            this.itemView = view;
        }

        public void bindItem(final int position) {
            // Reads the first media entry: the tiny GIF for the preview and the full GIF for the
            // message. The media list must be non-empty.
            final String url = riffsyData.getResults().get(position).getMedia().get(0).getTinygif().getUrl();
            final String gifUrl = riffsyData.getResults().get(position).getMedia().get(0).getGif().getUrl();
            Uri uri = Uri.parse(url);
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true);

            AbstractDraweeController abstractDraweeController = controller.build();

            gifView.setController(abstractDraweeController);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values default to an empty string when unset, and either one being
                    // empty cancels the send.
                    final String senderUsername = PreferenceUtils.getCurrentUserUsername("");
                    final String senderId = PreferenceUtils.getCurrentUserId("");
                    if (senderId.equals("") || senderUsername.equals("")) {
                        return;
                    }

                    CategoryGif gif = new CategoryGif(url, gifUrl);

                    // 15 is the payload type for a GIF message
                    final Payload payload = new Payload(15, senderId, senderUsername,
                            gif, System.currentTimeMillis());

                    // The application context keeps the binding independent of the fragment's
                    // lifetime. getActivity() must still be non-null at click time.
                    final Context appContext = getActivity().getApplicationContext();
                    // With flags 0 (no BIND_AUTO_CREATE), this bind does not itself create the
                    // service.
                    appContext.bindService(new Intent(appContext, MqttConnectionManagerService.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                            // The time is refreshed here because the connection can arrive some
                            // time after the click.
                            payload.time = System.currentTimeMillis();
                            String userId = PreferenceUtils.getCurrentUserId(null);
                            String userName = PreferenceUtils.getCurrentUserUsername(null);
                            // For group conversations, senderId becomes the group id, and the
                            // actual user moves into memberId and name.
                            if (ActivityConversation.toId.startsWith("group")) {
                                payload.senderId = ActivityConversation.toId;
                                payload.memberId = userId;
                                payload.name = userName;
                            }
                            // The message is stored locally and shown in the UI before it is
                            // published.
                            mqttService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                            mqttService.broadcastToUi(payload, "MESSAGE_UPDATE");
                            mqttService.publishMessage(ActivityConversation.toId, payload);
                            // Unbinds right after one send, so each tap makes its own binding.
                            appContext.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, 0);
                }
            });

        }

        void clearAnimation() {
            itemView.clearAnimation();
        }

    }
}
