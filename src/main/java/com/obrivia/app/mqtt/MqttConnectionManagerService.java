/*
 * Keeps one MQTT connection open for the signed-in user inside a long-running Android service. It
 * moves chat data between the broker, the local DBFlow tables and the app's screens, which it
 * reaches through local broadcasts. Outgoing items are first written to the Queue table, then
 * published one at a time by asyncDequeue; each sent item marks its chat row and notifies the UI
 * before the next row is taken. Incoming messages go from messageArrived through
 * saveMemberNameFromGroup to broadcastReceivedMessage, which sends each payload category to a
 * database update, a delivered receipt and a UI or notification broadcast. Connecting needs a
 * client id in preferences: an empty one is requested first, then a client and options are built,
 * and connectComplete subscribes, announces presence, sends the push token and drains the queue.
 * S3 transfers keep a progress row, the chat row's file data and progress broadcasts in step, and
 * cancel requests reach them through shared boolean flags.
 */
package com.obrivia.app.mqtt;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.ChatMeta;
import com.obrivia.app.db.ChatMeta_Table;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FileDownloadProgressDBModel;
import com.obrivia.app.db.FileDownloadProgressDBModel_Table;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.db.FileUploadProgressDBModel_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.db.Queue;
import com.obrivia.app.db.User;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.conversation.ProgressModel;
import com.obrivia.app.models.mqtt.ChatOverview;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.mqtt.category.CategoryBlock;
import com.obrivia.app.models.mqtt.category.CategoryContact;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryOptions;
import com.obrivia.app.models.mqtt.category.CategoryTeleport;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.models.mqtt.category.Delivered;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.GroupJoin;
import com.obrivia.app.models.mqtt.category.GroupLeave;
import com.obrivia.app.models.mqtt.category.GroupUpdate;
import com.obrivia.app.models.mqtt.category.Presence;
import com.obrivia.app.models.mqtt.category.Read;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.mqtt.category.Typing;
import com.obrivia.app.models.profile.UserProfile;
import com.obrivia.app.models.userdetails.Contacts;
import com.obrivia.app.models.userdetails.ContactsArray;
import com.obrivia.app.presenter.ClientIdUpdateRequestPresenter;
import com.obrivia.app.presenter.ContactRequestPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.DialogFeedback;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.SerializationUtils;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also acts as the callback target for two presenters: ClientIdUpdateRequestPresenter reports a
 * new client id through onUpdateSuccess, and ContactRequestPresenter returns the result of a
 * contact sync through onResponseReceived or onResponseError.
 */
public class MqttConnectionManagerService extends Service implements ClientIdUpdateRequestPresenter.UpdateInterface, ContactRequestPresenter.ContactPresenterToChat {

    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
    /**
     * Registered on the service context for connectivity changes in registerReceivers and
     * unregistered in onDestroy only when receiversRegistered is still set.
     */
    private final BroadcastReceiver receiver = new NetworkBroadcastReceiver();
    private final ScreenBroadcastReceiver screenBroadcastReceiver = new ScreenBroadcastReceiver();
    public static int count = 0;
    /**
     * Static, so it is shared by every instance of the service in the process; it stops
     * registerReceivers from registering the same receivers twice, and onDestroy clears it.
     */
    private static boolean receiversRegistered = false;
    /**
     * Created lazily by checkAndConnect from the client id in preferences; onUpdateSuccess sets it
     * back to null so the next connect builds a client with the new id.
     */
    private MqttAsyncClient mqttClient;
    /**
     * Built once by createOptions and reused for every manual connect; cleared together with the
     * client when the client id changes.
     */
    private MqttConnectOptions mqttOptions;
    /**
     * Created in onCreate and again in connect when the receivers must be registered again; onBind
     * hands it to in-process clients.
     */
    private LocalBinder<MqttConnectionManagerService> mBinder;
    /**
     * Topic used by the last call of publish, with any "secret" prefix removed; it is overwritten
     * on every publish.
     */
    String tempTopic;
    ClientIdUpdateRequestPresenter appUpdateRequestPresenter;
    ContactRequestPresenter mRequestPresenter;
    /**
     * Static time of the last manual connect attempt, in milliseconds; connect skips attempts
     * within 5000 ms of it, and connectionLost resets it to 0 so that the retry runs at once.
     */
    static long lastConnectTime = 0;
    /**
     * When set, onDestroy clears it and starts the service again, so one destruction leads to one
     * restart.
     */
    public static boolean RESTART_SERVICE = false;
    /**
     * Time field of the last payload that messageArrived accepted; the next payload is dropped
     * when its time equals this value.
     */
    long lastTime = 0;
    String profilePicFolder = "/Flochat profile pic";

    /**
     * Set by the INTENT_FILE_UPLOAD_CANCEL local broadcast or by uploadFileDelete. Every upload
     * listener reads it, and the first callback that sees it cancels its own transfer and clears
     * it.
     */
    private boolean isUploadCancel = false;
    /**
     * The download counterpart of isUploadCancel, set by INTENT_FILE_DOWNLOAD_CANCEL or
     * downloadFileDelete and cleared by the first download callback that acts on it.
     */
    private boolean isDownloadCancel = false;
    /**
     * Read only in the CANCELED state of uploadFile: when set, the transfer record and its
     * progress row are deleted instead of marking the upload as canceled (status 4).
     */
    private boolean isUploadDelete = false;
    /**
     * Read only in the CANCELED state of downloadFile, where it chooses between deleting the
     * transfer record and marking the download as canceled.
     */
    private boolean isDownloadDelete = false;
    private MediaPlayer mediaPlayerAudioSticker = null;
    List<Queue> queueList = new ArrayList<>();

    /**
     * Check whether the device is currently online
     *
     * @return boolean
     */
    private boolean isOnline() {
        // The result is true only when an active network exists and is both available and
        // connected. A missing ConnectivityManager or any exception from the queries counts as
        // offline. connectionLost uses it to decide whether to reconnect at once.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                //noinspection ConstantConditions
                if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                    return true;
                }
            } catch (Exception ignored) {

            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // In-process clients bind to reach this service through LocalBinder.getService, and then
        // call its publish and transfer methods directly.
        return mBinder;
    }

    /**
     * Builds the binder before any client can bind, and registers the receivers only once per
     * process because receiversRegistered is static.
     */
    @Override
    public void onCreate() {
        // initialize binder
        mBinder = new LocalBinder<>(this);

        // register receivers
        if (!receiversRegistered)
            registerReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start request, including the restart from onDestroy and the one-shot alarm
        // from onTaskRemoved, so each start rechecks the client id and the connection.
        checkAndSetupClient("onStartCommand");
        // A null result means the intent did not carry an inline reply from a notification, and
        // nothing is sent.
        CharSequence messageText = getMessageText(intent);
        if (messageText != null) {
            // The reply is sent only when the intent names both the chat to answer (TO_ID) and the
            // notification to clear; otherwise the text is ignored.
            if (intent.hasExtra("TO_ID") && intent.hasExtra("NOTIFICATION_ID"))
                sendText(messageText.toString(), intent.getStringExtra("TO_ID"), intent.getIntExtra("NOTIFICATION_ID", 0));
        }
        // START_STICKY asks Android to recreate the service after the process is killed; the
        // intent is then null, which getMessageText accepts.
        return START_STICKY;
    }

    private CharSequence getMessageText(Intent intent) {
        try {
            if (intent != null) {
                // RemoteInput results are only read on Android 7.0 (API 24) and later, where
                // notifications offer inline replies; on older versions the method always returns
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                    if (remoteInput != null) {
                        // KEY_TEXT_REPLY must match the result key used when the notification's
                        // RemoteInput was built, or no text is found.
                        return remoteInput.getCharSequence("KEY_TEXT_REPLY");
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public void checkAndSetupClient(String whichFun) {
        // Nothing happens without a signed-in user id, or when the client id is "0", the value
        // messageArrived stores after a deactivate message. An empty client id means none has been
        // issued yet, so one is requested; any other value is used to connect.
        if (!PreferenceUtils.getCurrentUserId("").equals("") && !PreferenceUtils.getClientId("").equals("0")) {
            if (PreferenceUtils.getClientId("").equals("")) {
                checkAndCreate(whichFun);
            } else {
                checkAndConnect();
            }
        }
    }

    public void checkAndCreate(String whichFun) {
        if (!PreferenceUtils.getCurrentUserId("").equals("")) {
            // The request id joins the user id and the current time in milliseconds, e.g. user
            // "u42" at 123456 gives "u42/123456".
            String thisId = PreferenceUtils.getCurrentUserId("") + "/" + System.currentTimeMillis();

            appUpdateRequestPresenter = new ClientIdUpdateRequestPresenter();
            // The presenter answers through onUpdateSuccess or onUpdateError on this service, so
            // the connection is built only after the new id arrives.
            appUpdateRequestPresenter.getUpdate(this, thisId);
        }
    }

    public void checkAndConnect() {
        boolean ready = true;
        // Client and options are each created only when missing, so repeated calls reuse them; a
        // failure in either step skips the connect and the transfer checks.
        if (mqttClient == null) {
            ready = createClient();
        }
        boolean optionsReady = true;
        if (mqttOptions == null) {
            optionsReady = createOptions();
        }
        if (ready && optionsReady) {
            // Connects first, then resumes uploads still marked in progress and marks interrupted
            // downloads failed, on every call, even when connect returns early.
            connect();
            checkForUploadFiles();
            checkForDownloadFiles();
        }
    }

    @Override
    public void onUpdateSuccess(String clientId) {
        // The client and options were built for the old id, so both are cleared to make
        // checkAndConnect rebuild them for the new one.
        PreferenceUtils.setClientId(clientId);
        mqttClient = null;
        mqttOptions = null;
        checkAndConnect();
    }

    @Override
    public void onUpdateError() {

    }

    /**
     * With no client, it only registers the receivers again when needed; it does not create a
     * client. With a disconnected client, it sets the callback and starts an asynchronous connect.
     * With a connected client, it repeats the subscribe, token and queue steps that
     * connectComplete would run.
     */
    public void connect() {
        if (mqttClient == null) {
            if (!receiversRegistered) {
                mBinder = new LocalBinder<>(this);
                registerReceivers();
            }
        } else {
            long now = System.currentTimeMillis();
            // Manual connects run at most once per 5000 ms. Example: lastConnectTime 7000 and now
            // 10000 gives 3000, which is not above 5000, so the call does nothing; at now 12001
            // the gap is 5001 and it proceeds.
            if (!mqttClient.isConnected() && (now - lastConnectTime) > 5000) {
                lastConnectTime = now;
                appendLog(System.currentTimeMillis(), "PRE manual connect");
                try {
                    // The callback is set before connect, so connectComplete runs for the first
                    // connect and for each automatic reconnect enabled in createOptions.
                    mqttClient.setCallback(new MqttCallbackExtended() {
                        @Override
                        public void connectComplete(boolean reconnect, String serverURI) {
                            appendLog(System.currentTimeMillis(), "POST " + (reconnect ? "auto" : "manual") + " connect");
                            // After every connect, in this order: subscribe to the user's own
                            // topic, publish retained "online" presence to replace the will's
                            // last-seen message, send the push token, then drain the outgoing
                            // queue.
                            subscribe();
                            publishPresence("online");
                            publishToken();
                            asyncDequeue();
                        }

                        // Runs on the client's callback thread for every message on a subscribed
                        // topic; database writes for the message happen on this thread unless the
                        // group member lookup defers them.
                        @Override
                        public void messageArrived(String topic, MqttMessage message) throws Exception {
                            // The payload bytes are decoded with the platform's default charset.
                            String content = new String(message.getPayload());
                            // The literal "deactivate" is a control message, not a JSON payload,
                            // and is handled before any parsing.
                            if (content.equals("deactivate")) {
                                // Acts only when the topic from its ninth character onward equals
                                // this device's client id and that id is not already "0". Storing
                                // "0" stops checkAndSetupClient from connecting again, and
                                // USER_INACTIVE tells the UI.
                                if (topic.substring(8).equals(PreferenceUtils.getClientId("")) && !PreferenceUtils.getClientId("").equals("0")) {
                                    PreferenceUtils.setIsActive(false);
                                    PreferenceUtils.setClientId("0");
                                    Intent intent = new Intent("USER_INACTIVE");
                                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                                }
                            } else {
                                // makePayload returns null for content it cannot parse; such
                                // messages are only logged and go no further.
                                Payload payload = Utility.makePayload(content);
                                if (payload != null) {
                                    // Only back-to-back duplicates are filtered: a payload is
                                    // dropped when its time equals the time of the payload
                                    // accepted just before it. A payload with no time is dropped
                                    // as well.
                                    if (payload.time != null && (lastTime == 0 || lastTime != payload.time)) {
                                        lastTime = payload.time;
                                        // Payloads of categories 37, 38 and 39 carry a room id; a
                                        // CallLog row is written for it before the payload is
                                        // dispatched.
                                        if (payload.category == 38 || payload.category == 37 || payload.category == 39) {

                                            String roomId = "";
                                            switch (payload.category) {
                                                case 37:
                                                    roomId = ((CategoryVideoCalling) payload.data).getRoomId();
                                                    break;
                                                case 38:
                                                    roomId = ((CategoryAudioCalling) payload.data).getRoomId();
                                                    break;
                                                case 39:
                                                    roomId = ((CategoryTeleport) payload.data).getRoomId();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // A room already logged is left alone, so a repeated
                                            // call message adds no second row; an empty room id is
                                            // never stored.
                                            CallLog callLog = SQLite.select().from(CallLog.class).where(CallLog_Table.roomId.eq(roomId)).querySingle();
                                            if (callLog == null && !roomId.equals("")) {
                                                callLog = new CallLog(roomId, payload.category, 1, payload.senderId);
                                                callLog.save();
                                            }
                                        }
                                        // Every accepted payload goes on from here; a group
                                        // message from a member not stored locally first has that
                                        // member's profile fetched.
                                        saveMemberNameFromGroup(payload);
                                    }
                                } else {
                                    appendLog(System.currentTimeMillis(), " | 2_payload_parse | ", "Given payload was null");
                                }
                            }
                        }

                        @Override
                        public void deliveryComplete(IMqttDeliveryToken token) {
                        }

                        // After the connection drops, the client reconnects at once if the device
                        // reports a network. Resetting lastConnectTime lets connect bypass its
                        // 5000 ms throttle. When offline, recovery is left to automatic reconnect
                        // and later calls of connect.
                        @Override
                        public void connectionLost(Throwable cause) {
                            appendLog(System.currentTimeMillis(), "ERROR " + cause.toString());
                            if (isOnline()) {
                                appendLog(System.currentTimeMillis(), "ERROR was online though");
                                lastConnectTime = 0;
                                connect();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failure to set the callback is written out as a stack trace and passed to
                    // appendLog; the connect attempt below still runs.
                    final StringWriter result = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(result);
                    e.printStackTrace(printWriter);
                    String stacktrace = result.toString();
                    System.out.println(stacktrace);

                    appendLog(System.currentTimeMillis(), "FAILURE " + stacktrace);
                }
                try {
                    // connect(options) is asynchronous; success is reported through
                    // connectComplete, not by this call returning.
                    mqttClient.connect(mqttOptions);
                } catch (Exception e) {
                    final StringWriter result = new StringWriter();
                    final PrintWriter printWriter = new PrintWriter(result);
                    e.printStackTrace(printWriter);
                    String stacktrace = result.toString();
                    System.out.println(stacktrace);
                    appendLog(System.currentTimeMillis(), "FAILURE " + stacktrace);
                }
            } else if (mqttClient.isConnected()) {
                subscribe();
                publishToken();
                asyncDequeue();
            }
        }
    }

    private void disconnect() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mqttClient != null && mqttClient.isConnected()) {
                    try {
                        Log.e("logBroker", "pre disconnect");
                        mqttClient.disconnectForcibly();
                        Log.e("logBroker", "post disconnect");
                    } catch (MqttException e) {
                        Log.e("logBroker", "error disconnect");
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MqttConnectionManagerService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, KEEP_ALIVE_INTERVAL, pi);
    }

    public SSLSocketFactory getSocketFactory() {
        // Builds a TLSv1.2 socket factory whose trust managers are built from the certificates in
        // the BKS store bundled as a raw resource. The store is unlocked with a password from
        // Utility.generatePassword. Any failure is swallowed and leaves ssf null; the resource
        // stream is closed in every case.
        SSLSocketFactory ssf = null;
        InputStream trustStoreInputStream = null;
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            trustStoreInputStream = getResources().openRawResource(R.raw.flochat);
            String password = Utility.generatePassword(0, Constants.key);
            trustStore.load(trustStoreInputStream, password.toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // A null key manager array means this side presents no client certificate; a fresh
            // SecureRandom seeds the context.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            ssf = sslContext.getSocketFactory();

        } catch (Exception e) {
        } finally {
            try {
                if (trustStoreInputStream != null)
                    trustStoreInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ssf;
    }

    public void subscribe() {
        // Subscribes with QoS 1 to the topic named by the user's own id, which is where enqueue
        // publishes items addressed to a user. It needs a usable client id, a connected client and
        // a user id.
        if (!PreferenceUtils.getClientId("").equals("") && !PreferenceUtils.getClientId("").equals("0")) {
            if (mqttClient != null && mqttClient.isConnected()) {
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("")) {
                    try {
                        mqttClient.subscribe(new String[]{currentUserId}, new int[]{1});
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Blocks the calling thread for up to 5000 ms until the subscription completes; a timeout or
     * failure is only printed. topics and qos must have equal lengths, one QoS value per topic.
     */
    public void subscribeToTopics(String[] topics, int[] qos) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                IMqttToken token = mqttClient.subscribe(topics, qos);
                token.setActionCallback(new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

                token.waitForCompletion(5000);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The open chat's peer: its typing to this user ("typing/" + peer + me) and its presence
     * ("presence/" + peer), both retained. A secret chat's topic is the peer's plain id.
     */
    public void unSubscribePresenceAndTyping(String topic) {
        if (mqttClient != null && mqttClient.isConnected()) {
            String peer = topic.replace("secret", "");
            try {
                mqttClient.unsubscribe(new String[]{"typing/" + peer + PreferenceUtils.getCurrentUserId(""), "presence/" + peer});
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors publishTyping: the peer publishes its typing state on "typing/" + its id + this
     * user's id, so with peer "u2" and this user "u1" the subscription is "typing/u2u1". Any
     * "secret" in the chat topic is removed first, so secret and plain chats with one peer share
     * these topics.
     */
    public void subscribePresenceAndTyping(String topic) {
        if (mqttClient != null && mqttClient.isConnected()) {
            String currentUserId = PreferenceUtils.getCurrentUserId("");
            if (!currentUserId.equals("")) {
                try {
                    String peer = topic.replace("secret", "");
                    mqttClient.subscribe(new String[]{"typing/" + peer + currentUserId, "presence/" + peer}, new int[]{1, 1});
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*Publishes the oldest queued item and continues with the next one on success*/
    public void asyncDequeue() {
        // The first row the Queue table returns is taken. Each successful publish calls this
        // method again, so the rows drain one after another until the table is empty or the client
        // disconnects.
        final Queue queueToSend = SQLite.select().from(Queue.class).querySingle();
        if (queueToSend != null) {
            if (mqttClient != null && mqttClient.isConnected()) {
                try {
                    // Items whose topic starts with "group" are not published to the group id but
                    // to the "broker" topic; the payload itself still names the group.
                    byte[] payload = queueToSend.payload.getBytes("UTF-8");
                    String sendTopic = queueToSend.topic;
                    if (sendTopic.startsWith("group")) {
                        sendTopic = "broker";
                    }
                    // QoS 1, not retained; the service is passed as the token's user context, and
                    // the listener decides what happens next.
                    mqttClient.publish(sendTopic, payload, 1, false, this, new IMqttActionListener() {
                        @Override
                        public void onSuccess(IMqttToken asyncActionToken) {
                            // The row is removed only after the broker has acknowledged the
                            // publish. On failure the row stays in the table and is sent by a
                            // later asyncDequeue call after enqueue, connect or reconnect.
                            queueToSend.delete();
                            Type type = new TypeToken<Payload>() {
                            }.getType();
                            // The stored JSON is parsed again to learn the category and time of
                            // what was sent.
                            Payload payload = new Gson().fromJson(queueToSend.payload, type);
                            // Receipts (1, 2) only move on to the next item. Other items mark
                            // the local chat row sent (status 1), send the UI a SENT_UPDATE with
                            // the payload and the chat list INTENT_MSG_SENT, then start the next
                            // queued item.
                            if (payload.category == 2 || payload.category == 1) {
                                asyncDequeue();
                            } else {
                                updateSentInDb(payload, queueToSend);
                                broadcastToUi(payload, "SENT_UPDATE");
                                broadcastSentToUi(payload, queueToSend);
                                asyncDequeue();
                            }
                        }

                        @Override
                        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            // A failure ends the chain; nothing retries until asyncDequeue is
                            // called again.
                            appendLog(System.currentTimeMillis(), " | 1_dequeue_failed | ", queueToSend.payload);
                        }
                    });
                } catch (UnsupportedEncodingException | MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dequeue(final int queueIndex) {
        if (queueList.size() == 0) {
            asyncDequeue();
        }
        if (queueList.size() > queueIndex) {
            final Queue queueToSend = SerializationUtils.clone(queueList.get(queueIndex));
            try {
                if (mqttClient != null && mqttClient.isConnected()) {
                    byte[] payload = queueToSend.payload.getBytes("UTF-8");
                    try {
                        String sendTopic = queueToSend.topic;
                        if (sendTopic.startsWith("group")) {
                            sendTopic = "broker";
                        }
                        mqttClient.publish(sendTopic, payload, 1, false, this, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                queueList.get(queueIndex).delete();
                                Type type = new TypeToken<Payload>() {
                                }.getType();
                                Payload payload = new Gson().fromJson(queueToSend.payload, type);
                                if (payload.category == 2 || payload.category == 1) {
                                } else {
                                    updateSentInDb(payload, queueToSend);
                                    broadcastToUi(payload, "SENT_UPDATE");
                                    broadcastSentToUi(payload, queueToSend);
                                    dequeue(queueIndex + 1);
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                appendLog(System.currentTimeMillis(), " | 1_dequeue_failed | ", queueToSend.payload);
                            }
                        });
                    } catch (IllegalArgumentException e) {
                        appendLog(System.currentTimeMillis(), " | 1_dequeue_failed | ", queueToSend.payload);
                    }
                }
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Chat rows of secret chats are filed under the "secret" prefix, which the queue topic lacks,
     * so the prefix is put back when the payload's sender starts with "secret". Example: topic
     * "u7" and sender "secretu1" mark the row matching "secretu7%" at the payload time as sent.
     */
    private void updateSentInDb(Payload payload, Queue queueToSend) {
        long time = payload.time;
        String topic = queueToSend.topic;
        if (payload.senderId.startsWith("secret")) {
            topic = "secret" + topic;
        }
        updateSent(topic, time);
    }

    /**
     * USER_ID names the chat the chat list should refresh: the group id held in the payload's
     * sender for groups, the "secret"-prefixed peer for secret chats, and the recipient topic
     * otherwise.
     */
    private void broadcastSentToUi(Payload payload, Queue queueToSend) {
        Intent intent = new Intent("INTENT_MSG_SENT");
        if (queueToSend.topic.startsWith("group")) {
            intent.putExtra("USER_ID", payload.senderId);
        } else if (payload.senderId.startsWith("secret")) {
            intent.putExtra("USER_ID", "secret" + queueToSend.topic);
        } else {
            intent.putExtra("USER_ID", queueToSend.topic);
        }
        LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
    }

    /**
     * Dispatches a received payload by category to its database handler, then to one or more UI
     * broadcasts; categories without a case are ignored.
     */
    private void broadcastReceivedMessage(final Payload payload) {
        switch (payload.category) {
            case 0:
                // Presence only re-saves a stored person's member row; the status itself reaches
                // the UI in the broadcast payload.
                savePresenceToDb(payload);
                broadcastToUi(payload, "PRESENCE_UPDATE");
                break;
            case 1:
                // RECEIPT_UPDATE is sent only when the receipt changed a message's status, so
                // repeated or partial group receipts stay silent.
                if (updateDelivered(payload)) {
                    broadcastToUi(payload, "RECEIPT_UPDATE");
                }
                break;
            case 2:
                // read.times lists the times of the messages that were read; Crud.updateRead marks
                // them with the receipt's own time.
                Read read = (Read) payload.data;
                String times = read.times;
                Crud.updateRead(times, payload.time);
                broadcastToUi(payload, "RECEIPT_UPDATE");
                break;
            case 3:
                // Categories 3 to 6 change the stored group, and each change is followed by
                // GROUP_UPDATE.
                Crud.createGroupInDb(payload);
                broadcastToUi(payload, "GROUP_UPDATE");
                break;
            case 4:
                joinGroupInDb(payload);
                broadcastToUi(payload, "GROUP_UPDATE");
                break;
            case 5:
                leaveGroupInDb(payload);
                broadcastToUi(payload, "GROUP_UPDATE");
                break;
            case 6:
                updateGroupInDb(payload);
                broadcastToUi(payload, "GROUP_UPDATE");
                break;
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 40:
            case 41:
                // Content categories share one path: the message is filed under the sender's chat,
                // and only a new row leads to a delivered receipt and MESSAGE_UPDATE. A duplicate
                // with the same sender and time is skipped without a broadcast.
                appendLog(System.currentTimeMillis(), " | 2_save_to_db | " , "attempt");
                boolean result = saveVerticalToDb(payload, false, payload.senderId);
                if (result) {
                    appendLog(System.currentTimeMillis(), " | 2_save_to_db | " , "success");

                    publishDelivered(payload);
                    broadcastToUi(payload, "MESSAGE_UPDATE");
                }
                break;
            case 16:
                // The edit names the original message by its time; the stored row's category and
                // data are replaced in place.
                Edit edit = (Edit) payload.data;
                boolean isSaved = updateEdit(payload, payload.senderId, edit.time, false);
                if (isSaved) {
                    broadcastToUi(payload, "MESSAGE_UPDATE");
                }
                break;
            case 17:
                // Typing state is not stored, only passed to the UI.
                broadcastToUi(payload, "TYPING_UPDATE");
                break;

            case 30:
                // The message to delete is found by the sender's chat prefix and the time carried
                // in the delete payload.
                CategoryDelete categoryDelete = (CategoryDelete) payload.data;
                Chat c = getChatObject(payload.senderId, categoryDelete.time);
                if (c != null) {
                    // File messages (category 19) also remove the local copy, whose path
                    // Utility.getFileName builds from the stored file type and the message time.
                    // The file is removed only after the row is deleted, and any parse error skips
                    // both the deletion and the broadcast.
                    if (c.category == 19) {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(c.getData());
                            File file = Utility.getFileName(jsonObject.getString("type"), c.getTime());
                            if (updateDelete(c)) {
                                if (file.exists()) {
                                    file.delete();
                                }
                                broadcastToUi(payload, "MESSAGE_UPDATE");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else {
                        boolean isDeleted = updateDelete(c);
                        if (isDeleted) {
                            broadcastToUi(payload, "MESSAGE_UPDATE");
                        }
                    }
                }
                break;
            case 25:
                CategoryContact cc = (CategoryContact) payload.data;
                String title;
                switch (PreferenceUtils.getNotificationPreference(1)) {
                    case 2:
                        title = cc.title;
                        break;
                    case 3:
                        count++;
                        String str;
                        if (count <= 1) {
                            str = count + " new message";
                        } else {
                            str = count + "new messages";
                        }
                        break;
                    default:
                        title = cc.title;
                        str = cc.getDescription();
                        break;
                }
                break;

            case 23:
                CategoryOptions categoryOptions = (CategoryOptions) payload.data;
                // Bot options replace the stored set in preferences before the UI is told.
                PreferenceUtils.setBotOptions(categoryOptions.options);
                broadcastToUi(payload, "BOT_OPTIONS");
                break;

            case 37:
                // The call handlers are constructed for their side effects; the objects are not
                // kept.
                new VideoCallHandler(getApplicationContext(), payload);
                break;
            case 38:
                new AudioCallHandler(getApplicationContext(), payload);
                break;
            case 39:
                new TeleportHandler(getApplicationContext(), payload);
                break;
        }
    }

    /**
     * Queues a category 1 receipt that carries the original message time, so the sender can match
     * it; it runs on a new thread and needs a stored user id.
     */
    public void publishDelivered(Payload realPayload) {
        String myId = PreferenceUtils.getCurrentUserId("");
        if (!myId.equals("")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String myUsername = PreferenceUtils.getCurrentUserUsername("");
                    String topic = realPayload.senderId;

                    long time = System.currentTimeMillis();
                    Delivered delivered = new Delivered(realPayload.time);
                    Payload payload = new Payload(1, myId, myUsername, delivered, time);
                    // In a group the receipt names the group as sender and this user as member,
                    // and goes to the member who wrote the message. Example: a "group9" message
                    // from "u7" gives topic "u7", senderId "group9" and memberId set to this user.
                    if (topic.startsWith("group")) {
                        payload.senderId = topic;
                        payload.memberId = myId;
                        topic = realPayload.memberId;
                    }
                    // In a secret chat the receipt's sender gets the "secret" prefix and the topic
                    // loses it: sender "secretu7" gives topic "u7" and senderId "secret" plus this
                    // user's id.
                    if (topic.startsWith("secret")) {
                        payload.senderId = "secret" + payload.senderId;
                        topic = topic.replace("secret", "");
                    }
                    appendLog(System.currentTimeMillis(), " | 1_enqueue | ", Payload.payloadToString(realPayload));
                    enqueue(topic, payload);
                }
            }).start();
        }
    }

    /**
     * Queues the payload for publishing, then runs SendClicked in the background with the origin
     * "CHAT"; the overload below takes the origin from the caller.
     */
    public void publishMessage(String senderId, Payload payload) {
        publish(senderId, payload);
        new SendClicked(payload, senderId, "CHAT").execute();
    }

    public void publishMessage(String senderId, Payload payload, String newOrExisting) {
        publish(senderId, payload);
        new SendClicked(payload, senderId, newOrExisting).execute();
    }

    private String publish(String senderId, Payload payload) {
        // Payloads to bot chats are given a country, coordinates and v = 2 before queueing.
        if (senderId.startsWith("bot")) {
            payload.country = "IN";
            try {
                // Coordinates come from preferences as strings; any parse failure sets both to 0
                // and keeps the stored country code, which defaults to "IN".
                String latitude = PreferenceUtils.getDummyLat("0.0");
                String longitude = PreferenceUtils.getDummyLon("0.0");
                payload.country = PreferenceUtils.getCountryCode("IN");
                payload.lat = Float.parseFloat(latitude);
                payload.lon = Float.parseFloat(longitude);
            } catch (Exception e) {
                payload.country = PreferenceUtils.getCountryCode("IN");
                payload.lat = 0;
                payload.lon = 0;
            }
            payload.v = 2;
        }
        tempTopic = senderId;
        // A secret chat keeps the "secret" prefix on the sender inside the payload but is
        // published to the peer's plain id, e.g. chat "secretu7" goes to topic "u7".
        if (senderId.startsWith("secret")) {
            payload.senderId = "secret" + payload.senderId;
            tempTopic = senderId.replace("secret", "");
        }
        enqueue(tempTopic, payload);

        // The chat id is returned unchanged, with any "secret" prefix still on it.
        return senderId;
    }

    /**
     * Retained with QoS 1, so anyone who subscribes to "presence/" plus the id later gets the last
     * status at once. The will set in createOptions replaces it with a last-seen message if the
     * connection drops.
     */
    public void publishPresence(String status) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String currenUserId = PreferenceUtils.getCurrentUserId("");
                if (!currenUserId.equals("")) {
                    Payload presence = new Payload(0, currenUserId, PreferenceUtils.getCurrentUserUsername(""), new Presence(status), System.currentTimeMillis());
                    mqttClient.publish("presence/" + currenUserId, Payload.payloadToString(presence).getBytes("UTF-8"), 1, true);
                }
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Published straight to the client, not queued, and retained; the topic joins this user's id
     * and the peer's, e.g. "typing/u1u2" when u1 types to u2. Nothing is sent while disconnected.
     */
    public void publishTyping(String senderId, boolean isTyping) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("")) {
                    Payload payload = new Payload(17, currentUserId, PreferenceUtils.getCurrentUserUsername(""), new Typing(isTyping), System.currentTimeMillis());
                    mqttClient.publish("typing/" + currentUserId + senderId, Payload.payloadToString(payload).getBytes("UTF-8"), 1, true);
                }
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the stored push token as {"deviceToken": token} to the "fcm" topic after each connect;
     * an empty string is sent when no token is stored.
     */
    public void publishToken() {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String token = PreferenceUtils.getCurrentUserFcmToken("");
                JSONObject payloadJson = new JSONObject();
                payloadJson.put("deviceToken", token);
                byte[] bytes = payloadJson.toString().getBytes("UTF-8");
                mqttClient.publish("fcm", bytes, 1, false);
            } catch (MqttException | UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the payload before trying to publish, so a message outlives a disconnect and is sent
     * by a later asyncDequeue. A null or empty topic drops the payload without storing it.
     */
    public void enqueue(String senderId, Payload payload) {
        if (senderId != null && !senderId.equals("")) {
            Queue item = new Queue();
            item.payload = Payload.payloadToString(payload);
            item.topic = senderId;
            item.save();
            asyncDequeue();
        }
    }

    /**
     * Toggles the blocked id (as a whole entry) in the comma list kept in preferences.
     */
    public void blockUser(Payload payload) {
        // The list is read back from preferences after saving, and the member's flag is set from
        // whether the id is now an exact comma entry. Example: splitting "a,b" gives ["a", "b"],
        // so "b" counts as blocked while "ab" does not. Nothing is broadcast when the member is
        // not stored.
        CategoryBlock categoryBlock = (CategoryBlock) payload.data;
        String blockList = PreferenceUtils.getBlockList("");
        String blockedId = categoryBlock.blockedId;
        String newBlockList = Utility.getNewBlockList(blockList, blockedId);
        PreferenceUtils.setBlockList(newBlockList);
        String userId = PreferenceUtils.getBlockList("");
        FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(blockedId)).querySingle();
        if (member != null) {
            member.isBlocked = java.util.Arrays.asList(userId.split(",")).contains(blockedId);
            member.save();
            broadcastToUi(payload, "INTENT_USER_BLOCKED");
        }
    }

    /**
     * Every payload goes out under intentAction; payloads from others are also sent under an
     * action equal to the sender id, which an open chat screen can listen for.
     */
    public void broadcastToUi(Payload payload, String intentAction) {
        if (payload != null) {
            String myId = PreferenceUtils.getCurrentUserId("");
            Intent intent = new Intent(intentAction);
            intent.putExtra("payload", payload);
            LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);

            // A payload counts as the user's own when the user is the sender (plain or with the
            // "secret" prefix) or, in a group, the member who sent it. Own payloads never cause a
            // notification.
            boolean isMine = payload.senderId.equals(myId) || payload.senderId.equals("secret" + myId) || (payload.memberId != null && payload.memberId.equals(myId));
            if (!isMine) {
                String key = payload.senderId;
                Intent intent2 = new Intent(key);
                // sendBroadcast reports whether any registered receiver matched the action, so its
                // result shows whether that chat is open.
                boolean status = LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent2);
                // nobody listens for this chat, so show a notification
                if (!status) {
                    NotificationHandler notificationHandler = new NotificationHandler(MqttConnectionManagerService.this, payload);
                }
            }
        }
    }

    /**
     * Files a message under the chat named by senderId: the peer or group for received items, the
     * recipient for own ones. Nothing is added when a row with that chat prefix and the payload
     * time already exists. The result is true only when a row was added.
     */
    public boolean saveVerticalToDb(final Payload payload, boolean isMine, String senderId) {
        final boolean isSaved;
        String blockList = PreferenceUtils.getBlockList("");

        // Each chat has one ChatMeta row: messageCount numbers the chat's rows and updateTime
        // holds the time of its latest change.
        ChatMeta meta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(senderId)).querySingle();
        FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();

        //if member was not saved
        if (floMember == null) {
            floMember = new FloMember();
            floMember.name = "";
            floMember.username = payload.name;
            floMember.phone = "";
            floMember.id = payload.senderId;
            floMember.pictureUrl = "";
            floMember.thumb = "";
            floMember.placeholder = 0;
            floMember.status = "";
            floMember.members = "";
            floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(payload.senderId);
            floMember.isMuted = false;
            floMember.save();
        }

        if (meta == null) {
            meta = new ChatMeta();
            meta.senderId = senderId;
        }
        // Duplicate check: the same chat prefix and the same payload time mean the message was
        // already stored, e.g. when a QoS 1 message is delivered twice.
        Chat chat = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(senderId + "%")).and(Chat_Table.time.eq(payload.time)).querySingle();
        if (chat == null) {
            // The counter is raised and saved before the row is built, and the row id is the chat
            // id plus the counter: the seventh row of chat "u42" gets senderId "u42:7".
            meta.messageCount++;
            meta.updateTime = System.currentTimeMillis();
            meta.save();

            chat = new Chat();

            chat.senderId = senderId + ":" + meta.messageCount;
            chat.isMine = isMine;
            chat.category = payload.getCategory();
            chat.data = Payload.dataToString(payload.getData());
            // Own messages start at 0, become 1 in updateSent once published and 2 in
            // updateDelivered; received messages are stored as 2.
            chat.status = isMine ? 0 : 2;
            chat.time = payload.getTime();
            if (payload.memberId != null) {
                chat.memberId = payload.memberId;
            }
            chat.save();

            // For own messages the chat list gets a ChatOverview straight away. removedFromGroup
            // is true when a group's member list no longer contains this user's id.
            if (isMine) {
                Intent intent = new Intent("MINE_MESSAGE_UPDATE");
                boolean isBlocked = floMember.isBlocked;
                boolean removedFromGroup = senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId(""));
                ChatOverview chatOverview = new ChatOverview(
                        chat.category,
                        meta.senderId,
                        !floMember.name.equals("") ? floMember.name : payload.name,
                        0,
                        chat.time,
                        chat.status,
                        chat.data,
                        isMine,
                        floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                        floMember.isMuted,
                        removedFromGroup,
                        isBlocked,
                        floMember.placeholder
                );
                intent.putExtra("ChatOverview", chatOverview);

                LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
            }
            isSaved = true;
        } else {
            isSaved = false;
        }
        return isSaved;
    }

    public void savePresenceToDb(Payload payload) {
        String senderId = payload.senderId;
        // Bot and group ids carry no presence; a stored person's member row is written back as it
        // is.
        if (!senderId.startsWith("bot") && !senderId.startsWith("group")) {
            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
            if (member != null) {
                member.update();
            }
        }
    }

    /**
     * Group changes bypass the queue and are published once to "broker". The result is 1 when the
     * publish was handed to the client and 0 when disconnected or on error. The member count
     * passed to SingletonCleverTap is the number of comma entries, e.g. "u1,u2,u3" gives 3.
     */
    public int publishCreateGroup(Payload payload) {
        int value = 1;
        try {
            byte[] bytes = Payload.payloadToString(payload).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", bytes, 1, false);
                String members = ((GroupCreate) payload.getData()).getMembers();
                new SingletonCleverTap("Group Size", "created group", members.split(",").length);
            } else {
                value = 0;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Same contract as publishCreateGroup: one direct publish to "broker", 1 when handed to the
     * client, 0 when disconnected or failing, no retry.
     */
    public int publishUpdateGroup(Payload payload) {
        int value = 1;
        try {
            byte[] bytes = Payload.payloadToString(payload).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", bytes, 1, false);
            } else {
                value = 0;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Same contract as publishUpdateGroup for a leave: 1 when handed to the client, 0 otherwise,
     * nothing stored in the queue.
     */
    public int publishLeaveGroup(Payload payload) {
        int value = 1;
        try {
            byte[] bytes = Payload.payloadToString(payload).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", bytes, 1, false);
            } else {
                value = 0;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
            value = 0;
        }
        return value;
    }

    /**
     * Applies a join to the stored group and adds a system text row that lists who was added.
     * Which branch runs depends on whether this user's id appears in the members list from before
     * the join.
     */
    public void joinGroupInDb(Payload payload) {
        GroupJoin gj = (GroupJoin) payload.data;
        String oldMembers = gj.getOldMembers();
        String myId = PreferenceUtils.getCurrentUserId("");
        if (!myId.equals("")) {
            // This user was already a member, so the new members are appended to the stored lists.
            if (oldMembers.contains(myId)) {
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId)).querySingle();
                if (member != null) {
                    // Example: members "u1,u2" with new members "u3,u4" become "u1,u2,u3,u4";
                    // usernames are appended the same way, so positions stay aligned.
                    member.members = member.members + "," + gj.getNewMembers();
                    member.membersUsernames = member.membersUsernames + "," + gj.getNewMembersUsernames();
                    member.save();

                    // The id and username arrays are read in step by index i, so a member not
                    // stored locally is named by the username at the same position.
                    String[] newMembersArray = gj.getNewMembers().split(",");
                    String[] newMembersUsernameArray = gj.getNewMembersUsernames().split(",");

                    ChatMeta meta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId)).querySingle();
                    if (meta != null) {
                        meta.updateTime = System.currentTimeMillis();
                        meta.messageCount++;
                        meta.save();
                        String data = "";
                        int i = 0;
                        // One line per new member, using the saved contact name or else the
                        // username; the last newline is cut, giving e.g. "Ann was added\nbob was
                        // added".
                        for (String s : newMembersArray) {
                            FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(s)).querySingle();
                            if (floMember == null) {
                                data += newMembersUsernameArray[i] + " was added" + "\n";
                            } else {
                                data += (floMember.name.equals("") || floMember.name == null ? floMember.username : floMember.name) + " was added" + "\n";
                            }
                            i++;
                        }
                        data = data.substring(0, data.lastIndexOf("\n"));
                        // The system row takes the join payload's category, time and member, is
                        // not own, and uses the next running number from the meta row.
                        Chat chat = new Chat();
                        chat.senderId = payload.senderId + ":" + meta.messageCount;
                        chat.memberId = payload.memberId;
                        chat.isMine = false;
                        chat.category = payload.getCategory();
                        chat.data = Payload.dataToString(new Text(data));
                        chat.status = 0;
                        chat.time = payload.getTime();
                        chat.save();
                    }
                }
            } else {
                // This user is among the new members. Without a local group row, the join is
                // rewritten in place as a category 3 GroupCreate with the old and new lists
                // joined, and passed to Crud.createGroupInDb; the caller then broadcasts this
                // rewritten payload.
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId)).querySingle();
                if (member == null) {
                    String members = gj.getOldMembers() + "," + gj.getNewMembers();
                    String membersUsernames = gj.getOldMembersUsernames() + "," + gj.getNewMembersUsernames();
                    payload.data = new GroupCreate(gj.getGroupName(), members, membersUsernames, gj.getPictureUrl(), gj.getThumb());
                    payload.category = 3;
                    Crud.createGroupInDb(payload);
                } else {
                    // An existing group row has its lists replaced by the old members followed by
                    // the new ones, rather than appended to.
                    member.members = gj.getOldMembers() + "," + gj.getNewMembers();
                    member.membersUsernames = gj.getOldMembersUsernames() + "," + gj.getNewMembersUsernames();
                    member.save();

                    String[] newMembersArray = gj.getNewMembers().split(",");
                    String[] newMembersUsernameArray = gj.getNewMembersUsernames().split(",");
                    ChatMeta meta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId)).querySingle();
                    if (meta != null) {
                        meta.updateTime = System.currentTimeMillis();
                        meta.messageCount++;
                        meta.save();
                        String data = "";
                        int i = 0;
                        for (String s : newMembersArray) {
                            // This user's own id is skipped here and is named by the closing "You
                            // were added" line; i still advances so the usernames stay aligned.
                            if (!s.equals(myId)) {
                                FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(s)).querySingle();
                                if (floMember == null) {
                                    data += newMembersUsernameArray[i] + " was added" + "\n";
                                } else {
                                    data += (floMember.name.equals("") || floMember.name == null ? floMember.username : floMember.name) + " was added" + "\n";
                                }
                            }
                            i++;
                        }
                        data += "You were added";
                        Chat chat = new Chat();
                        chat.senderId = payload.senderId + ":" + meta.messageCount;
                        chat.memberId = payload.memberId;
                        chat.isMine = false;
                        chat.category = payload.getCategory();
                        chat.data = Payload.dataToString(new Text(data));
                        chat.status = 0;
                        chat.time = payload.getTime();
                        chat.save();
                    }
                }
            }
        }
    }

    /**
     * Removes the leaving member from the stored lists, takes the admin named in the payload, and
     * adds a "<name> left" system row.
     */
    public void leaveGroupInDb(Payload payload) {
        GroupLeave gl = (GroupLeave) payload.data;
        FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId)).querySingle();
        if (member != null) {
            // The id is removed together with one neighbouring comma. Example: "u1,u2,u3" minus
            // "u2" matches ",u2" and gives "u1,u3"; minus "u1" finds no ",u1", matches "u1," and
            // gives "u2,u3". Usernames are cut the same way; when neither form matches, the admin
            // fields stay as they were.
            if (member.members.contains("," + gl.getMember())) {
                member.members = member.members.replace("," + gl.getMember(), "");
                member.membersUsernames = member.membersUsernames.replace("," + gl.getMemberUsername(), "");
                member.admin = gl.getAdmin();
                member.adminUsername = gl.getAdminUsername();
            } else if (member.members.contains(gl.getMember() + ",")) {
                member.members = member.members.replace(gl.getMember() + ",", "");
                member.membersUsernames = member.membersUsernames.replace(gl.getMemberUsername() + ",", "");
                member.admin = gl.getAdmin();
                member.adminUsername = gl.getAdminUsername();
            }
            member.save();
            String me = PreferenceUtils.getCurrentUserId("");
            FloMember leaving = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(gl.getMember())).querySingle();
            // Name used in the system text: "You" when the leaver is this user, otherwise the
            // saved contact name, then the username, or the payload's username when the member is
            // not stored.
            String leavingUsername = leaving == null ? (me.equals(gl.getMember()) ? "You" : gl.getMemberUsername()) : leaving.id.equals(me) ? "You" : leaving.name != null && !leaving.name.equals("") ? leaving.name : leaving.username;
            ChatMeta meta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId)).querySingle();
            if (meta != null) {
                meta.messageCount++;
                meta.save();
                Chat chat = new Chat();
                chat.senderId = payload.senderId + ":" + meta.messageCount;
                chat.memberId = payload.memberId;
                chat.isMine = false;
                chat.category = payload.getCategory();
                chat.data = Payload.dataToString(new Text(leavingUsername + " left"));
                chat.status = 0;
                chat.time = payload.getTime();
                chat.save();
            }
        }
    }

    /**
     * Copies the new group name, picture URL and thumb into the stored group row; nothing happens
     * when the group is not stored.
     */
    public void updateGroupInDb(Payload payload) {
        GroupUpdate gu = (GroupUpdate) payload.data;
        FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId)).querySingle();
        if (member != null) {
            member.name = gu.getGroupName();
            member.pictureUrl = gu.getPictureUrl();
            // A non-empty thumb that differs from the stored one means the picture changed, so the
            // cached copy is deleted from external storage under the app name, the profile picture
            // folder and the group id plus ".jpg".
            if (member.thumb != null && !member.thumb.equals("") && gu.getThumb() != null && !gu.getThumb().equals("") && !member.thumb.equals(gu.getThumb())) {

                /*Delete the old cached group picture*/
                try {
                    String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + this.getString(R.string.app_name) + profilePicFolder + "/" + gu.getGroupId() + ".jpg";
                    File file = new File(fullPath);
                    boolean isSuccess = true;
                    if (file.exists()) {
                        isSuccess = file.delete();
                    }
                    if (!isSuccess) {
                        Log.i("info", "Cannot delete file");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            member.thumb = gu.getThumb();
            member.save();
        }
    }

    /**
     * Marks the row matching the chat prefix and time as sent (status 1); groupId may be any chat
     * id, not only a group.
     */
    public void updateSent(String groupId, Long chatTime) {
        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(groupId + "%")).and(Chat_Table.time.eq(chatTime)).querySingle();
        if (c != null) {
            c.status = 1;
            c.update();
        }
    }

    /**
     * Replaces the category and data of the row with the given time in the given chat. The result
     * is false when no such row exists.
     */
    public boolean updateEdit(Payload payload, String senderId, Long time, boolean isMine) {
        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(time)).and(Chat_Table.senderId.like(senderId + "%")).querySingle();
        if (c == null) {
            return false;
        } else {
            c.category = payload.getCategory();
            c.data = Payload.dataToString(payload.getData());
            c.update();

            // For own edits the chat list preview is refreshed only when the edited row is the
            // last row the query returns for this chat.
            if (isMine) {
                List<Chat> chatList = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(senderId + "%")).queryList();
                if (chatList.size() > 0 && chatList.get(chatList.size() - 1).getTime().equals(c.getTime())) {
                    String blockList = PreferenceUtils.getBlockList("");
                    FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
                    //if member was not saved
                    if (floMember == null) {
                        // Unknown chats get an empty member row, so that the overview below always
                        // has a name, thumb and flags to read.
                        floMember = new FloMember();
                        floMember.name = "";
                        floMember.username = payload.name;
                        floMember.phone = "";
                        floMember.id = payload.senderId;
                        floMember.pictureUrl = "";
                        floMember.thumb = "";
                        floMember.placeholder = 0;
                        floMember.status = "";
                        floMember.members = "";
                        floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(payload.senderId);
                        floMember.isMuted = false;
                        floMember.save();
                    }
                    Intent intent = new Intent("MINE_MESSAGE_UPDATE");
                    boolean isBlocked = floMember.isBlocked;
                    boolean removedFromGroup = senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId(""));
                    ChatOverview chatOverview = new ChatOverview(
                            c.category,
                            senderId,
                            !floMember.name.equals("") ? floMember.name : payload.name,
                            0,
                            c.time,
                            c.status,
                            c.data,
                            true,
                            floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                            floMember.isMuted,
                            removedFromGroup,
                            isBlocked,
                            floMember.placeholder
                    );
                    intent.putExtra("ChatOverview", chatOverview);

                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                }
            }

            return true;
        }
    }

    /**
     * Deletes an own message and, when it was the chat's last row, sends the chat list a new
     * preview. Only own messages are handled: with isMine false the method returns true and leaves
     * the row in place. Any exception returns false.
     */
    public boolean updateDelete(Payload payload, String senderId, Long time, boolean isMine) {
        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(time)).and(Chat_Table.senderId.like(senderId + "%")).querySingle();
        if (c == null) {
            return false;
        } else {
            try {
                if (isMine) {
                    List<Chat> chatList = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(senderId + "%")).queryList();
                    String blockList = PreferenceUtils.getBlockList("");
                    FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
                    //if member was not saved
                    if (floMember == null) {
                        floMember = new FloMember();
                        floMember.name = "";
                        floMember.username = payload.name;
                        floMember.phone = "";
                        floMember.id = payload.senderId;
                        floMember.pictureUrl = "";
                        floMember.thumb = "";
                        floMember.placeholder = 0;
                        floMember.status = "";
                        floMember.members = "";
                        floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(payload.senderId);
                        floMember.isMuted = false;
                        floMember.save();
                    }
                    // One-to-one chat. Example: with three rows and the last one deleted, the
                    // preview becomes the second row. With a single row the preview is a
                    // placeholder with category 30, time 0, status -1 and no data.
                    if (!senderId.startsWith("group")) {
                        if (chatList.size() > 0) {
                            if (chatList.get(chatList.size() - 1).getTime().equals(c.getTime())) {
                                Intent intent = new Intent("MINE_MESSAGE_UPDATE");
                                if (chatList.size() >= 2) {
                                    Chat lastChat = chatList.get(chatList.size() - 2);
                                    ChatOverview chatOverview = new ChatOverview(
                                            lastChat.getCategory(),
                                            senderId,
                                            !floMember.name.equals("") ? floMember.name : payload.name,
                                            0,
                                            lastChat.time,
                                            lastChat.status,
                                            lastChat.data,
                                            true,
                                            floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                                            floMember.isMuted,
                                            senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId("")),
                                            floMember.isBlocked,
                                            floMember.placeholder
                                    );
                                    intent.putExtra("ChatOverview", chatOverview);
                                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                                } else {
                                    ChatOverview chatOverview = new ChatOverview(
                                            30,
                                            senderId,
                                            !floMember.name.equals("") ? floMember.name : payload.name,
                                            0,
                                            0,
                                            -1,
                                            null,
                                            true,
                                            floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                                            floMember.isMuted,
                                            senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId("")),
                                            floMember.isBlocked,
                                            floMember.placeholder
                                    );
                                    intent.putExtra("ChatOverview", chatOverview);
                                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                                }
                            }
                            // The row is deleted whether or not it was the last one; only the
                            // preview broadcast depends on its position.
                            c.delete();
                        } else {
                            c.delete();
                        }
                    } else {
                        // Group chats need one more row for each case: deleting the last of two
                        // rows sends the placeholder, and from three rows on the row before the
                        // last becomes the preview.
                        if (chatList.size() > 1) {
                            if (chatList.get(chatList.size() - 1).getTime().equals(c.getTime())) {
                                Intent intent = new Intent("MINE_MESSAGE_UPDATE");
                                if (chatList.size() >= 3) {
                                    Chat lastChat = chatList.get(chatList.size() - 2);
                                    ChatOverview chatOverview = new ChatOverview(
                                            lastChat.getCategory(),
                                            senderId,
                                            !floMember.name.equals("") ? floMember.name : payload.name,
                                            0,
                                            lastChat.time,
                                            lastChat.status,
                                            lastChat.data,
                                            true,
                                            floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                                            floMember.isMuted,
                                            senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId("")),
                                            floMember.isBlocked,
                                            floMember.placeholder
                                    );
                                    intent.putExtra("ChatOverview", chatOverview);
                                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                                } else {
                                    ChatOverview chatOverview = new ChatOverview(
                                            30,
                                            senderId,
                                            !floMember.name.equals("") ? floMember.name : payload.name,
                                            0,
                                            0,
                                            -1,
                                            null,
                                            true,
                                            floMember.thumb != null && !floMember.thumb.equals("") ? floMember.thumb : "",
                                            floMember.isMuted,
                                            senderId.startsWith("group") && !floMember.members.contains(PreferenceUtils.getCurrentUserId("")),
                                            floMember.isBlocked,
                                            floMember.placeholder
                                    );
                                    intent.putExtra("ChatOverview", chatOverview);
                                    LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
                                }
                            }
                            c.delete();
                        } else {
                            c.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * Deletes the given row; the result is false for a null row or when the delete throws.
     */
    public boolean updateDelete(Chat c) {
        if (c != null) {
            try {
                c.delete();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds a row by exact time within the chats whose id starts with senderId; the result is null
     * when none matches.
     */
    public Chat getChatObject(String senderId, Long time) {
        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(time)).and(Chat_Table.senderId.like(senderId + "%")).querySingle();
        if (c == null) {
            return null;
        } else {
            return c;
        }
    }

    /**
     * Applies a delivered receipt to the own message with the receipt's original time. A
     * one-to-one message becomes delivered (status 2) at once; a group message only once every
     * other member has confirmed.
     */
    public boolean updateDelivered(Payload payload) {
        boolean isUpdated = false;
        String senderId = payload.senderId;
        String memberId = payload.memberId;
        long time = ((Delivered) payload.data).time;
        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(time)).and(Chat_Table.senderId.like(senderId + "%")).querySingle();
        if (c != null) {
            if (senderId.startsWith("group")) {
                // deliveredMembers and deliveredTimes are parallel comma lists holding each member
                // and the receipt time, e.g. "u2,u3" with "1000,1200". An empty list simply takes
                // the first member and time.
                if (c.deliveredMembers == null || c.deliveredMembers.equals("")) {
                    c.deliveredMembers = memberId;
                    c.deliveredTimes = payload.time + "";
                } else {
                    // A member already listed, or this user's own receipt, changes nothing and
                    // returns false.
                    if (!c.deliveredMembers.contains(memberId) && !memberId.equals(PreferenceUtils.getCurrentUserId(""))) {
                        c.deliveredMembers = c.deliveredMembers.concat("," + memberId);
                        c.deliveredTimes = c.deliveredTimes.concat("," + payload.time);
                    } else {
                        return isUpdated;
                    }
                }
                // Example: group members "u1,u2,u3,u4" (4, including this user) and delivered
                // "u2,u3,u4" (3) give 4 - 1 == 3, so the status becomes 2. The lists are saved
                // even before every member has confirmed, but only the completing receipt returns
                // true.
                int count = c.deliveredMembers.split(",").length;
                ChatMeta meta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(senderId)).querySingle();
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(senderId)).querySingle();
                if (meta != null && member != null) {
                    int memberCount = member.members.split(",").length;
                    // delivered to every member except the current user
                    if (memberCount - 1 == count) {
                        c.status = 2;
                        isUpdated = true;
                    }
                } else {
                    isUpdated = false;
                }
                c.update();
            } else {
                // Outside groups the first receipt marks the message delivered and records its
                // time.
                c.status = 2;
                c.deliveredTimes = payload.time + "";
                c.update();
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    public void fetchContacts(boolean fromUi) {
        new FetchContacts(fromUi).execute();
    }

    /**
     * A group message from a member not stored locally first fetches that member's profile and
     * saves a member row with the payload's username. Each path, including a failed request, ends
     * in broadcastReceivedMessage, so the lookup never drops a message; with a lookup, the message
     * is handled only when the response arrives.
     */
    private void saveMemberNameFromGroup(Payload payload) {
        String blockList = PreferenceUtils.getBlockList("");
        if (payload.senderId.startsWith("group") && payload.memberId != null && payload.name != null) {
            FloMember entity = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.memberId)).querySingle();
            if (entity == null) {
                UserRequestsPresenter presenter = new UserRequestsPresenter();
                try {
                    presenter.postUserIdsForThumbnail(PreferenceUtils.getCurrentUserToken(""), Arrays.asList(payload.memberId), new UserRequestsPresenter.ToGetProfiles() {
                        @Override
                        public void onProfileReceived(ArrayList<UserProfile> profiles) {
                            if (profiles.size() > 0) {
                                FloMember floMember = new FloMember();
                                floMember.name = "";
                                floMember.username = payload.name;
                                floMember.phone = "";
                                floMember.id = payload.memberId;
                                // The profile's thumbnail URL is stored as pictureUrl, and
                                // presence holds "osType:buildVersion" from the profile.
                                floMember.pictureUrl = profiles.get(0).getThumb();
                                floMember.thumb = "";
                                floMember.placeholder = 0;
                                floMember.status = "";
                                floMember.members = "";
                                floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(payload.memberId);
                                floMember.presence = profiles.get(0).getOsType() + ":" + profiles.get(0).getBuildVersion();
                                floMember.isMuted = false;
                                floMember.save();
                            }
                            broadcastReceivedMessage(payload);
                        }

                        @Override
                        public void onProfileError() {
                            broadcastReceivedMessage(payload);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    broadcastReceivedMessage(payload);
                }
            } else {
                broadcastReceivedMessage(payload);
            }
        } else {
            broadcastReceivedMessage(payload);
        }
    }

    public static void appendTeleportLog(String event, String content) {
    }

    /**
     * The sync-completed broadcast goes out before the contacts are saved; CONTACT_UPDATE follows
     * when SaveContacts finishes.
     */
    @Override
    public void onResponseReceived(ContactsArray response, Map<String, String> uniqueContacts) {
        broadcastContactSync();
        new SaveContacts(response, uniqueContacts).execute();
    }

    @Override
    public void onResponseError() {
        broadcastContactSync();
    }

    private void broadcastContactSync() {
        Intent intent = new Intent();
        intent.setAction("CONTACT_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Rebuilds the User table from a contact sync and updates or adds the matching members in
     * bulk, in the background.
     */
    private class SaveContacts extends AsyncTask<String, Void, String> {
        ContactsArray array;
        Map<String, String> uniqueContacts;

        SaveContacts(ContactsArray array, Map<String, String> uniqueContacts) {
            this.array = array;
            this.uniqueContacts = uniqueContacts;
        }

        @Override
        protected String doInBackground(String... strings) {
            String blockList = PreferenceUtils.getBlockList("");
            List<Contacts> contacts = array.getContacts();
            // All User rows are removed first and rebuilt from the response; FloMember rows are
            // kept and are only updated or added.
            Crud.deleteAllUsers();

            List<FloMember> existingMembers = SQLite.select().from(FloMember.class).queryList();

            List<User> userList = new ArrayList<>();
            List<FloMember> floUpdateMemberList = new ArrayList<>();
            List<FloMember> floSaveMemberList = new ArrayList<>();

            int count = 0;
            // Pairing is by position: the n-th key taken from uniqueContacts (a phone number
            // mapped to a contact name) is paired with the n-th server contact.
            for (String key : uniqueContacts.keySet()) {
                if (contacts.size() > count) {
                    Contacts contactsItem = contacts.get(count);
                    User user = new User();
                    user.name = uniqueContacts.get(key);
                    user.phone = key;
                    user.userId = contactsItem == null ? "" : contactsItem.getId();
                    user.thumb = contactsItem == null ? "" : contactsItem.getThumb();
                    user.placeholder = contactsItem == null ? 0 : contactsItem.getPlaceholder();
                    userList.add(user);

                    // A null server entry still yields a User with no id, thumb or placeholder,
                    // and no member row.
                    if (contactsItem == null) {
                        count++;
                    } else {
                        FloMember entity = new FloMember(contactsItem.getId());
                        // Existing members are found with contains and indexOf on a FloMember
                        // built from the id, so the match depends on FloMember's equals.
                        if (existingMembers.contains(entity)) {
                            FloMember existingMember = existingMembers.get(existingMembers.indexOf(entity));
                            existingMember.name = uniqueContacts.get(key);
                            existingMember.username = contactsItem.getUsername();
                            existingMember.phone = key;
                            existingMember.pictureUrl = contactsItem.getImage();
                            existingMember.thumb = contactsItem.getThumb();
                            existingMember.placeholder = contactsItem.getPlaceholder();
                            existingMember.status = contactsItem.getStatus();
                            existingMember.members = "";
                            existingMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(contactsItem.getId());
                            existingMember.presence = contactsItem.getOsType() + ":" + contactsItem.getBuildVersion();
                            floUpdateMemberList.add(existingMember);
                        } else {
                            FloMember floMember = new FloMember();
                            floMember.name = uniqueContacts.get(key);
                            floMember.username = contactsItem.getUsername();
                            floMember.phone = key;
                            floMember.id = contactsItem.getId();
                            floMember.pictureUrl = contactsItem.getImage();
                            floMember.thumb = contactsItem.getThumb();
                            floMember.placeholder = contactsItem.getPlaceholder();
                            floMember.status = contactsItem.getStatus();
                            floMember.members = "";
                            floMember.isBlocked = java.util.Arrays.asList(blockList.split(",")).contains(contactsItem.getId());
                            floMember.presence = contactsItem.getOsType() + ":" + contactsItem.getBuildVersion();
                            floSaveMemberList.add(floMember);
                        }
                        count++;
                    }
                } else {
                    // The server answered for fewer numbers than were sent: what was built so far
                    // is still saved below.
                    break;
                }
            }
            // Bulk writes through the model adapters: new users, then updated members, then new
            // members.
            FlowManager.getModelAdapter(User.class).saveAll(userList);
            FlowManager.getModelAdapter(FloMember.class).updateAll(floUpdateMemberList);
            FlowManager.getModelAdapter(FloMember.class).saveAll(floSaveMemberList);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            // The save time is stored before CONTACT_UPDATE tells the UI to reload contacts.
            PreferenceUtils.setSaveTime(System.currentTimeMillis());
            Intent intent = new Intent("CONTACT_UPDATE");
            LocalBroadcastManager.getInstance(MqttConnectionManagerService.this).sendBroadcast(intent);
        }
    }

    /**
     * Static, so it keeps no reference to the service. It picks a chat type and a content label
     * for the sent payload and constructs a SingletonCleverTap with them; categories without a
     * case produce nothing.
     */
    private static class SendClicked extends AsyncTask<String, Void, String> {
        Payload payload;
        String topic;
        String from;

        SendClicked(Payload payload, String topic, String from) {
            this.payload = payload;
            this.topic = topic;
            this.from = from;
        }

        @Override
        protected String doInBackground(String... strings) {
            String chatType;
            // Order matters: a group sender wins over the topic, only the exact topic "bot" counts
            // as the bot chat, and a topic starting with "secret" marks a secret chat.
            if (payload.senderId.startsWith("group")) {
                chatType = "Group";
            } else if (topic.equals("bot")) {
                chatType = "Floda";
            } else if (topic.startsWith("secret")) {
                chatType = "Secret";
            } else {
                chatType = "Single";
            }
            switch (payload.category) {
                case 7:
                    new SingletonCleverTap("Sent Message", chatType, "Text", 1);
                    break;
                case 9:
                    new SingletonCleverTap("Sent Message", chatType, "Video", 1);
                    break;
                case 10:
                    new SingletonCleverTap("Sent Message", chatType, "Food", 1);
                    break;
                case 11:
                    new SingletonCleverTap("Sent Message", chatType, "Movie", 1);
                    break;
                case 14:
                    new SingletonCleverTap("Sent Message", chatType, "Deal", 1);
                    break;
                case 15:
                    new SingletonCleverTap("Sent Message", chatType, "Gif", 1);
                    break;
                case 16:
                    new SingletonCleverTap("Modified or Deleted Message", "Edit");
                    break;
                case 19:
                    // File messages are labelled by extension: the data is parsed again as
                    // CategoryFile and its type is looked up in the image, video, audio and
                    // document lists in that order; anything else counts as a plain file.
                    Type type = new TypeToken<CategoryFile>() {
                    }.getType();
                    CategoryFile file = new Gson().fromJson(Payload.dataToString(payload.data), type);
                    if (Arrays.asList(Constants.IMAGES_EXTENSIONS).contains(file.getType())) {
                        new SingletonCleverTap("Sent Message", chatType, "Image", 1);
                    } else if (Arrays.asList(Constants.VIDEO_EXTENSIONS).contains(file.getType())) {
                        new SingletonCleverTap("Sent Message", chatType, "Video", 1);
                    } else if (Arrays.asList(Constants.AUDIO_EXTENSIONS).contains(file.getType())) {
                        new SingletonCleverTap("Sent Message", chatType, "Audio", 1);
                    } else if (Arrays.asList(Constants.DOC_EXTENSIONS).contains(file.getType())) {
                        new SingletonCleverTap("Sent Message", chatType, "Document", 1);
                    } else {
                        new SingletonCleverTap("Sent Message", chatType, "File", 1);
                    }
                    break;
                case 30:
                    new SingletonCleverTap("Modified or Deleted Message", "Deleted");
                    break;
                case 32:
                    new SingletonCleverTap("Sent Message", chatType, "Ping", 1);
                    break;
                case 33:
                    new SingletonCleverTap("Sent Message", chatType, "Sticker sent", 1);
                    break;
                case 36:
                    new SingletonCleverTap("Sent Message", chatType, "Audio Sticker", 1);
                    break;
                case 40:
                    new SingletonCleverTap("Sent Message", chatType, "Contact share", 1);
                    break;
                case 41:
                    new SingletonCleverTap("Sent Message", chatType, "Location share", 1);
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    /**
     * Reads the device contacts and posts them to the server in the background; the result comes
     * back through onResponseReceived or onResponseError.
     */
    private class FetchContacts extends AsyncTask<String, Void, String> {
        boolean fromUi;

        FetchContacts(boolean fromUi) {
            this.fromUi = fromUi;
        }

        @Override
        protected String doInBackground(String... aVoid) {
            try {
                HashMap<String, String> uniqueContacts = QueryContacts.getInstance().queryContacts();
                String token = PreferenceUtils.getCurrentUserToken(null);
                try {
                    mRequestPresenter = new ContactRequestPresenter();

                    // Posts only while Constants.CONTACT_SYNC_PROCESS is 1, and sets it to 2
                    // first, so repeated calls post nothing until the flag is set back to 1.
                    if (Constants.CONTACT_SYNC_PROCESS == 1) {
                        Constants.CONTACT_SYNC_PROCESS = 2;
                        mRequestPresenter.postContactsToServer(uniqueContacts, token, MqttConnectionManagerService.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required to start the
     * feedback activity; the extras name the room, call duration, category and caller side.
     */
    public void showFeedbackView(String roomId, long currentCallTime, int callCategory, boolean isCaller) {
        Intent intent = new Intent(MqttConnectionManagerService.this, DialogFeedback.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("CALL_DURATION", currentCallTime);
        intent.putExtra("CATEGORY_TYPE", callCategory);
        intent.putExtra("IS_INITIATOR", isCaller);
        startActivity(intent);
    }

    /* Resumes uploads that are still marked as in progress*/
    public void checkForUploadFiles() {
        List<FileUploadProgressDBModel> uploadModelList = SQLite.select().from(FileUploadProgressDBModel.class).queryList();

        HashMap<Integer, Payload> payloadHashMap = new HashMap<>();
        if (uploadModelList.size() != 0) {
            for (FileUploadProgressDBModel model : uploadModelList) {
                // Rows with status 1 are finished uploads and are left alone; rows with status 0
                // are rebuilt as file payloads keyed by transfer id.
                if (model.getStatus() == 1) {

                } else if (model.getStatus() == 0) {
                    // The rebuilt file data starts at 0 of 0 bytes with status 0; uploadResumeFile
                    // reads its totals from it.
                    Payload payload = new Payload(19, PreferenceUtils.getCurrentUserId(""), PreferenceUtils.getCurrentUserUsername(""), new CategoryFile(model.getUrl(), model.getFileType(), "Caption", false, model.getThumb(), 0, 0, 0, model.getTransferId(), model.getFileName(), model.getFilterNumber()), model.getChatTime());
                    ((CategoryFile) payload.getData()).setFileName(model.getFileName());
                    // Rows that share a transfer id keep only the last payload.
                    payloadHashMap.put(model.getTransferId(), payload);
                }
            }
            // Called even when no row qualified; an empty map resumes nothing.
            uploadResumeFile(payloadHashMap);
        }
    }

    /*Marks downloads that were still in progress as failed in their chats*/
    public void checkForDownloadFiles() {
        List<FileDownloadProgressDBModel> list = SQLite.select().from(FileDownloadProgressDBModel.class).queryList();
        int filesCount = list.size();
        try {
            if (filesCount != 0) {
                loop:
                for (FileDownloadProgressDBModel downloadProgressDBModel : list) {
                    if (downloadProgressDBModel.getStatus() == 1) {

                    }
                    else if (downloadProgressDBModel.getStatus() == 0) {
                        // Each in-progress row is matched to its chat row by time and chat prefix;
                        // a missing chat row stops the whole loop and leaves later rows untouched.
                        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(downloadProgressDBModel.getChatTime())).and(Chat_Table.senderId.like(downloadProgressDBModel.getToId() + "%")).querySingle();
                        CategoryFile file;
                        if (c == null) {
                            break loop;
                        }
                        Type type = new TypeToken<CategoryFile>() {
                        }.getType();
                        file = new Gson().fromJson(c.getData(), type);
                        // The chat's file data is rewritten with status 2 and the byte counts
                        // recorded so far, keeping the file name and filter number already stored
                        // in the chat.
                        c.data = Payload.dataToString(new Payload(19, PreferenceUtils.getCurrentUserId(""), PreferenceUtils.getCurrentUserUsername(""), new CategoryFile(downloadProgressDBModel.getUrl(), downloadProgressDBModel.getFileType(), "Caption", false, downloadProgressDBModel.getThumb(), downloadProgressDBModel.getCurrentByteUploaded(), downloadProgressDBModel.getTotolByteToBeUploaded(), 2, downloadProgressDBModel.getTransferId(), file.getFileName(), file.getFilterNumber()), downloadProgressDBModel.getChatTime()).data);
                        c.save();
                        FileDownloadProgressDBModel fileDownloadProgressDBModel = SQLite.select().from(FileDownloadProgressDBModel.class).where(FileDownloadProgressDBModel_Table.chatTime.eq(c.getTime())).querySingle();
                        if (fileDownloadProgressDBModel != null) {
                            fileDownloadProgressDBModel.save();
                        } else {
                            // A missing progress row also ends the loop.
                            break loop;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one S3 upload per model and attaches a listener that keeps the progress row, the chat
     * row and the UI in step. The work is posted to a Handler on the calling thread's looper and
     * runs there later.
     */
    public void uploadFile(final ArrayList<FileUploadModel> uploadFileDataClass) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String myUsername = PreferenceUtils.getCurrentUserUsername("");
                final String myId = PreferenceUtils.getCurrentUserId("");

                // The loop walks a copy of the list, while the file length is read from the
                // original list at the same index.
                ArrayList<FileUploadModel> duplicateList = new ArrayList<>();
                duplicateList.addAll(uploadFileDataClass);
                for (int i = 0; i < duplicateList.size(); i++) {
                    TransferObserver observer = null;
                    // The model name must hold at least one dot: "abc.jpeg" gives filterName "abc"
                    // and fileName "jpeg".
                    final String filterName = duplicateList.get(i).getName().split("\\.")[0];
                    final String fileName = duplicateList.get(i).getName().split("\\.")[1];
                    final Payload payload = duplicateList.get(i).getPayload();

                    try {
                        // The object key is the username followed by the message time, e.g. "ann"
                        // and 1234 give "ann1234"; the same key is later published as the file
                        // URL.
                        observer = Utility.uploadCompressedToAmazon1280(MainApplication.mContext, new File(((CategoryFile) payload.getData()).getUrl()), PreferenceUtils.getCurrentUserUsername("") + payload.getTime());

                    } catch (IOException e) {
                        // On failure the temporary copy named filterName in the public Pictures
                        // folder is removed, and the null observer then ends the method.
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), filterName);
                        if (file.exists()) {
                            file.delete();
                        }
                        e.printStackTrace();
                    }
                    // A missing observer, progress row or chat row ends the whole method and skips
                    // the remaining files, because return leaves run().
                    if (observer == null) {
                        return;
                    }
                    FileUploadProgressDBModel progressDBModel = SQLite.select().from(FileUploadProgressDBModel.class).where(FileUploadProgressDBModel_Table.chatTime.eq(payload.getTime())).querySingle();
                    if (progressDBModel == null) {
                        return;
                    }

                    // cloned holds this upload's file data for the chat row: it starts at 0 bytes
                    // of the file's length with status 3, and every listener callback edits and
                    // saves it.
                    final Payload cloned = new Payload(19, myId, myUsername, new CategoryFile(((CategoryFile) payload.getData()).getUrl(), ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), false, ((CategoryFile) payload.getData()).getThumb(), 0, new File(uploadFileDataClass.get(i).getFile().getAbsolutePath()).length(), 3, progressDBModel.getTransferId(), filterName, ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());

                    Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(payload.getTime())).and(Chat_Table.senderId.like(progressDBModel.getToId() + "%")).querySingle();
                    if (c == null) {
                        return;
                    }

                    // progressModel is the object sent to the UI with each
                    // INTENT_FILE_UPLOAD_PROGRESS broadcast.
                    final ProgressModel progressModel = new ProgressModel(((CategoryFile) payload.getData()).getUrl(), payload.getTime(), 0, new File(uploadFileDataClass.get(i).getFile().getAbsolutePath()).length(), 3, progressDBModel.getToId(), progressDBModel.getTransferId());
                    final FileUploadProgressDBModel finalProgressDBModel = progressDBModel;
                    final Chat finalC = c;

                    observer.setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int transferId, TransferState state) {
                            // On completion the file message is published with the object key as
                            // its URL and the total byte count, rewritten as a group message when
                            // the target is a group; then the progress row is marked 1 and the UI
                            // is told.
                            if (state.equals(TransferState.COMPLETED)) {
                                Timber.d(">>>>> hello I am COMPLETED");
                                try {
                                    final Payload filePayload = new Payload(19, myId, myUsername, new CategoryFile(PreferenceUtils.getCurrentUserUsername("") + payload.getTime(),
                                            ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), false, ((CategoryFile) payload.getData()).getThumb(), finalProgressDBModel.getTotolByteToBeUploaded(), ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());
                                    if (finalProgressDBModel.getToId().startsWith("group")) {
                                        filePayload.senderId = finalProgressDBModel.getToId();
                                        filePayload.memberId = myId;
                                        filePayload.name = myUsername;
                                    }
                                    publishMessage(finalProgressDBModel.getToId(), filePayload);
                                    finalProgressDBModel.setStatus(1);
                                    finalProgressDBModel.setTransferId(transferId);
                                    finalProgressDBModel.save();

                                    Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                    progressModel.setStatus(1);
                                    intent.putExtra("upload_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                    ((CategoryFile) cloned.getData()).setDownloaded(true);
                                    ((CategoryFile) cloned.getData()).setUploadStatus(1);
                                    finalC.data = Payload.dataToString(cloned.data);
                                    finalC.save();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The temporary "<filterName>.jpeg" in Pictures is deleted
                                    // whether or not the completion steps succeeded.
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    File actualFile = new File(filePath, filterName + ".jpeg");
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }

                            // A failed upload is stored as status 2 with the uploaded bytes reset
                            // to 0, and the UI shows a short "Failed" toast.
                            if (state.equals(TransferState.FAILED)) {
                                Timber.d(">>>>> hello I am FAILED");
                                try {
                                    finalProgressDBModel.setStatus(2);
                                    finalProgressDBModel.setTransferId(transferId);
                                    finalProgressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                    ((CategoryFile) cloned.getData()).setCurrentByteUploaded(0);
                                    finalC.data = Payload.dataToString(cloned.data);
                                    finalC.save();
                                    progressModel.setStatus(2);
                                    progressModel.setCurrentByteUploaded(0);
                                    Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                    intent.putExtra("upload_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                    Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    File actualFile = new File(filePath, filterName + ".jpeg");
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }

                            // A cancel request is acted on at the next WAITING_FOR_NETWORK, PAUSED
                            // or progress callback, which cancels the transfer named by the
                            // progress row and clears the flag; the CANCELED state follows.
                            if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                                Timber.d(">>>>> hello I am WAITING_FOR_NETWORK");
                                if (isUploadCancel) {
                                    Utility.getTransferUtility().cancel(finalProgressDBModel.getTransferId());
                                    isUploadCancel = false;
                                }
                            }
                            if (state.equals(TransferState.PAUSED)) {
                                Timber.d(">>>>> hello I am paused");
                                if (isUploadCancel) {
                                    Utility.getTransferUtility().cancel(finalProgressDBModel.getTransferId());
                                    isUploadCancel = false;
                                }
                            }
                            // With isUploadDelete set, the transfer record is deleted and, if that
                            // succeeds, the progress row too; otherwise the upload is kept as
                            // canceled (status 4) with its bytes reset.
                            if (state.equals(TransferState.CANCELED)) {
                                //if wanted to delete
                                try {
                                    if (isUploadDelete) {
                                        if (Utility.getTransferUtility().deleteTransferRecord(transferId)) {
                                            finalProgressDBModel.delete();
                                        }
                                        isUploadDelete = false;
                                    } else {
                                        finalProgressDBModel.setStatus(4);
                                        finalProgressDBModel.setTransferId(transferId);
                                        finalProgressDBModel.save();

                                        ((CategoryFile) cloned.getData()).setUploadStatus(4);
                                        ((CategoryFile) cloned.getData()).setTransferId(transferId);
                                        ((CategoryFile) cloned.getData()).setCurrentByteUploaded(0);
                                        finalC.data = Payload.dataToString(cloned.data);
                                        finalC.save();
                                        progressModel.setStatus(4);
                                        Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                        intent.putExtra("upload_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    File actualFile = new File(filePath, filterName + ".jpeg");
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                            Timber.d(">>>>> hello I am inprogress");
                            // The cancel flag is checked before any progress is written, so the
                            // step that cancels does not record its bytes.
                            if (isUploadCancel) {
                                Utility.getTransferUtility().cancel(finalProgressDBModel.getTransferId());
                                isUploadCancel = false;
                            } else {
                                // Each progress step writes status 0 and the byte counts to the
                                // progress row and the chat row, then sends them to the UI.
                                finalProgressDBModel.setStatus(0);
                                finalProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                finalProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                finalProgressDBModel.setTransferId(transferId);
                                finalProgressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(0);
                                ((CategoryFile) cloned.getData()).setCurrentByteUploaded(bytesCurrent);
                                ((CategoryFile) cloned.getData()).setTotalByteToBeUploaded(bytesTotal);
                                ((CategoryFile) cloned.getData()).setTransferId(transferId);
                                finalC.data = Payload.dataToString(cloned.data);
                                finalC.save();
                                progressModel.setStatus(0);
                                progressModel.setCurrentByteUploaded(bytesCurrent);
                                progressModel.setTotalByteToBeUploaded(bytesTotal);
                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                intent.putExtra("upload_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            // An error is treated like FAILED: status 2, bytes reset, the UI told,
                            // a toast shown and the temporary file removed.
                            try {
                                finalProgressDBModel.setStatus(2);
                                finalProgressDBModel.setTransferId(id);
                                finalProgressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                ((CategoryFile) cloned.getData()).setTransferId(id);
                                ((CategoryFile) cloned.getData()).setCurrentByteUploaded(0);
                                finalC.data = Payload.dataToString(cloned.data);
                                finalC.save();
                                progressModel.setStatus(2);
                                progressModel.setCurrentByteUploaded(0);
                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                intent.putExtra("upload_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                File actualFile = new File(filePath, filterName + ".jpeg");
                                if (actualFile.exists()) {
                                    actualFile.delete();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /*Resumes paused uploads by their transfer id*/
    public void uploadResumeFile(HashMap<Integer, Payload> payloadHashMap) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String myUsername = PreferenceUtils.getCurrentUserUsername("");
                final String myId = PreferenceUtils.getCurrentUserId("");

                for (Map.Entry<Integer, Payload> entry : payloadHashMap.entrySet()) {
                    final int transferId = entry.getKey();
                    final Payload payload = entry.getValue();
                    final FileUploadProgressDBModel progressDBModel = SQLite.select().from(FileUploadProgressDBModel.class).where(FileUploadProgressDBModel_Table.chatTime.eq(payload.getTime())).querySingle();
                    // Only progress rows still in progress (status 0) are resumed. The first entry
                    // that does not qualify ends the whole loop, because return leaves run().
                    if (progressDBModel == null || progressDBModel.getStatus() != 0) {
                        return;
                    }

                    // The total bytes come from the payload built in checkForUploadFiles, and the
                    // file name comes from the progress row.
                    final Payload cloned = new Payload(19, myId, myUsername, new CategoryFile(((CategoryFile) payload.getData()).getUrl(), ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), false, ((CategoryFile) payload.getData()).getThumb(), 0, ((CategoryFile) payload.getData()).getTotalByteToBeUploaded(), 3, progressDBModel.getTransferId(), progressDBModel.getFileName(), ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());

                    final Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(payload.getTime())).and(Chat_Table.senderId.like(progressDBModel.getToId() + "%")).querySingle();
                    if (c == null) {
                        return;
                    }

                    final ProgressModel progressModel = new ProgressModel(((CategoryFile) payload.getData()).getUrl(), payload.getTime(), 0, ((CategoryFile) payload.getData()).getTotalByteToBeUploaded(), 3, progressDBModel.getToId(), progressDBModel.getTransferId());
                    // A transfer id of 0 also stops the whole loop before anything is resumed.
                    if (transferId == 0) {
                        return;
                    }

                    // resume returns the observer of the existing transfer, and the listener is
                    // attached to it.
                    Utility.getTransferUtility().resume(transferId).setTransferListener(new TransferListener() {

                        @Override
                        public void onStateChanged(int transId, TransferState state) {
                            if (state.equals(TransferState.COMPLETED)) {
                                try {
                                    // The published URL is the username plus the message time, the
                                    // same key uploadFile uses for the upload.
                                    final Payload filePayload = new Payload(19, myId, myUsername, new CategoryFile(myUsername + payload.getTime(),
                                            ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), false, ((CategoryFile) cloned.getData()).getThumb(), progressDBModel.getTotolByteToBeUploaded(), ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());
                                    if (progressDBModel.getToId().startsWith("group")) {
                                        filePayload.senderId = progressDBModel.getToId();
                                        filePayload.memberId = myId;
                                        filePayload.name = myUsername;
                                    }
                                    publishMessage(progressDBModel.getToId(), filePayload);
                                    progressDBModel.setStatus(1);
                                    progressDBModel.setTransferId(transId);
                                    progressDBModel.save();

                                    Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                    progressModel.setStatus(1);
                                    intent.putExtra("upload_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                    ((CategoryFile) cloned.getData()).setUploadStatus(1);
                                    c.data = Payload.dataToString(cloned.data);
                                    c.save();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    // Here the temporary file is the progress row's file name in
                                    // Pictures, not "<filterName>.jpeg".
                                    File actualFile = new File(filePath + File.separator + progressDBModel.getFileName());
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }

                            if (state.equals(TransferState.FAILED)) {
                                try {
                                    progressDBModel.setStatus(2);
                                    progressDBModel.setTransferId(transId);
                                    progressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                    c.data = Payload.dataToString(cloned.data);
                                    c.save();
                                    progressModel.setStatus(2);
                                    Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                    intent.putExtra("upload_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                    Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    File actualFile = new File(filePath + File.separator + progressDBModel.getFileName());
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }

                            if (state.equals(TransferState.CANCELED)) {
                                try {
                                    progressDBModel.setStatus(4);
                                    progressDBModel.setTransferId(transId);
                                    progressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(4);
                                    ((CategoryFile) cloned.getData()).setTransferId(transId);
                                    c.data = Payload.dataToString(cloned.data);
                                    c.save();
                                    progressModel.setStatus(4);
                                    Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                    intent.putExtra("upload_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                    File actualFile = new File(filePath + File.separator + progressDBModel.getFileName());
                                    if (actualFile.exists()) {
                                        actualFile.delete();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onProgressChanged(int transId, long bytesCurrent, long bytesTotal) {
                            // Resumed uploads react to the cancel flag only in progress callbacks.
                            if (isUploadCancel) {
                                Utility.getTransferUtility().cancel(progressDBModel.getTransferId());
                                isUploadCancel = false;
                            } else {
                                progressDBModel.setStatus(0);
                                progressDBModel.setCurrentByteUploaded(bytesCurrent);
                                progressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                progressDBModel.setTransferId(transId);
                                progressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(0);
                                ((CategoryFile) cloned.getData()).setCurrentByteUploaded(bytesCurrent);
                                ((CategoryFile) cloned.getData()).setTotalByteToBeUploaded(bytesTotal);
                                ((CategoryFile) cloned.getData()).setTransferId(transId);
                                c.data = Payload.dataToString(cloned.data);
                                c.save();
                                progressModel.setStatus(0);
                                progressModel.setCurrentByteUploaded(bytesCurrent);
                                progressModel.setTotalByteToBeUploaded(bytesTotal);
                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                intent.putExtra("upload_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                            }
                        }

                        @Override
                        public void onError(int id, Exception ex) {
                            try {
                                progressDBModel.setStatus(2);
                                progressDBModel.setTransferId(id);
                                progressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                ((CategoryFile) cloned.getData()).setTransferId(id);
                                c.data = Payload.dataToString(cloned.data);
                                c.save();
                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                intent.putExtra("upload_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                File actualFile = new File(filePath + File.separator + progressDBModel.getFileName());
                                if (actualFile.exists()) {
                                    actualFile.delete();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the service through a weak reference, so the binder does not keep a destroyed service
     * in memory; getService returns null once it has been collected.
     */
    public class LocalBinder<S extends MqttConnectionManagerService> extends Binder {
        private WeakReference<S> mService;

        public LocalBinder(S service) {
            mService = new WeakReference<>(service);
        }

        public S getService() {
            return mService.get();
        }

        public void close() {
            mService = null;
        }
    }

    /**
     * When the app's task is removed, a one-shot alarm restarts the service about one second later
     * on the elapsed-realtime clock, without waking the device; request code 1 keeps this
     * PendingIntent apart from others.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // The connectivity and screen receivers were registered on the service context, the
        // cancel receiver through LocalBroadcastManager; each is unregistered where it was
        // registered.
        if (receiversRegistered) {
            unregisterReceiver(receiver);
            unregisterReceiver(screenBroadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        receiversRegistered = false;
        // The flag is cleared before restarting, so one destruction leads to only one restart.
        if (RESTART_SERVICE) {
            RESTART_SERVICE = false;
            startService(new Intent(this, MqttConnectionManagerService.class));
        }
        super.onDestroy();
    }

    /**
     * Only switches the cancel flags on; the transfer listeners act on them and clear them.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("INTENT_FILE_UPLOAD_CANCEL")) {
                isUploadCancel = true;
            } else if (intent.getAction().equals("INTENT_FILE_DOWNLOAD_CANCEL")) {
                isDownloadCancel = true;
            }
        }
    };

    /*Resumes interrupted downloads by their transfer id*/
    public void downloadResumeFile(HashMap<Integer, Payload> payloadHashMap) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                final String myUsername = PreferenceUtils.getCurrentUserUsername("");
                final String myId = PreferenceUtils.getCurrentUserId("");

                for (Map.Entry<Integer, Payload> entry : payloadHashMap.entrySet()) {
                    try {
                        final int transferId = entry.getKey();
                        final Payload payload = entry.getValue();
                        // An empty file is created at the payload's path when none exists, and the
                        // rest of the entry is skipped on any exception.
                        File uploadingFile = new File(((CategoryFile) payload.getData()).getUrl());
                        if (!uploadingFile.exists()) {
                            uploadingFile.createNewFile();
                        }
                        FileDownloadProgressDBModel fileDownloadProgressDBModel = SQLite.select().from(FileDownloadProgressDBModel.class).where(FileDownloadProgressDBModel_Table.chatTime.eq(payload.getTime())).querySingle();
                        // A missing progress or chat row ends the whole loop, since return leaves
                        // run().
                        if (fileDownloadProgressDBModel == null) {
                            return;
                        }

                        // The file data starts with no bytes and status 3; this form of
                        // CategoryFile is built without a file name.
                        final Payload cloned = new Payload(19, myId, myUsername, new CategoryFile(uploadingFile.getAbsolutePath(), ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), false, ((CategoryFile) payload.getData()).getThumb(), 0, 0, 3, fileDownloadProgressDBModel.getTransferId(), ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());

                        Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(payload.getTime())).and(Chat_Table.senderId.like(fileDownloadProgressDBModel.getToId() + "%")).querySingle();
                        if (c == null) {
                            return;
                        }

                        final ProgressModel progressModel = new ProgressModel(((CategoryFile) payload.getData()).getUrl(), payload.getTime(), 0, 0, 3, fileDownloadProgressDBModel.getToId(), fileDownloadProgressDBModel.getTransferId(), true);
                        final Chat finalC = c;
                        final FileDownloadProgressDBModel finalDownloadProgressDBModel = fileDownloadProgressDBModel;
                        Utility.getTransferUtility().resume(transferId).setTransferListener(new TransferListener() {
                            // The partial data at the progress row's URL is deleted on failure,
                            // error or cancel.
                            File downloadFile = new File(finalDownloadProgressDBModel.getUrl());

                            @Override
                            public void onStateChanged(int transId, TransferState state) {
                                // Completion marks the progress row and the chat's file data as
                                // done (status 1) with the final transfer id, then informs the UI.
                                if (state.equals(TransferState.COMPLETED)) {
                                    try {
                                        final Payload filePayload = new Payload(19, myId, myUsername, new CategoryFile(
                                                cloned.getName(),
                                                ((CategoryFile) payload.getData()).getType(),
                                                ((CategoryFile) payload.getData()).getCaption(),
                                                false,
                                                ((CategoryFile) cloned.getData()).getThumb(),

                                                ((CategoryFile) payload.getData()).getFilterNumber()
                                        ), payload.getTime());
                                        if (finalDownloadProgressDBModel.getToId().startsWith("group")) {
                                            filePayload.senderId = finalDownloadProgressDBModel.getToId();
                                            filePayload.memberId = myId;
                                            filePayload.name = myUsername;
                                        }
                                        finalDownloadProgressDBModel.setStatus(1);
                                        finalDownloadProgressDBModel.setTransferId(transId);
                                        finalDownloadProgressDBModel.save();
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        progressModel.setStatus(1);
                                        ((CategoryFile) cloned.getData()).setUploadStatus(1);
                                        ((CategoryFile) cloned.getData()).setTransferId(transId);
                                        finalC.data = Payload.dataToString(cloned.data);
                                        finalC.save();
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (state.equals(TransferState.FAILED)) {
                                    try {
                                        finalDownloadProgressDBModel.setStatus(2);
                                        finalDownloadProgressDBModel.setTransferId(transId);
                                        finalDownloadProgressDBModel.save();

                                        ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                        ((CategoryFile) cloned.getData()).setTransferId(transId);
                                        finalC.data = Payload.dataToString(cloned.data);
                                        finalC.save();

                                        if (downloadFile.exists()) {
                                            downloadFile.delete();
                                        }
                                        progressModel.setStatus(2);
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                        Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onProgressChanged(int transId, long bytesCurrent, long bytesTotal) {
                                // A cancel during a resumed download is handled here: the transfer
                                // is cancelled, both rows are marked 4 with the bytes so far, the
                                // partial file is removed and the flag is cleared.
                                if (isDownloadCancel) {
                                    Utility.getTransferUtility().cancel(finalDownloadProgressDBModel.getTransferId());
                                    finalDownloadProgressDBModel.setStatus(4);
                                    finalDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                    finalDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                    finalDownloadProgressDBModel.setTransferId(transId);
                                    finalDownloadProgressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(4);
                                    ((CategoryFile) cloned.getData()).setTransferId(transId);
                                    ((CategoryFile) cloned.getData()).setCurrentByteUploaded(bytesCurrent);
                                    ((CategoryFile) cloned.getData()).setTotalByteToBeUploaded(bytesTotal);
                                    finalC.data = Payload.dataToString(cloned.data);
                                    finalC.save();

                                    if (downloadFile.exists()) {
                                        downloadFile.delete();
                                    }
                                    progressModel.setStatus(4);
                                    progressModel.setCurrentByteUploaded(bytesCurrent);
                                    progressModel.setTotalByteToBeUploaded(bytesTotal);
                                    isDownloadCancel = false;
                                    Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                    intent.putExtra("download_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                } else {
                                    finalDownloadProgressDBModel.setStatus(0);
                                    finalDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                    finalDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                    finalDownloadProgressDBModel.setTransferId(transId);
                                    finalDownloadProgressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(0);
                                    ((CategoryFile) cloned.getData()).setTransferId(transId);
                                    ((CategoryFile) cloned.getData()).setCurrentByteUploaded(bytesCurrent);
                                    ((CategoryFile) cloned.getData()).setTotalByteToBeUploaded(bytesTotal);
                                    finalC.data = Payload.dataToString(cloned.data);
                                    finalC.save();

                                    progressModel.setStatus(0);
                                    progressModel.setCurrentByteUploaded(bytesCurrent);
                                    progressModel.setTotalByteToBeUploaded(bytesTotal);
                                    Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                    intent.putExtra("download_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                }

                            }

                            @Override
                            public void onError(int id, Exception ex) {
                                try {
                                    finalDownloadProgressDBModel.setStatus(2);
                                    finalDownloadProgressDBModel.setTransferId(id);
                                    finalDownloadProgressDBModel.save();

                                    ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                    ((CategoryFile) cloned.getData()).setTransferId(id);
                                    finalC.data = Payload.dataToString(cloned.data);
                                    finalC.save();

                                    progressModel.setStatus(2);
                                    if (downloadFile.exists()) {
                                        downloadFile.delete();
                                    }
                                    Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                    intent.putExtra("download_progress", progressModel);
                                    LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts downloading the file of the given payload into the given file.
     */
    public void downloadFile(final Payload payload, File uploadingFile, String presentRandom) {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // presentRandom is the name stored in the chat's file data and reported to the UI
                // with each status.
                final String random = presentRandom;
                final String myUsername = PreferenceUtils.getCurrentUserUsername("");
                final String myId = PreferenceUtils.getCurrentUserId("");

                TransferObserver observer = null;
                try {
                    // The observer downloads the object named by the payload's URL into
                    // uploadingFile; any exception leaves it null and ends the method.
                    observer = Utility.downloadCompressedToAmazon1280(MainApplication.mContext, uploadingFile, ((CategoryFile) payload.getData()).getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (observer == null) {
                    return;
                }

                FileDownloadProgressDBModel fileDownloadProgressDBModel = SQLite.select().from(FileDownloadProgressDBModel.class).where(FileDownloadProgressDBModel_Table.chatTime.eq(payload.getTime())).querySingle();
                if (fileDownloadProgressDBModel == null) {
                    return;
                }

                Chat c = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(payload.getTime())).and(Chat_Table.senderId.like(fileDownloadProgressDBModel.getToId() + "%")).querySingle();
                if (c == null) {
                    return;
                }

                // The file data is marked downloaded from the start, with status 3, no bytes and
                // the random name.
                final Payload cloned = new Payload(19, myId, myUsername, new CategoryFile(((CategoryFile) payload.getData()).getUrl(), ((CategoryFile) payload.getData()).getType(), ((CategoryFile) payload.getData()).getCaption(), true, ((CategoryFile) payload.getData()).getThumb(), 0, 0, 3, fileDownloadProgressDBModel.getTransferId(), random, ((CategoryFile) payload.getData()).getFilterNumber()), payload.getTime());

                final ProgressModel progressModel = new ProgressModel(uploadingFile.getAbsolutePath(), payload.getTime(), 0, 0, 3, fileDownloadProgressDBModel.getToId(), fileDownloadProgressDBModel.getTransferId(), true);
                final Chat finalC = c;
                final FileDownloadProgressDBModel finalFileDownloadProgressDBModel = fileDownloadProgressDBModel;

                observer.setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        if (state.equals(TransferState.FAILED)) {
                            try {
                                finalFileDownloadProgressDBModel.setStatus(2);
                                finalFileDownloadProgressDBModel.setTransferId(id);
                                finalFileDownloadProgressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(2);
                                ((CategoryFile) cloned.getData()).setTransferId(id);
                                finalC.data = Payload.dataToString(cloned.data);
                                finalC.save();

                                progressModel.setStatus(2);
                                progressModel.setDownloadedFileName(random);
                                Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                intent.putExtra("download_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // A failed download removes the partial file.
                                if (uploadingFile.exists()) {
                                    uploadingFile.delete();
                                }
                            }
                        }

                        // Completion marks both rows with status 1 and reports the random name to
                        // the UI.
                        if (state.equals(TransferState.COMPLETED)) {
                            finalFileDownloadProgressDBModel.setStatus(1);
                            finalFileDownloadProgressDBModel.setTransferId(id);
                            finalFileDownloadProgressDBModel.save();

                            ((CategoryFile) cloned.getData()).setUploadStatus(1);
                            finalC.data = Payload.dataToString(cloned.data);
                            finalC.save();

                            progressModel.setDownloadedFileName(random);
                            progressModel.setStatus(1);
                            Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                            intent.putExtra("download_progress", progressModel);
                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                        }

                        if (state.equals(TransferState.CANCELED)) {
                            // With isDownloadDelete set, the transfer record is deleted and, if
                            // that succeeds, the progress row too; otherwise the download is kept
                            // as canceled (status 4) and the partial file is removed.
                            if (isDownloadDelete) {
                                if (Utility.getTransferUtility().deleteTransferRecord(id)) {
                                    finalFileDownloadProgressDBModel.delete();
                                }
                                isDownloadDelete = false;
                            } else {
                                finalFileDownloadProgressDBModel.setStatus(4);
                                finalFileDownloadProgressDBModel.setTransferId(id);
                                finalFileDownloadProgressDBModel.save();

                                ((CategoryFile) cloned.getData()).setUploadStatus(4);
                                ((CategoryFile) cloned.getData()).setTransferId(id);
                                finalC.data = Payload.dataToString(cloned.data);
                                finalC.save();

                                progressModel.setDownloadedFileName(random);
                                progressModel.setStatus(4);
                                if (uploadingFile.exists()) {
                                    uploadingFile.delete();
                                }
                                Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                intent.putExtra("download_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                            }
                        }
                        // A cancel requested while the transfer waits or is paused is carried out
                        // at the next such state change.
                        if (state.equals(TransferState.WAITING_FOR_NETWORK)) {
                            if (isDownloadCancel) {
                                Utility.getTransferUtility().cancel(finalFileDownloadProgressDBModel.getTransferId());
                                isDownloadCancel = false;
                            }
                        }
                        if (state.equals(TransferState.PAUSED)) {
                            if (isDownloadCancel) {
                                Utility.getTransferUtility().cancel(finalFileDownloadProgressDBModel.getTransferId());
                                isDownloadCancel = false;
                            }
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        // The cancel flag is checked before any progress is written; the CANCELED
                        // state that follows updates the rows.
                        if (isDownloadCancel) {
                            Utility.getTransferUtility().cancel(finalFileDownloadProgressDBModel.getTransferId());
                            isDownloadCancel = false;
                        } else {
                            finalFileDownloadProgressDBModel.setStatus(0);
                            finalFileDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                            finalFileDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                            finalFileDownloadProgressDBModel.setTransferId(id);
                            finalFileDownloadProgressDBModel.save();

                            ((CategoryFile) cloned.getData()).setUploadStatus(0);
                            ((CategoryFile) cloned.getData()).setTransferId(id);
                            ((CategoryFile) cloned.getData()).setCurrentByteUploaded(bytesCurrent);
                            ((CategoryFile) cloned.getData()).setTotalByteToBeUploaded(bytesTotal);
                            finalC.data = Payload.dataToString(cloned.data);
                            finalC.save();

                            progressModel.setDownloadedFileName(random);
                            progressModel.setStatus(0);
                            progressModel.setCurrentByteUploaded(bytesCurrent);
                            progressModel.setTotalByteToBeUploaded(bytesTotal);
                            Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                            intent.putExtra("download_progress", progressModel);
                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        try {
                            finalFileDownloadProgressDBModel.setStatus(2);
                            finalFileDownloadProgressDBModel.setTransferId(id);
                            finalFileDownloadProgressDBModel.save();

                            ((CategoryFile) cloned.getData()).setUploadStatus(2);
                            ((CategoryFile) cloned.getData()).setTransferId(id);
                            finalC.data = Payload.dataToString(cloned.data);
                            finalC.save();

                            progressModel.setStatus(2);
                            Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                            intent.putExtra("download_progress", progressModel);
                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (uploadingFile.exists()) {
                                uploadingFile.delete();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a cancel that ends by deleting the transfer record and the progress row: the next
     * upload callback cancels, and the CANCELED handler sees isUploadDelete.
     */
    public void uploadFileDelete() {
        isUploadDelete = true;
        isUploadCancel = true;
    }

    /**
     * The download counterpart of uploadFileDelete: the next download callback cancels, and
     * CANCELED deletes the record and the progress row.
     */
    public void downloadFileDelete() {
        isDownloadDelete = true;
        isDownloadCancel = true;
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so they are
     * registered here along with connectivity; the cancel actions go through LocalBroadcastManager
     * because they are sent inside the app.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("INTENT_FILE_UPLOAD_CANCEL");
        localIntentFilter.addAction("INTENT_FILE_DOWNLOAD_CANCEL");

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(receiver, intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                localReceiver, localIntentFilter);
        registerReceiver(screenBroadcastReceiver, screenIntentFilter);

        receiversRegistered = true;
    }

    /**
     * Create a client connection object that defines our connection to a
     * server
     */
    private boolean createClient() {
        // The client id from preferences names this device's session at the broker.
        // MemoryPersistence keeps in-flight QoS 1 messages only in memory, so the Queue table is
        // what outlives a restart. Pings are sent through MqttConnectionManagerPingSender. The
        // result is false when the client cannot be created.
        boolean value = true;
        try {
            mqttClient = new MqttAsyncClient(Constants.MQTTUrl.getMQTTBaseUrl(),
                    PreferenceUtils.getClientId(""), new MemoryPersistence(), new MqttConnectionManagerPingSender(this));
        } catch (MqttException e) {
            e.printStackTrace();
            value = false;
        }
        return value;
    }

    /**
     * Create the Options that describe how we should connect to the server
     */
    private boolean createOptions() {
        boolean isTrue = true;
        try {
            String currentUserId = PreferenceUtils.getCurrentUserId("");
            // The "last seen at" text of the will is computed now, when the options are built, not
            // when the connection is lost.
            Payload offlinePayload = new Payload(0, currentUserId, PreferenceUtils.getCurrentUserUsername(""), new Presence("last seen at " + Utility.getPresenceTime(System.currentTimeMillis())), System.currentTimeMillis());

            mqttOptions = new MqttConnectOptions();
            // A persistent session lets the broker keep the subscriptions and hold QoS 1 messages
            // for this client id while it is offline.
            mqttOptions.setCleanSession(false);
            // Retained will on the user's presence topic, so subscribers see the last-seen message
            // after an unexpected drop until "online" replaces it.
            mqttOptions.setWill("presence/" + currentUserId, Payload.payloadToString(offlinePayload).getBytes("UTF-8"), 1, true);
            // Keep-alive of 600 seconds (10 × 60); automatic reconnect then calls connectComplete
            // with reconnect set to true.
            mqttOptions.setKeepAliveInterval(10 * 60);
            mqttOptions.setAutomaticReconnect(true);
            mqttOptions.setSocketFactory(getSocketFactory());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            isTrue = false;
        }
        return isTrue;
    }

    public static void appendLog(long time, String event, String content) {
    }

    public static void appendNotificationLog(long time, String event, String content) {
    }

    public static void appendLog(long time, String event) {
    }

    public static void versionLog(int resumeSize, int totalSize) {
    }

    /**
     * Sends a notification reply as a text message (category 7): it stores the message as own,
     * updates the UI, clears notifications, queues the message and marks the chat's unread
     * messages as read. Nothing is sent without a stored user id and username.
     */
    public void sendText(String message, String senderId, int notificationId) {
        String senderName = PreferenceUtils.getCurrentUserUsername("");
        String senderId1 = PreferenceUtils.getCurrentUserId("");

        //send message
        if (!senderId1.equals("") && !senderName.equals("")) {
            Payload payload = new Payload(7, senderId1, senderName, new Text(message), System.currentTimeMillis());
            // Replies to a group name the group as sender and this user as member, as
            // publishDelivered does for receipts.
            if (senderId.startsWith("group")) {
                payload.senderId = senderId;
                payload.memberId = senderId1;
                payload.name = senderName;
            }
            appendLog(System.currentTimeMillis(), " | 1_send_message | ", Payload.payloadToString(payload));
            // senderId here is the chat being answered, so the row is filed under that chat.
            saveVerticalToDb(payload, true, senderId);
            broadcastToUi(payload, "MESSAGE_UPDATE");
            // When exactly two notifications are active, the one with id 0 is cleared too;
            // notificationCount returns 0 below API 24, where only the answered notification is
            // cleared.
            if (notificationCount() == 2) {
                Utility.clearNotification(0);
            }
            Utility.clearNotification(notificationId);
            publishMessage(senderId, payload);
            publishRead(senderId);
        }
    }

    /**
     * Marks every unread message of the chat as read locally and queues one category 2 receipt
     * that lists their times; when there are no unread messages nothing is sent.
     */
    public void publishRead(String senderId) {
        long now = System.currentTimeMillis();
        String messageTime = Crud.getUserUnreadChatTimestamps(senderId);
        if (!messageTime.equals("")) {
            Crud.updateRead(messageTime, now);
            String myUsername = PreferenceUtils.getCurrentUserUsername("");
            String myId = PreferenceUtils.getCurrentUserId(null);
            Payload readPayload = new Payload(2, myId, myUsername, new Read(messageTime), now);
            String enqueueId = senderId;
            // Secret chats move the "secret" prefix from the queue topic to the receipt's sender,
            // as publish does.
            if (senderId.startsWith("secret")) {
                readPayload.senderId = "secret" + readPayload.senderId;
                enqueueId = senderId.replace("secret", "");
            }
            enqueue(enqueueId, readPayload);
        }
    }

    /**
     * Counts this app's active notifications on API 24 and later; older versions always get 0.
     */
    private int notificationCount() {
        int noOfActiveNotifications = 0;
        NotificationManager noManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            noOfActiveNotifications = noManager.getActiveNotifications().length;
        }
        return noOfActiveNotifications;
    }
}
