/*
 * Runs a long-lived Android service that holds one Paho MQTT async client over TLS. Incoming
 * messages become DBFlow rows (Chat, ChatMeta, FloMember) and are announced on
 * LocalBroadcastManager. Chat messages and receipts go out through enqueue, which saves a Queue
 * row and calls dequeue; dequeue publishes while the client is connected, and after each
 * successful connect it drains whatever piled up offline. Incoming traffic flows from
 * MqttEventCallback.messageArrived to broadcastReceivedMessage, then to the per-category database
 * updates, then to broadcastToUi, which falls back to a system notification when no local receiver
 * takes the broadcast. The service also drives S3 uploads and downloads through TransferUtility
 * observers, mirroring every progress callback into a progress table, the Chat row's CategoryFile
 * JSON and an INTENT_FILE_*_PROGRESS broadcast. State shared across threads is the client field,
 * the two cancel flags, lastTime and the static notification counter.
 */
package com.obrivia.app.mqtt;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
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
import com.obrivia.app.features.conversation.emojis.RecylcerSticker;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.conversation.ProgressModel;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryBlock;
import com.obrivia.app.models.mqtt.category.CategoryContact;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryOptions;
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
import com.obrivia.app.models.userdetails.Contacts;
import com.obrivia.app.models.userdetails.ContactsArray;
import com.obrivia.app.presenter.ContactRequestPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.CursorResult;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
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
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Acts as the ContactPresenterToChat target of ContactRequestPresenter, so the contact upload
 * started by FetchContacts reports back into onResponseReceived and onResponseError here.
 */
public class MQTTService extends Service implements ContactRequestPresenter.ContactPresenterToChat {
    private static final String TAG = "MQTTService";
    /**
     * One minute in milliseconds (1000 × 60 = 60000). It paces the repeating AlarmManager start in
     * startKeepAlives and is separate from the 20-second MQTT keep-alive set in doConnect.
     */
    private static final long KEEP_ALIVE_INTERVAL = 1000 * 60;
    /**
     * Running total used by the "N new messages" notification style (preference 3) in both
     * broadcastReceivedMessage and parseNotification. This class only increments it, so the text
     * keeps counting up across notifications.
     */
    public static int count = 0;
    private static int fileCount = 0;
    /**
     * Holds the time of the last payload that messageArrived passed on. A new payload whose time
     * equals it is dropped as a repeat.
     */
    long lastTime = 0;
    private LocalBinder<MQTTService> mBinder;
    /**
     * Volatile because doConnect replaces it while Paho callback threads, the DBFlow async
     * callback and AsyncTask threads read it. Every publish path checks it for null and
     * isConnected first, except publishBlock, which checks only null.
     */
    private volatile MqttAsyncClient mqttClient;
    MediaPlayer mediaPlayerPing;
    MediaPlayer mediaPlayerMessage;
    ContactRequestPresenter mRequestPresenter;
    /**
     * Written by publishMessage with the destination topic after any "secret" prefix is stripped;
     * it holds the last topic handed to enqueue from there.
     */
    String tempTopic;
    /**
     * Appended to the external storage root plus the app name to form the folder where
     * updateGroupInDb looks for a cached <groupId>.jpg thumbnail.
     */
    String profilePicFolder = "/Flochat profile pic";
    /**
     * Set by the receiver when a cancel broadcast arrives. The next onProgressChanged of any
     * running upload (or, for the download flag, any running download) reads it, cancels that
     * transfer and resets the flag, so one broadcast cancels one transfer.
     */
    private boolean isUploadCancel = false;
    private boolean isDownloadCancel = false;
    /**
     * Registered twice in onCreate: once with the system for CONNECTIVITY_ACTION and once with
     * LocalBroadcastManager. onReceive changes state only for the two cancel actions, so other
     * actions leave the flags untouched.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("INTENT_FILE_UPLOAD_CANCEL")) {
                isUploadCancel = true;
            }
            if (intent.getAction().equals("INTENT_FILE_DOWNLOAD_CANCEL")) {
                isDownloadCancel = true;
            }
        }
    };

    /**
     * Returns true only when an active network exists and reports both available and connected. A
     * missing ConnectivityManager or any exception from the queries gives false, which makes
     * doConnect skip connecting.
     */
    private boolean isOnline() {
        boolean i = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                if (cm.getActiveNetworkInfo() != null) {
                    if (cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
                        i = true;
                    }
                }
            } catch (Exception e) {
            }

        }
        return i;
    }

    /**
     * Hands out the LocalBinder built in onCreate; bound clients call getService() on it to reach
     * this instance directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind called");
        return mBinder;
    }

    /**
     * Sets up in a fixed order: sound players and binder, then doConnect, then both receiver
     * registrations, then the scan for unfinished transfers. That scan runs DBFlow queries
     * synchronously on the thread calling onCreate.
     */
    @Override
    public void onCreate() {
        mediaPlayerPing = MediaPlayer.create(this, R.raw.ping);
        mediaPlayerMessage = MediaPlayer.create(this, R.raw.received);
        mBinder = new LocalBinder<>(this);
        doConnect();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The system registration uses its own filter with only CONNECTIVITY_ACTION. The shared
        // intentFilter built above is reused for the local registration below.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        intentFilter.addAction("INTENT_FILE_UPLOAD_CANCEL");
        intentFilter.addAction("INTENT_FILE_DOWNLOAD_CANCEL");
        // This local registration's filter carries CONNECTIVITY_ACTION plus both cancel actions,
        // so cancel broadcasts must be sent through LocalBroadcastManager to reach the receiver.
        LocalBroadcastManager.getInstance(MQTTService.this).registerReceiver(receiver, intentFilter);
        // Uploads left at status 0 are resumed, and downloads left at status 0 get status 2
        // written into their Chat rows, before any new transfer starts.
        checkForUploadFiles();
        checkForDownloadFiles();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent and
     * flags are not read, so each start request, including the keep-alive alarm's, does nothing
     * beyond making sure the service exists.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Schedules a wake-up alarm that starts this service every KEEP_ALIVE_INTERVAL, the first one
     * interval from now. The PendingIntent uses the same component, request code 0 and no extras
     * on every call, so each call after a reconnect replaces the earlier alarm rather than adding
     * another.
     */
    private void startKeepAlives() {
        Intent i = new Intent();
        i.setClass(this, MQTTService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time, so the first fire is at System.currentTimeMillis() +
        // 60000 and the device is woken for it.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + KEEP_ALIVE_INTERVAL,
                KEEP_ALIVE_INTERVAL, pi);
    }

    /**
     * Connects only when no client exists or the current one is disconnected, and isOnline() is
     * true. A stored user id is required. A stored client id of "0" blocks connecting until that
     * preference changes.
     */
    public void doConnect() {

        // Don't try and start an already running connection and check there is a connection.
        if ((mqttClient == null || !mqttClient.isConnected()) && isOnline()) {
            try {
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                // An empty stored user id means no one is signed in, and nothing is attempted.
                if (!currentUserId.equals("")) {

                    String clientId = PreferenceUtils.getClientId("");

                    // "0" is the marker messageArrived writes after a matching "deactivate"
                    // message; while it is stored, no connection is attempted.
                    if (!clientId.equals("0")) {

                        // An empty client id is generated once as "<userId>/<millis>", for example
                        // "u1/1234567890123", and persisted, so later connects reuse it. With
                        // clean session off, the broker can then keep this client's subscriptions
                        // and undelivered QoS 1 messages between connections.
                        if (clientId.equals("")) {
                            clientId = currentUserId + "/" + System.currentTimeMillis();
                            PreferenceUtils.setClientId(clientId);
                        }

                        // The will payload is a category-0 Presence whose text is "last seen at"
                        // plus the time formatted at connect time, not at disconnect time.
                        Payload p = new Payload(0, currentUserId, new Presence("last seen at " +
                                Utility.getPresenceTime(System.currentTimeMillis())));

                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setCleanSession(false);
                        // Registered as a retained QoS 1 will on presence/<userId>, the same topic
                        // publishPresence writes. An unclean disconnect therefore leaves this text
                        // as the retained status that other clients receive on subscribe.
                        options.setWill("presence/" + currentUserId, Payload.payloadToString(p).getBytes("UTF-8"), 1, true);
                        // The keep-alive is 20 seconds. Automatic reconnect lets Paho reconnect on
                        // its own after a connection that was established is lost, reusing these
                        // options.
                        options.setKeepAliveInterval(20);
                        options.setAutomaticReconnect(true);
                        // getSocketFactory returns null when the truststore cannot be loaded, and
                        // that null is passed through here as is.
                        options.setSocketFactory(getSocketFactory());

                        // A fresh client is built on every connect with in-memory persistence, so
                        // Paho's own in-flight state does not outlive the process; messages
                        // waiting to be sent live as Queue rows instead. The MqttPingSender
                        // receives this service.
                        mqttClient = new MqttAsyncClient(Constants.MQTTUrl.getMQTTBaseUrl(), clientId, new MemoryPersistence(), new MqttPingSender(this));

                        // On a successful connect, these steps run in order: subscribe to the
                        // user's own id topic (which also installs the message callback), publish
                        // the push token, drain the Queue table, and schedule the keep-alive
                        // alarm. A failed connect is dropped silently, and nothing here retries
                        // it.
                        IMqttActionListener actionListener = new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                // QoS 1 on the user's own id topic, where dequeue and
                                // publishDelivered send direct messages and receipts meant for
                                // this user.
                                subscribeToTopics(new String[]{currentUserId}, new int[]{1});
                                publishToken();
                                dequeue();
                                startKeepAlives();
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                            }
                        };
                        // connect returns at once; everything that needs the live connection runs
                        // in the listener above.
                        mqttClient.connect(options, null, actionListener);
                    }
                }
            } catch (MqttSecurityException | UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                switch (e.getReasonCode()) {
                    default:
                        break;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Appends one line to log.txt under a "Flog" folder in external storage, creating the folder
     * and file when missing. Each call opens the file in append mode and closes it, and I/O errors
     * are printed rather than thrown.
     */
    public void appendLog(String text) {
        File root = new File(Environment.getExternalStorageDirectory() + "/Flog");
        root.mkdirs();
        File logFile = new File(root.getAbsolutePath(), "log.txt");
        if (!logFile.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a TLS 1.2 socket factory that trusts the certificates in the BKS keystore bundled as
     * a raw resource, with the keystore password produced by Utility.generatePassword. No key
     * managers are supplied, so no client certificate is presented. Any failure is swallowed and
     * null is returned. The resource stream is closed in the finally block in every case.
     */
    public SSLSocketFactory getSocketFactory() {
        SSLContext sslContext;
        SSLSocketFactory sf = null;
        InputStream in = null;
        try {
            KeyStore trustStore = KeyStore.getInstance("BKS");
            in = getResources().openRawResource(R.raw.flochat);

            trustStore.load(in, Utility.generatePassword(0, Constants.key).toCharArray());
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            sf = sslContext.getSocketFactory();
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sf;
    }

    /**
     * Installs a new MqttEventCallback on every call, replacing the previous one, then subscribes
     * to all topics with their QoS entries, which must line up index by index. The call blocks its
     * thread for up to 5000 ms waiting for the subscribe to complete, and any MqttException,
     * including one from that wait, is printed. Nothing happens while the client is absent or
     * disconnected.
     */
    public void subscribeToTopics(String[] topics, int[] qos) {
        if (mqttClient != null && mqttClient.isConnected()) {
            mqttClient.setCallback(new MqttEventCallback());
            try {
                IMqttActionListener actionListener = new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    }
                };

                // The listener passed here does nothing; the result is observed only through the
                // waitForCompletion call below.
                IMqttToken token = mqttClient.subscribe(topics, qos, null, actionListener);
                token.waitForCompletion(5000);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    public void unSubscribePresenceAndTyping(String userId2) {
    }

    /**
     * Subscribes at QoS 1 to the partner's presence, to the typing topic the partner publishes for
     * this user, and again to the user's own id. For user "u1" and partner "u2" the topics are
     * "presence/u2", "typing/u2u1" and "u1"; publishTyping on the partner's side builds "typing/"
     * + "u2" + "u1", the same string. The callback is replaced first so that arrivals reach
     * messageArrived.
     */
    public void subscribePresenceAndTyping(String userId2) {
        if (mqttClient != null && mqttClient.isConnected()) {
            String userId = PreferenceUtils.getCurrentUserId("");
            if (!userId.equals("")) {
                mqttClient.setCallback(new MqttEventCallback());
                try {
                    mqttClient.subscribe(new String[]{
                            "presence/" + userId2,
                            "typing/" + userId2 + userId,
                            userId
                    }, new int[]{
                            1,
                            1,
                            1
                    });
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Drains the Queue table through a DBFlow async query. Each row is published at QoS 1, not
     * retained, and deleted as soon as publish returns, that is, once Paho has accepted it rather
     * than when the broker acknowledges it. The loop stops at the first row met while
     * disconnected, or at the first publish or encoding error, leaving that row and the rest for
     * the next call. Every enqueue call and every successful connect starts another drain.
     */
    public void dequeue() {
        SQLite.select().from(Queue.class).async().queryResultCallback(new QueryTransaction.QueryResultCallback<Queue>() {
            @Override
            public void onQueryResult(QueryTransaction transaction, @NonNull CursorResult<Queue> tResult) {
                // toListClose reads the rows and closes the cursor; an empty table ends the
                // callback without doing anything.
                List<Queue> queueList = tResult.toListClose();

                if (queueList != null && queueList.size() > 0) {
                    for (final Queue q : queueList) {
                        // The fields are read from a serialized copy of each row, while delete()
                        // is called on the row object q itself. SerializationUtils.clone needs
                        // Queue to be Serializable.
                        Queue queue = SerializationUtils.clone(q);
                        try {
                            if (mqttClient != null && mqttClient.isConnected()) {
                                byte[] encodedPayload = (queue.payload).getBytes("UTF-8");
                                // group need to publish to broker
                                mqttClient.publish(queue.topic.startsWith("group") ? "broker" : queue.topic,
                                        encodedPayload, 1, false);
                                // The row is deleted right after publish hands it over, before any
                                // of the local bookkeeping below.
                                q.delete();

                                // The stored JSON is parsed back into a Payload only to read its
                                // category and time for the bookkeeping that follows.
                                Type type = new TypeToken<Payload>() {
                                }.getType();
                                Payload payload = new Gson().fromJson(queue.payload, type);
                                // a receipt needs no sent update
                                if (payload.category == 2 || payload.category == 1) {
                                    continue;
                                }
                                // Marks as status 1 (sent) the local Chat row whose senderId
                                // starts with the queue topic and whose time equals the payload's
                                // time, then tells the UI with SENT_UPDATE. For a group message
                                // the topic is the group id, so the row under that group prefix is
                                // updated even though the publish went to "broker".
                                updateSent(queue.topic, payload.time);
                                broadcastToUi(payload, "SENT_UPDATE");
                            } else {
                                // Reaching a disconnected client ends the whole drain, not just
                                // this row.
                                break;
                            }
                        } catch (MqttException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Routes an incoming payload by its numeric category to the matching store-and-broadcast step.
     * Categories with no case here, such as 8, 13, 26 to 28 and 36 to 39, are ignored. Each
     * broadcast goes through broadcastToUi, which may raise a notification when nothing in the app
     * is listening.
     */
    private void broadcastReceivedMessage(final Payload payload) {

        switch (payload.category) {
            // Delivery receipt: RECEIPT_UPDATE goes out only when updateDelivered returns true,
            // which for groups happens once every other member has delivered.
            case 1:
                if (updateDelivered(payload)) {
                    broadcastToUi(payload, "RECEIPT_UPDATE");
                }
                break;
            // Read receipt: the times list in Read names the messages to mark read, and
            // payload.time is passed along with it to Crud.updateRead. This case broadcasts
            // unconditionally.
            case 2:
                Crud.updateRead(((Read) payload.data).times, payload.time);
                broadcastToUi(payload, "RECEIPT_UPDATE");
                break;
            // Presence: savePresenceToDb touches the sender's member row, and PRESENCE_UPDATE
            // carries the payload itself to the UI.
            case 0:
                savePresenceToDb(payload);
                broadcastToUi(payload, "PRESENCE_UPDATE");
                break;
            // Group lifecycle events (create, join, leave, update) first rewrite the group's
            // FloMember row, with create, join and leave also adding a system line to the group
            // chat. All four then share one GROUP_UPDATE action.
            case 3:
                createGroupInDb(payload);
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
            // Typing state is passed to the UI only; nothing is stored.
            case 17:
                broadcastToUi(payload, "TYPING_UPDATE");
                break;
            // Content messages are stored under the sender id, which is a group id for group
            // messages. saveVerticalToDb returns false for a message already stored with the same
            // time, so a redelivered QoS 1 copy is neither acknowledged again nor broadcast again.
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
            case 40:
                if (saveVerticalToDb(payload, false, payload.senderId)) {
                    publishDelivered(payload);
                    broadcastToUi(payload, "MESSAGE_UPDATE");
                }
                break;
            // Deletion is keyed by the sender prefix and the time carried inside CategoryDelete,
            // not payload.time.
            case 30:
                if (updateDelete(payload.senderId, ((CategoryDelete) payload.data).time)) {
                    broadcastToUi(payload, "MESSAGE_UPDATE");
                }
                break;
            // Uses the same lookup as delete, with Edit.time; the found row takes the edit
            // payload's category and data wholesale.
            case 16:
                //noinspection ConstantConditions
                if (updateEdit(payload, payload.senderId, ((Edit) payload.data).time)) {
                    broadcastToUi(payload, "MESSAGE_UPDATE");
                }
                break;
            // Bot options are kept in preferences rather than the database and announced as
            // BOT_OPTIONS.
            case 23:
                PreferenceUtils.setBotOptions(((CategoryOptions) payload.data).options);
                broadcastToUi(payload, "BOT_OPTIONS");
                break;

            // Contact payloads skip the database and broadcastToUi and go straight to
            // showNotification. The preference picks the text: 2 shows the title with a fixed
            // "Sent you a message", 3 shows a running count, and anything else, including the
            // default 1, shows the contact's title and description. With count at 0, the first
            // such message reads "1 new message" and the next "2 new messages".
            case 25:
                CategoryContact contact = (CategoryContact) payload.data;
                String message = "";
                String title = "";
                switch (PreferenceUtils.getNotificationPreference(1)) {
                    case 2:
                        title = contact.title;
                        message = "Sent you a message";
                        break;
                    case 3:
                        count++;
                        title = "Flochat";
                        message = count > 1 ? count + " new messages" : count + " new message";
                        break;
                    default:
                        title = contact.title;
                        message = contact.getDescription();
                        break;
                }
                showNotification(false, title, message);
                break;
        }
    }

    /**
     * Builds a category-1 Delivered receipt carrying the received message's time and queues it
     * toward the author on a new thread. For a direct chat the receipt goes to the sender id. For
     * a group message (senderId "group…"), the receipt's senderId becomes the group id, its
     * memberId becomes this user, and the topic becomes the author's memberId, so it goes straight
     * to the author rather than through "broker". A "secret" prefix on the resulting topic is
     * stripped and moved onto the receipt's senderId. Nothing is sent without a stored user id.
     */
    public void publishDelivered(final Payload payload) {
        String userId = PreferenceUtils.getCurrentUserId("");
        if (!userId.equals("")) {
            final String myId2 = userId;
            // The receipt is built and queued on a new plain thread, so the database write in
            // enqueue happens off the MQTT callback thread that delivered the message.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String myUsername2 = PreferenceUtils.getCurrentUserUsername("");
                    // Example: a message from "u2" to user "u1" gets a receipt on topic "u2" with
                    // senderId "u1"; one from "secretu2" gets a receipt on "u2" with senderId
                    // "secretu1".
                    String topic = payload.senderId;
                    Payload delivered = new Payload(1, myId2, myUsername2,
                            new Delivered(payload.time), System.currentTimeMillis());

                    if (topic.startsWith("group")) {
                        delivered.senderId = topic;
                        delivered.memberId = myId2;
                        topic = payload.memberId;
                    }

                    if (topic.startsWith("secret")) {
                        delivered.senderId = "secret" + delivered.senderId;
                        topic = topic.replace("secret", "");
                    }
                    // Queued rather than published directly, so the receipt waits in the Queue
                    // table while the connection is down.
                    enqueue(topic, delivered);
                }
            });
            thread.start();
        }
    }

    /**
     * Sends a message the user composed. Bot topics get location fields and v set to 2. Secret
     * topics get the prefix moved from the topic onto the sender id. The result is queued through
     * enqueue, after which SendClicked runs on an AsyncTask thread. Example: topic "secretu2" with
     * senderId "u1" is queued for "u2" with senderId "secretu1". Group topics are left as they are
     * here; dequeue redirects them to "broker".
     */
    public void publishMessage(final String topic, final Payload payload) {
        String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
        // bot messages carry the stored location
        if (topic.startsWith("bot")) {
            try {
                // The stored strings default to "0.0"; if either fails to parse as a float, both
                // coordinates fall back to 0.
                String lat = PreferenceUtils.getDummyLat("0.0");
                String lng = PreferenceUtils.getDummyLon("0.0");
                payload.lat = Float.parseFloat(lat);
                payload.lon = Float.parseFloat(lng);
            } catch (Exception e) {
                payload.lat = 0;
                payload.lon = 0;
            }
            payload.v = 2;
        }


        tempTopic = topic;

        if (topic.startsWith("secret")) {
            payload.senderId = "secret" + payload.senderId;
            tempTopic = topic.replace("secret", "");
        }
        enqueue(tempTopic, payload);

        // SendClicked is executed after enqueue returns and receives the payload with any senderId
        // prefix already applied, which is what its own "secret" checks look at.
        new SendClicked(payload, currentUserUsername).execute();
    }

    /**
     * Publishes a category-0 Presence with the given status text, retained at QoS 1 on
     * presence/<userId>, the same topic as the connection's will. The newest explicit status
     * therefore replaces the will text until the next unclean disconnect. It is skipped while
     * disconnected or without a user id, and it does not go through the queue.
     */
    public void publishPresence(String status) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("")) {
                    Payload p = new Payload(0, currentUserId, new Presence(status));
                    mqttClient.publish("presence/" + currentUserId,
                            Payload.payloadToString(p).getBytes("UTF-8"), 1, true);
                }
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publishes a category-17 Typing flag to "typing/" + own id + partner id, retained at QoS 1,
     * so a partner who subscribes later still receives the last state. Example: "u1" typing to
     * "u2" uses "typing/u1u2", the topic subscribePresenceAndTyping builds on the partner's side.
     * It is sent directly, not queued, and dropped while disconnected.
     */
    public void publishTyping(String userId2, boolean shouldTypingShow) {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("")) {
                    Payload p = new Payload(17, currentUserId, new Typing(shouldTypingShow));
                    mqttClient.publish("typing/" + currentUserId + userId2,
                            Payload.payloadToString(p).getBytes("UTF-8"), 1, true);
                }
            } catch (MqttException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a JSON object with one field, deviceToken, holding the value from
     * getCurrentUserFcmToken, to the fixed "gcm" topic at QoS 1, not retained. An unset token is
     * sent as an empty string. It runs after each successful connect.
     */
    public void publishToken() {
        if (mqttClient != null && mqttClient.isConnected()) {
            try {
                String currentUserFcmToken = PreferenceUtils.getCurrentUserFcmToken("");

                JSONObject object = new JSONObject();
                object.put("deviceToken", currentUserFcmToken);

                byte[] encodedPayload = (object.toString()).getBytes("UTF-8");

                mqttClient.publish("gcm", encodedPayload, 1, false);
            } catch (MqttException | UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the payload as a Queue row before any network work, then starts a drain. While offline
     * the row waits until a successful connect calls dequeue. Rows are read back in whatever order
     * the unordered select returns them.
     */
    public void enqueue(String topic, Payload payload) {
        Queue queue = new Queue();
        queue.payload = Payload.payloadToString(payload);
        queue.topic = topic;
        // save() is a synchronous DBFlow write on the caller's thread.
        queue.save();
        dequeue();
    }

    /**
     * Publishes the block payload to the "block" topic and applies the local toggle through
     * blockUser once Paho reports either success or failure; with no client at all, the toggle is
     * applied at once. If publish itself throws, for example while disconnected, the exception is
     * printed and the local block list is left unchanged.
     */
    public void publishBlock(final Payload payload) {

        if (mqttClient == null) {
            blockUser(payload);
            return;
        }
        try {

            byte[] encodedPayload = (Payload.payloadToString(payload)).getBytes("UTF-8");
            mqttClient.publish("block", encodedPayload, 1, false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    blockUser(payload);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    blockUser(payload);
                }
            });

        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles blockedId in the comma-separated block list stored in preferences: an id already
     * present is removed and an absent one is appended. Removal example: "a,b,c" minus "b" becomes
     * ",a,b,c," then ",a,c," then "a,c". Adding "d" to "" gives "d", and adding it to "a,c" gives
     * "a,c,d". The member's isBlocked flag is then set from the stored list, and
     * INTENT_USER_BLOCKED is broadcast only when a FloMember row exists for that id.
     */
    public void blockUser(Payload payload) {
        CategoryBlock categoryBlock = (CategoryBlock) payload.data;
        String bclst = PreferenceUtils.getBlockList("");
        String uid = categoryBlock.blockedId;
        if (java.util.Arrays.asList(bclst.split(",")).contains(uid)) {
            // The list is wrapped in commas so that the first and last entries match ",uid," just
            // like middle ones; the outer commas are trimmed afterwards.
            bclst = ("," + bclst + ",").replace("," + uid + ",", ",").replace(",,", ",");
            if (bclst.startsWith(",")) bclst = bclst.replaceFirst(",", "");
            if (bclst.endsWith(",")) bclst = bclst.substring(0, bclst.length() - 1);
        } else {
            bclst = bclst.equals("") ? uid : (bclst + "," + uid);
        }
        PreferenceUtils.setBlockList(bclst);

        bclst = PreferenceUtils.getBlockList("");

        // The lookup uses the uid from the payload, and isBlocked is computed from the list just
        // stored, so it reflects the toggle.
        FloMember user = SQLite.select().from(FloMember.class)
                .where(FloMember_Table.id.eq(uid)).querySingle();
        if (user != null) {
            user.isBlocked = java.util.Arrays.asList(bclst.split(",")).contains(uid);
            user.save();
            broadcastToUi(payload, "INTENT_USER_BLOCKED");
        }
    }

    /**
     * Sends the payload as a local broadcast under the given action. sendBroadcast returns false
     * when no receiver is registered for that action, and only then is a notification attempted,
     * and only for payloads not authored by this user. A group message counts as this user's when
     * its memberId equals the current user id. Null payloads are ignored.
     */
    public void broadcastToUi(Payload payload, String action) {
        if (payload != null) {
            String currentUserId = PreferenceUtils.getCurrentUserId("");
            Intent intent = new Intent(action);
            intent.putExtra("payload", payload);
            boolean broadcastResult = LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            boolean isFromOtherUser = !payload.senderId.equals(currentUserId) &&
                    (payload.memberId == null || !payload.memberId.equals(currentUserId));

            // Either a receiver having taken the broadcast or the message being the user's own is
            // enough to suppress the notification.
            if (!broadcastResult && isFromOtherUser) {
                parseNotification(payload);
            }
        }
    }

    /**
     * Turns a payload into notification text, returning early without a sender id or without a
     * FloMember row for it; for group messages that row is the group's. Content categories pass
     * through Utility.parseStringMessage and HTML parsing to plain text, and category 3 announces
     * the new group. This list differs from the storing list in broadcastReceivedMessage: 8 is
     * here, while 10, 24, 29, 31, 34, 35 and 40 are not, so those categories produce no
     * notification.
     */
    public void parseNotification(Payload payload) {
        String message = "";
        String title = "";
        boolean shouldShowNotification = false;

        if (payload == null || payload.senderId == null) {
            return;
        }

        FloMember user = SQLite.select().from(FloMember.class)
                .where(FloMember_Table.id.eq(payload.senderId)).querySingle();
        if (user == null) {
            return;
        }

        // Categories outside the two groups below leave shouldShowNotification false, so nothing
        // is shown.
        switch (payload.category) {
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 14:
            case 15:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 32:
            case 33:
                // The data is serialized back to a string and reshaped per category by
                // Utility.parseStringMessage. Html.fromHtml then turns the markup into styled text
                // whose toString() is the plain message used below.
                String dataString = Payload.dataToString(payload.data);
                dataString = Utility.parseStringMessage(payload.category, dataString);
                Spanned result;
                // API 24 and later take the mode argument; older versions use the deprecated
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = Html.fromHtml(dataString, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    //noinspection deprecation
                    result = Html.fromHtml(dataString);
                }
                // Preference 2 hides the content, 3 replaces it with a running count, and anything
                // else (default 1) shows the text. The title prefers the stored member name and
                // falls back to the username carried in payload.name.
                switch (PreferenceUtils.getNotificationPreference(1)) {
                    case 2:
                        title = user.name == null || user.name.equals("") ? payload.name : user.name;
                        message = "Sent you a message";
                        shouldShowNotification = true;
                        break;
                    case 3:
                        count++;
                        title = "Flochat";
                        message = count > 1 ? count + " new messages" : count + " new message";
                        shouldShowNotification = true;
                        break;
                    default:
                        title = user.name == null || user.name.equals("") ? payload.name : user.name;
                        message = result.toString();
                        shouldShowNotification = true;
                        break;
                }
                break;

            // Group creation uses a fixed title and the group name from GroupCreate, and does not
            // consult the notification preference.
            case 3:
                title = "Group created";
                GroupCreate gc = (GroupCreate) payload.data;
                message = "You were added to " + gc.getGroupName();
                shouldShowNotification = true;
                break;
        }
        if (shouldShowNotification) {
            // Only category 32 plays the ping sound; everything else uses the received sound.
            showNotification(payload.category == 32, title, message);
        }
    }

    /**
     * Builds and posts a notification that opens SplashActivity, with a NOTIFICATION_PREFERENCE
     * extra, through a TaskStackBuilder back stack. Every call posts under the same id 1000, so
     * each new notification replaces the previous one instead of stacking, and with preference 3
     * that single notification shows the latest count.
     */
    private void showNotification(boolean isPingMessage, String title, String message) {

        Intent i = new Intent(this, SplashActivity.class);
        i.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");
        // The stack builder object will contain an artificial back stack for the started Activity.
        // This ensures that navigating backward from the Activity leads out of your app to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(SplashActivity.class);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(i);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        134217745
                );

        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                getPackageName() + "/" + (isPingMessage ? R.raw.ping : R.raw.received));
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(soundUri);


        // On API 16 and later, the PRIORITY_MAX set above is overwritten with PRIORITY_HIGH, so
        // MAX applies only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.setPriority(Notification.PRIORITY_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long[] pattern = {};
            notification.setVibrate(pattern);
        }

        // Tapping the notification dismisses it.
        notification.setAutoCancel(true);
        // Get an instance of the NotificationManager service

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        notificationManager.notify(1000, notification.build());
    }

    /**
     * Stores one content message for the conversation keyed by topic and reports whether a row was
     * added. If no ChatMeta exists for the topic, it first creates a placeholder FloMember from
     * the payload when none exists, and prepares an unsaved ChatMeta. A message counts as new when
     * no Chat row with senderId starting with topic has the same time. A new message bumps
     * messageCount and is saved with senderId "<topic>:<count>"; a duplicate changes nothing and
     * returns false.
     */
    public boolean saveVerticalToDb(Payload payload, boolean isMine, String topic) {
        boolean isSaved = false;
        String blockLst = PreferenceUtils.getBlockList("");

        // ChatMeta is keyed by the bare topic, without the ":<n>" suffix that Chat rows carry.
        ChatMeta chatMeta = SQLite.select().from(ChatMeta.class)
                .where(ChatMeta_Table.senderId.eq(topic)).querySingle();
        if (chatMeta == null) {
            if (SQLite.select().from(FloMember.class)
                    .where(FloMember_Table.id.eq(topic)).querySingle() == null) {
                // The placeholder takes its id from payload.senderId while the check above uses
                // topic; broadcastReceivedMessage, the caller in this class, passes the sender id
                // as topic, so the two agree.
                FloMember user = new FloMember();
                user.name = "";
                user.username = payload.name;
                user.phone = "";
                user.id = payload.senderId;
                user.pictureUrl = "";
                user.thumb = "";
                user.placeholder = 0;
                user.status = "";
                user.members = "";
                user.isBlocked = java.util.Arrays.asList(blockLst.split(",")).contains(payload.senderId);
                user.isMuted = false;
                user.save();
            }
            // The new ChatMeta is saved below only when the message itself is new.
            chatMeta = new ChatMeta();
            chatMeta.senderId = topic;
        }

        // Chat senderIds have the form "<topic>:<n>", so a LIKE on topic + "%" together with the
        // exact time finds the message under any sequence number in that conversation.
        Chat chat = SQLite.select().from(Chat.class)
                .where(Chat_Table.senderId.like(topic + "%"))
                .and(Chat_Table.time.eq(payload.time)).querySingle();
        // messageCount is bumped and saved before the Chat insert, so the new row's suffix uses
        // the updated count.
        if (chat == null) {
            chatMeta.messageCount++;
            chatMeta.updateTime = System.currentTimeMillis();
            chatMeta.save();

            chat = new Chat();
            // Example: the fifth message in a chat with "u2" is stored with senderId "u2:5".
            chat.senderId = topic + ":" + chatMeta.messageCount;
            chat.isMine = isMine;
            chat.category = payload.getCategory();
            chat.data = Payload.dataToString(payload.getData());
            // Received rows start at 2, the value updateDelivered also writes for delivered; the
            // user's own rows start at 0 and updateSent later moves them to 1.
            chat.status = isMine ? 0 : 2;
            chat.time = payload.getTime();
            // For group messages memberId carries the author; otherwise it is left untouched.
            if (payload.memberId != null) chat.memberId = payload.memberId;
            chat.save();
            isSaved = true;
        }
        return isSaved;
    }

    /**
     * For presence from a direct contact, loads that contact's FloMember and calls update() on it
     * as loaded. Bots and groups are skipped, and no presence text from the payload is written
     * here.
     */
    public void savePresenceToDb(Payload payload) {
        String topic = payload.senderId;
        // The prefixes "bot" and "group" mark sender ids that are not individual users.
        if (!topic.startsWith("bot") && !topic.startsWith("group")) {
            FloMember user = SQLite.select().from(FloMember.class)
                    .where(FloMember_Table.id.eq(topic)).querySingle();
            if (user != null) {
                user.update();
            }
        }
    }

    /**
     * Publishes the group creation payload straight to "broker" at QoS 1 without using the Queue
     * table. It returns 1 when Paho accepted the publish and 0 when disconnected or on an
     * exception, so callers can tell an offline attempt from a sent one.
     */
    public int publishCreateGroup(Payload payload) {
        int result = 0;
        try {
            byte[] encodedPayload = (Payload.payloadToString(payload)).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", encodedPayload, 1, false);
                result++;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same direct publish to "broker" for group updates, with the same 0 or 1 result.
     */
    public int publishUpdateGroup(Payload payload) {
        int result = 0;
        try {
            byte[] encodedPayload = (Payload.payloadToString(payload)).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", encodedPayload, 1, false);
                result++;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same direct publish for leaving a group; the return value is the only sign of whether the
     * payload reached the client.
     */
    public int publishLeaveGroup(Payload payload) {
        int result = 0;
        try {
            byte[] encodedPayload = (Payload.payloadToString(payload)).getBytes("UTF-8");
            if (mqttClient != null && mqttClient.isConnected()) {
                mqttClient.publish("broker", encodedPayload, 1, false);
                result++;
            }
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Saves the group as a FloMember row whose id is the group id, with comma-separated member ids
     * and usernames, and the sender of the event as admin. It then writes one system Chat line
     * naming the creator and the added members. The id and username lists are read as parallel
     * arrays by index, so they must be in the same order and the username list must not be longer.
     * Without a stored current user id, the method returns before the Chat line, though the group
     * row is already saved.
     */
    public void createGroupInDb(Payload payload) {
        GroupCreate groupCreate = (GroupCreate) payload.data;

        FloMember user = new FloMember();
        user.name = groupCreate.getGroupName();
        user.username = "";
        user.phone = "";
        user.id = payload.senderId;
        user.pictureUrl = groupCreate.getPictureUrl();
        user.thumb = groupCreate.getThumb();
        user.members = groupCreate.getMembers();
        user.membersUsernames = groupCreate.getMembersUsernames();
        // The admin is the member who sent the create event (memberId), with payload.name as that
        // admin's username.
        user.admin = payload.memberId;
        user.adminUsername = payload.name;
        user.placeholder = 0;
        user.save();

        // Worked example: members "u1,u2,u3", usernames "x1,x2,x3", creator u2, current user u1,
        // none stored locally. i=0 sets "You were added", i=1 sets "x2 created this group\n", i=2
        // adds "x3 was added\n". The message becomes "x2 created this group\nx3 was added\nYou
        // were added".
        String[] membersId = groupCreate.getMembers().split(",");
        String[] membersUsername = groupCreate.getMembersUsernames().split(",");
        String message = "";
        String myCreateGroup = "";
        String created = "";
        String myCreated = "";

        // The loop runs over the usernames array and reads membersId by the same index.
        for (int i = 0; i < membersUsername.length; i++) {

            // Re-read on each iteration; an empty value returns from the whole method.
            String currentUserId = PreferenceUtils.getCurrentUserId("");
            if (currentUserId.equals("")) {
                return;
            }

            // For the current user only the wording changes: "You created this group" when they
            // are the creator, otherwise "You were added", which is appended last.
            if (currentUserId.equals(membersId[i])) {
                if (currentUserId.equals(payload.memberId)) {
                    myCreateGroup = "You created this group\n";
                } else {
                    myCreated = "You were added";
                }
            } else {
                FloMember notMe = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(membersId[i]))
                        .querySingle();
                if (notMe == null) {
                    if (membersId[i].equals(payload.memberId)) {
                        myCreateGroup = membersUsername[i] + " created this group\n";
                    } else {
                        created += membersUsername[i] + " was added\n";
                    }
                } else {
                    // A stored member is named by display name, falling back to username; members
                    // with no row use the username from the payload.
                    String name = notMe.name == null || notMe.name.equals("") ?
                            notMe.username : notMe.name;
                    if (membersId[i].equals(payload.memberId)) {
                        myCreateGroup = name + " created this group\n";
                    } else {
                        created += name + " was added\n";
                    }
                }
            }

        }
        // The creator line comes first, then the added members, then the user's own line. When the
        // user's line is absent, the trailing newline is cut.
        message = myCreateGroup + created;
        message += myCreated;
        if (message.endsWith("\n")) {
            message = message.substring(0, message.lastIndexOf("\n"));
        }


        // A new ChatMeta is saved for the group with messageCount incremented once from its
        // initial value, and the system Chat line below is numbered with that count.
        ChatMeta chatMeta = new ChatMeta();
        chatMeta.senderId = payload.senderId;
        chatMeta.memberId = payload.memberId;
        chatMeta.messageCount++;
        chatMeta.updateTime = System.currentTimeMillis();
        chatMeta.save();

        Chat chat = new Chat();
        chat.senderId = payload.senderId + ":" + chatMeta.messageCount;
        chat.memberId = payload.memberId;
        chat.isMine = false;
        chat.category = payload.getCategory();
        chat.data = Payload.dataToString(new Text(message));
        // The system line is stored with status 0 and isMine false, and keeps category 3 from the
        // payload.
        chat.status = 0;
        chat.time = payload.getTime();
        chat.save();
    }

    /**
     * Applies a join event. If the current user's id occurs in the old member list, the new
     * members are appended to the stored group and one "X was added" line is written per new
     * member. Otherwise the user is among the newcomers. If no group row exists, createGroupInDb
     * builds it from the old plus new lists. If a row exists, its lists are replaced, and it gets
     * lines for the other newcomers followed by "You were added".
     */
    public void joinGroupInDb(Payload payload) {
        GroupJoin groupJoin = (GroupJoin) payload.data;
        String oldMembers = groupJoin.getOldMembers();
        String currentUserId = PreferenceUtils.getCurrentUserId("");
        if (currentUserId.equals("")) {
            return;
        }

        // contains is a substring test on the comma-separated string, so "u1" is found in "u10,u2"
        // as well as in "u1,u2".
        if (oldMembers.contains(currentUserId)) {
            FloMember user = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId))
                    .querySingle();
            if (user != null) {
                // The new ids and usernames are appended after a comma; below they are read as
                // parallel arrays.
                user.members = user.members + "," + groupJoin.getNewMembers();
                user.membersUsernames = user.membersUsernames + "," + groupJoin.getNewMembersUsernames();
                user.save();

                // The i-th new id pairs with the i-th new username.
                String[] membersId = groupJoin.getNewMembers().split(",");
                String[] membersUsername = groupJoin.getNewMembersUsernames().split(",");

                // Without a ChatMeta for the group, the member lists are still updated but no
                // system line is written.
                ChatMeta chatMeta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId))
                        .querySingle();
                if (chatMeta != null) {
                    chatMeta.updateTime = System.currentTimeMillis();
                    chatMeta.messageCount++;
                    chatMeta.save();

                    String result = "";

                    int index = 0;

                    // A new member with a local FloMember row is named by display name, else by
                    // username; an unknown id uses the username sent with the event.
                    for (String aMembersId : membersId) {
                        FloMember member = SQLite.select().from(FloMember.class)
                                .where(FloMember_Table.id.eq(aMembersId))
                                .querySingle();

                        if (member == null) {

                            result += membersUsername[index] + " was added\n";
                        } else {

                            result += ((member.name != null && !member.name.equals("")) ? member.name : member.username) + " was added\n";
                        }
                        index += 1;

                    }
                    // split returns at least one element, so the string ends with a newline here
                    // and the last "\n" is cut. Example: unknown new members "u4,u5" with
                    // usernames "d,e" give "d was added\ne was added".
                    result = result.substring(0, result.lastIndexOf("\n"));

                    Chat chat = new Chat();
                    chat.senderId = payload.senderId + ":" + chatMeta.messageCount;
                    chat.memberId = payload.memberId;
                    chat.isMine = false;
                    chat.category = payload.getCategory();
                    chat.data = Payload.dataToString(new Text(result));
                    chat.status = 0;
                    chat.time = payload.getTime();
                    chat.save();
                }
            }
        } else {
            FloMember user = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId))
                    .querySingle();
            // A newcomer with no stored group row gets it built from scratch: payload.data is
            // replaced by a GroupCreate of the old plus new members, so createGroupInDb writes
            // both the row and its opening system line.
            if (user == null) {
                String members = groupJoin.getOldMembers() + "," + groupJoin.getNewMembers();
                String membersUsernames = groupJoin.getOldMembersUsernames() + "," + groupJoin.getNewMembersUsernames();
                GroupCreate groupCreate = new GroupCreate(groupJoin.getGroupName(), members, membersUsernames, groupJoin.getPictureUrl(), groupJoin.getThumb());
                payload.data = groupCreate;
                createGroupInDb(payload);
            } else {
                // Here the lists are rebuilt from the event instead of appended, so the stored
                // lists equal the old plus new lists the event carries.
                user.members = groupJoin.getOldMembers() + "," + groupJoin.getNewMembers();
                user.membersUsernames = groupJoin.getOldMembersUsernames() + "," + groupJoin.getNewMembersUsernames();
                user.save();

                String[] membersId = groupJoin.getNewMembers().split(",");
                String[] membersUsername = groupJoin.getNewMembersUsernames().split(",");

                ChatMeta chatMeta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId))
                        .querySingle();
                if (chatMeta != null) {
                    chatMeta.updateTime = System.currentTimeMillis();
                    chatMeta.messageCount++;
                    chatMeta.save();

                    String result = "";
                    int index = 0;

                    // The current user's id is skipped, but index still advances, which keeps ids
                    // and usernames aligned. "You were added" is appended after the loop, so no
                    // trailing newline needs trimming.
                    for (String aMembersId : membersId) {
                        if (!aMembersId.equals(currentUserId)) {
                            FloMember member = SQLite.select().from(FloMember.class)
                                    .where(FloMember_Table.id.eq(aMembersId))
                                    .querySingle();

                            if (member == null) {

                                result += membersUsername[index] + " was added\n";
                            } else {

                                result += ((member.name != null && !member.name.equals("")) ? member.name : member.username) + " was added\n";
                            }
                        }
                        index += 1;

                    }
                    result += "You were added";


                    Chat chat = new Chat();
                    chat.senderId = payload.senderId + ":" + chatMeta.messageCount;
                    chat.memberId = payload.memberId;
                    chat.isMine = false;
                    chat.category = payload.getCategory();
                    chat.data = Payload.dataToString(new Text(result));
                    chat.status = 0;
                    chat.time = payload.getTime();
                    chat.save();
                }
            }
        }
    }

    /**
     * Removes the leaving member from the group row and writes "<name> left" as a system line. The
     * id and username are removed as ",id" when present, or else as "id,". The admin fields are
     * replaced from the event only when one of those forms matched. Example: "a,b,c" without "c"
     * becomes "a,b", and without "a" becomes "b,c". The name is "You" when the leaver is the
     * current user.
     */
    public void leaveGroupInDb(Payload payload) {
        GroupLeave groupLeave = (GroupLeave) payload.data;
        FloMember user = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId))
                .querySingle();
        if (user != null) {
            // Checking ",id" first covers every position except the first; "id," then covers the
            // first entry.
            if (user.members.contains("," + groupLeave.getMember())) {
                user.members = user.members.replace("," + groupLeave.getMember(), "");
                user.membersUsernames = user.membersUsernames.replace("," + groupLeave.getMemberUsername(), "");
                user.admin = groupLeave.getAdmin();
                user.adminUsername = groupLeave.getAdminUsername();
            } else if (user.members.contains(groupLeave.getMember() + ",")) {
                user.members = user.members.replace(groupLeave.getMember() + ",", "");
                user.membersUsernames = user.membersUsernames.replace(groupLeave.getMemberUsername() + ",", "");
                user.admin = groupLeave.getAdmin();
                user.adminUsername = groupLeave.getAdminUsername();
            }

            // The row is saved even when neither form matched, and the "left" line is still
            // written when a ChatMeta exists.
            user.save();

            String currentUserId = PreferenceUtils.getCurrentUserId("");

            FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(groupLeave.getMember()))
                    .querySingle();

            // A locally stored leaver is named by display name or username; an unknown one uses
            // the username from the event.
            String myName = "";
            if (member == null) {
                myName = currentUserId.equals(groupLeave.getMember()) ? "You" : groupLeave.getMemberUsername();
            } else {
                myName = member.id.equals(currentUserId) ? "You" : (member.name != null && !member.name.equals("")) ?
                        member.name : member.username;
            }

            // Unlike join, this path does not touch ChatMeta.updateTime; only messageCount moves.
            ChatMeta chatMeta = SQLite.select().from(ChatMeta.class).where(ChatMeta_Table.senderId.eq(payload.senderId))
                    .querySingle();
            if (chatMeta != null) {
                chatMeta.messageCount++;
                chatMeta.save();

                Chat chat = new Chat();
                chat.senderId = payload.senderId + ":" + chatMeta.messageCount;
                chat.memberId = payload.memberId;
                chat.isMine = false;
                chat.category = payload.getCategory();
                chat.data = Payload.dataToString(new Text(myName + " left"));
                chat.status = 0;
                chat.time = payload.getTime();
                chat.save();
            }
        }
    }

    /**
     * Copies the group's new name, picture URL and thumbnail into its FloMember row. When the
     * thumbnail actually changed, the cached <groupId>.jpg under the app's profile-picture folder
     * on external storage is deleted first, and any failure there is only printed. An unknown
     * group id changes nothing.
     */
    public void updateGroupInDb(Payload payload) {
        GroupUpdate groupUpdate = (GroupUpdate) payload.data;
        FloMember user = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(payload.senderId))
                .querySingle();
        if (user != null) {
            user.name = groupUpdate.getGroupName();
            user.pictureUrl = groupUpdate.getPictureUrl();
            // The thumbnail counts as changed only when both the stored and the new values are
            // non-null, non-empty and different.
            if (user.thumb != null
                    && !user.thumb.equals("")
                    && groupUpdate.getThumb() != null
                    && !groupUpdate.getThumb().equals("")
                    && !user.thumb.equals(groupUpdate.getThumb())
                    ) {
                try {
                    File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + getString(R.string.app_name) + profilePicFolder);
                    File file = new File(folder, groupUpdate.getGroupId() + ".jpg");
                    // The file name is built from the group id in the payload, so isInsideFolder
                    // confirms that the resolved path still lies in the folder before anything is
                    // deleted.
                    if (isInsideFolder(folder, file) && file.exists()) {
                        if (file.delete()) {
                            Log.i("info", "Cannot delete file");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The new thumbnail is stored whether or not the old file was deleted.
            user.thumb = groupUpdate.getThumb();
            user.save();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, and requires the file's
     * path to start with the folder path plus a separator. Example: folder "/s/pics" becomes
     * "/s/pics/", so "/s/pics/g1.jpg" passes, while "/s/pics2/g1.jpg" and "/s/pics/../x.jpg"
     * (canonically "/s/x.jpg") do not.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    // message sent update
    public void updateSent(String topic, Long messageTime) {

        // The topic prefix plus the exact time identifies the row saved for the outgoing message;
        // a missing row is ignored.
        Chat chat = SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(topic + "%"))
                .and(Chat_Table.time.eq(messageTime)).querySingle();
        if (chat != null) {
            // Status 1 is the sent state, between 0 (saved locally) and 2 (delivered).
            chat.status = 1;
            chat.update();
        }
    }

    /**
     * Finds the message with the given time whose senderId starts with topic and overwrites its
     * category and data with those of the edit payload. It returns whether a row was found, which
     * decides the MESSAGE_UPDATE broadcast.
     */
    public boolean updateEdit(Payload payload, String topic, Long time) {
        Chat offlineSentChat = SQLite.select().from(Chat.class)
                .where(Chat_Table.time.eq(time))
                .and(Chat_Table.senderId.like(topic + "%")).querySingle();
        boolean isSuccessful = false;

        if (offlineSentChat != null) {

            // The row keeps its time and senderId, so later edits or deletes of the same message
            // still find it.
            offlineSentChat.category = payload.getCategory();
            offlineSentChat.data = Payload.dataToString(payload.getData());
            offlineSentChat.update();

            isSuccessful = true;

        }
        return isSuccessful;
    }

    /**
     * Deletes the matching message row. An exception from delete() is printed and the method still
     * returns true, because only the lookup decides the result.
     */
    public boolean updateDelete(String topic, Long time) {
        Chat sent = SQLite.select().from(Chat.class)
                .where(Chat_Table.time.eq(time))
                .and(Chat_Table.senderId.like(topic + "%")).querySingle();
        boolean isSuccessful = false;

        if (sent != null) {
            try {
                sent.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isSuccessful = true;
        }
        return isSuccessful;
    }

    /**
     * Applies a delivery receipt to the Chat row whose time equals the time in the Delivered data.
     * For a direct chat, the row becomes status 2 and stores the receipt's own time. For a group,
     * the sender's memberId and the receipt time are appended to comma-separated lists and the row
     * is saved either way; true is returned only once the number of delivered entries equals the
     * group's member count minus one.
     */
    public boolean updateDelivered(Payload payload) {
        boolean isSuccessful = false;
        String topic = payload.senderId;
        String memberId = payload.memberId;
        long messageTime = ((Delivered) payload.data).time;

        // Matched on the message time alone; querySingle takes the first row with that time.
        Chat chat = SQLite.select()
                .from(Chat.class).where(Chat_Table.time.eq(messageTime))
                .querySingle();

        if (chat != null) {

            String delivered = "";
            String deliveredTimes = "";
            // payload.time here is the receipt's creation time from publishDelivered, not the time
            // of the acknowledged message.
            if (topic.startsWith("group")) {
                if (chat.deliveredMembers != null && !chat.deliveredMembers.equals("")) {
                    delivered = chat.deliveredMembers.concat("," + memberId);
                    deliveredTimes = chat.deliveredTimes.concat("," + payload.time);
                } else {
                    delivered = memberId;
                    deliveredTimes = "" + payload.time;
                }

                chat.deliveredMembers = delivered;
                chat.deliveredTimes = deliveredTimes;
                // Example: group "u1,u2,u3,u4" needs 3 delivered entries (4 − 1). After receipts
                // from u2 and u3 the result is false; after u4 it is true and the row becomes
                // status 2.
                String[] split = delivered.split(",");
                int length = split.length;
                ChatMeta chatMeta = SQLite.select().from(ChatMeta.class)
                        .where(ChatMeta_Table.senderId.eq(topic))
                        .querySingle();
                FloMember member = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(topic)).querySingle();
                // The check also needs a ChatMeta and a FloMember for the group; without either,
                // the row is still saved but keeps its current status.
                if (chatMeta != null && member != null && member.members.split(",").length - 1 == length) {
                    chat.status = 2;
                    isSuccessful = true;
                } else {
                    isSuccessful = false;
                }
                chat.update();

            } else {
                // A direct chat needs a single receipt: the row becomes delivered at once, and
                // deliveredTimes is replaced, not appended.
                chat.status = 2;
                deliveredTimes = "" + payload.time;
                chat.deliveredTimes = deliveredTimes;
                chat.update();
                isSuccessful = true;
            }
        }
        return isSuccessful;
    }

    /**
     * Starts FetchContacts on an AsyncTask thread, passing the fromUi flag into the task.
     */
    public void fetchContacts(boolean fromUi) {
        new FetchContacts(fromUi).execute();
    }

    /**
     * Ensures a FloMember exists for the author of a group message, using payload.memberId as id
     * and payload.name as username, with the block flag taken from the stored list. Existing rows
     * are left unchanged.
     */
    private void saveMemberNameFromGroup(Payload payload) {
        String blockLst = PreferenceUtils.getBlockList("");
        String topic = payload.senderId;
        // Needs a group sender plus both memberId and name; otherwise nothing is written.
        if (topic.startsWith("group") && payload.memberId != null && payload.name != null) {
            if (SQLite.select().from(FloMember.class)
                    .where(FloMember_Table.id.eq(payload.memberId)).querySingle() == null) {
                FloMember user = new FloMember();
                user.name = "";
                user.username = payload.name;
                user.phone = "";
                user.id = payload.memberId;
                user.pictureUrl = "";
                user.thumb = "";
                user.placeholder = 0;
                user.status = "";
                user.members = "";
                user.isBlocked = java.util.Arrays.asList(blockLst.split(",")).contains(payload.memberId);
                user.isMuted = false;
                user.save();
            }
        }
    }

    /**
     * The presenter's contacts response is saved off the calling thread by SaveContacts.
     */
    @Override
    public void onResponseReceived(ContactsArray contactsArray, Map<String, String> uniqueContacts) {
        new SaveContacts(contactsArray, uniqueContacts).execute();
    }

    @Override
    public void onResponseError() {

    }

    /**
     * Runs when the service is created. It reads all upload progress rows on the current thread
     * and rebuilds a category-19 file payload for each row still at status 0, keyed by its
     * transfer id, then hands the map to uploadResumeFile. Two rows with the same transfer id
     * collapse into the later one in the map. Nothing happens for an empty table.
     */
    public void checkForUploadFiles() {
        List<FileUploadProgressDBModel> files = SQLite.select().from(FileUploadProgressDBModel.class).queryList();
        HashMap<Integer, Payload> payloadHashMap = new HashMap<>();
        if (files.size() != 0) {
            for (FileUploadProgressDBModel progressDbFileModel : files) {
                // Status 1 marks a finished upload. Only 0 is resumed; rows at 2 or 4 are left as
                // they are.
                if (progressDbFileModel.getStatus() != 1) {
                    if (progressDbFileModel.getStatus() == 0) {
                        Payload payload;
                        String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                        String currentUserId = PreferenceUtils.getCurrentUserId("");
                        // The caption is the fixed text "Caption" and the byte counts start at 0.
                        // uploadResumeFile builds its own payloads but takes the caption from this
                        // one.
                        payload = new Payload(19,
                                currentUserId,
                                currentUserUsername,
                                new CategoryFile(progressDbFileModel.getUrl(),
                                        progressDbFileModel.getFileType(),
                                        "Caption",
                                        false,
                                        progressDbFileModel.getThumb(),
                                        0L,
                                        0L,
                                        0, progressDbFileModel.getTransferId(),
                                        progressDbFileModel.getFileName(),
                                        progressDbFileModel.getFilterNumber()), progressDbFileModel.getChatTime());
                        ((CategoryFile) payload.getData()).setFileName(progressDbFileModel.getFileName());
                        // Keyed by transfer id so that uploadResumeFile can pass the key straight
                        // to TransferUtility.resume.
                        payloadHashMap.put(progressDbFileModel.getTransferId(), payload);

                    }

                }

            }

            // Called whenever the table has rows, even if none is at status 0; in that case the
            // map is empty and uploadResumeFile does nothing.
            uploadResumeFile(payloadHashMap);
        }
    }

    /**
     * For each download progress row still at status 0, finds its Chat row by chat time and
     * recipient prefix and rewrites the row's CategoryFile with status 2 and the stored byte
     * counts, keeping the file name and filter number already in the chat. The scan stops at the
     * first row whose Chat row or re-read progress row is missing, and any exception ends it with
     * a printed trace.
     */
    public void checkForDownloadFiles() {
        List<FileDownloadProgressDBModel> files = SQLite.select().from(FileDownloadProgressDBModel.class).queryList();
        if (files.size() != 0) {
            try {
                for (FileDownloadProgressDBModel model : files) {
                    // Only status-0 rows are touched; finished rows (1) and all others are
                    // skipped.
                    if (model.getStatus() != 1) {
                        if (model.getStatus() == 0) {
                            Chat chat = SQLite.select().from(Chat.class)
                                    .where(Chat_Table.time.eq(model.getChatTime()))
                                    .and(Chat_Table.senderId.like(model.getToId() + "%")).querySingle();

                            // break ends the scan for all later rows too.
                            if (chat == null) {
                                break;
                            } else {
                                Type type = new TypeToken<CategoryFile>() {
                                }.getType();
                                // The chat data is parsed as CategoryFile only to carry its file
                                // name and filter number into the rewritten entry.
                                CategoryFile categoryFile = new Gson().fromJson(chat.getData(), type);
                                // The rebuilt CategoryFile carries the progress row's URL, type,
                                // thumbnail and byte counts, with status 2.
                                Payload dbPayload = new Payload(19,
                                        PreferenceUtils.getCurrentUserId(""),
                                        PreferenceUtils.getCurrentUserUsername(""),
                                        new CategoryFile(
                                                model.getUrl(),
                                                model.getFileType(),
                                                "Caption",
                                                false,
                                                model.getThumb(),
                                                model.getCurrentByteUploaded(),
                                                model.getTotolByteToBeUploaded(),
                                                2, model.getTransferId(), categoryFile.getFileName(), categoryFile.getFilterNumber()),
                                        model.getChatTime());


                                chat.data = Payload.dataToString(dbPayload.data);
                                chat.save();

                                // The progress row is looked up again by chat time and saved
                                // unchanged; a missing one ends the scan.
                                FileDownloadProgressDBModel progressFile = SQLite.select().from(FileDownloadProgressDBModel.class)
                                        .where(FileDownloadProgressDBModel_Table.chatTime.eq(chat.getTime())).querySingle();
                                if (progressFile != null) {
                                    progressFile.save();
                                } else {
                                    break;
                                }


                            }

                        }

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the batch to a Handler created on the calling thread, so the caller needs a Looper.
     * For each file it starts an upload through Utility.uploadCompressedToAmazon1280 under the key
     * "<username><message time>". It needs a progress row with the same chat time and a matching
     * Chat row, then attaches a listener that mirrors every state into the progress row, the
     * Chat's CategoryFile JSON and an INTENT_FILE_UPLOAD_PROGRESS broadcast. The first file that
     * fails to start or lacks either row stops all remaining files.
     */
    public void uploadFile(final ArrayList<FileUploadModel> files) {
        // Handler() binds to the calling thread's Looper, so the whole loop, including the upload
        // setup, runs later on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TransferObserver observer = null;
                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                ArrayList<FileUploadModel> localFiles = new ArrayList<>();
                // Iterating over a copy keeps the loop unaffected by changes the caller makes to
                // the list afterwards.
                localFiles.addAll(files);
                for (int i = 0; i < localFiles.size(); i++) {
                    // The base name is the part before the first dot, e.g. "img.1.jpg" gives
                    // "img". It names the temporary "<name>.jpeg" in the public Pictures folder
                    // that the listener deletes when the transfer ends.
                    String name = localFiles.get(i).getName().split("\\.")[0];
                    Payload uploadPayload = localFiles.get(i).getPayload();
                    try {
                        // The source path is the CategoryFile URL of the queued payload.
                        observer = Utility.uploadCompressedToAmazon1280(MainApplication.mContext, new File(((CategoryFile) uploadPayload.getData()).getUrl()), PreferenceUtils.getCurrentUserUsername("") + uploadPayload.getTime());
                    } catch (IOException e) {
                        // On an I/O failure, the file named by the bare base name, without
                        // extension, is removed from Pictures, and observer is set to null, which
                        // ends the loop below.
                        File fdelete = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES), name);
                        if (fdelete.exists()) {
                            fdelete.delete();
                        }
                        e.printStackTrace();
                        observer = null;
                    }

                    // A null observer, meaning the upload did not start, ends the batch through
                    // the final else branch.
                    if (observer != null) {
                        // The progress row is found by the message time, which links the upload to
                        // its chat entry.
                        final FileUploadProgressDBModel fileUploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class)
                                .where(FileUploadProgressDBModel_Table.chatTime.eq(uploadPayload.getTime())).querySingle();
                        if (fileUploadProgressDBModel != null) {
                            // This CategoryFile is what the Chat row holds during the transfer:
                            // status 3 at start, with the total size taken from the local file.
                            final Payload payload = new Payload(19,
                                    currentUserId,
                                    currentUserUsername,
                                    new CategoryFile(((CategoryFile) uploadPayload.getData()).getUrl(),
                                            ((CategoryFile) uploadPayload.getData()).getType(),
                                            ((CategoryFile) uploadPayload.getData()).getCaption(),
                                            false,
                                            ((CategoryFile) uploadPayload.getData()).getThumb(),
                                            0L,
                                            new File(files.get(i).getFile().getAbsolutePath()).length(),
                                            3, fileUploadProgressDBModel.getTransferId(), name, ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                    uploadPayload.getTime());


                            // The recipient id from the progress row is the senderId prefix of the
                            // chat entry, which has the form "<topic>:<n>".
                            Chat chat = SQLite.select().from(Chat.class)
                                    .where(Chat_Table.time.eq(uploadPayload.getTime()))
                                    .and(Chat_Table.senderId.like(fileUploadProgressDBModel.getToId() + "%")).querySingle();

                            if (chat == null) {
                                break;
                            } else {
                                // progressModel is the object broadcast to the UI; one instance
                                // per file is changed and re-sent on each callback.
                                final ProgressModel progressModel = new ProgressModel(((CategoryFile) uploadPayload.getData()).getUrl(), uploadPayload.getTime(), 0L, new File(files.get(i).getFile().getAbsolutePath()).length(), 3, fileUploadProgressDBModel.getToId(), fileUploadProgressDBModel.getTransferId());
                                // The listener captures this file's progress row, payload, Chat
                                // row and progressModel, so each upload updates only its own
                                // records.
                                observer.setTransferListener(new TransferListener() {

                                    @Override
                                    public void onStateChanged(int transferId, TransferState state) {
                                        // On completion the message is published with the file URL
                                        // set to the same key used for the upload, which is the
                                        // value downloadFile later passes to the download helper
                                        // through getUrl.
                                        if (state.equals(TransferState.COMPLETED)) {
                                            try {
                                                // A fresh payload is built for sending, using the
                                                // shorter CategoryFile constructor with the uploaded
                                                // key, caption, thumbnail, total size and filter
                                                // number.
                                                Payload uploadPayload1 = new Payload(19,
                                                        currentUserId,
                                                        currentUserUsername,
                                                        new CategoryFile(PreferenceUtils.getCurrentUserUsername("") + uploadPayload.getTime(),
                                                                ((CategoryFile) uploadPayload.getData()).getType(),
                                                                ((CategoryFile) uploadPayload.getData()).getCaption(),
                                                                false,
                                                                ((CategoryFile) uploadPayload.getData()).getThumb(),
                                                                fileUploadProgressDBModel.getTotolByteToBeUploaded(), ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                                        uploadPayload.getTime());

                                                // The group form matches received group payloads:
                                                // senderId is the group id and memberId the author.
                                                // dequeue then redirects the topic to "broker".
                                                if (fileUploadProgressDBModel.getToId().startsWith("group")) {
                                                    uploadPayload1.senderId = fileUploadProgressDBModel.getToId();
                                                    uploadPayload1.memberId = currentUserId;
                                                    uploadPayload1.name = currentUserUsername;
                                                }

                                                // publishMessage applies the secret and bot handling
                                                // and queues the message, so a completed upload is
                                                // still sent if the connection drops right
                                                // afterwards.
                                                publishMessage(fileUploadProgressDBModel.getToId(), uploadPayload1);

                                                // The progress row is marked 1 (done) before the
                                                // broadcast and before the Chat row is updated.
                                                fileUploadProgressDBModel.setStatus(1);
                                                fileUploadProgressDBModel.setTransferId(transferId);
                                                fileUploadProgressDBModel.save();

                                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                                progressModel.setStatus(1);
                                                intent.putExtra("upload_progress", progressModel);
                                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                                ((CategoryFile) payload.getData()).setDownloaded(true);
                                                ((CategoryFile) payload.getData()).setUploadStatus(1);

                                                // The Chat row gets the transfer-time CategoryFile,
                                                // with the local path and status 1, not the
                                                // published one with the upload key.
                                                chat.data = Payload.dataToString(payload.data);
                                                chat.save();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // The compressed temporary "<name>.jpeg" is deleted
                                                // whether the completion bookkeeping succeeded or
                                                // threw.
                                                String path = Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                                File fdelete = new File(path, name + ".jpeg");
                                                if (fdelete.exists()) {
                                                    fdelete.delete();
                                                }
                                            }

                                        }
                                        // Failure stores status 2 in both the progress row and the
                                        // Chat JSON, resets the broadcast byte count to 0 and
                                        // shows a short "Failed" toast; the temporary file is
                                        // removed in every case.
                                        if (state.equals(TransferState.FAILED)) {
                                            try {
                                                fileUploadProgressDBModel.setStatus(2);
                                                fileUploadProgressDBModel.setTransferId(transferId);
                                                fileUploadProgressDBModel.save();

                                                ((CategoryFile) payload.getData()).setUploadStatus(2);
                                                chat.data = Payload.dataToString(payload.data);

                                                chat.save();

                                                progressModel.setStatus(2);
                                                progressModel.setCurrentByteUploaded(0L);
                                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                                intent.putExtra("upload_progress", progressModel);
                                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                                Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {

                                                String path = Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                                File fdelete = new File(path, name + ".jpeg");
                                                if (fdelete.exists()) {
                                                    fdelete.delete();
                                                }

                                            }
                                        }
                                        // Cancellation, which onProgressChanged triggers when the
                                        // cancel flag is set, stores status 4 and the transfer id;
                                        // on this path the temporary file is left in place.
                                        if (state.equals(TransferState.CANCELED)) {
                                            Timber.d(">>>>> hello I am cancelled");
                                            fileUploadProgressDBModel.setStatus(4);
                                            fileUploadProgressDBModel.setTransferId(transferId);
                                            fileUploadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(4);
                                            ((CategoryFile) payload.getData()).setTransferId(transferId);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                            progressModel.setStatus(4);
                                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                            intent.putExtra("upload_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                        }

                                    }

                                    @Override
                                    public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                                        // The flag is not tied to a particular transfer. Whichever
                                        // upload reports progress first after a cancel broadcast
                                        // is cancelled, using the transfer id saved in its
                                        // progress row, and the flag is cleared so that later
                                        // uploads continue.
                                        if (isUploadCancel) {
                                            Utility.getTransferUtility().cancel(fileUploadProgressDBModel.getTransferId());
                                            isUploadCancel = false;
                                        } else {
                                            // Each progress callback writes the byte counts to the
                                            // progress row and the Chat row and broadcasts them.
                                            // Status 0 means in progress, which
                                            // checkForUploadFiles later treats as resumable.
                                            fileUploadProgressDBModel.setStatus(0);
                                            fileUploadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                            fileUploadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                            fileUploadProgressDBModel.setTransferId(transferId);
                                            fileUploadProgressDBModel.save();
                                            ((CategoryFile) payload.getData()).setUploadStatus(0);
                                            ((CategoryFile) payload.getData()).setCurrentByteUploaded(bytesCurrent);
                                            ((CategoryFile) payload.getData()).setTotalByteToBeUploaded(bytesTotal);
                                            ((CategoryFile) payload.getData()).setTransferId(transferId);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();
                                            progressModel.setStatus(0);
                                            progressModel.setCurrentByteUploaded(bytesCurrent);
                                            progressModel.setTotalByteToBeUploaded(bytesTotal);
                                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                            intent.putExtra("upload_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                        }

                                    }

                                    // onError is handled like FAILED: status 2 everywhere, a
                                    // "Failed" toast, and deletion of the temporary file.
                                    @Override
                                    public void onError(int transferId, Exception ex) {
                                        try {
                                            fileUploadProgressDBModel.setStatus(2);
                                            fileUploadProgressDBModel.setTransferId(transferId);
                                            fileUploadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(2);
                                            ((CategoryFile) payload.getData()).setTransferId(transferId);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                            progressModel.setStatus(2);
                                            progressModel.setCurrentByteUploaded(0L);
                                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                            intent.putExtra("upload_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                            Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            String path = Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                            File fdelete = new File(path, name + ".jpeg");
                                            if (fdelete.exists()) {
                                                fdelete.delete();
                                            }
                                        }

                                    }
                                });
                            }

                        } else {
                            break;
                        }


                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Removes both registrations made in onCreate: the local one and the system one.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(MQTTService.this).unregisterReceiver(receiver);
        // Removes the system registration for CONNECTIVITY_ACTION, which is separate from the
        // LocalBroadcastManager registration removed just above.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Resumes uploads that were interrupted earlier, keyed by transfer id as built by
     * checkForUploadFiles. For each entry it resumes the existing transfer through
     * TransferUtility.resume and attaches the same kind of listener as uploadFile. Completion
     * publishes the message with the key "<username><message time>", failure and error store
     * status 2, and cancellation stores status 4. It runs on a Handler of the calling thread and
     * stops at the first entry without a progress row or Chat row.
     */
    public void uploadResumeFile(final HashMap<Integer, Payload> map) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");

                // HashMap iteration order is unspecified, so resumed uploads may start in any
                // order.
                for (Map.Entry<Integer, Payload> entry : map.entrySet()) {
                    int transferId = entry.getKey();
                    final Payload uploadPayload = entry.getValue();

                    // The progress row is matched by the message time of the map entry.
                    final FileUploadProgressDBModel fileUploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class)
                            .where(FileUploadProgressDBModel_Table.chatTime.eq(uploadPayload.getTime())).querySingle();
                    if (fileUploadProgressDBModel != null) {
                        final Payload payload = new Payload(19,
                                currentUserId,
                                currentUserUsername,
                                new CategoryFile(((CategoryFile) uploadPayload.getData()).getUrl(),
                                        ((CategoryFile) uploadPayload.getData()).getType(),
                                        ((CategoryFile) uploadPayload.getData()).getCaption(),
                                        false,
                                        ((CategoryFile) uploadPayload.getData()).getThumb(),
                                        0L,
                                        0L,
                                        3, fileUploadProgressDBModel.getTransferId(), fileUploadProgressDBModel.getFileName(), ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                uploadPayload.getTime());


                        Chat chat = SQLite.select().from(Chat.class)
                                .where(Chat_Table.time.eq(uploadPayload.getTime()))
                                .and(Chat_Table.senderId.like(fileUploadProgressDBModel.getToId() + "%")).querySingle();

                        if (chat == null) {
                            break;
                        } else {
                            final ProgressModel progressModel = new ProgressModel(((CategoryFile) uploadPayload.getData()).getUrl(), uploadPayload.getTime(), 0L, 0L, 3, fileUploadProgressDBModel.getToId(), fileUploadProgressDBModel.getTransferId());
                            // resume takes the key from the map, which is the transfer id the
                            // progress row held when checkForUploadFiles read it.
                            TransferObserver transferObserver = Utility.getTransferUtility().resume(transferId);
                            transferObserver.setTransferListener(new TransferListener() {

                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    if (state.equals(TransferState.COMPLETED)) {
                                        try {
                                            Payload uploadPayload1 = new Payload(19,
                                                    currentUserId,
                                                    currentUserUsername,
                                                    new CategoryFile(PreferenceUtils.getCurrentUserUsername("") + uploadPayload.getTime(),
                                                            ((CategoryFile) uploadPayload.getData()).getType(),
                                                            ((CategoryFile) uploadPayload.getData()).getCaption(),
                                                            false,
                                                            ((CategoryFile) payload.getData()).getThumb(),
                                                            fileUploadProgressDBModel.getTotolByteToBeUploaded(),
                                                            ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                                    uploadPayload.getTime());

                                            if (fileUploadProgressDBModel.getToId().startsWith("group")) {
                                                uploadPayload1.senderId = fileUploadProgressDBModel.getToId();
                                                uploadPayload1.memberId = currentUserId;
                                                uploadPayload1.name = currentUserUsername;
                                            }

                                            publishMessage(fileUploadProgressDBModel.getToId(), uploadPayload1);

                                            fileUploadProgressDBModel.setStatus(1);
                                            fileUploadProgressDBModel.setTransferId(id);
                                            fileUploadProgressDBModel.save();

                                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                            progressModel.setStatus(1);
                                            intent.putExtra("upload_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                            ((CategoryFile) payload.getData()).setUploadStatus(1);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            String path = Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                            // Here the temporary file is found in Pictures by the
                                            // stored file name directly, rather than by
                                            // "<name>.jpeg".
                                            File fdelete = new File(path + File.separator + fileUploadProgressDBModel.getFileName());
                                            if (fdelete.exists()) {
                                                fdelete.delete();
                                            }


                                        }

                                    }

                                    // Failure stores status 2 in both places and shows a "Failed"
                                    // toast; the broadcast byte counts are sent as they were.
                                    if (state.equals(TransferState.FAILED)) {
                                        try {

                                            fileUploadProgressDBModel.setStatus(2);
                                            fileUploadProgressDBModel.setTransferId(id);
                                            fileUploadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(2);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                            progressModel.setStatus(2);
                                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                            intent.putExtra("upload_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                            Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {

                                            String path = Environment.getExternalStoragePublicDirectory(
                                                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                            File fdelete = new File(path + File.separator + fileUploadProgressDBModel.getFileName());
                                            if (fdelete.exists()) {
                                                fdelete.delete();
                                            }


                                        }


                                    }
                                    if (state.equals(TransferState.CANCELED)) {
                                        fileUploadProgressDBModel.setStatus(4);
                                        fileUploadProgressDBModel.setTransferId(id);
                                        fileUploadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(4);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

                                        progressModel.setStatus(4);
                                        Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                        intent.putExtra("upload_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                    }

                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    // Uses the same shared cancel flag as uploadFile, so a single
                                    // cancel broadcast stops whichever upload, new or resumed,
                                    // reports progress first.
                                    if (isUploadCancel) {
                                        Utility.getTransferUtility().cancel(fileUploadProgressDBModel.getTransferId());
                                        isUploadCancel = false;
                                    } else {

                                        fileUploadProgressDBModel.setStatus(0);
                                        fileUploadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                        fileUploadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                        fileUploadProgressDBModel.setTransferId(id);
                                        fileUploadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(0);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        ((CategoryFile) payload.getData()).setCurrentByteUploaded(bytesCurrent);
                                        ((CategoryFile) payload.getData()).setTotalByteToBeUploaded(bytesTotal);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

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
                                        fileUploadProgressDBModel.setStatus(2);
                                        fileUploadProgressDBModel.setTransferId(id);
                                        fileUploadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(2);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

                                        Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                        intent.putExtra("upload_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                        Toast.makeText(MainApplication.mContext, "Failed", Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {

                                        String path = Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_PICTURES).getAbsolutePath();
                                        File fdelete = new File(path + File.separator + fileUploadProgressDBModel.getFileName());
                                        if (fdelete.exists()) {
                                            fdelete.delete();
                                        }


                                    }

                                }
                            });
                        }

                    } else {
                        break;
                    }


                }
            }
        });
    }

    /**
     * Downloads one file into downloadingFile, using the key in the payload's CategoryFile URL, on
     * a Handler of the calling thread. It needs a progress row for the message time and a Chat row
     * whose senderId starts with the row's toId; without them no listener is attached. The
     * listener mirrors states into the progress row, the Chat's CategoryFile and
     * INTENT_FILE_DOWNLOAD_PROGRESS broadcasts. Failure, error and cancellation delete the partial
     * file. Status values follow the upload side: 0 running, 1 done, 2 failed, 4 cancelled.
     */
    public void downloadFile(final Payload downloadPayload, final File downloadingFile, final String downloadFileName) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                TransferObserver observer = null;
                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                Payload filePayload = downloadPayload;
                try {
                    // An exception while starting the download is printed and leaves observer
                    // null, so nothing further happens for this file.
                    observer = Utility.downloadCompressedToAmazon1280(MainApplication.mContext, downloadingFile, ((CategoryFile) filePayload.getData()).getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (observer != null) {
                    // The download is tied to its progress row by the message time.
                    final FileDownloadProgressDBModel fileDownloadProgressDBModel = SQLite.select().from(FileDownloadProgressDBModel.class)
                            .where(FileDownloadProgressDBModel_Table.chatTime.eq(filePayload.getTime()))
                            .querySingle();
                    if (fileDownloadProgressDBModel != null) {


                        Chat chat = SQLite.select().from(Chat.class)
                                .where(Chat_Table.time.eq(filePayload.getTime()))
                                .and(Chat_Table.senderId.like(fileDownloadProgressDBModel.getToId() + "%"))
                                .querySingle();
                        if (chat != null) {
                            // During the download the Chat entry keeps the sender's URL, takes
                            // downloadFileName as its file name, and starts at status 3.
                            final Payload payload = new Payload(19,
                                    currentUserId,
                                    currentUserUsername,
                                    new CategoryFile(((CategoryFile) filePayload.getData()).getUrl(),
                                            ((CategoryFile) filePayload.getData()).getType(),
                                            ((CategoryFile) filePayload.getData()).getCaption(),
                                            true,
                                            ((CategoryFile) filePayload.getData()).getThumb(),
                                            0L,
                                            0L,
                                            3, fileDownloadProgressDBModel.getTransferId(), downloadFileName, ((CategoryFile) filePayload.getData()).getFilterNumber()),
                                    filePayload.getTime());
                            // The broadcast model carries the local file path and a final
                            // constructor flag of true; the file name is added on each state
                            // change.
                            final ProgressModel progressModel = new ProgressModel(downloadingFile.getAbsolutePath(), filePayload.getTime(), 0L, 0L, 3, fileDownloadProgressDBModel.getToId(), fileDownloadProgressDBModel.getTransferId(), true);
                            observer.setTransferListener(new TransferListener() {

                                @Override
                                public void onStateChanged(int id, TransferState state) {
                                    // Failure records status 2, broadcasts it with the file name,
                                    // and removes the partial file in the finally block whatever
                                    // happened before.
                                    if (state.equals(TransferState.FAILED)) {
                                        try {
                                            fileDownloadProgressDBModel.setStatus(2);
                                            fileDownloadProgressDBModel.setTransferId(id);
                                            fileDownloadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(2);
                                            ((CategoryFile) payload.getData()).setTransferId(id);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                            progressModel.setStatus(2);
                                            progressModel.setDownloadedFileName(downloadFileName);
                                            Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                            intent.putExtra("download_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (downloadingFile.exists()) {
                                                downloadingFile.delete();
                                            }
                                        }

                                    }
                                    // Completion stores status 1 in the progress row and the Chat
                                    // JSON and broadcasts the file name; no message is published
                                    // for a download.
                                    if (state.equals(TransferState.COMPLETED)) {
                                        fileDownloadProgressDBModel.setStatus(1);
                                        fileDownloadProgressDBModel.setTransferId(id);
                                        fileDownloadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(1);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

                                        progressModel.setDownloadedFileName(downloadFileName);
                                        progressModel.setStatus(1);
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    }
                                    // Cancellation stores status 4 and deletes the partial file
                                    // before broadcasting.
                                    if (state.equals(TransferState.CANCELED)) {
                                        fileDownloadProgressDBModel.setStatus(4);
                                        fileDownloadProgressDBModel.setTransferId(id);
                                        fileDownloadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(4);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

                                        progressModel.setDownloadedFileName(downloadFileName);
                                        progressModel.setStatus(4);
                                        if (downloadingFile.exists()) {
                                            downloadingFile.delete();
                                        }
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);


                                    }

                                }

                                @Override
                                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                    // As with uploads, one shared flag cancels whichever download
                                    // reports progress next, using the transfer id from its
                                    // progress row, and is then cleared.
                                    if (isDownloadCancel) {
                                        Utility.getTransferUtility().cancel(fileDownloadProgressDBModel.getTransferId());
                                        isDownloadCancel = false;
                                    } else {
                                        fileDownloadProgressDBModel.setStatus(0);
                                        fileDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                        fileDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                        fileDownloadProgressDBModel.setTransferId(id);
                                        fileDownloadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(0);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        ((CategoryFile) payload.getData()).setCurrentByteUploaded(bytesCurrent);
                                        ((CategoryFile) payload.getData()).setTotalByteToBeUploaded(bytesTotal);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();

                                        progressModel.setDownloadedFileName(downloadFileName);
                                        progressModel.setStatus(0);
                                        progressModel.setCurrentByteUploaded(bytesCurrent);
                                        progressModel.setTotalByteToBeUploaded(bytesTotal);
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    }

                                }

                                // Error handling matches FAILED, except that the partial file is
                                // deleted both inside the try block and again in finally.
                                @Override
                                public void onError(int id, Exception ex) {

                                    try {
                                        fileDownloadProgressDBModel.setStatus(2);
                                        fileDownloadProgressDBModel.setTransferId(id);
                                        fileDownloadProgressDBModel.save();

                                        ((CategoryFile) payload.getData()).setUploadStatus(2);
                                        ((CategoryFile) payload.getData()).setTransferId(id);
                                        chat.data = Payload.dataToString(payload.data);
                                        chat.save();
                                        if (downloadingFile.exists()) {
                                            downloadingFile.delete();
                                        }

                                        progressModel.setStatus(2);
                                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                        intent.putExtra("download_progress", progressModel);
                                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (downloadingFile.exists()) {
                                            downloadingFile.delete();
                                        }
                                    }

                                }
                            });
                        }

                    }

                }

            }
        });
    }

    /**
     * Resumes downloads keyed by transfer id, with each entry in its own try block. For an entry
     * it makes sure a file exists at the CategoryFile URL, creating an empty one if needed, and
     * requires a progress row and a Chat row; then it resumes the transfer and mirrors its states
     * much as downloadFile does. A missing progress row or Chat row ends the whole loop rather
     * than skipping the entry. Cancellation is recorded inside onProgressChanged itself.
     */
    public void downloadResumeFile(final HashMap<Integer, Payload> map) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");

                for (Map.Entry<Integer, Payload> entry : map.entrySet()) {
                    // a failing entry is logged and the next one is tried
                    try {
                        int transferId = entry.getKey();
                        final Payload uploadPayload = entry.getValue();
                        // The CategoryFile URL is treated as a local path here. createNewFile
                        // needs the parent folder to exist, and an I/O error is caught by the
                        // per-entry handler.
                        File downloadingFile = new File(((CategoryFile) uploadPayload.getData()).getUrl());
                        if (!downloadingFile.exists()) downloadingFile.createNewFile();

                        final FileDownloadProgressDBModel fileDownloadProgressDBModel = SQLite.select().from(FileDownloadProgressDBModel.class)
                                .where(FileDownloadProgressDBModel_Table.chatTime.eq(uploadPayload.getTime())).querySingle();
                        if (fileDownloadProgressDBModel != null) {
                            // The resumed CategoryFile uses the local path as its URL and the
                            // shorter constructor without a file name.
                            final Payload payload = new Payload(19,
                                    currentUserId,
                                    currentUserUsername,
                                    new CategoryFile(downloadingFile.getAbsolutePath(),
                                            ((CategoryFile) uploadPayload.getData()).getType(),
                                            ((CategoryFile) uploadPayload.getData()).getCaption(),
                                            false,
                                            ((CategoryFile) uploadPayload.getData()).getThumb(),
                                            0L,
                                            0L,
                                            3, fileDownloadProgressDBModel.getTransferId(), ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                    uploadPayload.getTime());


                            Chat chat = SQLite.select().from(Chat.class)
                                    .where(Chat_Table.time.eq(uploadPayload.getTime()))
                                    .and(Chat_Table.senderId.like(fileDownloadProgressDBModel.getToId() + "%")).querySingle();

                            if (chat == null) {
                                break;
                            } else {
                                final ProgressModel progressModel = new ProgressModel(((CategoryFile) uploadPayload.getData()).getUrl(), uploadPayload.getTime(), 0L, 0L, 3, fileDownloadProgressDBModel.getToId(), fileDownloadProgressDBModel.getTransferId(), true);
                                // The listener's downloadFile comes from the progress row's URL,
                                // not from the path created above, and it is the file removed on
                                // failure, error and cancellation.
                                TransferObserver transferObserver = Utility.getTransferUtility().resume(transferId);
                                transferObserver.setTransferListener(new TransferListener() {
                                    File downloadFile = new File(fileDownloadProgressDBModel.getUrl());

                                    @Override
                                    public void onStateChanged(int id, TransferState state) {

                                        // Completion records status 1 and the transfer id in both
                                        // the progress row and the Chat JSON, then broadcasts.
                                        if (state.equals(TransferState.COMPLETED)) {
                                            try {
                                                Payload uploadPayload1 = new Payload(19,
                                                        currentUserId,
                                                        currentUserUsername,
                                                        new CategoryFile(payload.getName(),
                                                                ((CategoryFile) uploadPayload.getData()).getType(),
                                                                ((CategoryFile) uploadPayload.getData()).getCaption(),
                                                                false,
                                                                ((CategoryFile) payload.getData()).getThumb(), ((CategoryFile) uploadPayload.getData()).getFilterNumber()),
                                                        uploadPayload.getTime());

                                                if (fileDownloadProgressDBModel.getToId().startsWith("group")) {
                                                    uploadPayload1.senderId = fileDownloadProgressDBModel.getToId();
                                                    uploadPayload1.memberId = currentUserId;
                                                    uploadPayload1.name = currentUserUsername;
                                                }


                                                fileDownloadProgressDBModel.setStatus(1);
                                                fileDownloadProgressDBModel.setTransferId(id);
                                                fileDownloadProgressDBModel.save();

                                                Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                                progressModel.setStatus(1);
                                                ((CategoryFile) payload.getData()).setUploadStatus(1);
                                                ((CategoryFile) payload.getData()).setTransferId(id);
                                                chat.data = Payload.dataToString(payload.data);
                                                chat.save();
                                                intent.putExtra("download_progress", progressModel);
                                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        // Failure records status 2, deletes the file, broadcasts
                                        // and shows a "Failed" toast; exceptions are printed.
                                        if (state.equals(TransferState.FAILED)) {
                                            try {

                                                fileDownloadProgressDBModel.setStatus(2);
                                                fileDownloadProgressDBModel.setTransferId(id);
                                                fileDownloadProgressDBModel.save();

                                                ((CategoryFile) payload.getData()).setUploadStatus(2);
                                                ((CategoryFile) payload.getData()).setTransferId(id);
                                                chat.data = Payload.dataToString(payload.data);
                                                chat.save();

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
                                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                                        // When the shared cancel flag is set, this callback
                                        // cancels the transfer by its stored id and immediately
                                        // records status 4 with the current byte counts. It then
                                        // deletes the file, clears the flag and broadcasts.
                                        if (isDownloadCancel) {

                                            Utility.getTransferUtility().cancel(fileDownloadProgressDBModel.getTransferId());
                                            fileDownloadProgressDBModel.setStatus(4);
                                            fileDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                            fileDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                            fileDownloadProgressDBModel.setTransferId(id);
                                            fileDownloadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(4);
                                            ((CategoryFile) payload.getData()).setTransferId(id);
                                            ((CategoryFile) payload.getData()).setCurrentByteUploaded(bytesCurrent);
                                            ((CategoryFile) payload.getData()).setTotalByteToBeUploaded(bytesTotal);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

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

                                            fileDownloadProgressDBModel.setStatus(0);
                                            fileDownloadProgressDBModel.setCurrentByteUploaded(bytesCurrent);
                                            fileDownloadProgressDBModel.setTotolByteToBeUploaded(bytesTotal);
                                            fileDownloadProgressDBModel.setTransferId(id);
                                            fileDownloadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(0);
                                            ((CategoryFile) payload.getData()).setTransferId(id);
                                            ((CategoryFile) payload.getData()).setCurrentByteUploaded(bytesCurrent);
                                            ((CategoryFile) payload.getData()).setTotalByteToBeUploaded(bytesTotal);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

                                            progressModel.setStatus(0);
                                            progressModel.setCurrentByteUploaded(bytesCurrent);
                                            progressModel.setTotalByteToBeUploaded(bytesTotal);
                                            Intent intent = new Intent("INTENT_FILE_DOWNLOAD_PROGRESS");
                                            intent.putExtra("download_progress", progressModel);
                                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                                        }

                                    }

                                    // Errors are handled like FAILED: status 2 in both places,
                                    // deletion of the file, a broadcast and a "Failed" toast.
                                    @Override
                                    public void onError(int id, Exception ex) {
                                        try {
                                            fileDownloadProgressDBModel.setStatus(2);
                                            fileDownloadProgressDBModel.setTransferId(id);
                                            fileDownloadProgressDBModel.save();

                                            ((CategoryFile) payload.getData()).setUploadStatus(2);
                                            ((CategoryFile) payload.getData()).setTransferId(id);
                                            chat.data = Payload.dataToString(payload.data);
                                            chat.save();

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
                            }

                        } else {
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }


            }
        });
    }

    /**
     * Binder that holds the service through a WeakReference, so a bound client's binder does not
     * by itself keep the service reachable. close() drops the reference entirely.
     */
    public class LocalBinder<S> extends Binder {
        private WeakReference<S> mService;

        public LocalBinder(S service) {
            mService = new WeakReference<>(service);
        }

        /**
         * Returns null once the service has been garbage collected.
         */
        public S getService() {
            return mService.get();
        }

        public void close() {
            mService = null;
        }
    }

    /**
     * Receives every message for the client's subscriptions; subscribeToTopics and
     * subscribePresenceAndTyping each install a fresh instance.
     */
    private class MqttEventCallback implements MqttCallback {

        @Override
        public void connectionLost(Throwable cause) {

        }

        /**
         * Handles two kinds of message. For the plain text "deactivate", the topic minus its first
         * eight characters is compared with the stored client id; on a match the user is marked
         * inactive, the client id is set to "0" so doConnect stops connecting, and USER_INACTIVE
         * is broadcast. Any other message is parsed by Utility.makePayload, and a null result is
         * dropped.
         */
        @SuppressLint("NewApi")
        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            String messageId;
            // new String(bytes) uses the platform default charset, which is UTF-8 on Android and
            // matches the UTF-8 bytes this class publishes.
            String msg = new String(message.getPayload());
            // The raw text is checked before any parsing, so "deactivate" never reaches
            // makePayload.
            if (msg.equals("deactivate")) {
                messageId = topic.substring(8);
                String clientId = PreferenceUtils.getClientId("");
                // The second check keeps an already deactivated device from repeating these steps.
                if (messageId.equals(clientId) && !PreferenceUtils.getClientId("").equals("0")) {
                    PreferenceUtils.setIsActive(false);
                    PreferenceUtils.setClientId("0");
                    Intent intent = new Intent("USER_INACTIVE");
                    LocalBroadcastManager.getInstance(MQTTService.this).sendBroadcast(intent);
                    Log.e("ack", "sent");
                }
            } else {
                Payload payload = Utility.makePayload(msg);
                if (payload != null) {
                    // Only back-to-back repeats are caught: with times 1000, 1000, 2000, 1000, the
                    // second message is dropped and the fourth passes. Payloads without a time
                    // skip the check and leave lastTime as it was.
                    if (payload.time != null) {
                        long oldTimeNew = payload.time;
                        if (lastTime != 0) {
                            if (lastTime == oldTimeNew) return;
                        }
                        lastTime = oldTimeNew;
                    }
                    // Runs before dispatch, so the author's member row already exists when the
                    // handlers run.
                    saveMemberNameFromGroup(payload);
                    broadcastReceivedMessage(payload);
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }
    }

    /**
     * Writes the contacts the server returned into the User table, which is cleared first, and
     * upserts the matching FloMember rows. Afterwards it stamps the save time and broadcasts
     * CONTACT_UPDATE.
     */
    private class SaveContacts extends AsyncTask<String, Void, String> {

        ContactsArray contactsArray;
        Map<String, String> uniqueContacts;

        SaveContacts(ContactsArray contactsArray, Map<String, String> uniqueContacts) {
            this.contactsArray = contactsArray;
            this.uniqueContacts = uniqueContacts;
        }

        @Override
        protected String doInBackground(String... strings) {
            String blockLst = PreferenceUtils.getBlockList("");
            // Contacts are paired with phone numbers by position: the i-th key of uniqueContacts
            // goes with the i-th entry of the response, so the key iteration order must match the
            // order in which the numbers were sent. Iteration stops once the response list runs
            // out.
            List<Contacts> contacts = contactsArray.getContacts();
            // All User rows are deleted before the loop, so numbers beyond the response length are
            // missing from the table afterwards.
            Crud.deleteAllUsers();
            int i = 0;
            for (String key : uniqueContacts.keySet()) {
                if (contacts.size() > i) {
                    Contacts contact = contacts.get(i);
                    User user = new User();
                    user.name = uniqueContacts.get(key);
                    user.phone = key;
                    user.userId = contact == null ? "" : contact.getId();
                    user.thumb = contact == null ? "" : contact.getThumb();
                    user.placeholder = contact == null ? 0 : contact.getPlaceholder();
                    user.save();

                    // A null entry still produces a User row with an empty id and thumbnail and
                    // placeholder 0, but no FloMember.
                    if (contact == null) {
                        i++;
                        continue;
                    }
                    // like() with no wildcard added behaves in SQLite as a match that ignores
                    // ASCII case. An existing member is overwritten with the contact's fields, its
                    // members list is reset to empty, and its block flag is recomputed from the
                    // stored list.
                    FloMember floMember = SQLite.select().from(FloMember.class)
                            .where(FloMember_Table.id.like(contact.getId())).querySingle();
                    if (floMember == null) {
                        FloMember user2 = new FloMember();
                        user2.name = uniqueContacts.get(key);
                        user2.username = contact.getUsername();
                        user2.phone = key;
                        user2.id = contact.getId();
                        user2.pictureUrl = contact.getImage();
                        user2.thumb = contact.getThumb();
                        user2.placeholder = contact.getPlaceholder();
                        user2.status = contact.getStatus();
                        user2.members = "";
                        user2.isBlocked = java.util.Arrays.asList(blockLst.split(",")).contains(contact.getId());
                        user2.save();
                    } else {
                        floMember.name = uniqueContacts.get(key);
                        floMember.username = contact.getUsername();
                        floMember.phone = key;
                        floMember.id = contact.getId();
                        floMember.pictureUrl = contact.getImage();
                        floMember.thumb = contact.getThumb();
                        floMember.placeholder = contact.getPlaceholder();
                        floMember.status = contact.getStatus();
                        floMember.members = "";
                        floMember.isBlocked = java.util.Arrays.asList(blockLst.split(",")).contains(contact.getId());
                        floMember.update();
                    }
                    i++;
                } else {
                    break;
                }
            }
            return "";
        }

        /**
         * onPostExecute runs on the main thread after the writes finish.
         */
        @Override
        protected void onPostExecute(String s) {
            PreferenceUtils.setSaveTime(System.currentTimeMillis());
            Intent i = new Intent("CONTACT_UPDATE");
            LocalBroadcastManager.getInstance(MQTTService.this).sendBroadcast(i);
        }
    }

    /**
     * Reads the device contacts through QueryContacts and sends them, with the stored user token,
     * to the server through a new ContactRequestPresenter, passing this service as the callback.
     * RuntimeExceptions from either step and a JSONException from the post are printed.
     */
    private class FetchContacts extends AsyncTask<String, Void, String> {

        boolean fromUi;

        FetchContacts(boolean fromUi) {
            this.fromUi = fromUi;
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // The contact query runs here on the AsyncTask background thread.
                HashMap<String, String> uniqueContacts = QueryContacts.getInstance().queryContacts();
                String currentUserToken = PreferenceUtils.getCurrentUserToken(null);
                try {
                    mRequestPresenter = new ContactRequestPresenter();
                    // The presenter is stored in the field mRequestPresenter, replacing any
                    // earlier one; its response arrives in onResponseReceived or onResponseError.
                    mRequestPresenter.postContactsToServer(uniqueContacts, currentUserToken, MQTTService.this);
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
     * Runs on an AsyncTask thread after publishMessage queues a message. It creates
     * SingletonCleverTap objects with a label and a per-category name: "Message sent" for
     * categories 10, 7, 14, 11, 9, 19, 15 and 32, and "Sticker sent" for 33. A further "Secret
     * message sent" object is created when the sender id carries the "secret" prefix. Other
     * categories create nothing.
     */
    private class SendClicked extends AsyncTask<String, Void, String> {

        Payload payload;
        String username;

        SendClicked(Payload payload, String username) {
            this.payload = payload;
            this.username = username;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The secret check sees the senderId as rewritten by publishMessage, e.g. "secretu1".
            switch (payload.category) {
                case 10:
                    new SingletonCleverTap("Message sent", "Main Discover Food");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Main Discover Food");
                    }
                    break;
                case 7:
                    new SingletonCleverTap("Message sent", "Text");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Text");
                    }
                    break;
                case 33:
                    new SingletonCleverTap("Sticker sent", RecylcerSticker.ACTION_STICKER_CATEGORY);
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", RecylcerSticker.ACTION_STICKER_CATEGORY);
                    }
                    break;
                case 14:
                    new SingletonCleverTap("Message sent", "Deal");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Deal");
                    }
                    break;
                case 11:
                    new SingletonCleverTap("Message sent", "Movie");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Movie");
                    }
                    break;
                case 9:
                    new SingletonCleverTap("Message sent", "Video");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Video");
                    }
                    break;
                case 19:
                    new SingletonCleverTap("Message sent", "File");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "File");
                    }
                    break;
                case 15:
                    new SingletonCleverTap("Message sent", "Gif");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Gif");
                    }
                    break;
                case 32:
                    new SingletonCleverTap("Message sent", "Ping");
                    if (payload.senderId.startsWith("secret")) {
                        new SingletonCleverTap("Secret message sent", "Ping");
                    }
                    break;
            }
            return null;
        }
    }

}
