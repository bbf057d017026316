/*
 * Shows the current user's conversation list in a RecyclerView and keeps it in step with local
 * broadcasts. createChatOverviewList fills chatOverviewList once from Crud, and chatIds mirrors it
 * so that an id's index in chatIds is also its row index. The broadcast receiver hands payloads
 * and intents to the process* methods, which update, insert or move rows. A row with id "bot" is
 * kept at index 0, and newly active chats go right after it. The context menu and item taps lead
 * to clearing, leaving, pinging, secret chats or opening a conversation; several of these bind to
 * MqttConnectionManagerService, publish, and unbind once connected.
 */
package com.obrivia.app.features.conversationoverview;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.ChatMeta;
import com.obrivia.app.db.ChatMeta_Table;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.mqtt.ChatOverview;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryPing;
import com.obrivia.app.models.mqtt.category.Delivered;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.models.mqtt.category.GroupLeave;
import com.obrivia.app.models.mqtt.category.GroupUpdate;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.models.userdetails.AiActiveModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.presenter.GroupRequestsPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Implements three presenter callback interfaces. Only onGroupUpdated and onUpdateSuccess act; the
 * other callbacks are empty.
 */
public class FragmentChats extends Fragment implements AppUpdateRequestPresenter.UpdateInterface,
        GroupRequestsPresenter.ToGroupUpdated, UserRequestsPresenter.ToGetAiActive {
    FloatingActionsMenu actionsMenu;
    RecyclerView recyclerView;
    ChatOverviewAdapter adapter;
    /**
     * Backing list of rows. The adapter constructor makes displayedChats point at this same list,
     * so changes here are what the RecyclerView binds.
     */
    List<ChatOverview> chatOverviewList = new ArrayList<>();
    /**
     * Parallel list of chat ids: every insert, move and remove on chatOverviewList is repeated
     * here at the same index, so chatIds.indexOf(id) can serve as a row position.
     */
    List<String> chatIds = new ArrayList<>();
    /**
     * Notification players created lazily by playSound and released in onDestroy.
     */
    MediaPlayer pingPlayer;
    MediaPlayer receivedPlayer;
    private GroupRequestsPresenter groupRequestsPresenter;
    /**
     * Local path of the picked group picture; a non-empty value means it must be uploaded before
     * the group is created.
     */
    String groupImagePath = "";
    /**
     * Base64 of the compressed group picture, filled after a completed upload and sent as the
     * group thumb.
     */
    String groupThumbBase64 = "";
    /**
     * Guards against registering the broadcast receiver twice; cleared again in onDestroy.
     */
    boolean isReceiverRegistered = false;
    /**
     * Same list object as chatOverviewList once the adapter is built; the adapter and
     * chatItemClicked read rows through this reference.
     */
    List<ChatOverview> displayedChats;
    View view;
    /**
     * Stays true until the first non-empty load; until then onResume skips the thumbnail refresh,
     * because the posted load does it.
     */
    private boolean isFirstTime = true;
    /**
     * isInBackground follows onResume/onStop, and isFragmentOverVisible follows setMenuVisibility.
     * The receiver plays an audio sticker only when the first is false and the second is true.
     */
    private boolean isInBackground, isFragmentOverVisible;
    /**
     * Shared image URIs and shared text read from the host activity's intent, forwarded to the
     * first conversation opened.
     */
    private ArrayList<Uri> multipleImageUris;
    private String sendIntent;
    /**
     * Static, so it lasts for the whole process. It is 0 until chatItemClicked opens a
     * conversation, which sets it to 1 so the shared content is attached only once.
     */
    public static int flag = 0;
    private UserRequestsPresenter userRequestsPresenter;
    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * Player for the most recent audio sticker; any previous one is released before a new one is
     * created.
     */
    private MediaPlayer mediaPlayerAudioSticker = null;

    public static FragmentChats newInstance() {
        return new FragmentChats();
    }

    /**
     * Copies the whole of src into dst with FileChannel.transferTo, from offset 0 for the source
     * size. FileOutputStream creates or truncates dst. Used after a group picture upload to keep a
     * local copy.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Registers the receiver in onCreate rather than onCreateView, so it outlives view recreation;
     * onDestroy unregisters it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isReceiverRegistered) {
            //register receiver
            IntentFilter filter = new IntentFilter();
            // Each action added here must also be matched in receiver.onReceive, or its broadcasts
            // are ignored.
            filter.addAction("PRESENCE_UPDATE");
            filter.addAction("RECEIPT_UPDATE");
            filter.addAction("GROUP_UPDATE");
            filter.addAction("MESSAGE_UPDATE");
            filter.addAction("MINE_MESSAGE_UPDATE");
            filter.addAction("INTENT_BLOCK_USER");
            filter.addAction("INTENT_MSG_SENT");
            filter.addAction("INTENT_MSG_READ");
            filter.addAction("INTENT_CLEAR_SECRET_CHAT");
            filter.addAction("INTENT_GOTO_FLODA");
            // Uses the host activity as context, so the fragment must already be attached when
            // onCreate runs.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            isReceiverRegistered = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenters are created before createChatOverviewList, because its posted runnable
        // calls getUserThumbnails, which uses userRequestsPresenter.
        view = inflater.inflate(R.layout.recycler_my_chat, container, false);
        view.setTag("1");
        groupRequestsPresenter = new GroupRequestsPresenter();
        userRequestsPresenter = new UserRequestsPresenter();

        // Must come before createChatOverviewList: the adapter constructor assigns displayedChats,
        // which the posted load clears and re-points.
        setupRecycler();

        try {
            // The posted load's failures are only printed; the list then stays empty until a
            // broadcast adds rows.
            createChatOverviewList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        actionsMenu = (FloatingActionsMenu) view.findViewById(R.id.multiple_actions);
        getActivity().getIntent();

        // Consumes the touch only to collapse an expanded floating menu. Otherwise it returns
        // false so touches reach the views beneath.
        view.findViewById(R.id.overlay).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (actionsMenu.isExpanded()) {
                    actionsMenu.collapse();
                    return true;
                }
                return false;
            }
        });

        // The single-chat and secret-chat buttons only collapse the menu.
        view.findViewById(R.id.fab_single).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsMenu.collapse();
            }
        });

        view.findViewById(R.id.fab_single_secret).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsMenu.collapse();
            }
        });

        // Collapses the menu first so it does not stay open behind the contact picker dialog.
        view.findViewById(R.id.fab_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsMenu.collapse();
                createGroup();
            }
        });
        // DialogSearchUsername is built with the activity and handles its own display.
        view.findViewById(R.id.fab_username).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionsMenu.collapse();
                new DialogSearchUsername(getActivity());
            }
        });

        return view;
    }

    /**
     * Opens the contact picker for a new group. The group id is "group" followed by the current
     * millisecond time, and that prefix is what the other methods test with startsWith("group").
     * The picker's listener decides between uploading a picture first and sending the group
     * straight away.
     */
    public void createGroup() {
        if (getActivity() == null || getActivity().isFinishing()) return;

        // The picker starts with empty member id and username lists, since the group does not
        // exist yet.
        final DialogContactPickerFragment pick = new DialogContactPickerFragment();
        Bundle bundle = new Bundle();
        ArrayList<String> memberIdList = new ArrayList<>();
        ArrayList<String> memberUserNameList = new ArrayList<>();

        final String groupId = "group" + System.currentTimeMillis();

        bundle.putString("groupId", groupId);
        bundle.putStringArrayList("memberIdList", memberIdList);
        bundle.putStringArrayList("memberUsernameList", memberUserNameList);
        pick.setArguments(bundle);
        pick.setmListener(new DialogContactPickerFragment.DialogPickerToTweaked() {
            @Override
            public void onDismissCalled(final ArrayList<String> clickedMemberIdList, final ArrayList<String> clickedUsernameList, String groupPicUrl) {

                // Reads static fields of DialogContactPickerFragment. A group is made only when
                // the picker flagged creation and the trimmed name is non-empty; otherwise an
                // "Unsuccessful" event is sent.
                if (DialogContactPickerFragment.needCreateGroup && DialogContactPickerFragment.groupName.trim().length() > 0) {

                    // The dialog can outlive the activity, so the callback stops if the fragment
                    // is detached.
                    if (getActivity() == null) {
                        return;
                    }

                    // groupPicUrl is a local file path here; uploadGroupImageAndCreate turns it
                    // into a File.
                    groupImagePath = groupPicUrl;

                    //upload group pic and save url to groupImage
                    if (groupImagePath.length() > 0) {
                        //create directories
                        Dexter.withActivity(getActivity())
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        // Only ActivityChat and ActivityLanding hosts have
                                        // createDirectories; any other host skips it and the
                                        // upload proceeds.
                                        if (getActivity() != null && getActivity() instanceof ActivityChat) {
                                            ((ActivityChat) getActivity()).createDirectories();
                                        }
                                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                                            ((ActivityLanding) getActivity()).createDirectories();
                                        }

                                        uploadGroupImageAndCreate(groupImagePath, clickedMemberIdList, clickedUsernameList, "", "", groupId);
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {

                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                        // Continuing the request lets the system permission dialog
                                        // appear again after a rationale case.
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    } else {
                        // With no picture, the group is sent with an empty image url and thumb.
                        sendGroupToServer(clickedMemberIdList, clickedUsernameList, "", "", groupId, "", "");
                    }
                } else {
                    new SingletonCleverTap("created group", "Unsuccessful");
                }
            }
        });

        // commitAllowingStateLoss avoids an exception if the activity has already saved its state
        // when the dialog is added.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(pick, "picker");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Connects the adapter to chatOverviewList. registerForContextMenu makes a long press open
     * MyViewHolder.onCreateContextMenu, whose choices return to onContextItemSelected.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new ChatOverviewAdapter(chatOverviewList);

        mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

        registerForContextMenu(recyclerView);
    }

    /**
     * Builds comma-joined member strings and asks GroupRequestsPresenter to create the group. For
     * example, ids [a,b] and names [x,y] with creator c/z give "a,b,c" and "x,y,z": the creator
     * goes last with no trailing comma. Nothing happens when the two lists differ in size. The
     * string parameters are prefixes to which the loop appends.
     */
    private void sendGroupToServer(List<String> memberIdList, List<String> memberUserNameList, String memberIdString, String memberUserNameString, final String groupId, String imageUrl, String thumb) {
        if (memberIdList.size() == memberUserNameList.size()) {
            for (int i = 0; i < memberIdList.size(); i++) {
                memberIdString = memberIdString.concat(memberIdList.get(i) + ",");
                memberUserNameString = memberUserNameString.concat(memberUserNameList.get(i) + ",");
            }

            String creatorId = PreferenceUtils.getCurrentUserId("");
            String creatorName = PreferenceUtils.getCurrentUserUsername("");

            memberIdString = memberIdString.concat(creatorId);
            memberUserNameString = memberUserNameString.concat(creatorName);

            // The group name comes from the picker's static field; a null thumb becomes "".
            final GroupCreate groupCreate = new GroupCreate(DialogContactPickerFragment.groupName, memberIdString, memberUserNameString, imageUrl, thumb == null ? "" : thumb);
            // Category 3 is the value used here for group creation; processGroup handles it under
            // the same number. The group id stands in the sender position.
            final Payload payload = new Payload(3, groupId, creatorId, creatorName, groupCreate, System.currentTimeMillis());

            //create group on server
            String token = PreferenceUtils.getCurrentUserToken(null);
            if (token != null) {
                try {
                    // needCreate true makes the presenter call back onGroupUpdated with true,
                    // which goes on to createGroupOnServer.
                    groupRequestsPresenter.updateGroup(
                            payload,
                            true,
                            token,
                            groupId,
                            DialogContactPickerFragment.groupName,
                            memberIdString,
                            memberUserNameString,
                            imageUrl,
                            thumb,
                            creatorId,
                            creatorName,
                            FragmentChats.this
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * After the first load, each resume re-requests thumbnails for every chat and rebinds all
     * rows. processMessage also calls this directly for edit and delete payloads.
     */
    @Override
    public void onResume() {
        isInBackground = false;
        if (!isFirstTime) {
            getUserThumbnails(chatIds);
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        isInBackground = true;
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate and releases the two notification players.
     */
    @Override
    public void onDestroy() {
        //un register receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        isReceiverRegistered = false;
        if (pingPlayer != null) {
            pingPlayer.release();
            pingPlayer = null;
        }
        if (receivedPlayer != null) {
            receivedPlayer.release();
            receivedPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Binds with flags 0, without BIND_AUTO_CREATE, so onServiceConnected runs only if the MQTT
     * service is already running. A non-zero publish result leads to saving the group and
     * broadcasting GROUP_UPDATE, which this fragment's own receiver routes to processGroup. The
     * connection unbinds itself once used.
     */
    void createGroupOnServer(final Payload payload) {
        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder c) {
                MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) c).getService();
                int published = mqttService.publishCreateGroup(payload);
                if (published != 0) {
                    Crud.createGroupInDb(payload);
                    mqttService.broadcastToUi(payload, "GROUP_UPDATE");
                }
                getActivity().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    /**
     * Posts the load to a Handler on the calling thread, so it runs after onCreateView has
     * returned. Rows are added only when Crud returns some and the list is still empty, so a
     * repeated call does not duplicate them.
     */
    private void createChatOverviewList() throws JSONException {
        Handler postHandler = new Handler();
        postHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ChatOverview> newChatOverviewList = new ArrayList<>();
                newChatOverviewList.addAll(Crud.getChatOverview(PreferenceUtils.getCurrentUserId("")));
                if (newChatOverviewList.size() != 0) {
                    if (chatOverviewList.size() == 0) {
                        // displayedChats is the same, still-empty list as chatOverviewList, so
                        // this clear removes nothing that the next line adds.
                        displayedChats.clear();

                        chatOverviewList.addAll(newChatOverviewList);
                        displayedChats = chatOverviewList;
                        isFirstTime = false;
                        // Builds chatIds from the loaded rows: a "bot" id is inserted at the front
                        // and every other id is appended in list order.
                        for (ChatOverview chatOverview : chatOverviewList) {
                            if (chatOverview.getId().equals("bot"))
                                chatIds.add(0, chatOverview.getId());
                            else
                                chatIds.add(chatOverview.getId());
                        }


                        // Requests fresh thumbnails for every loaded id; SaveThumbs updates the
                        // rows that changed.
                        getUserThumbnails(chatIds);

                        adapter.notifyDataSetChanged();
                        // Only an ActivityLanding host is told the new list for its unread total.
                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the ids with the stored token (default "") to the presenter. Profiles that come back
     * are saved by a SaveThumbs task; errors are ignored.
     */
    private void getUserThumbnails(List<String> ids) {
        String token = PreferenceUtils.getCurrentUserToken("");
        try {
            userRequestsPresenter.postUserIdsForThumbnail(token, ids, new UserRequestsPresenter.ToGetProfiles() {
                @Override
                public void onProfileReceived(ArrayList<UserProfile> userProfileArrayList) {
                    // An empty String array is passed so that doInBackground's cast to String[]
                    // succeeds.
                    new SaveThumbs(userProfileArrayList).execute(new String[0]);
                }

                @Override
                public void onProfileError() {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processPresence(Payload payload) {
    }

    /**
     * Sets status 1 on the chat's row, which shows child 1 of the row's receipt ViewFlipper. Ids
     * not in chatIds are ignored. Rows are found by indexOf with a ChatOverview built from the id.
     */
    private void processSentMsg(String userIdWhoName) {
        if (userIdWhoName != null && !userIdWhoName.equals("")) {
            if (chatIds.contains(userIdWhoName)) {
                chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setStatus(1);
                adapter.notifyItemChanged(chatOverviewList.indexOf(new ChatOverview(userIdWhoName)));
            }
        }
    }

    /**
     * Wraps the text in <b> tags, so onBindViewHolder's Html.fromHtml shows it bold.
     */
    private void processSecretMsg(String userIdWhoName, String lastMessage) {
        if (userIdWhoName != null && !userIdWhoName.equals("")) {
            if (chatIds.contains(userIdWhoName)) {
                chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setLastMessage("<b>" + lastMessage + "</b>");
                adapter.notifyItemChanged(chatOverviewList.indexOf(new ChatOverview(userIdWhoName)));
            }
        }
    }

    /**
     * Each field is applied only when present: a null time or message, or -1 for status or
     * category, leaves that field unchanged. The time string goes through Long.parseLong, so
     * non-numeric text throws out of the receiver.
     */
    private void processSecretMsg(String userIdWhoName, String lastMessageTime,
                                  String lastMessage, int status, int category) {

        if (userIdWhoName != null && !userIdWhoName.equals("")) {
            if (chatIds.contains(userIdWhoName)) {
                if (lastMessageTime != null) {
                    chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setTime(Long.parseLong(lastMessageTime));
                }

                if (status != -1) {
                    chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setStatus(status);
                }

                if (lastMessage != null && category != -1) {
                    chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setLastMessage(Utility.parseStringMessage(category, lastMessage));
                }

                adapter.notifyItemChanged(chatOverviewList.indexOf(new ChatOverview(userIdWhoName)));
            }
        }
    }

    /**
     * Zeroes the unread count for a chat that was read elsewhere, then lets an ActivityLanding
     * host recount.
     */
    private void processMsgRead(String userIdWhoName) {
        if (userIdWhoName != null && !userIdWhoName.equals("")) {
            if (chatIds.contains(userIdWhoName)) {
                chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setUnreadCount(0);
                adapter.notifyItemChanged(chatOverviewList.indexOf(new ChatOverview(userIdWhoName)));

                if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                    ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                }
            }
        }
    }

    /**
     * Applies the blocked flag to each listed id that has a row; ids with no row (index -1) are
     * skipped.
     */
    private void processBlockUser(ArrayList<String> userIdWhoNameList, boolean isBlocked) {
        for (String userIdWhoName : userIdWhoNameList) {
            if (userIdWhoNameList.contains(userIdWhoName)) {
                int position = chatOverviewList.indexOf(new ChatOverview(userIdWhoName));
                if (position > -1) {
                    chatOverviewList.get(chatOverviewList.indexOf(new ChatOverview(userIdWhoName))).setBlocked(isBlocked);
                    adapter.notifyItemChanged(chatOverviewList.indexOf(new ChatOverview(userIdWhoName)));
                }
            }
        }
    }

    /**
     * Applies a message the user sent. For an existing row it copies the changed fields and moves
     * the row to the top (after "bot" when present). For an unknown chat it inserts a new row at
     * that spot and fetches its thumbnail. A new row whose id is "bot" is ignored.
     */
    private void processMineMsg(ChatOverview mChatOverview) {
        if (chatIds.contains(mChatOverview.getId())) {
            int position = chatOverviewList.indexOf(mChatOverview);
            int newPosition = 0;

            String oldUserName = mChatOverview.getId();
            ChatOverview oldChatOverview = chatOverviewList.get(chatOverviewList.indexOf(mChatOverview));
            if (oldChatOverview.getCategory() != mChatOverview.getCategory()) {
                chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setCategory(mChatOverview.getCategory());
            }
            if (!oldChatOverview.getLastMessage().equals(mChatOverview.getLastMessage())) {

                // Only the category-parsed form of the message is stored in the row.
                chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setLastMessage(Utility.parseStringMessage(mChatOverview.getCategory(),mChatOverview.getLastMessage()));
            }
            if (oldChatOverview.getStatus() != mChatOverview.getStatus()) {
                chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setStatus(mChatOverview.getStatus());
            }


            if (oldChatOverview.getTime() != mChatOverview.getTime()) {
                chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setTime(mChatOverview.getTime());
            }

            chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setIsMine(mChatOverview.getIsMine());
            chatOverviewList.get(chatOverviewList.indexOf(mChatOverview)).setUnreadCount(mChatOverview.getUnreadCount());


            if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
            }


            // A "bot" row is not moved in either list and newPosition stays 0. Otherwise the row
            // is added at its target and the old copy is removed at position + 1, because the
            // insert shifted it down by one. Example with "bot" first and the row at 4: add at 1,
            // the old entry is now at 5, remove(5).
            if (oldChatOverview.getId().equals("bot")) {
                newPosition = 0;
            } else if (chatIds.get(0).equals("bot")) {
                chatOverviewList.add(1, oldChatOverview);
                chatOverviewList.remove(position + 1);

                chatIds.add(1, oldUserName);
                chatIds.remove(position + 1);

                newPosition = 1;
            } else {
                chatOverviewList.add(0, oldChatOverview);
                chatOverviewList.remove(position + 1);

                chatIds.add(0, oldUserName);
                chatIds.remove(position + 1);
            }

            // notifyItemMoved only animates the move; the extra notifyItemChanged rebinds the
            // moved row's new content.
            adapter.notifyItemMoved(position, newPosition);
            adapter.notifyItemChanged(newPosition);

            if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
            }

        } else {
            if (!mChatOverview.getId().equals("bot")) {
                // A non-empty chatIds starting with "bot" puts the new row at 1. Otherwise it goes
                // to 0 and every row from there is rebound.
                if (chatIds.size() != 0 && chatIds.get(0).equals("bot")) {
                    chatOverviewList.add(1, mChatOverview);
                    chatIds.add(1, mChatOverview.getId());
                    adapter.notifyItemInserted(1);
                    adapter.notifyItemRangeChanged(1, chatOverviewList.size() - 1);
                } else {
                    chatOverviewList.add(0, mChatOverview);
                    chatIds.add(0, mChatOverview.getId());
                    adapter.notifyItemInserted(0);
                    adapter.notifyItemRangeChanged(0, chatOverviewList.size());
                }

                if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                    ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                }

                getUserThumbnails(Arrays.asList(mChatOverview.getId()));
            }
        }
    }

    /**
     * Sets the receipt state of the sender's row: Delivered data gives 2, any other receipt gives
     * 3. Unknown senders are ignored.
     */
    private void processReceipt(Payload payload) {
        int position = chatIds.indexOf(payload.senderId);

        if (position != -1) {
            // 2 = delivered, 3 = read
            int status = payload.data instanceof Delivered ? 2 : 3;
            chatOverviewList.get(position).setStatus(status);
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * Routes group payloads by category. Category 3, as built in sendGroupToServer, inserts the
     * new group's last chat from Crud. Category 4 inserts the group if it is unknown and otherwise
     * hands the payload to processMessage. Categories 5 (the GroupLeave payload built in
     * leaveGroup) and 6 go straight to processMessage. Any other category changes nothing.
     */
    private void processGroup(Payload payload) {

        String id = PreferenceUtils.getCurrentUserId("");

        switch (payload.category) {
            case 3:
                // Crud.getLastChat can return null; then no row is added.
                ChatOverview chatOverviewCreateGroup = Crud.getLastChat(payload.senderId, id);

                if (chatOverviewCreateGroup != null) {
                    chatOverviewCreateGroup.setLastMessage(Utility.parseStringMessage(chatOverviewCreateGroup.getCategory(), chatOverviewCreateGroup.getLastMessage()));
                    chatOverviewCreateGroup.setIsMine(false);

                    // The new group goes right after a leading "bot" row, or at the top; the whole
                    // list is then rebound.
                    if (chatIds.size() != 0 && chatIds.get(0).equals("bot")) {
                        chatOverviewList.add(1, chatOverviewCreateGroup);
                        chatIds.add(1, chatOverviewCreateGroup.getId());
                    } else {
                        chatOverviewList.add(0, chatOverviewCreateGroup);
                        chatIds.add(0, chatOverviewCreateGroup.getId());
                    }
                    adapter.notifyDataSetChanged();

                    if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                        ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                    }
                }
                break;
            case 4:
                int position = chatIds.indexOf(payload.senderId);
                if (position != -1) {
                    processMessage(payload);
                } else {
                    ChatOverview chatOverviewUpdateGroup = Crud.getLastChat(payload.senderId, id);

                    if (chatOverviewUpdateGroup != null) {
                        chatOverviewUpdateGroup.setIsMine(false);
                        // A group that reappears through an update is shown as joined, with
                        // hasLeft cleared.
                        chatOverviewUpdateGroup.setHasLeft(false);

                        if (chatIds.size() != 0 && chatIds.get(0).equals("bot")) {
                            chatOverviewList.add(1, chatOverviewUpdateGroup);
                            chatIds.add(1, chatOverviewUpdateGroup.getId());
                        } else {
                            chatOverviewList.add(0, chatOverviewUpdateGroup);
                            chatIds.add(0, chatOverviewUpdateGroup.getId());
                        }
                        adapter.notifyDataSetChanged();

                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                        }
                    }
                }
                break;
            case 5:
                processMessage(payload);
                break;
            case 6:
                processMessage(payload);
                break;
        }
    }

    /**
     * Updates the list for an incoming message. An unknown chat is loaded through Crud.getLastChat
     * and inserted. A known chat either has group join/leave/update text applied in place,
     * triggers a full refresh for edits and deletes, or is moved to the top with a new last
     * message, time, unread count and a notification sound.
     */
    private void processMessage(Payload payload) {

        String id = PreferenceUtils.getCurrentUserId("");

        String chatId = payload.senderId;
        int position = chatIds.indexOf(chatId);
        if (position == -1) {
            ChatOverview mChatOverview = Crud.getLastChat(payload.senderId, id);
            if (mChatOverview != null) {

                if (!mChatOverview.getId().equals("bot")) {
                    // New chats go after a leading "bot" row, otherwise at 0; a loaded "bot" row
                    // itself is not inserted by this branch.
                    if (chatIds.size() != 0 && chatIds.get(0).equals("bot")) {
                        chatOverviewList.add(1, mChatOverview);
                        chatIds.add(1, mChatOverview.getId());
                        position = 1;
                    } else {
                        chatOverviewList.add(0, mChatOverview);
                        chatIds.add(0, mChatOverview.getId());
                        position = 0;
                    }
                }

                adapter.notifyItemInserted(position);
                // Rebinds from row 0 over size minus position rows. For example, 6 rows with the
                // insert at 1 rebind rows 0 to 4.
                adapter.notifyItemRangeChanged(0, chatOverviewList.size() - position);

                if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                    ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                }

                getUserThumbnails(Arrays.asList(mChatOverview.getId()));
                // Scrolls to the top only when the user was already there, so a scrolled-down list
                // is not moved.
                if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        } else {
            int newPosition = 0;
            if (chatOverviewList.size() > position) {
                ChatOverview mChatOverview = chatOverviewList.get(position);
                if (mChatOverview != null) {
                    if (payload.data instanceof GroupJoin) {
                        String newMember = ((GroupJoin) payload.data).getNewMembers();

                        // Keeps the part of the joined-members string from its last comma on, or
                        // the whole string when it has no comma, and looks up that member's name
                        // for the "joined" text.
                        newMember = newMember.substring((newMember.lastIndexOf(",") == -1 ? 0 : newMember.lastIndexOf(",")));

                        String msg = Crud.getFloMemberName(id, newMember);

                        chatOverviewList.get(position).setLastMessage("👬🏃 " + msg + " joined");
                        chatOverviewList.get(position).setIsMine(false);
                        chatOverviewList.get(position).setHasLeft(false);
                        adapter.notifyItemChanged(position);
                    } else if (payload.data instanceof GroupLeave) {
                        chatOverviewList.get(position).setLastMessage("🏃👬 " + Crud.getFloMemberName(id, payload.memberId) + " left");
                        // hasLeft becomes true only when the member who left is the current user;
                        // another member leaving clears it.
                        chatOverviewList.get(position).setHasLeft(payload.memberId.equals(id));
                        chatOverviewList.get(position).setIsMine(false);
                        adapter.notifyItemChanged(position);
                    } else if (payload.data instanceof GroupUpdate) {
                        chatOverviewList.get(position).setName(((GroupUpdate) payload.data).getGroupName());
                        chatOverviewList.get(position).setThumb(((GroupUpdate) payload.data).getThumb());
                        adapter.notifyItemChanged(position);
                    } else if (payload.data instanceof Edit) {
                        // Edits and deletions are not applied row by row; onResume re-requests
                        // thumbnails and rebinds every row.
                        onResume();
                    } else if (payload.data instanceof CategoryDelete) {
                        onResume();
                    } else {
                        // Same move-to-top technique as processMineMsg: add at the target, then
                        // remove the old copy at position + 1. "bot" goes to 0, other chats go to
                        // 1 when "bot" leads, or to 0 otherwise.
                        if (mChatOverview.getId().equals("bot")) {
                            chatOverviewList.add(0, mChatOverview);
                            chatOverviewList.remove(position + 1);

                            chatIds.add(0, chatId);
                            chatIds.remove(position + 1);

                            newPosition = 0;
                        } else if (chatIds.get(0).equals("bot")) {
                            chatOverviewList.add(1, mChatOverview);
                            chatOverviewList.remove(position + 1);

                            chatIds.add(1, chatId);
                            chatIds.remove(position + 1);

                            newPosition = 1;
                        } else {
                            chatOverviewList.add(0, mChatOverview);
                            chatOverviewList.remove(position + 1);

                            chatIds.add(0, chatId);
                            chatIds.remove(position + 1);

                            newPosition = 0;
                        }

                        // The payload data is turned into a string and then into display text
                        // according to the category.
                        String str = Utility.parseStringMessage(payload.category, Payload.dataToString(payload.data));

                        chatOverviewList.get(newPosition).setLastMessage(str);

                        // mChatOverview is the moved row itself, so this reads its isMine from
                        // before this payload. A group row whose last message was the user's own
                        // keeps its count; other rows go up by one, e.g. 2 becomes 3.
                        if (!(chatOverviewList.get(newPosition).getId().startsWith("group") &&
                                chatOverviewList.get(newPosition).getIsMine())) {
                            chatOverviewList.get(newPosition).setUnreadCount(mChatOverview.getUnreadCount() + 1);
                        }

                        chatOverviewList.get(newPosition).setTime(payload.time);

                        // A payload counts as the user's own when the chat id is the user's id, or
                        // when it is a group chat whose memberId is the user. Then the existing
                        // receipt status is kept.
                        if (chatId.equals(id) || (chatId.startsWith("group") && payload.memberId.equals(id))) {

                            chatOverviewList.get(newPosition).setStatus(mChatOverview.getStatus());
                            chatOverviewList.get(newPosition).setIsMine(true);

                        } else {
                            chatOverviewList.get(newPosition).setIsMine(false);
                        }

                        // The row was just updated above, so this isMine reflects the current
                        // payload: sounds play only for messages from others, and categories in
                        // Constants.noNotificationSounds stay silent.
                        if (!mChatOverview.getIsMine()) {
                            if (!Constants.noNotificationSounds.contains(payload.category)) {
                                // category 32 is a ping
                                playSound(payload.category == 32);
                            }
                        }

                        adapter.notifyItemMoved(position, newPosition);
                        adapter.notifyItemChanged(newPosition);

                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plays the ping or the received sound on the notification stream. A player that is still
     * playing is stopped and released, and a new one is created so the sound starts over; an idle
     * player is reused. MediaPlayer.create can return null, and the resulting exception is caught
     * with any other and only printed.
     */
    private void playSound(boolean pingSound) {
        try {
            if (pingSound) {
                if (pingPlayer != null && pingPlayer.isPlaying()) {
                    pingPlayer.stop();
                    pingPlayer.release();
                    pingPlayer = null;
                }
                if (pingPlayer == null) {
                    pingPlayer = MediaPlayer.create(getActivity(), R.raw.ping);
                    pingPlayer.setVolume(100, 100);
                    pingPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                }
                pingPlayer.start();
            } else {
                if (receivedPlayer != null && receivedPlayer.isPlaying()) {
                    receivedPlayer.stop();
                    receivedPlayer.release();
                    receivedPlayer = null;
                }
                if (receivedPlayer == null) {
                    receivedPlayer = MediaPlayer.create(getActivity(), R.raw.received);
                    receivedPlayer.setVolume(100, 100);
                    receivedPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                }
                receivedPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by GroupRequestsPresenter after the server step. needCreate is true from
     * sendGroupToServer and false from leaveGroup, so it picks between publishing the creation and
     * publishing the leave.
     */
    @Override
    public void onGroupUpdated(Payload payload, boolean needCreate) {
        if (needCreate)
            createGroupOnServer(payload);
        else {
            publishLeaveGroup(payload);
        }
    }

    @Override
    public void onGroupUpdateFailed() {

    }

    @Override
    public void onSuccess(AiActiveModel aiActiveModel) {

    }

    @Override
    public void onErrorOc() {

    }

    /**
     * Stores the partner verticals as JSON only when the server's version differs from the stored
     * one (default 0), which avoids rewriting an unchanged set.
     */
    @Override
    public void onUpdateSuccess(UpdateModel updateModel, boolean is_need_update) {

        int version = updateModel.getFloPartners().getVerticalsJsonVersion();
        if (version != PreferenceUtils.getFloVerticalVersion(0)) {
            PreferenceUtils.setFloVerticalVersion(version);
            Gson mgson = new Gson();
            String s = mgson.toJson(updateModel.getFloPartners().getVerticals());
            PreferenceUtils.setFloVerticalJsonObject(s);
        }
    }


    @Override
    public void onUpdateError(String message) {

    }

    /**
     * Also called from chatItemClicked with the URIs taken from a share intent.
     */
    public void setMultipleImageUris(ArrayList<Uri> uris) {
        multipleImageUris = uris;
    }

    /**
     * The item ids 0 to 3 match those added in MyViewHolder.onCreateContextMenu. The row is the
     * one recorded by the adapter on long press. Any exception, such as a stale index, is logged
     * and the menu result is returned unchanged.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            int adapterPosition = adapter.getPosition();

            switch (item.getItemId()) {
                case 0:
                    clearChat(chatOverviewList.get(adapterPosition).getId());
                    break;
                case 1:
                    leaveGroup(chatOverviewList.get(adapterPosition).getName(), chatOverviewList.get(adapterPosition).getId());
                    break;
                case 2:
                    sendPing(chatOverviewList.get(adapterPosition).getId(), adapterPosition);
                    break;
                case 3:
                    openSecretChat(chatOverviewList.get(adapterPosition).getId(), chatOverviewList.get(adapterPosition).getName());
                    break;
            }

        } catch (Exception e) {
            Log.d("GifHeaderParser", e.getLocalizedMessage(), e);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Deletes every Chat whose sender id matches userId followed by anything (the SQL LIKE with a
     * trailing %), zeroes the ChatMeta message count and removes the row from both lists. Nothing
     * changes when no ChatMeta matches.
     */
    private void clearChat(final String userId) {
        if (userId.startsWith("group")) {
            new SingletonCleverTap("Group chat", "Clear");
        } else {
            new SingletonCleverTap("Single chat", "Clear");
        }

        // The LIKE pattern matches every sender id that begins with userId, not only an exact
        // match.
        ChatMeta chatMetaRemove = SQLite.select()
                .from(ChatMeta.class)
                .where(ChatMeta_Table.senderId.like(userId + "%"))
                .querySingle();

        if (chatMetaRemove != null) {
            int adapterPosition = chatIds.indexOf(userId);
            if (adapterPosition != -1) {
                List<Chat> chatList = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(userId + "%"))
                        .queryList();
                for (Chat c : chatList) {
                    try {
                        c.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                chatMetaRemove.messageCount = 0;
                chatMetaRemove.save();

                chatIds.remove(adapterPosition);
                chatOverviewList.remove(adapterPosition);
            }
            // The removal and the rebind of the rows after it happen even when the id has no row;
            // only the list edits above are guarded by the index check.
            adapter.notifyItemRemoved(adapterPosition);
            adapter.notifyItemRangeChanged(adapterPosition, chatOverviewList.size());

            if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
            }
        }
    }

    /**
     * Prepares leaving a group. If the user is the stored admin, the role passes to the first
     * other member; the member strings are trimmed of the user's own id and name, and a category 5
     * GroupLeave payload goes to the presenter with needCreate false, which leads back to
     * publishLeaveGroup.
     */
    private void leaveGroup(String name, String groupId) {

        new SingletonCleverTap("Group chat", "Leave");

        String id = PreferenceUtils.getCurrentUserId("");
        String username = PreferenceUtils.getCurrentUserUsername("");

        FloMember member = SQLite.select()
                .from(FloMember.class)
                .where(FloMember_Table.id.eq(groupId))
                .querySingle();

        if (member != null) {

            String adminId = member.admin;
            String adminUsername = member.adminUsername;

            // the leaving admin hands the admin role to the first other member
            if (member.admin != null &&
                    member.admin.equals(id)) {
                // doNotNeedThis counts the entries skipped so far, so the new admin's username is
                // taken from the same index in membersUsernames. Example: members "me,b,c" and
                // names "m,bn,cn": "me" is skipped (count 1), then "b" becomes admin with username
                // "bn".
                String[] memberIds = member.members.split(",");
                int doNotNeedThis = 0;
                for (String memberId : memberIds) {
                    if (!memberId.equals(id)) {

                        member.admin = memberId;
                        adminUsername = member.membersUsernames.split(",")[doNotNeedThis];
                        member.adminUsername = adminUsername;
                        member.save();
                        adminId = memberId;
                        break;
                    } else {

                        // When the user is the only member, admin and adminUsername are cleared
                        // instead.
                        if (member.members.split(",").length == 1) {
                            adminUsername = "";
                            member.adminUsername = adminUsername;
                            member.admin = "";
                            member.save();
                            adminId = "";
                            break;
                        }
                        doNotNeedThis++;
                    }
                }
            }

            // Removes ",id" when the user is not first, otherwise "id,". For example "a,me"
            // becomes "a" and "me,a" becomes "a"; the username string is trimmed the same way.
            if (member.members.contains("," + id)) {
                member.members = member.members.replace("," + id, "");

                member.membersUsernames = member.membersUsernames.replace("," + username, "");
            } else if (member.members.contains(id + ",")) {
                member.members = member.members.replace(id + ",", "");

                member.membersUsernames = member.membersUsernames.replace(username + ",", "");
            }

            GroupLeave groupLeave = new GroupLeave(groupId, id, username, adminId, adminUsername);

            final Payload payload = new Payload(5, groupId, id, username,
                    groupLeave, System.currentTimeMillis());

            //leave group on server
            String token = PreferenceUtils.getCurrentUserToken(null);
            // Without a stored token nothing is sent, and onGroupUpdated never runs for this
            // leave.
            if (token != null) {
                try {
                    groupRequestsPresenter.updateGroup(
                            payload,
                            false,
                            token,
                            groupId,
                            member.name,
                            member.members,
                            member.membersUsernames,
                            member.pictureUrl,
                            member.thumb,
                            adminId,
                            adminUsername,
                            FragmentChats.this
                    );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds without auto-create like createGroupOnServer. A non-zero publish result leads to
     * updating the database through the service and broadcasting GROUP_UPDATE, which returns to
     * processGroup as a category 5 payload.
     */
    public void publishLeaveGroup(final Payload payload) {
        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder c) {
                MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) c).getService();

                int published = mqttService.publishLeaveGroup(payload);
                if (published != 0) {
                    mqttService.leaveGroupInDb(payload);
                    mqttService.broadcastToUi(payload, "GROUP_UPDATE");
                }
                getActivity().unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
    }

    /**
     * Builds a category 32 ping payload. When the service connects it rewrites the payload for
     * groups, saves it, marks the row as a bold "PING!!" with status 0 and the current time, then
     * publishes. The row is taken by the index captured when the menu item was chosen.
     */
    private void sendPing(final String chatId, final int adapterPosition) {

        final CategoryPing ping = new CategoryPing("Dummy");

        final long now = System.currentTimeMillis();

        final Payload payload = new Payload(32, PreferenceUtils.getCurrentUserId(""), PreferenceUtils.getCurrentUserUsername(""),
                ping, now);

        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class),
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder c) {
                        MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) c).getService();

                        // In group chats the group id goes in the sender position and the user in
                        // memberId, the same layout processMessage checks to recognise the user's
                        // own group messages.
                        if (chatId.startsWith("group")) {
                            payload.senderId = chatId;
                            payload.memberId = PreferenceUtils.getCurrentUserId("");
                            payload.name = PreferenceUtils.getCurrentUserUsername("");
                        }
                        mqttService.saveVerticalToDb(payload, true, chatId);

                        ChatOverview chatOverview = chatOverviewList.get(adapterPosition);
                        chatOverview.setLastMessage("<b>PING!!</b>");
                        chatOverview.setStatus(0);
                        chatOverview.setTime(now);

                        adapter.notifyDataSetChanged();

                        mqttService.publishMessage(chatId, payload);
                        getActivity().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
    }

    /**
     * Opens a secret chat for senderId. It needs an existing FloMember and a sender not listed in
     * the comma-separated block list preference. The secret id is "secret" plus the sender id, and
     * a missing secret FloMember is created as a copy of the plain one before ActivityConversation
     * starts.
     */
    void openSecretChat(String senderId, String title) {
        FloMember floMember = SQLite
                .select()
                .from(FloMember.class)
                .where(FloMember_Table.id.eq(senderId))
                .querySingle();
        if (floMember == null) {
            Toast.makeText(getActivity(), getString(R.string.your_explosive_secrets_are_causing_issues_please_try_again), Toast.LENGTH_LONG).show();
        } else {
            // The block list is split on commas and compared as whole ids, so a partial id does
            // not count as blocked.
            if (!java.util.Arrays.asList(PreferenceUtils.getBlockList("").split(",")).contains(senderId)) {

                senderId = "secret" + senderId;
                FloMember secretMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
                if (secretMember == null) {
                    secretMember = new FloMember();
                    secretMember.name = floMember.name;
                    secretMember.username = floMember.username;
                    secretMember.phone = floMember.phone;
                    secretMember.id = senderId;
                    secretMember.pictureUrl = floMember.pictureUrl;
                    secretMember.thumb = floMember.thumb;
                    secretMember.status = floMember.status;
                    secretMember.members = floMember.members;
                    secretMember.isBlocked = floMember.isBlocked;
                    secretMember.isMuted = floMember.isMuted;
                    secretMember.placeholder = floMember.placeholder;
                    secretMember.presence = floMember.presence;
                    secretMember.save();
                }

                final Intent intent = new Intent(getActivity(), ActivityConversation.class);
                intent.putExtra("TITLE", title);
                intent.putExtra("SENDER_ID", senderId);
                intent.putExtra("IS_INITIATED", true);
                intent.putExtra("THUMB", secretMember.thumb);
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), getString(R.string.first_unblock_user_to_chat_then_secret_chat), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uploads the picked picture through Utility.uploadCompressedToAmazon1280 and only acts on the
     * COMPLETED state. It then keeps a local copy named after the group id, makes a compressed
     * copy, stores its Base64 in groupThumbBase64, and calls sendGroupToServer. A transfer error
     * shows a timeout toast and no group is created.
     */
    void uploadGroupImageAndCreate(String imagePath, final List<String> clickedMemberIdList, final List<String> clickedUsernameList, final String memberIdString, final String memberUserNameString, final String grpId) {
        final File file = new File(imagePath);

        try {
            Utility.uploadCompressedToAmazon1280(MainApplication.mContext, file, grpId).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {
                    if (state.equals(TransferState.COMPLETED)) {
                        // The copy goes under the external storage folder named after the app, in
                        // its "Flochat profile pic" subfolder, which the permission-granted path
                        // asked the host activity to create.
                        File floChatFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/" + getString(R.string.app_name) + "/" + "Flochat profile pic");

                        // local copy of the picture named after the group id
                        File copiedFile = new File(floChatFolder.getAbsolutePath() + "/" + grpId + ".jpg");

                        try {
                            if (copiedFile.exists()) {
                                // An older file with the same group id is replaced, not appended
                                // to.
                                copiedFile.delete();
                            }
                            copiedFile.createNewFile();
                            copy(file, copiedFile);

                            File compressedFile = Utility.getCompressedBitmap(MainApplication.mContext, copiedFile, 196);

                            if (compressedFile != null) {
                                byte[] bytes = Files.toByteArray(compressedFile);

                                groupThumbBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                            }
                            // The group id is passed as the image url, and the Base64 thumb rides
                            // along in GroupCreate.
                            sendGroupToServer(clickedMemberIdList, clickedUsernameList, memberIdString, memberUserNameString, grpId, grpId, groupThumbBase64);

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.e("GifHeaderParser", "onProgressChanged() called with: id = [" + id + "], bytesCurrent = [" + bytesCurrent + "], bytesTotal = [" + bytesTotal + "]");
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e("GifHeaderParser", "onError: ");
                    Toast.makeText(getContext(), getString(R.string.connection_timed_out), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records whether this fragment's menu is visible; the receiver plays audio stickers only
     * while it is.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            isFragmentOverVisible = true;
        } else {
            isFragmentOverVisible = false;
        }
    }

    /**
     * Raw AsyncTask: doInBackground writes profile changes to FloMember rows off the main thread
     * and collects the indices of rows whose thumb changed; onPostExecute then rebinds just those
     * rows on the main thread.
     */
    private class SaveThumbs extends AsyncTask {
        ArrayList<UserProfile> userProfileArrayList;

        SaveThumbs(ArrayList<UserProfile> userProfileArrayList) {
            this.userProfileArrayList = userProfileArrayList;
        }

        ArrayList<Integer> changedIndices = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because getUserThumbnails passes a String[] as the varargs array.
            return saveAllProfiles((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            notifyChangedItems((String) o);
        }


        /**
         * Each profile with a non-null id is saved twice, under its id and under "secret" plus its
         * id, so a secret chat row shares the plain user's thumb. The return value is always "".
         */
        protected String saveAllProfiles(String... savePath) {

            for (UserProfile currentUserProfile : userProfileArrayList) {
                String mId = currentUserProfile.getId();
                if (mId != null) {
                    String mThumb = currentUserProfile.getThumb();
                    String mStatus = currentUserProfile.getStatus();
                    int mPlaceholder = currentUserProfile.getPlaceHolderId();
                    int mBuildVersion = currentUserProfile.getBuildVersion();
                    int mOsType = currentUserProfile.getOsType();

                    saveProfile(mId, mThumb, mStatus, mPlaceholder, mOsType, mBuildVersion);
                    saveProfile("secret" + mId, mThumb, mStatus, mPlaceholder, mOsType, mBuildVersion);

                }
            }
            return "";
        }

        /**
         * Only updates existing FloMember rows; unknown ids are skipped. The row is saved only
         * when the thumb, status or placeholder changed. presence is always rebuilt as
         * "osType:buildVersion" (e.g. 1 and 42 give "1:42") but is stored only with such a change.
         * The local flag, not the static field, marks a thumb change.
         */
        private void saveProfile(String mId, String mThumb, String mStatus, int mPlaceholder, int osType, int buildVersion) {
            boolean needCallBack = false;
            boolean flag = false;
            FloMember theMember = SQLite
                    .select()
                    .from(FloMember.class)
                    .where(FloMember_Table.id.eq(mId))
                    .querySingle();
            if (theMember != null) {
                if (!theMember.thumb.equals(mThumb)) {
                    theMember.thumb = mThumb;
                    flag = true;
                    needCallBack = true;
                }

                if (!theMember.status.equals(mStatus)) {
                    theMember.status = mStatus;
                    needCallBack = true;
                }
                if (theMember.placeholder != mPlaceholder) {
                    theMember.placeholder = mPlaceholder;
                    needCallBack = true;
                }

                theMember.presence = osType + ":" + buildVersion;
                if (needCallBack) {
                    theMember.save();

                    try {
                        int findPos = chatIds.indexOf(mId);
                        // Only a thumb change on a listed chat updates the row and queues its
                        // index for rebinding; status and placeholder changes reach only the
                        // database.
                        if (flag && findPos != -1) {
                            chatOverviewList.get(findPos).setThumb(mThumb);

                            changedIndices.add(findPos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * The argument is unused; every queued index is rebound, and an index listed twice is
         * rebound twice.
         */
        protected void notifyChangedItems(String result) {
            for (int i = 0; i < changedIndices.size(); i++) {
                adapter.notifyItemChanged(changedIndices.get(i));
            }
        }

    }

    /**
     * Handles every action registered in onCreate. Intents carrying a "payload" extra may first
     * play an audio sticker, then go to processPresence, processReceipt, processGroup or
     * processMessage by action. The other actions carry their own extras and go to the matching
     * process* method. Nothing happens until the adapter exists.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                if (intent.getSerializableExtra("payload") != null) {
                    Payload payload = (Payload) intent.getSerializableExtra("payload");
                    if (isInBackground) {
                        if (!MainApplication.isActivityConversationVisible && !payload.getSenderId().startsWith("group")) {
                        } else if (MainApplication.isActivityConversationVisible && payload.getSenderId().startsWith("group") &&
                                !payload.getSenderId().equals(PreferenceUtils.getCurrentUserId(""))) {
                        }

                    } else if (!isFragmentOverVisible) {
                        if (!MainApplication.isActivityConversationVisible && !payload.getSenderId().startsWith("group")) {
                        } else if (MainApplication.isActivityConversationVisible && payload.getSenderId().startsWith("group") &&
                                !payload.getSenderId().equals(PreferenceUtils.getCurrentUserId(""))) {
                        }
                    } else {

                        // category 36 is an audio sticker
                        if (payload.category == 36) {
                            CategoryAudioSticker audioSticker = (CategoryAudioSticker) payload.getData();
                            File folderLocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    File.separator + MainApplication.mContext.getString(R.string.app_name) +
                                    File.separator + "Sticker" +
                                    File.separator + "Audio");
                            if (!folderLocation.exists()) {
                                folderLocation.mkdirs();
                            }

                            File file = new File(folderLocation, audioSticker.getAudioName());
                            // isInsideFolder rejects names whose canonical path leaves the sticker
                            // folder, such as "../x.mp3".
                            if (file.exists() && isInsideFolder(folderLocation, file)) {
                                try {

                                    // The previous sticker player is released first, so only one
                                    // sticker plays at a time.
                                    if (mediaPlayerAudioSticker != null) {
                                        mediaPlayerAudioSticker.release();
                                        mediaPlayerAudioSticker = null;
                                    }

                                    mediaPlayerAudioSticker = new MediaPlayer();
                                    mediaPlayerAudioSticker.setDataSource(file.getAbsolutePath());
                                    mediaPlayerAudioSticker.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                                    mediaPlayerAudioSticker.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mp.start();

                                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    mediaPlayer.stop();
                                                    mediaPlayer.release();

                                                }
                                            });
                                        }
                                    });
                                    // Synchronous prepare triggers the prepared listener, which
                                    // starts playback; on completion the player stops and releases
                                    // itself.
                                    mediaPlayerAudioSticker.prepare();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                getActivity();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // The payload is dispatched by action whatever the sound branch decided above.
                    if (intent.getAction().equals("PRESENCE_UPDATE")) {
                        processPresence(payload);
                    } else if (intent.getAction().equals("RECEIPT_UPDATE")) {
                        processReceipt(payload);
                    } else if (intent.getAction().equals("GROUP_UPDATE")) {
                        processGroup(payload);
                    } else if (intent.getAction().equals("MESSAGE_UPDATE")) {
                        processMessage(payload);
                    }

                } else if (intent.getAction().equals("MINE_MESSAGE_UPDATE")) {
                    // Messages the user sends arrive as a ready-made ChatOverview, not a Payload.
                    if (intent.getSerializableExtra("ChatOverview") != null) {
                        ChatOverview mChatOverview = (ChatOverview) intent.getSerializableExtra("ChatOverview");
                        processMineMsg(mChatOverview);
                    }

                } else if (intent.getAction().equals("INTENT_BLOCK_USER")) {
                    // USER_ID is a serialized list of ids here, and IS_BLOCKED is a string that
                    // Boolean.parseBoolean reads as true only for "true" (ignoring case).
                    if (intent.getSerializableExtra("USER_ID") != null && intent.getStringExtra("IS_BLOCKED") != null) {
                        ArrayList<String> ids = new ArrayList<String>();
                        ids.addAll((ArrayList<String>) intent.getSerializableExtra("USER_ID"));
                        boolean isBlocked = Boolean.parseBoolean(intent.getStringExtra("IS_BLOCKED"));
                        processBlockUser(ids, isBlocked);
                    }
                } else if (intent.getAction().equals("INTENT_MSG_SENT")) {
                    if (intent.getStringExtra("USER_ID") != null) {
                        String userIdWhoName = intent.getStringExtra("USER_ID");
                        processSentMsg(userIdWhoName);
                    }
                } else if (intent.getAction().equals("INTENT_MSG_READ")) {
                    if (intent.getStringExtra("USER_ID") != null) {
                        String userIdWhoName = intent.getStringExtra("USER_ID");
                        processMsgRead(userIdWhoName);
                    }
                } else if (intent.getAction().equals("INTENT_CLEAR_SECRET_CHAT")) {
                    if (intent.getStringExtra("USER_ID") != null) {
                        String userIdWhoName = intent.getStringExtra("USER_ID");

                        // The literal "Start a new conversation." is shown bold, the same text
                        // onBindViewHolder checks for to hide receipts on secret rows.
                        if (intent.getStringExtra("chatObject") != null && intent.getStringExtra("chatObject").equals("Start a new conversation.")) {
                            processSecretMsg(userIdWhoName, "Start a new conversation.");
                        } else {

                            // Each extra that is missing keeps its null or -1 value, which
                            // processSecretMsg treats as "leave unchanged".
                            String lastMessageTime = null;
                            if (intent.getStringExtra("chatObjectTime") != null) {
                                lastMessageTime = intent.getStringExtra("chatObjectTime");
                            }

                            int status = -1;
                            if (intent.getStringExtra("chatObjectStatus") != null) {
                                status = intent.getIntExtra("chatObjectStatus", -1);
                            }

                            String lastMessage = null;
                            if (intent.getStringExtra("chatObjectMsg") != null) {
                                lastMessage = intent.getStringExtra("chatObjectMsg");
                            }

                            int msgCategory = -1;
                            if (intent.getStringExtra("chatObjectCategory") != null) {
                                msgCategory = intent.getIntExtra("chatObjectCategory", -1);
                            }
                            processSecretMsg(userIdWhoName, lastMessageTime, lastMessage,
                                    status, msgCategory);
                        }

                    }
                }
            }
        }
    };

    /**
     * Binds displayedChats to row views. It also remembers the position of the last long-pressed
     * row, which onContextItemSelected reads because context menu callbacks carry no row position.
     */
    public class ChatOverviewAdapter extends RecyclerView.Adapter<ChatOverviewAdapter.MyViewHolder> {
        private int position;

        /**
         * Sets the fragment's displayedChats rather than a field of its own, so the adapter and
         * fragment share one list.
         */
        ChatOverviewAdapter(List<ChatOverview> chatOverviewList) {
            displayedChats = chatOverviewList;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_tweaked_my_chats_new, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int pos) {
            // Uses the holder's current adapter position rather than the pos argument.
            final int position = holder.getAdapterPosition();
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the tap stays correct after rows
                    // move.
                    chatItemClicked(holder.getAdapterPosition());
                }
            });

            holder.wrapper.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false lets the long press go on to open the context menu after
                    // recording the row.
                    setPosition(holder.getPosition());
                    return false;
                }
            });

            int unreadCount = displayedChats.get(position).getUnreadCount();
            holder.userNameText.setText(displayedChats.get(position).getName());
            if (displayedChats.get(position).getTime() != 0) {
                holder.lastMessageTimeText.setText(Utility.getReadableTime(displayedChats.get(position).getTime()));
            } else {
                holder.lastMessageTimeText.setText("");
            }

            // Blocked chats show the blocked icon instead of an unread badge.
            if (displayedChats.get(position).isBlocked()) {
                holder.blockedIcon.setVisibility(View.VISIBLE);
                holder.unreadCountText.setVisibility(View.GONE);
                holder.unreadCountText.setText("");
            } else {
                holder.blockedIcon.setVisibility(View.GONE);
                // Counts above 99 are shown as 99, and the badge is hidden at 0 or below.
                holder.unreadCountText.setText((unreadCount > 99 ? 99 : unreadCount) + "");
                holder.unreadCountText.setVisibility((unreadCount > 0) ? View.VISIBLE : View.GONE);
            }

            if (displayedChats.get(position).getId().startsWith("secret")) {
                holder.secretIcon.setVisibility(View.VISIBLE);
            } else {
                holder.secretIcon.setVisibility(View.GONE);
            }

            if (displayedChats.get(position).getIsMine()) {
                // A secret chat with the "Start a new conversation." placeholder has no message to
                // show a receipt for.
                if (displayedChats.get(position).getId().startsWith("secret") && displayedChats.get(position).getLastMessage().equals("Start a new conversation.")) {
                    holder.receiptStatus.setVisibility(View.GONE);
                } else {
                    if (displayedChats.get(position).getStatus() != -1) {
                        holder.receiptStatus.setVisibility(View.VISIBLE);
                        // The status number picks the ViewFlipper child directly, so it must be a
                        // valid child index; -1 hides the receipt instead.
                        holder.receiptStatus.setDisplayedChild(displayedChats.get(position).getStatus());
                    } else {
                        holder.receiptStatus.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.receiptStatus.setVisibility(View.GONE);
            }

            String thumbStr = displayedChats.get(position).getThumb();
            // Holders are recycled, so the background and padding left by a "bot" row are reset
            // before every bind.
            holder.profileImage.setBackgroundResource(0);
            holder.profileImage.setPadding(0, 0, 0, 0);

            if (displayedChats.get(position).getId().equals("bot")) {
                holder.profileImage.setBackgroundResource(R.drawable.circle_floda);
                holder.profileImage.setImageResource(R.drawable.floda);
                // 12dp of padding around the bot icon; see dpToPx for the rounding.
                int padding = ((int) dpToPx(12));
                holder.profileImage.setPadding(padding, padding, padding, padding);

            } else if (thumbStr == null || thumbStr.equals("")) {
                if (displayedChats.get(position).getId().startsWith("group")) {
                    holder.profileImage.setImageResource(R.drawable.group_test);
                } else {
                    // Placeholder 0 shows a transparent image; other numbers fetch a Base64 bitmap
                    // saved in preferences under that number, with "1" as the default value.
                    if (displayedChats.get(position).getPlaceHolder() == 0) {
                        holder.profileImage.setImageResource(android.R.color.transparent);
                    } else {
                        String placeHolderBitmapString = PreferenceUtils.getPlaceholder(displayedChats.get(position).getPlaceHolder() + "", "1");
                        holder.profileImage.setImageBitmap(Utility.getBitmapFromBase64(placeHolderBitmapString));
                    }
                }
            } else {
                holder.profileImage.setImageBitmap(Utility.getBitmapFromBase64(thumbStr));
            }
            try {

                // category 30 is a location sticker
                if (displayedChats.get(position).getCategory() == 30) {
                    if (displayedChats.get(position).getLastMessage() == null) {
                        holder.lastMessageText.setVisibility(View.GONE);
                    } else {
                        String parsedMessage = Utility.parseStringMessage(displayedChats.get(position).getCategory(), displayedChats.get(position).
                                getLastMessage());
                        holder.lastMessageText.setText(Html.fromHtml(parsedMessage));
                    }
                } else {
                    String parsedMessage = Utility.parseStringMessage(displayedChats.get(position).getCategory(), displayedChats.get(position).getLastMessage());
                    holder.lastMessageText.setText(Html.fromHtml(parsedMessage));
                }

            } catch (Exception e) {
                // If parsing fails, the stored message is shown as HTML without parsing.
                holder.lastMessageText.setText(Html.fromHtml(displayedChats.get(position).getLastMessage()));
            }

        }

        @Override
        public int getItemCount() {
            return displayedChats.size();
        }

        /**
         * Holds the row views and builds the per-row context menu from the row's id prefix and its
         * flags.
         */
        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            View wrapper;
            ImageView profileImage;
            TextView userNameText;
            TextView lastMessageText;
            TextView lastMessageTimeText;
            TextView unreadCountText;
            ViewFlipper receiptStatus;
            View blockedIcon;
            View secretIcon;

            MyViewHolder(View view) {
                super(view);
                wrapper = view.findViewById(R.id.chat_overview_wrapper);
                userNameText = (TextView) view.findViewById(R.id.txt_user_name);
                profileImage = (ImageView) view.findViewById(R.id.image_profile_my_chats);
                lastMessageText = (TextView) view.findViewById(R.id.txt_last_message);
                lastMessageTimeText = (TextView) view.findViewById(R.id.txt_last_message_time);
                unreadCountText = (TextView) view.findViewById(R.id.txt_unread_count);
                receiptStatus = (ViewFlipper) view.findViewById(R.id.receipt_status);
                blockedIcon = view.findViewById(R.id.blocked);
                secretIcon = view.findViewById(R.id.secret);

                wrapper.setOnCreateContextMenuListener(this);
            }


            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // Menu choices: clear for every chat except "bot"; leave for groups not yet left;
                // ping unless the chat is a left group, "bot" or blocked; secret chat only for
                // plain user chats, not groups, "bot" or existing secret chats.
                if (!displayedChats.get(getPosition()).getId().startsWith("bot")) {
                    menu.add(0, 0, 0, "Clear chat");
                }
                if (displayedChats.get(getPosition()).getId().startsWith("group") && !displayedChats.get(getPosition()).isHasLeft()) {
                    menu.add(0, 1, 0, "Leave group");
                }
                if (!((displayedChats.get(getPosition()).getId().startsWith("group") && displayedChats.get(getPosition()).isHasLeft())
                        || displayedChats.get(getPosition()).getId().startsWith("bot")
                        || displayedChats.get(getPosition()).isBlocked())) {
                    menu.add(0, 2, 0, "Send ping");
                }

                if (!(displayedChats.get(getPosition()).getId().startsWith("group") ||
                        displayedChats.get(getPosition()).getId().startsWith("bot") ||
                        displayedChats.get(getPosition()).getId().startsWith("secret"))) {
                    menu.add(0, 3, 0, "Start secret chat");
                }
            }
        }

    }

    /**
     * Handles a row tap in three ways. A payload waiting in MainApplication.payload is, after
     * confirmation, sent to the tapped chat; "bot" refuses it with a toast. A tap on "bot" with no
     * payload makes the host load locations. Any other chat opens ActivityConversation, carrying
     * the host's shared text or images the first time.
     */
    public void chatItemClicked(final int position) {
        Utility.getTimeIn("on click of fragmentOverview");

        if (position != -1) {
            Utility.getTimeIn("on click of fragmentOverview");
            final String chatId = displayedChats.get(position).getId();
            final String name = displayedChats.get(position).getName();
            final String thumb = displayedChats.get(position).getThumb();

            final boolean hasLeft;
            hasLeft = displayedChats.get(position).isHasLeft();
            if (MainApplication.payload != null && !chatId.equals("bot")) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("Share with " + name + "?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                                    @Override
                                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                        // The dialog can run later than the tap, so the service
                                        // callback checks the captured position again.
                                        if (position == -1) {
                                            getActivity().unbindService(this);
                                            return;
                                        }
                                        MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                        Utility.getTimeIn("on click of fragmentOverview");
                                        Payload payload = MainApplication.payload;
                                        if (payload != null) {
                                            // The shared payload is cleared before use, so a
                                            // second tap cannot send it again.
                                            MainApplication.payload = null;
                                            payload.time = System.currentTimeMillis();
                                            String myId = PreferenceUtils.getCurrentUserId(null);
                                            String myName = PreferenceUtils.getCurrentUserUsername(null);
                                            // In groups the payload is rewritten with the group as
                                            // sender and the user as member before it is saved and
                                            // published.
                                            if (chatId.startsWith("group")) {
                                                payload.senderId = chatId;
                                                payload.memberId = myId;
                                                payload.name = myName;
                                            }
                                            // category 19 carries a file
                                            if (payload.getCategory() != 19) {
                                                mqttService.saveVerticalToDb(payload, true, chatId);
                                                mqttService.publishMessage(chatId, payload, "DISCOVER");
                                            }
                                            getActivity().unbindService(this);

                                            Utility.getTimeIn("on click of fragmentOverview");

                                            Intent conversationIntent = new Intent(getActivity(), ActivityConversation.class);
                                            conversationIntent.putExtra("TITLE", name);
                                            conversationIntent.putExtra("SENDER_ID", chatId);
                                            conversationIntent.putExtra("HAS_LEFT", displayedChats.get(position).isHasLeft());
                                            conversationIntent.putExtra("THUMB", displayedChats.get(position).getThumb());

                                            // Category 19 is not published here. Its file url is
                                            // handed to the conversation through FILE_PATH
                                            // instead.
                                            if (payload.getCategory() == 19) {
                                                conversationIntent.putExtra("FILE_PATH", ((CategoryFile) payload.data).getUrl());
                                            }

                                            startActivity(conversationIntent);
                                        }
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName componentName) {

                                    }
                                }, 0);
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Declining the share discards the waiting payload.
                                MainApplication.payload = null;
                            }
                        })

                        .show();
            } else if (MainApplication.payload != null && chatId.equals("bot")) {
                Toast.makeText(getActivity(), getString(R.string.floda_only_sends_files_not_receive), Toast.LENGTH_SHORT).show();
            } else {
                if (chatId.equals("bot")) {
                    new SingletonCleverTap("Clicked Floda", "Click");
                    // Only ActivityLanding and ActivityChat hosts handle the "bot" tap, with
                    // different getLocations signatures.
                    if (getActivity() instanceof ActivityLanding) {
                        ((ActivityLanding) getActivity()).isFloda = true;
                        ((ActivityLanding) getActivity()).getLocations("", false);
                    } else if (getActivity() instanceof ActivityChat) {
                        ((ActivityChat) getActivity()).isFloda = true;
                        ((ActivityChat) getActivity()).getLocations("");
                    }

                    if (position != -1) {
                        chatOverviewList.get(position).setUnreadCount(0);
                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                        }
                    }

                } else {
                    // Reads what the host activity was opened to share: image URIs for
                    // SEND_MULTIPLE or single-image SEND, or text for text/plain SEND. This
                    // happens only while flag is 0.
                    final Intent currentIntent = getActivity().getIntent();
                    final String action = currentIntent.getAction();
                    final String type = currentIntent.getType();
                    if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                        if (type.startsWith("image/")) {
                            if (flag == 0) {
                                setMultipleImageUris(currentIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
                            }
                        }
                    } else if (Intent.ACTION_SEND.equals(action) && type != null) {
                        if (type.startsWith("image/")) {
                            if (flag == 0) {
                                ArrayList<Uri> multipleUrisArrayList = new ArrayList<Uri>();
                                // A single shared image may arrive as a Parcelable or as a
                                // serialized list; only the first URI of a list is kept.
                                if (currentIntent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                                    Uri singleUri = currentIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                                    multipleUrisArrayList.add(singleUri);
                                } else if (currentIntent.getSerializableExtra(Intent.EXTRA_STREAM) != null) {
                                    ArrayList<Uri> uris = (ArrayList<Uri>) currentIntent.getSerializableExtra(Intent.EXTRA_STREAM);
                                    multipleUrisArrayList.add(uris.get(0));
                                }
                                setMultipleImageUris(multipleUrisArrayList);
                            }

                        } else if ("text/plain".equals(type)) {
                            if (flag == 0) {
                                sendIntent = currentIntent.getStringExtra(Intent.EXTRA_TEXT);
                            }
                        }
                    }

                    Utility.getTimeIn("on click of fragmentOverview");
                    if (position != -1) {
                        chatOverviewList.get(position).setUnreadCount(0);
                        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
                            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
                        }
                    }
                    MainApplication.payload = null;
                    Intent conversationIntent = new Intent(getActivity(), ActivityConversation.class);
                    conversationIntent.putExtra("TITLE", name);
                    conversationIntent.putExtra("SENDER_ID", chatId);
                    conversationIntent.putExtra("HAS_LEFT", hasLeft);
                    conversationIntent.putExtra("THUMB", thumb);

                    // Shared text takes precedence; otherwise the image URIs (possibly null) go
                    // through MULTIPLE_FILES. flag then becomes 1, so later conversations open
                    // without them.
                    if (flag == 0) {
                        if (sendIntent != null) {
                            if (!sendIntent.equals("")) {
                                conversationIntent.putExtra("SEND_TEXT", sendIntent);
                            }
                        } else {
                            conversationIntent.putExtra("MULTIPLE_FILES", multipleImageUris);
                        }
                        flag = 1;
                    }

                    startActivity(conversationIntent);
                }
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and adds 0.5 so the int cast rounds. For
     * example, 12dp at density 3 gives 36.5, which becomes 36.
     */
    private static float dpToPx(float dp) {
        return dp * MainApplication.mContext.getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. The separator added
     * to the folder path stops "/x/Audio2/a" from matching the folder "/x/Audio". An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Zeroes the unread count for senderId and updates the host's total. senderId must be in
     * chatIds, since an index of -1 makes the list access throw.
     */
    public void resetCount(String senderId) {
        int index = chatIds.indexOf(senderId);
        chatOverviewList.get(index).setUnreadCount(0);
        adapter.notifyItemChanged(index);

        if (getActivity() != null && getActivity() instanceof ActivityLanding) {
            ((ActivityLanding) getActivity()).unreadCount(chatOverviewList);
        }
    }

}
