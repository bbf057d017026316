/*
 * Runs a foreground service that downloads a file from S3 through AmazonServer and reports the
 * download's life cycle in three ways: rows in FileDownloadTable, local broadcasts carrying the
 * file path, and an ongoing notification with a progress bar and action buttons. Intents carrying
 * the ACTION_ constants reach onStartCommand, either from the app or from the notification's own
 * PendingIntents, and getUserActions routes them. A start saves a DB row, and then the
 * DownloadSate listener turns each TransferState and progress event into DB updates, broadcasts
 * and notification changes. The command handler and the listener share mFileModel,
 * downloadObserver, mBuilder and the deleted and resumed flags.
 */
package com.obrivia.app.utils.fileUploadDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.obrivia.app.R;
import com.obrivia.app.models.teleport.TeleportAddMilesModel;
import com.obrivia.app.models.teleport.TeleportResponseModel;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class FileDownloadService extends Service
{
    private static final String TAG = FileDownloadService.class.getSimpleName();

    /**
     * Actions that getUserActions accepts; the notification buttons send CANCELED, PAUSE, RESUME
     * and RETRY back to this same service.
     */
    public static final String ACTION_START = "START";
    public static final String ACTION_RETRY = "RETRY";
    public static final String ACTION_CANCELED = "CANCELED";
    public static final String ACTION_PAUSED = "PAUSE";
    public static final String ACTION_RESUMED = "RESUME";
    public static final String ACTION_DELETE = "DELETE";
    /**
     * PERCENTAGE_DONE and FILE_NAME go out in broadcasts. FILE_PATH arrives with DELETE, and
     * FILE_MODEL arrives with START or RETRY.
     */
    public static final String PERCENTAGE_DONE = "PERCENTAGE";
    public static final String FILE_PATH = "FILE PATH";
    public static final String FILE_MODEL = "FILE MODEL";
    public static final String FILE_NAME = "FILE_NAME";

    /**
     * startForeground and every later notify use this one id, so each update replaces the single
     * ongoing notification.
     */
    public static final int UDOWNLOAD_NOTIFICATION_ID = 102;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    private File mImageDir;
    private AmazonServer mAmazonServer;
    private FileModel mFileModel;
    private String mAction = "";
    private TransferObserver downloadObserver;
    private boolean mIsFileResumed;
    private boolean mIsFileDeleted;
    /**
     * Path from the last DELETE intent; saveDeletedStatusToDB prefers it over a bare file name.
     */
    private String mDeletedFilePath;
    private String mUserId;
    /**
     * Last computed progress percent, shared by onProgressChanged, the started broadcast and the
     * notification bar.
     */
    private int mPercentDone;
    private LocalBinder<FileDownloadService> mBinder;

    /**
     * Created once in onCreate and reused for every broadcast, so extras from an earlier send stay
     * on the intent until they are overwritten.
     */
    private Intent fileStartedIntent = null;
    private Intent fileCompletedIntent = null;
    private Intent fileFailedIntent = null;
    private Intent fileCanceledIntent = null;
    private Intent fileDeleteIntent = null;
    private Intent filePausedIntent = null;
    private Intent fileResumedIntent = null;
    /**
     * Number of digits after the decimal point in formatFileSize output.
     */
    private static final int FILE_SIZE_DECIMAL = 2;
    private TeleportRequestPresenter presenter;

    /*-------------------------- LifeCycle method start -------------------------*/
    @Override
    public void onCreate()
    {
        super.onCreate();
        mFileModel = null;
        mIsFileResumed = false;
        mIsFileDeleted =false;
        downloadObserver = null;
        mDeletedFilePath = "";
        // Read once at creation; downloadFile passes it to AmazonServer as the S3 key.
        mUserId = PreferenceUtils.getCurrentUserId("");
        mBinder = new LocalBinder<>(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        fileStartedIntent = new Intent("download_started");
        fileCompletedIntent = new Intent("download_completed");
        fileFailedIntent = new Intent("download_failed");
        fileCanceledIntent = new Intent("download_canceled");
        fileDeleteIntent = new Intent("download_deleted");
        filePausedIntent = new Intent("download_paused");
        fileResumedIntent = new Intent("download_resumed");
        mAmazonServer = new AmazonServer(this);
        presenter = new TeleportRequestPresenter();
        // Runs on every service creation; the existence checks skip folders and files that are
        // already there.
        createDirectories();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        getUserActions(intent);
        // START_STICKY lets the system recreate the service after it is killed and call this
        // method with a null intent, which getUserActions ignores.
        return START_STICKY;
    }

    private void getUserActions(Intent intent)
    {
        if (intent != null)
        {
            mAction = intent.getAction();
            if (mAction != null)
            {
                if (mAction.equals(ACTION_START))
                {
                    // START must carry a FileModel under FILE_MODEL. It becomes the shared
                    // mFileModel that the listener and RETRY rely on.
                    mFileModel = (FileModel) intent.getExtras().getSerializable(FILE_MODEL);
                    // Foreground state is entered before the transfer starts. buildNotification
                    // also sets mBuilder, which the progress and button updates need.
                    startForeground(UDOWNLOAD_NOTIFICATION_ID, buildNotification());
                    downloadFile(mFileModel);
                }
                else if (mAction.equals(ACTION_RETRY))
                {
                    // A null builder means this service instance has not started a download, so
                    // the model has to come from the intent. A retry from the notification's own
                    // button carries no extras and reuses mFileModel instead.
                    if (mBuilder == null)
                    {
                        mFileModel = (FileModel) intent.getExtras().getSerializable(FILE_MODEL);
                        startForeground(UDOWNLOAD_NOTIFICATION_ID, buildNotification());
                    }
                    downloadFile(mFileModel);
                }
                else if (mAction.equals(ACTION_CANCELED))
                {
                    // Cancel, pause and resume only forward to AmazonServer, and a null observer
                    // makes them do nothing. Their results arrive later as TransferState events in
                    // DownloadSate.
                    mAmazonServer.cancelDownload(downloadObserver);
                }
                else if (mAction.equals(ACTION_PAUSED))
                {
                    mAmazonServer.pauseDownload(downloadObserver);
                }
                else if (mAction.equals(ACTION_RESUMED))
                {
                    // Set before resuming so that the next IN_PROGRESS state is recorded as a
                    // resume instead of being ignored.
                    mIsFileResumed = true;
                    mAmazonServer.resumeDownload(downloadObserver);
                }
                else if (mAction.equals(ACTION_DELETE))
                {
                    mDeletedFilePath = intent.getStringExtra(FILE_PATH);
                    // Set even when the method returns early below. A running download that later
                    // reaches CANCELED then also gets its row marked deleted and its file removed.
                    mIsFileDeleted = true;

                    // A running download is marked deleted once it is canceled.
                    if (mDeletedFilePath == null || mDeletedFilePath.isEmpty() || downloadObserver != null)
                    {
                        return;
                    }

                    // No download has started in this instance, so the row is marked deleted by
                    // file name, the file at the given path is removed and the service stops.
                    File mFileDownloaded = new File(mDeletedFilePath);
                    saveDeletedStatusToDB(mFileDownloaded.getName());
                    stopService();
                }
            }
        }
    }

    private void stopService()
    {
        // Removes the notification together with the foreground state before stopping.
        stopForeground(true);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        // Bound clients get a LocalBinder whose getService returns this instance while it is still
        // alive.
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Toast.makeText(this, "Service destroyed", Toast.LENGTH_SHORT).show();
    }
    /*-------------------- LifeCycle method end --------------------*/

    /*-------------------- Notification builder stuff start -----------------------*/
    private Notification buildNotification()
    {
        // The bar starts indeterminate (max 100, progress 0) until the first onProgressChanged
        // switches it to determinate. Ongoing keeps the user from swiping the notification away
        // while the download runs.
        mBuilder = new NotificationCompat
                .Builder(this)
                .setContentTitle("Downloading teleported photo")
                .setSmallIcon(R.drawable.notification_icon)
                .setProgress(100, 0, true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(0)
                .setOngoing(true)
                .addAction(0, "Cancel", getCancelPendingIntent())
                .addAction(0, "Pause", getPausePendingIntent());
        return mBuilder.build();
    }

    private PendingIntent getCancelPendingIntent()
    {
        // Every PendingIntent here uses request code 0 but a different action. Android counts the
        // action when it compares intents, so the four do not overwrite each other.
        Intent cancel = new Intent(this, FileDownloadService.class);
        cancel.setAction(ACTION_CANCELED);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, cancel, 0);
        return pendingIntent;
    }

    private PendingIntent getPausePendingIntent()
    {
        Intent pause = new Intent(this, FileDownloadService.class);
        pause.setAction(ACTION_PAUSED);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, pause, 0);
        return pendingIntent;
    }

    private PendingIntent getRetryPendingIntent()
    {
        Intent retry = new Intent(this, FileDownloadService.class);
        retry.setAction(ACTION_RETRY);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, retry, 0);
        return pendingIntent;
    }

    private PendingIntent getResumePendingIntent()
    {
        Intent resume = new Intent(this, FileDownloadService.class);
        resume.setAction(ACTION_RESUMED);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, resume, 0);
        return pendingIntent;
    }
    /*-------------------- Notification builder stuff end -----------------------*/

    /*-------------------------- Downloading stuff start ----------------------------*/
    public void downloadFile(FileModel model)
    {
        // The start is recorded in the DB before AmazonServer is asked, so the listener's later
        // updates find the row by file name. The target is the model's local file, and the key is
        // mUserId.
        saveDownloadStartedStatusToDB(model);
        downloadObserver = mAmazonServer.downloadFile(model.getFile(), mUserId);
        if (downloadObserver != null)
        {
            // The listener keeps the model, so every event writes to that file's row and
            // broadcasts that file's path.
            downloadObserver.setTransferListener(new DownloadSate(model));
        }
    }

    /**
     * Maps TransferUtility callbacks to DB status, broadcasts and notification buttons. Each state
     * is checked on its own, and only COMPLETED and CANCELED stop the service, so a failed or
     * paused download keeps it alive for a retry or resume.
     */
    private class DownloadSate implements TransferListener
    {
        FileModel model;

        public DownloadSate(FileModel model)
        {
            this.model = model;
        }

        @Override
        public void onStateChanged(int id, TransferState state)
        {
            if (state.equals(TransferState.COMPLETED))
            {
                // Broadcasts first, which may trigger the add-miles call, then stores 100 percent
                // and stops.
                broadcastStatusToUI(model.getFilePath(), "download_completed");
                saveDownloadCompletedStatusToDB(model);
                stopService();
            }

            if (state.equals(TransferState.CANCELED))
            {
                saveDownloadCanceledStatusToDB(model);
                broadcastStatusToUI(model.getFilePath(), "download_canceled");
                // A DELETE received during the download only set this flag; the row and file are
                // dealt with here once the cancel takes effect.
                if (mIsFileDeleted)
                {
                    saveDeletedStatusToDB(model.getFileName());
                }
                stopService();
            }

            if (state.equals(TransferState.FAILED))
            {
                saveDownloadFailedStatusToDB(model);
                broadcastStatusToUI(model.getFilePath(), "download_failed");
                // Swaps the buttons to Cancel and Retry; the service keeps running so that a retry
                // can reuse mFileModel.
                updateNotificationActionButton("download_failed");
            }

            if (state.equals(TransferState.PAUSED))
            {
                saveDownloadPausedStatusToDB(model);
                updateNotificationActionButton("download_paused");
                broadcastStatusToUI(model.getFilePath(), "download_paused");
            }

            // IN_PROGRESS is reported only after a resume action has set the flag.
            if (state.equals(TransferState.IN_PROGRESS) && mIsFileResumed)
            {
                saveDownloadResumedStatusToDB(model);
                updateNotificationActionButton("download_resumed");
                broadcastStatusToUI(model.getFilePath(), "download_resumed");
            }
        }

        @Override
        public void onProgressChanged(int id, long bytesDone, long totalBytes)
        {
            // Float division gives a 0–100 percent, truncated to int. For example, 1,536 of 4,096
            // bytes gives 0.375 × 100 = 37. With totalBytes 0 the result is NaN, cast to 0, or
            // Infinity, cast to Integer.MAX_VALUE.
            mPercentDone = (int) ((bytesDone / (float) totalBytes) * 100);
            saveDownloadProgressStatusToDB(model, bytesDone, mPercentDone);
            // Progress is broadcast under the started status, and the percent is attached only
            // when it is nonzero.
            broadcastStatusToUI(model.getFilePath(), "download_started");
            updatePercentageDoneInNotification(bytesDone, totalBytes);
        }

        @Override
        public void onError(int id, Exception ex)
        {
            // Only broadcasts the failure; the DB row and the notification are left unchanged.
            broadcastStatusToUI(model.getFilePath(), "download_failed");
        }
    }
    /*-------------------------- Downloading stuff end ----------------------------*/

    public class LocalBinder<S> extends Binder
    {
        /**
         * A WeakReference, so a client that holds the binder does not keep the service object
         * reachable. After close sets it to null, getService must not be called.
         */
        private WeakReference<S> mService;

        public LocalBinder(S service)
        {
            mService = new WeakReference<S>(service);
        }

        public S getService()
        {
            return mService.get();
        }

        public void close()
        {
            mService = null;
        }
    }

    /*---------------------------- Update Notification action button on pause, resume, retry, failed event stuff start --------------------*/
    private void updateNotificationActionButton(String action)
    {
        if (mBuilder != null)
        {
            // mActions is the builder's public action list. Clearing it stops the new pair from
            // being appended after the old buttons.
            mBuilder.mActions.clear(); // Remove all existing buttons before adding the new ones

            // Each of the three known actions adds exactly two buttons, Cancel plus the matching
            // control; any other value leaves the notification with no buttons.
            if (action.equals("download_paused"))
            {
                mBuilder
                        .addAction(0, "Cancel", getCancelPendingIntent())
                        .addAction(0, "Resume", getResumePendingIntent());
            }

            if (action.equals("download_resumed"))
            {
                mBuilder
                        .addAction(0, "Cancel", getCancelPendingIntent())
                        .addAction(0, "Pause", getPausePendingIntent());
            }

            if (action.equals("download_failed"))
            {
                mBuilder
                        .addAction(0, "Cancel", getCancelPendingIntent())
                        .addAction(0, "Retry", getRetryPendingIntent());
            }

            // Reposts under the same id, so the existing notification is updated in place.
            mNotificationManager.notify(UDOWNLOAD_NOTIFICATION_ID, mBuilder.build());
        }
    }
    /*---------------------------- Update Notification action button on pause, resume, retry, failed event stuff end --------------------*/

    /*--------------------------------- Save status to DB start ---------------------------------*/
    private void saveDownloadStartedStatusToDB(FileModel model)
    {
        // Saves a fresh row object for each start with zero progress. totalBytes is the local
        // file's current length, which is 0 if the file does not exist yet.
        FileDownloadTable table = new FileDownloadTable();
        table.setFileTime(model.getTime());
        table.setFileName(model.getFileName());
        table.setFilePath(model.getFilePath());
        table.setTotalBytes(model.getFile().length());
        table.setBytesDownloaded(0);
        table.setStatus("download_started");
        table.setPercentageDone(0);
        table.save();
    }

    private void saveDownloadProgressStatusToDB(FileModel model, long bytesDownloaded, int percentageDone)
    {
        // Every later update looks the row up by file name alone; when no row is found, the update
        // is skipped.
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setBytesDownloaded(bytesDownloaded);
            table.setPercentageDone(percentageDone);
            table.setStatus("download_started");
            table.update();
        }
    }

    private void saveDownloadCompletedStatusToDB(FileModel model)
    {
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setStatus("download_completed");
            table.setPercentageDone(100);
            table.update();
        }
    }

    private void saveDownloadCanceledStatusToDB(FileModel model)
    {
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setStatus("download_canceled");
            table.update();
        }
    }

    private void saveDownloadFailedStatusToDB(FileModel model)
    {
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setStatus("download_failed");
            table.update();
        }
    }

    private void saveDownloadPausedStatusToDB(FileModel model)
    {
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setStatus("download_paused");
            table.update();
        }
    }

    private void saveDownloadResumedStatusToDB(FileModel model)
    {
        FileDownloadTable table = getFileTableFromDB(model.getFileName());
        if (table != null)
        {
            table.setStatus("download_resumed");
            table.update();
        }
    }

    private void saveDeletedStatusToDB(String fileName)
    {
        // Marks the row deleted, then deletes from disk. It uses the DELETE path when one was
        // given, and otherwise treats fileName as a path relative to the working directory.
        FileDownloadTable table = getFileTableFromDB(fileName);
        if (table != null)
        {
            table.setStatus("download_deleted");
            table.update();
        }
        File mFileDownloaded = (mDeletedFilePath != null && !mDeletedFilePath.isEmpty()) ? new File(mDeletedFilePath) : new File(fileName);
        if (mFileDownloaded.exists())
        {
            mFileDownloaded.delete();
        }
    }
    /*--------------------------------- Save status to DB end ---------------------------------*/

    /*-------------------------- Broadcast current status stuff start -----------------------*/
    private void broadcastStatusToUI(String filePath, String status)
    {
        // The status strings match the actions of the intents built in onCreate; download_deleted
        // and unknown values send nothing.
        switch (status)
        {
            case "download_started":
                fileStartedIntent.putExtra(FILE_NAME, filePath);
                // A zero percent is not written, so the reused intent may still carry the previous
                // nonzero value.
                if (mPercentDone != 0)
                {
                    fileStartedIntent.putExtra(PERCENTAGE_DONE, mPercentDone);
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileStartedIntent);
                break;

            case "download_completed":
                fileCompletedIntent.putExtra(FILE_NAME, filePath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileCompletedIntent);

                // Completion triggers the add-miles call until a successful call has stored the
                // flag in preferences.
                if(!PreferenceUtils.getTeleportAddMilesApiCalled(false))
                   callTeleportAddMilesApi();
                break;

            case "download_failed":
                fileFailedIntent.putExtra(FILE_NAME, filePath);

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileFailedIntent);
                break;

            case "download_canceled":
                fileCanceledIntent.putExtra(FILE_NAME, filePath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileCanceledIntent);
                break;

            case "download_deleted":
                 // Not in use.
                break;

            case "download_paused":
                filePausedIntent.putExtra(FILE_NAME, filePath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(filePausedIntent);
                break;

            case "download_resumed":
                fileResumedIntent.putExtra(FILE_NAME, filePath);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileResumedIntent);
                break;

            default:
                break;
        }
    }

    private void updatePercentageDoneInNotification(long bytesDownloaded, long totalBytes)
    {
        if (mBuilder != null)
        {
            // Switches the bar to determinate with the shared percent.
            mBuilder.setProgress(100, mPercentDone, false);
            // The text reads total size, a slash, then downloaded size, for example 2.00 MB/512.00
            // KB.
            mBuilder.setContentText(formatFileSize(totalBytes) + "/" + formatFileSize(bytesDownloaded));
            mNotificationManager.notify(UDOWNLOAD_NOTIFICATION_ID, mBuilder.build());
        }
    }
    /*-------------------------- Broadcast current status stuff end - -----------------------*/



    private FileDownloadTable getFileTableFromDB(String fileName)
    {
        // Matches on fileName only and returns one matching row, or null when there is none.
        FileDownloadTable table = SQLite.select().from(FileDownloadTable.class).where(FileDownloadTable_Table.fileName.eq(fileName)).querySingle();
        return table;

    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit reaches MB, then formats it with
     * two decimals. For example, 500 gives 500.00 bytes, 1,536 gives 1.50 KB, and 3 GB stays in MB
     * as 3072.00 MB.
     */
    private String formatFileSize(double fileSize)
    {
        String[] fileSizeUnits = { "bytes", "KB", "MB"};
        int unitsIndex = 0;

        while (unitsIndex < fileSizeUnits.length - 1 && !(fileSize < 1024))
        {
            fileSize = (fileSize / 1024);
            unitsIndex++;
        }

        return String.format("%." + FILE_SIZE_DECIMAL + "f", fileSize) + " " + fileSizeUnits[unitsIndex];
    }

    private void callTeleportAddMilesApi()
    {
        // Every field is set to zero or "0" before the request is sent.
        TeleportAddMilesModel addMilesModel = new TeleportAddMilesModel();
        addMilesModel.setChallengeId(0);
        addMilesModel.setRecieverId("0");
        addMilesModel.setRecieverLat("0");
        addMilesModel.setRecieverLong("0");
        addMilesModel.setUserLat("0");
        addMilesModel.setUserLong("0");

        presenter.addTeleportMiles(new TeleportRequestPresenter.TeleportAddMiles()
        {
            @Override
            public void onSuccess(TeleportResponseModel model)
            {
                // Stored only on success; a failure leaves the flag false, so the next completed
                // download calls the API again.
                PreferenceUtils.setTeleportAddMilesApiCalled(true);

            }

            @Override
            public void onFailure(String errorMsg)
            {

            }
        },addMilesModel);
    }

    /*******
     * Create the app directories on the device's external storage.
     *******/
    public void createDirectories()
    {
        // The root is a folder named after the app on external storage. mkdir creates only one
        // level, so this folder is made before its subfolders below.
        File externalDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));

        mImageDir = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme Images");
        File mFileDir = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme File");
        File mDocumentDir = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme Documents");
        File mAudioDir = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme Audio");
        File mvideoDirectory = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme Video");
        File mSendDir = new File(externalDirectory.getAbsolutePath() + File.separator + "sent");
        File mtempDir = new File(externalDirectory.getAbsolutePath() + File.separator + "temp");

        File mFileProfilePic = new File(externalDirectory.getAbsolutePath() + File.separator + "Acme profile pic");

        // The .nomedia files in the profile pic, sent and temp folders keep media scanners from
        // indexing them. They are created after their folders because createNewFile needs the
        // parent directory to exist.
        File mNoMedia = new File(mFileProfilePic.getAbsolutePath() + File.separator + ".nomedia");
        File mNoMediaSent = new File(mSendDir.getAbsolutePath() + File.separator + ".nomedia");

        File mNoMediaTemp = new File(mtempDir.getAbsolutePath() + File.separator + ".nomedia");

        if (!externalDirectory.exists())
        {
            externalDirectory.mkdir();
        }

        if (!mImageDir.exists())
        {
            mImageDir.mkdir();
        }

        if (!mFileDir.exists())
        {
            mFileDir.mkdir();
        }

        if (!mSendDir.exists())
        {
            mSendDir.mkdir();
        }

        if (!mDocumentDir.exists())
        {
            mDocumentDir.mkdir();
        }

        if (!mAudioDir.exists())
        {
            mAudioDir.mkdir();
        }

        if (!mvideoDirectory.exists())
        {
            mvideoDirectory.mkdir();
        }

        if (!mFileProfilePic.exists())
        {
            mFileProfilePic.mkdir();
        }

        if (!mtempDir.exists())
        {
            mtempDir.mkdir();
        }

        if (!mNoMedia.exists())
        {
            try
            {
                mNoMedia.createNewFile();
            } catch (IOException e)
            {
                // A failed create is only logged, and the remaining files are still attempted.
                e.printStackTrace();
            }
        }

        if (!mNoMediaSent.exists())
        {
            try
            {
                mNoMediaSent.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        if (!mNoMediaTemp.exists())
        {
            try
            {
                mNoMediaTemp.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
