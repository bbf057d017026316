/*
 * Shows trending GIFs in a two-column grid, loads more pages as the user nears the end, and sends
 * a tapped GIF as a message through MqttConnectionManagerService. onCreateView installs an adapter
 * over an empty RiffsyData and requests the first page with a null cursor. Each
 * onTrendingDataReceived then appends a page to that same data object. The view holders share that
 * object, so they see the appended results, and they read the fragment's presenter, requestedNext,
 * cardWidth and animation fields. To send, a click binds to the service, which saves, broadcasts
 * and publishes the payload for ActivityConversation.toId; the connection callback then unbinds.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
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

public class RecyclerTrending extends Fragment implements RiffsyRequestsPresenter.RiffsyPresenterToTrendingView {
    private static final String TAG = "RecyclerTrending";

    public RecyclerTrending() {
    }

    private RecyclerTrendingAdapter mAdapter;
    private ProgressBar progressBar;
    private View view;
    private RecyclerView recyclerView;
    private TextView textViewErrorMsg;
    private static final int VISIBLE_CARD_COUNT = 2;
    private int cardWidth, lastPosition = -1;
    private boolean hasAnimatedOnce = false;
    private RiffsyRequestsPresenter presenter;
    /**
     * Cursor of the last next-page request. It starts null so the first real cursor passes the
     * duplicate check in bindItem, and binding the trigger position again does not fetch the same
     * page twice.
     */
    private String requestedNext;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.recycler_new, container, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), VISIBLE_CARD_COUNT);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        cardWidth = metrics.widthPixels / VISIBLE_CARD_COUNT;
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(gridLayoutManager);
        progressBar = (ProgressBar)view.findViewById(R.id.progressbar_recycler_trending);
        textViewErrorMsg = (TextView)view.findViewById(R.id.textView_error_msg);
        presenter = new RiffsyRequestsPresenter();
        // A null cursor asks for the first page. The answer arrives in onTrendingDataReceived or
        // onErrorRiffsyDataReceived.
        presenter.getRiffsyTrendingDataFromApi(this, null);
        // The adapter starts with an empty list instead of waiting for data. Every page, the first
        // included, then goes through addAll, and all holders share one data object.
        RiffsyData riffsyTags = new RiffsyData();
        ArrayList list = new ArrayList<>();
        riffsyTags.setResults(list);
        progressBar.setVisibility(View.VISIBLE);
        mAdapter = new RecyclerTrendingAdapter(riffsyTags);
        recyclerView.setAdapter(mAdapter);


        return view;

    }



    class RecyclerTrendingAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {

        RiffsyData data;

        RecyclerTrendingAdapter(RiffsyData data) {
            this.data = data;
        }

        /**
         * Copies the current results and the new page into a fresh list, stores it on the same
         * RiffsyData the holders hold, and takes the new page's next cursor for the following
         * request. For example, 20 results plus a 20-item page gives 40 items, and the next fetch
         * triggers at position 35.
         */
        public void addAll(RiffsyData moreItems) {
            List<Result> result = new ArrayList();
            result.addAll(data.getResults());
            result.addAll(moreItems.getResults());
            data.setResults(result);
            data.setNext(moreItems.getNext());
            notifyDataSetChanged();
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_trending, parent, false);
            return new RestaurantsViewHolder(view, data);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {

            holder.bindItem(position);
            setAnimation(holder.cardView, position);
        }

        @Override
        public int getItemCount() {
            return data.getResults().size();
        }

        @Override
        public void onViewDetachedFromWindow(RestaurantsViewHolder holder) {
            holder.clearCardAnimation();
        }

        /**
         * Uses the same one-shot entry animation as the reactions grid. Because bindItem resets
         * hasAnimatedOnce when it requests a page, cards bound after a request are hidden and
         * animated again until the next 400 ms runnable fires.
         */
        private void setAnimation(final View view, int position) {
            if(getActivity() != null) {
                if (position > lastPosition) {
                    if (!hasAnimatedOnce) {
                        view.setVisibility(View.INVISIBLE);
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                if (getActivity() != null) {
                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                    view.setVisibility(View.VISIBLE);
                                    view.startAnimation(animation);
                                    hasAnimatedOnce = true;
                                }
                            }
                        };
                        handler.postDelayed(r, 400);
                    }
                    lastPosition = position;
                }
            }
        }
    }

    /**
     * The GIF view's height is 60% of cardWidth, the same ratio the reactions cards use.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView gifView;
        View cardView;
        RiffsyData data;

        public RestaurantsViewHolder(View itemView, RiffsyData data) {
            super(itemView);
            this.data = data;
            gifView = (SimpleDraweeView) itemView.findViewById(R.id.gif);
            gifView.getLayoutParams().height = (int)(cardWidth * 0.6f);
            cardView = itemView;

        }

        /**
         * The trigger is the fifth-from-last position: with 20 results it fires at 15, and with
         * fewer than 5 results the target is negative, so it never fires. An empty or "0" cursor
         * counts as the end of the list.
         */
        public void bindItem(final int position) {
            // Request the next page when the list is close to its end
            if (position == data.getResults().size() - 5 && data.getNext() != null
                    && !"".equals(data.getNext()) && !"0".equals(data.getNext()) && !data.getNext().equals(requestedNext)) {
                requestedNext = data.getNext();
                hasAnimatedOnce = false;
                presenter.getRiffsyTrendingDataFromApi(RecyclerTrending.this, data.getNext());
            }

            // Only the first media entry is used. Its small GIF is displayed, auto-playing through
            // Fresco, and both URLs go into the sent message.
            final String tinyGifUrl = data.getResults().get(position).getMedia().get(0).getTinygif().getUrl();
            final String gifUrl = data.getResults().get(position).getMedia().get(0).getGif().getUrl();
            Uri uri = Uri.parse(tinyGifUrl);
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            gifView.setController(controller);
            gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String u_name = PreferenceUtils.getCurrentUserUsername("");
                    String u_id = PreferenceUtils.getCurrentUserId("");
                    // Nothing is sent unless both a user id and a username are stored.
                    if (!u_id.equals("") && !u_name.equals("")) {
                        final CategoryGif categoryGif = new CategoryGif(tinyGifUrl,gifUrl);
                        final Payload payload = new Payload(15, u_id, u_name, categoryGif, System.currentTimeMillis());
                        // The application context both binds and unbinds, since unbindService must
                        // be called on the context that made the binding.
                        final Context bindContext = getActivity().getApplicationContext();
                        ServiceConnection serviceConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName className, IBinder service) {
                                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                MqttConnectionManagerService mService = binder.getService();
                                // The timestamp is refreshed because the connection arrives some
                                // time after the tap. In a group conversation, senderId becomes
                                // the group id and the actual user moves to memberId and name.
                                payload.time = System.currentTimeMillis();
                                String senderId = PreferenceUtils.getCurrentUserId("");
                                String senderName = PreferenceUtils.getCurrentUserUsername("");
                                if (ActivityConversation.toId.startsWith("group")) {
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = senderId;
                                    payload.name = senderName;

                                }
                                // The message is stored locally, pushed to the UI as
                                // MESSAGE_UPDATE and published for ActivityConversation.toId, and
                                // then the one-shot binding is released.
                                mService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                mService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                mService.publishMessage(ActivityConversation.toId, payload);
                                bindContext.unbindService(this);
                            }
                            @Override
                            public void onServiceDisconnected(ComponentName arg0) {
                            }
                        };
                        Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
                        // Flags of 0 leave out BIND_AUTO_CREATE, so the connection is delivered
                        // only while the service is already running.
                        bindContext.bindService(intent, serviceConnection, 0);

                    }
                }
            });

        }

        void clearCardAnimation() {
            cardView.clearAnimation();
        }

    }

    @Override
    public void onSearchTagDataReceived(RiffsyData riffsyData) {

    }

    /**
     * Every response hides the spinner. A non-empty page is appended and an empty one shows the
     * no-data message. A null response or null result list leaves the grid as it is, with no
     * message.
     */
    @Override
    public void onTrendingDataReceived(RiffsyData riffsyData) {
        if(mAdapter != null) {
            progressBar.setVisibility(View.GONE);
            if(riffsyData != null && riffsyData.getResults() != null && riffsyData.getResults().size() > 0)
                mAdapter.addAll(riffsyData);
            else if(riffsyData != null && riffsyData.getResults() != null && riffsyData.getResults().size() <= 0) {
                textViewErrorMsg.setText(MainApplication.mContext.getString(R.string.sticker_no_data_found));
                textViewErrorMsg.setVisibility(View.VISIBLE);
            }
            else if(riffsyData != null && riffsyData.getResults() != null)
                textViewErrorMsg.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
            textViewErrorMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the spinner and shows the error view with the text the layout already holds.
     */
    @Override
    public void onErrorRiffsyDataReceived() {
        progressBar.setVisibility(View.GONE);
        textViewErrorMsg.setVisibility(View.VISIBLE);

    }

}
