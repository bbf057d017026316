/*
 * Shows one tab's stickers from a StickerDatum in a four-column staggered grid and sends a tapped
 * sticker into the current conversation. Each cell loads a local copy from the app's files
 * directory when one exists. Otherwise it shows the remote URI and starts an AsyncSticker that
 * saves the file there and then sends a local "DOWNLOAD COMPLETE" broadcast. Sending binds
 * MqttConnectionManagerService, builds a Payload, then saves it, broadcasts it to the UI and
 * publishes it to ActivityConversation.toId. positionTab picks the category for the adapter, the
 * holders and the click handler, while hasAnimatedOnce and lastPosition drive the entrance
 * animation.
 */
package com.obrivia.app.features.conversation.emojis;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategorySticker;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerDownload;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.StickerRequestPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RecylcerSticker extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerStickerAdapter stickerAdapter;
    /**
     * Index into stickerDatum.getSticker() that selects this tab's category; it comes from the
     * "position" argument and stays 0 when no arguments were given.
     */
    private int positionTab;
    private StickerDatum mStickerDatum;
    /**
     * Static, so it is shared by every instance; each sendSticker call overwrites it with the
     * category just sent.
     */
    public static String ACTION_STICKER_CATEGORY = "";
    private StickerRequestPresenter presenter;
    private TextView textViewErrorMsg, textViewCount;
    private ImageView imageViewDownloadArrow;
    private View view;
    private boolean hasAnimatedOnce = false;
    private int lastPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recylcer_sticker, container, false);
        // Four spans; the second argument 1 already equals VERTICAL, so the setOrientation call
        // below keeps the same orientation.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(4, 1);
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_stickers);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        textViewErrorMsg = (TextView) view.findViewById(R.id.textview_error_msg);
        textViewCount = (TextView) view.findViewById(R.id.textview_count);
        imageViewDownloadArrow = (ImageView) view.findViewById(R.id.imageview_download);
        imageViewDownloadArrow.setVisibility(View.GONE);
        textViewCount.setVisibility(View.GONE);

        // Without arguments, no adapter is set and no error text is shown, so the grid just stays
        // empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            positionTab = bundle.getInt("position");

            if (bundle.getSerializable("stickerDatum") != null) {
                mStickerDatum = (StickerDatum) bundle.getSerializable("stickerDatum");
                stickerAdapter = new RecyclerStickerAdapter(mStickerDatum);
                recyclerView.setAdapter(stickerAdapter);
            } else {
                textViewErrorMsg.setVisibility(View.VISIBLE);
                textViewErrorMsg.setText(getString(R.string.sticker_no_data_found));
            }
        }


        return view;
    }

    private class RecyclerStickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {

        StickerDatum stickerDatum;

        RecyclerStickerAdapter(StickerDatum stickerDatum) {
            this.stickerDatum = stickerDatum;
            this.stickerDatum.setSticker(stickerDatum.getSticker());
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, parent, false);
            return new StickerViewHolder(view, stickerDatum);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder viewHolder, int position) {
            viewHolder.bindItem(position);
            setAnimation(viewHolder.stickerItemView, position);
        }

        @Override
        public int getItemCount() {
            Log.e("getItemCount", "" + stickerDatum.getSticker().size());

            // An empty category list returns 0 without indexing; otherwise the count is the size
            // of the selected category's list. For example, with three categories and positionTab
            // 1 holding 12 stickers, it returns 12; a positionTab at or beyond the list size makes
            // get throw.
            return (stickerDatum.getSticker().size() == 0) ? stickerDatum.getSticker().size() : stickerDatum.getSticker().get(positionTab).getStickers().size();
        }

        @Override
        public void onViewDetachedFromWindow(StickerViewHolder holder) {
            // Stops an entrance animation that is still running on a view that scrolled away,
            // before it gets recycled.
            holder.clearAnimation();
        }

        /**
         * hasAnimatedOnce becomes true only when the first delayed runnable runs. Every new
         * position bound within those first 400 ms is therefore hidden and animated in by its own
         * runnable. For example, an initial screen binding positions 0 to 11 animates all twelve,
         * while position 12 bound later is shown at once with no animation.
         */
        private void setAnimation(final View viewToAnimate, int position) {

            // If the bound view wasn't previously displayed on screen, it's animated
            if (getActivity() != null) {
                if (position > lastPosition) {
                    if (!hasAnimatedOnce) {
                        viewToAnimate.setVisibility(View.INVISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may have detached during the 400 ms delay; in that
                                // case the view is left INVISIBLE and the flag stays false.
                                if (getActivity() != null) {


                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                    viewToAnimate.setVisibility(View.VISIBLE);
                                    viewToAnimate.startAnimation(animation);
                                    hasAnimatedOnce = true;
                                }
                            }
                        }, 400);
                    }
                    // Advances even when no animation runs, so positions bound again while
                    // scrolling back are never animated.
                    lastPosition = position;
                }
            }

        }

    }


    class StickerViewHolder extends RecyclerView.ViewHolder {

        View stickerItemView;
        ImageView imageView;
        StickerDatum stickerDatum;

        public StickerViewHolder(View itemView, StickerDatum stickerDatum) {
            super(itemView);
            this.stickerDatum = stickerDatum;

            imageView = (ImageView) itemView.findViewById(R.id.sticker);
            this.stickerItemView = itemView;
        }

        public void bindItem(int position) {
            // The path is used in three ways: as the relative local path, appended to the remote
            // base URL, and split on "/" so its second segment becomes the download file name. A
            // path with no "/" makes that split index throw.
            final String stickerPath = stickerDatum.getSticker().get(positionTab).getStickers().get(position);
            String uriPath = Constants.getLocalUrl("https://cdn.example/assets/") + stickerPath;


            Uri uri = Uri.parse(uriPath);


            // downloadFile writes to filesDir/appname/Sticker/categoryName/fileName. This lookup
            // finds that file only when the path's first segment equals the category name.
            File externalStorage = new File(MainApplication.mContext.getFilesDir().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name)
                    + File.separator + "Sticker" + File.separator + stickerPath);

            if (externalStorage.exists()) {
                String path = externalStorage.getAbsolutePath();
                Glide.with(getActivity()).load(path).into(imageView);

                String categoryName = stickerDatum.getSticker().get(positionTab).getCategoryName();

            } else {
                // A new task starts on every bind that finds no local file, so rebinding the same
                // cell before its download ends starts another download.
                AsyncSticker asyncSticker = new AsyncSticker();
                asyncSticker.execute(new StickerDownload(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name)
                        + File.separator + "Sticker", stickerPath.split("/")[1], stickerDatum.getSticker().get(positionTab).getCategoryName()));

                // Shows the remote image at once while the download runs; later binds pick up the
                // local file.
                Glide.with(getActivity()).load(uri).into(imageView);
            }

            // The listener is replaced on each bind and captures this bind's stickerPath.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final String category = stickerDatum.getSticker().get(positionTab).getCategoryName();
                    sendSticker(category, stickerPath);

                }
            });


        }

        void clearAnimation() {
            stickerItemView.clearAnimation();
        }
    }

    private void sendSticker(String category, String stickerPath) {
        if (getActivity() == null)
            return;

        ACTION_STICKER_CATEGORY = category;

        String name = PreferenceUtils.getCurrentUserUsername("");
        String senderId = PreferenceUtils.getCurrentUserId("");
        // Returns without sending when either stored value comes back as the "" default.
        if (senderId.equals("") || name.equals(""))
            return;

        final CategorySticker lastMessage = new CategorySticker(stickerPath);
        // Built before binding and captured by the connection callback, which refreshes time to
        // the moment the service actually connects.
        final Payload payload = new Payload(33, senderId, name, lastMessage, System.currentTimeMillis());

        final Context context = getActivity();
        Intent intent = new Intent(getActivity(), MqttConnectionManagerService.class);
        // The flags are 0, without BIND_AUTO_CREATE, so the binding does not create the service.
        // The callback fires only once the service is running.
        context.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) iBinder;
                MqttConnectionManagerService service = binder.getService();

                payload.time = System.currentTimeMillis();

                String currentUserId = PreferenceUtils.getCurrentUserId("");
                String currentUsername = PreferenceUtils.getCurrentUserUsername("");

                // For a group target, senderId carries the group id and the user's own id and name
                // move to memberId and name.
                if (ActivityConversation.toId.startsWith("group")) {
                    payload.senderId = ActivityConversation.toId;
                    payload.memberId = currentUserId;
                    payload.name = currentUsername;
                }

                // Order inside the callback: store locally, notify the UI with "MESSAGE_UPDATE",
                // publish to the target id, then unbind. The connection is used for a single send.
                service.saveVerticalToDb(payload, true, ActivityConversation.toId);

                String actions = "MESSAGE_UPDATE";
                service.broadcastToUi(payload, actions);
                service.publishMessage(ActivityConversation.toId, payload);
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, 0);
    }

    public class AsyncSticker extends AsyncTask<StickerDownload, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(StickerDownload... stickerDownload) {

            // Always returns null, so onPostExecute runs and broadcasts after success, failure and
            // non-200 responses alike.
            return downloadFile(stickerDownload);
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            broadcastDownloadComplete(aVoid);
        }

        protected Void downloadFile(final StickerDownload... stickerArg) {
            InputStream is = null;
            OutputStream os = null;
            HttpURLConnection connection = null;
            File file1 = null;
            boolean completed = false;
            try {
                // The URL is the remote base plus category name, "/" and file name, which mirrors
                // the local directory layout used below.
                URL urlDownload = new URL(Constants.getLocalUrl("https://cdn.example/assets/") + stickerArg[0].getCategoryname() + "/" + stickerArg[0].getFilePath());
                connection = (HttpURLConnection) urlDownload.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    // Returns before any file is created; the finally block still disconnects.
                    return null;
                }

                // download the file
                is = connection.getInputStream();
                recyclerView.getContext().getFilesDir();
                File directory = new File(MainApplication.mContext.getFilesDir().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name)
                        + File.separator + "Sticker" + File.separator + stickerArg[0].getCategoryname());
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                file1 = new File(directory.getAbsolutePath() + "/" + stickerArg[0].getFilePath());
                // FileOutputStream creates or truncates the file anyway, so this call's result
                // does not change the outcome.
                boolean b = file1.createNewFile();
                os = new FileOutputStream(new File(directory.getAbsolutePath() + "/" + stickerArg[0].getFilePath()));

                // Copies the body in 4096-byte chunks until read returns -1.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    // allow canceling

                    if (isCancelled()) {
                        is.close();
                        return null;
                    }
                    total += count;

                    os.write(data, 0, count);
                }
                completed = true;


            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (os != null)
                        os.close();
                    if (is != null)
                        is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // completed is set only after the copy loop ends, so any exception or cancel
                // removes the partial file once the streams are closed.
                if (!completed && file1 != null)
                    file1.delete();
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        /**
         * The broadcast goes through LocalBroadcastManager and reaches only receivers in this
         * process. The intent has no extras, so receivers cannot tell which sticker finished or
         * whether it succeeded.
         */
        protected void broadcastDownloadComplete(Void result) {
            super.onPostExecute(result);

            Intent intent = new Intent("DOWNLOAD COMPLETE");
            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

        }
    }


}
