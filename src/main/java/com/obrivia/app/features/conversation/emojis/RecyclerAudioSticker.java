/*
 * Shows the audio stickers stored on the device in a three-column grid. Tapping a sticker's image
 * sends it over MQTT to the open conversation, and its play button plays the matching sound. When
 * the view is created, image and audio files are paired by base name into audioStickerLists, and
 * the presenter is asked for the server's sticker list. If the server's count differs, the
 * download button appears; pressing it hands the missing stickers to AsyncAudioSticker. Download
 * progress and each finished sticker come back as local broadcasts that append to the same list
 * the adapter reads.
 */
package com.obrivia.app.features.conversation.emojis;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.audiosticker.AudioSticker;
import com.obrivia.app.models.audiosticker.AudioStickerObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AudioStickerPresenter;
import com.obrivia.app.utils.AsyncAudioSticker;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fragment for showing Audio Stickers in GridView.
 */

public class RecyclerAudioSticker extends Fragment implements AudioStickerPresenter.AudioStickerPresenterView{

    public static String ACTION_STICKER_CATEGORY = "";
    private int positionTab;
    private ImageView fabButton;

    //Views
    private View view;
    private RecyclerView recyclerView;
    private RecyclerAudioStickerAdapter stickerAdapter;
    private ProgressBar audioStickerProgressbar;
    private TextView progressText;

    //Audio stickers available on the device
    private ArrayList<AudioSticker> audioStickerLists = new ArrayList<>();

    //List of Files in temporary directory
    private ArrayList<File> imageList = new ArrayList<>();
    private ArrayList<File> audioFileList = new ArrayList<>();

    //Audio Sticker List received from server
    private ArrayList<AudioSticker> newAudioStickerLists = new ArrayList<>();

    //BASEURL received from API.
    private String BASEURL;

    /**
     * Created in onCreateView and given this fragment, so it answers through
     * onAudioStickerDataReceived or onAudioStickerOnError.
     */
    private AudioStickerPresenter presenter;

    //Players created by the rows, released when the view is destroyed
    private final ArrayList<MediaPlayer> mediaPlayers = new ArrayList<>();

    /**
     * The order matters: populateAudioArray shows the download button and hides the progress bar,
     * so both views must be looked up before it runs. The receiver is also registered before any
     * download can be started from this view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_recylcer_sticker, container, false);

        // Three columns that scroll vertically; the setOrientation call that follows repeats the
        // orientation already given here.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setOrientation(StaggeredGridLayoutManager.VERTICAL);

        recyclerView = view.findViewById(R.id.recycler_view_stickers);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        audioStickerProgressbar = view.findViewById(R.id.progressbar_audioSticker);
        fabButton = view.findViewById(R.id.imageview_download);
        progressText = view.findViewById(R.id.textview_count);

        presenter = new AudioStickerPresenter();

        // These two action strings must match the ones tested in localReceiver exactly, including
        // the space in "DOWNLOAD COMPLETE".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD COMPLETE");
        intentFilter.addAction("INTENT_AUDIO_STICKER_PER_DOWNLOAD");

        // A receiver is registered for each created view. onDestroyView unregisters it while an
        // activity is attached, and onStop unregisters it when the activity is finishing.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, intentFilter);

        imageList = Utility.getAudioStickerImageList();

        audioFileList = Utility.getAudioStickerFileList();

        //Progressbar visible
        audioStickerProgressbar.setVisibility(View.VISIBLE);

        //Method to populate the array
        populateAudioArray(imageList, audioFileList);
        // The adapter reads the fragment's audioStickerLists field directly, so later additions
        // only need a notifyDataSetChanged to appear.
        stickerAdapter = new RecyclerAudioStickerAdapter(audioStickerLists);
        recyclerView.setAdapter(stickerAdapter);

        // Runs asynchronously. By the time the result arrives, populateAudioArray has usually
        // hidden the progress bar already.
        presenter.getAudioSticker(this);

        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the button stops the same batch from being started twice. Only
                // onAudioStickerDataReceived or a new populateAudioArray pass shows it again.
                fabButton.setVisibility(View.GONE);

                // If the button was shown by populateAudioArray before the server replied, BASEURL
                // is still null and newAudioStickerLists is empty, so an empty list goes to the
                // download task.
                writeAudioFiles(BASEURL, newAudioStickerLists, audioStickerLists);
            }
        });

        return view;
    }

    /**
     * Only the first entry of getAudioStickerObjects is read. For example, 10 local stickers
     * against 12 on the server shows the download button, stores the base URL, queues all 12 for
     * filtering in writeAudioFiles and caches the reply. Equal counts change nothing, and any
     * button that populateAudioArray already showed stays visible.
     */
    @Override
    public void onAudioStickerDataReceived(AudioStickerObject audioStickerObject) {

        //Progressbar visibility gone
        audioStickerProgressbar.setVisibility(View.GONE);

        if(audioStickerObject != null){
            if(audioStickerLists.size() != audioStickerObject.getAudioStickerObjects().get(0).getAudioStickerArrayList().size()){
                fabButton.setVisibility(View.VISIBLE);

                BASEURL = audioStickerObject.getAudioStickerObjects().get(0).getBaseUrl();

                newAudioStickerLists.addAll(audioStickerObject.getAudioStickerObjects().get(0).getAudioStickerArrayList());

                // The cached JSON is what populateAudioArray reads back on the next view creation
                // to recover sticker names.
                String jsonData = new Gson().toJson(audioStickerObject, AudioStickerObject.class);
                PreferenceUtils.setAudioStickerData(jsonData);
            }
        }

    }

    /**
     * Hides the progress bar and shows the message through the application context held in
     * MainApplication.mContext.
     */
    @Override
    public void onAudioStickerOnError(String errorMessage) {

        audioStickerProgressbar.setVisibility(View.GONE);

        Utility.showToast(MainApplication.mContext, errorMessage);
    }


    /**
     * <p>Subclass to inisitialise RecyclerView and bind the items</p>
     */
    private class RecyclerAudioStickerAdapter extends RecyclerView.Adapter<AudioStickerViewHolder> {

        /**
         * The argument is not stored. Every method reads the fragment's audioStickerLists field
         * instead, and onCreateViewHolder passes that same list on.
         */
        public RecyclerAudioStickerAdapter(final ArrayList<AudioSticker> items) {
        }

        /**
         * Appends to the shared list and redraws every row, because notifyDataSetChanged gives no
         * position information.
         */
        public void addAll(ArrayList<AudioSticker> catlist) {
            audioStickerLists.addAll(catlist);
            notifyDataSetChanged();
        }

        @Override
        public AudioStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sticker, parent, false);
            return new AudioStickerViewHolder(v, audioStickerLists);
        }

        @Override
        public void onBindViewHolder(final AudioStickerViewHolder holder, final int listPosition) {

            // All click listeners are set inside bindItem, so a recycled holder gets listeners for
            // its new position.
            holder.bindItem(listPosition);

        }


        @Override
        public int getItemCount() {
            return audioStickerLists.size();
        }
    }


    /**
     * <p>Subclass to bind the items</p>
     */
    class AudioStickerViewHolder extends RecyclerView.ViewHolder {

        ImageButton playButton;
        ImageView stickerImage;


        /**
         * Fixed directories under external storage, namely <app name>/Sticker/Images and <app
         * name>/Sticker/Audio. bindItem resolves each sticker's file names against them.
         */
        File imageDir, audioDir;
        /**
         * This row's current player. Each tap on the play button replaces it, and it is also kept
         * in the fragment's mediaPlayers so onDestroyView can release it.
         */
        MediaPlayer mediaPlayer;

        public AudioStickerViewHolder(View itemView, final ArrayList<AudioSticker> array) {

            super(itemView);
            stickerImage = itemView.findViewById(R.id.sticker);
            playButton = itemView.findViewById(R.id.button_play);
            playButton.setVisibility(View.VISIBLE);
            imageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + MainApplication.mContext.getString(R.string.app_name)
                    + File.separator
                    + "Sticker"
                    + File.separator
                    + "Images");
            audioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + MainApplication.mContext.getString(R.string.app_name)
                    + File.separator
                    + "Sticker"
                    + File.separator
                    + "Audio");
            mediaPlayer = null;
        }

        /**
         * Nothing is set up when the image file is missing, so a row only gets its image and
         * listeners once the image exists on disk.
         */
        public void bindItem(final int listPosition) {

            final File imageFile = new File(imageDir, audioStickerLists.get(listPosition).getStickerImage());
            if (imageFile.exists()) {
                Glide.with(getActivity()).load(imageFile).into(stickerImage);

                stickerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Both values default to the empty string, and the tap is ignored unless
                        // both are non-empty.
                        String username = PreferenceUtils.getCurrentUserUsername("");

                        String userId = PreferenceUtils.getCurrentUserId("");

                        if (!userId.equals("") && !username.equals("")) {
                            CategoryAudioSticker categoryAudioSticker = new CategoryAudioSticker(
                                    audioStickerLists.get(listPosition).getStickerName(),
                                    audioStickerLists.get(listPosition).getStickerImage(),
                                    audioStickerLists.get(listPosition).getAudioMessage(),
                                    BASEURL);

                            // The timestamp given here is replaced with a fresh one once the
                            // service connects.
                            final Payload payload = new Payload(36,
                                    userId,
                                    username,
                                    categoryAudioSticker,
                                    System.currentTimeMillis());

                            // Flags of 0 omit BIND_AUTO_CREATE, so this bind does not create the
                            // service; onServiceConnected only runs if the MQTT service is already
                            // running. A new connection object is made on every tap.
                            if (getActivity() != null) {
                                /**
                                 * Binding to MQTT COnnection Service
                                 */
                                getActivity().
                                        bindService(new Intent(getActivity(),
                                                        com.obrivia.app.mqtt.MqttConnectionManagerService.class),
                                                new ServiceConnection() {

                                                    @Override
                                                    public void onServiceConnected(ComponentName className,
                                                                                   IBinder service) {
                                                        // The cast to LocalBinder works only because the
                                                        // service runs in this app's process and returns its
                                                        // own binder.
                                                        MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                                        MqttConnectionManagerService mqttService = binder.getService();

                                                        payload.time = System.currentTimeMillis();
                                                        String memberId = PreferenceUtils.getCurrentUserId("");
                                                        String memberName = PreferenceUtils.getCurrentUserUsername("");
                                                        // For group conversations the group id becomes the
                                                        // sender, and the actual user goes into memberId and
                                                        // name. For example, a toId of "group42" sets
                                                        // senderId to "group42".
                                                        if (ActivityConversation.toId.startsWith("group")) {
                                                            payload.senderId = ActivityConversation.toId;
                                                            payload.memberId = memberId;
                                                            payload.name = memberName;

                                                        }

                                                        // The message is saved to the database first, then
                                                        // broadcast to the UI with "MESSAGE_UPDATE", then
                                                        // published to the toId topic.
                                                        mqttService.saveVerticalToDb(payload, true,
                                                                ActivityConversation.toId);
                                                        mqttService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                                        mqttService.publishMessage(ActivityConversation.toId, payload);

                                                        // Unbinding inside the callback makes each tap's
                                                        // connection one-shot, so connections do not pile up
                                                        // across taps.
                                                        getActivity().unbindService(this);

                                                    }

                                                    @Override
                                                    public void onServiceDisconnected(ComponentName arg0) {


                                                    }
                                                },
                                                0);

                            }

                        }
                    }
                });
                playButton.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        File audioFile = new File(audioDir.getAbsoluteFile() + File.separator + audioStickerLists.get(listPosition).getAudioMessage());

                        if (audioFile.exists()) {
                            try {
                                // The row's previous player is stopped, reset and released before
                                // a new one is made. It is also removed from mediaPlayers so
                                // onDestroyView does not release it a second time.
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                    }
                                    mediaPlayer.reset();
                                    mediaPlayer.release();
                                    mediaPlayers.remove(mediaPlayer);
                                    mediaPlayer = null;
                                }

                                mediaPlayer = new MediaPlayer();
                                mediaPlayers.add(mediaPlayer);

                                mediaPlayer.setDataSource(audioFile.getAbsolutePath());

                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                                // prepare() is synchronous, so the file is loaded on the calling
                                // thread before start().
                                mediaPlayer.prepare();

                                mediaPlayer.start();

                                // On completion the player is stopped and reset to idle but not
                                // released. It stays in mediaPlayers until the next tap on this
                                // row or onDestroyView.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                    }
                                });

                            } catch (Exception exception) {
                                // Any failure is only printed, and the player created for this tap
                                // stays in mediaPlayers.
                                exception.printStackTrace();
                            }
                        }

                    }
                });
            }
        }

    }


    /**
     * To populate the list between images' name and mp3's name in temporary directory.
     *
     */
    private void populateAudioArray(ArrayList<File> imageLists, ArrayList<File> audioLists) {

        // The button appears when the two counts differ or when either list is empty. For example,
        // 5 images with 4 audio files shows it, and so does 0 with 0.
        if (imageLists.size() > audioLists.size() ||
                imageLists.size() == 0 ||
                audioLists.size() == 0 ||
                audioLists.size() > imageLists.size()) {
            fabButton.setVisibility(View.VISIBLE);
        }



        // This is the server reply cached by onAudioStickerDataReceived. The empty-string default
        // means nothing is cached, and parsing is skipped.
        String jsonObject = PreferenceUtils.getAudioStickerData("");
        AudioStickerObject stickerObject = null;
        ArrayList<AudioSticker> existingObjects = new ArrayList<>();


        if (!jsonObject.equals("")) {
            try {
                Type type = new TypeToken<AudioStickerObject>() {
                }.getType();
                stickerObject = new Gson().fromJson(jsonObject, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the first object's list supplies sticker names. Without a cache, existingObjects
        // stays empty and every name is blank.
        if (stickerObject != null)
            existingObjects = stickerObject.getAudioStickerObjects().get(0).getAudioStickerArrayList();


        // Every image is compared with every audio file by the text before the first dot. For
        // example, "cat.png" and "cat.mp3" both give "cat" and form one sticker.
        for (File image : imageLists) {
            for (File audio : audioLists) {
                String image_name = image.getName().split("\\.")[0];
                String audio_name = audio.getName().split("\\.")[0];
                if (image_name.equals(audio_name)) {

                    AudioSticker audioSticker = new AudioSticker(image.getName(), audio.getName());
                    // Whether a pair is already listed is decided by AudioSticker.equals, and the
                    // same test finds the cached entry whose name is copied below.
                    if (!audioStickerLists.contains(audioSticker)) {

                        if (existingObjects.size() > 0) {
                            if (existingObjects.contains(audioSticker)) {


                                AudioSticker sticker = new AudioSticker(image.getName(),
                                        audio.getName(),
                                        existingObjects.get(existingObjects.indexOf(audioSticker)).getStickerName());
                                audioStickerLists.add(sticker);


                            } else {
                                AudioSticker sticker = new AudioSticker(image.getName(),
                                        audio.getName(),
                                        "");
                                audioStickerLists.add(sticker);
                            }
                        } else {
                            AudioSticker sticker = new AudioSticker(image.getName(),
                                    audio.getName(),
                                    "");
                            audioStickerLists.add(sticker);
                        }
                    }
                }
            }
        }


        // The progress bar shown in onCreateView is visible only during this synchronous pass.
        if (audioStickerProgressbar.getVisibility() == View.VISIBLE) {
            audioStickerProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * "DOWNLOAD COMPLETE" hides the counter text. Each per-download broadcast shows the "Progress"
     * extra in that text and appends the serialized "AudioSticker" extra to the grid's list.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("DOWNLOAD COMPLETE")) {

                if (progressText != null) {
                    progressText.setVisibility(View.GONE);
                }

            } else if (intent.getAction().equals("INTENT_AUDIO_STICKER_PER_DOWNLOAD")) {
                String countCardProgress = intent.getStringExtra("Progress");
                progressText.setVisibility(View.VISIBLE);
                if (progressText != null && countCardProgress != null && !countCardProgress.equals("")) {
                    progressText.setText(countCardProgress);
                }


                AudioSticker audioSticker = (AudioSticker) intent.getSerializableExtra("AudioSticker");

                if (audioSticker != null) {
                    // The adapter reads this same list, so notifying it is enough to show the new
                    // sticker.
                    audioStickerLists.add(audioSticker);
                    if (stickerAdapter != null) {
                        stickerAdapter.notifyDataSetChanged();
                    }
                }


            }
        }
    };

    /**
     * templateId receives BASEURL. Server stickers that AudioSticker.equals does not find in the
     * local list are passed on; for example, 12 from the server with 10 matching locally sends 2.
     * The task reports back through the broadcasts handled by localReceiver.
     */
    private void writeAudioFiles(String templateId, ArrayList<AudioSticker> array, ArrayList<AudioSticker> compareArray) {


        ArrayList<AudioSticker> newItemList = new ArrayList<>();

        for (int i = 0; i < array.size(); i++) {
            if (!compareArray.contains(array.get(i))) {
                newItemList.add(array.get(i));
            }
        }

        new AsyncAudioSticker(templateId).execute(newItemList);

    }


    @Override
    public void onStop() {
        super.onStop();
        // Here the receiver is unregistered only when the activity is finishing, so downloads keep
        // updating the grid while it is merely stopped. onDestroyView always unregisters it.
        if (getActivity() != null) {
            if (getActivity().isFinishing()) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every player still tracked is released here, including ones already reset by their
        // completion listener, and the list is cleared for the next view.
        for (MediaPlayer player : mediaPlayers) {
            player.release();
        }
        mediaPlayers.clear();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
