/*
 * Runs one photo upload at a time as a started, sticky Android service. A START intent brings a
 * FileModel and an add-miles model. The service goes foreground with a progress notification and
 * hands the file to AmazonServer, which returns an S3 TransferObserver. An inner TransferListener
 * turns each transfer event into a FileUploadTable row update, a local broadcast for the UI and a
 * notification refresh. The notification's buttons send PAUSE, RESUME, CANCELED or RETRY back to
 * onStartCommand. After completion the upload is posted to the add-miles API, and the service
 * stops when that call succeeds or has failed more than three times.
 */
package com.obrivia.app.utils.fileUploadDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.obrivia.app.R;
import com.obrivia.app.models.teleport.TeleportAddMilesModel;
import com.obrivia.app.models.teleport.TeleportResponseModel;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class FileUploadService extends Service {

    private static final String TAG = FileUploadService.class.getSimpleName();
    /**
     * Digits after the decimal point in formatFileSize, so sizes read like 1.46 MB.
     */
    private static final int FILE_SIZE_DECIMAL = 2;

    /**
     * Actions handled by getUserActions; the notification buttons send CANCELED, PAUSE, RESUME and
     * RETRY back to this same service through PendingIntents.
     */
    public static final String ACTION_START = "START";
    public static final String ACTION_RETRY = "RETRY";
    public static final String ACTION_PAUSED = "PAUSE";
    public static final String ACTION_RESUMED = "RESUME";
    public static final String ACTION_CANCELED = "CANCELED";
    public static final String ACTION_DELETE = "DELETE";

    /**
     * FILE_MODEL carries the Serializable FileModel on START, FILE_PATH the path in DELETE
     * commands and in each status broadcast, PERCENTAGE_DONE the progress in started broadcasts.
     */
    public static final String FILE_MODEL = "FILE MODEL";
    public static final String FILE_PATH = "FILE PATH";
    public static final String FILE_PATHS = "FILE PATHS";
    public static final String PERCENTAGE_DONE = "PERCENTAGE";

    /**
     * A single ID, so every notify call replaces the one foreground notification instead of adding
     * new ones.
     */
    public static final int UPLOAD_NOTIFICATION_ID = 101;

    private LocalBinder<FileUploadService> mBinder;
    private String mAction = "";
    private String mUserId = "";

    /**
     * Built once in onCreate and reused, so each putExtra overwrites whatever the previous
     * broadcast of the same status carried.
     */
    private Intent fileStartedIntent = null;
    private Intent fileCompletedIntent = null;
    private Intent fileFailedIntent = null;
    private Intent fileCanceledIntent = null;
    private Intent fileDeleteIntent = null;
    private Intent filePausedIntent = null;
    private Intent fileResumedIntent = null;
    private Intent addMilesApiCalled = null;

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Observer of the current transfer; it stays null until AmazonServer returns one, and a DELETE
     * command only acts while it is null.
     */
    private TransferObserver uploadObserver = null;
    private AmazonServer mAmazonServer;

    private FileModel mFileModel = null;
    /**
     * Set when a transfer fails or no observer comes back; a CANCELED command then stops the
     * service directly, as there is no running transfer to cancel. uploadFile resets it.
     */
    private boolean isFileFailed;
    private TeleportAddMilesModel mAddMilesModel = null;
    private boolean mIsFileDeleted = false;
    private boolean mIsFileResumed = false;
    private String mDeletedFilePath = "";
    /**
     * Counts failed add-miles calls; the fourth failure stops the service.
     */
    private int noOfRetries = 0;
    private boolean isStitch = false;
    private int mTelelportChallengeId;
    /**
     * Last computed progress from 0 to 100, shared by the listener, the started broadcast and the
     * notification.
     */
    private int mPercentDone;

    private TeleportRequestPresenter presenter;

    public FileUploadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //Set user id
        mUserId = PreferenceUtils.getCurrentUserId("");

        //Initialize binder
        mBinder = new LocalBinder<>(this);

        //Instantiate notification manager
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //Instantiate intents, used for broadcasting update statuses of upload to UI
        fileStartedIntent = new Intent("upload_started");
        fileCompletedIntent = new Intent("upload_completed");
        fileFailedIntent = new Intent("upload_failed");
        fileCanceledIntent = new Intent("upload_canceled");
        fileDeleteIntent = new Intent("upload_deleted");
        filePausedIntent = new Intent("upload_paused");
        fileResumedIntent = new Intent("upload_resumed");


        //Instantiate upload server
        mAmazonServer = new AmazonServer(this);

        presenter = new TeleportRequestPresenter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getUserActions(intent);
        // START_STICKY lets the system recreate the service after killing it and call this with a
        // null intent, which getUserActions ignores.
        return START_STICKY;
    }

    /**
     * Dispatches on the intent action; the fields set here (model, flags, deleted path) are read
     * later by the transfer listener.
     */
    private void getUserActions(Intent intent) {
        if (intent != null) {
            mAction = intent.getAction();
            if (mAction != null) {

                if (mAction.equals(ACTION_START)) {
                    isStitch = intent.getBooleanExtra("isStitch",false);
                    Bundle data = intent.getExtras();
                    // getExtras returns null when the intent has no extras, so a START intent must
                    // always carry the FileModel under FILE_MODEL.
                    mFileModel = (FileModel) data.getSerializable(FILE_MODEL);
                    mAddMilesModel = (TeleportAddMilesModel) data.getSerializable("ADD_MILES_MODEL");
                    // Going foreground first creates mBuilder, which the progress and state
                    // callbacks need before they can update the notification.
                    startForeground(UPLOAD_NOTIFICATION_ID, buildNotification());
                    uploadFile(mFileModel);
                } else if (mAction.equals(ACTION_RETRY)) {
                    // RETRY reuses the FileModel kept from the last START; without one, as after a
                    // sticky restart, there is nothing to retry, so the service stops.
                    if (mFileModel == null) {
                        stopService();
                    } else {
                        startForeground(UPLOAD_NOTIFICATION_ID, buildNotification());
                        uploadFile(mFileModel);
                    }
                } else if (mAction.equals(ACTION_CANCELED)) {
                    if (isFileFailed) {
                        stopService();
                    }else{
                        mAmazonServer.cancelUpload(uploadObserver);
                    }
                } else if (mAction.equals(ACTION_PAUSED)) {
                    // Pause and resume go straight to the observer; the listener's PAUSED and
                    // IN_PROGRESS callbacks then record the status and swap the buttons.
                    mAmazonServer.pauseUpload(uploadObserver);
                } else if (mAction.equals(ACTION_RESUMED)) {
                    // Set before resuming so the next IN_PROGRESS report is handled as a resume
                    // rather than plain progress.
                    mIsFileResumed = true;
                    mAmazonServer.resumeUpload(uploadObserver);
                }else if (mAction.equals(ACTION_DELETE)) {
                    mDeletedFilePath = intent.getStringExtra(FILE_PATH);
                    mIsFileDeleted = true;
                    //Nothing to do without a path or while an upload is still running
                    if ((mDeletedFilePath == null || mDeletedFilePath.isEmpty()) || uploadObserver != null) {
                    } else {
                        File deletedFile = new File(mDeletedFilePath);
                        // Marks the row deleted and removes the local file, then stops, since no
                        // upload is left to manage.
                        saveDeletedStatusToDB(mDeletedFilePath);
                        stopService();
                    }
                }

            }
        }
    }

    private void stopService() {
        // Passing true removes the notification too, so no stale progress bar or buttons remain.
        stopForeground(true);
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private Notification buildNotification() {
        // Starts as an indeterminate bar out of 100 until the first progress callback sets a real
        // value; ongoing keeps the user from swiping it away mid-upload.
        mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Uploading photo")
                .setSmallIcon(R.drawable.notification_icon)
                .setProgress(100, 0, true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setWhen(0)
                .setOngoing(true)
                .addAction(0, "Cancel", getCancelPendingIntent())
                .addAction(0, "Pause", getPausePendingIntent());

        Notification noti = mBuilder.build();
        return noti;
    }

    /**
     * Each PendingIntent targets this service with its own action; Intent equality includes the
     * action, so the shared request code 0 still gives distinct PendingIntents.
     */
    private PendingIntent getCancelPendingIntent() {
        Intent cancelIntent = new Intent(this, FileUploadService.class);
        cancelIntent.setAction(ACTION_CANCELED);
        return PendingIntent.getService(this, 0, cancelIntent, 0);
    }

    private PendingIntent getPausePendingIntent() {
        Intent pauseIntent = new Intent(this, FileUploadService.class);
        pauseIntent.setAction(ACTION_PAUSED);
        return PendingIntent.getService(this, 0, pauseIntent, 0);
    }

    private PendingIntent getRetryPendingIntent() {
        Intent retryIntent = new Intent(this, FileUploadService.class);
        retryIntent.setAction(ACTION_RETRY);
        return PendingIntent.getService(this, 0, retryIntent, 0);
    }

    private PendingIntent getResumePendingIntent() {
        Intent retryIntent = new Intent(this, FileUploadService.class);
        retryIntent.setAction(ACTION_RESUMED);
        return PendingIntent.getService(this, 0, retryIntent, 0);
    }

    /**
     * Public so a client holding the binder can start an upload directly; it saves a started row
     * first, so the listener's later updates have a row to find.
     */
    public void uploadFile(FileModel fileModel) {

        isFileFailed = false;
        try {
            //Store upload details in db
            saveUploadStartedStatusToDB(fileModel);
            // The returned observer is what later PAUSE, RESUME and CANCELED commands act on; the
            // listener is attached right after, so state changes are reported from here on.
            uploadObserver = mAmazonServer.uploadFile(fileModel,mUserId);

            if (uploadObserver != null) {
                uploadObserver.setTransferListener(new UploadState(fileModel));
            } else {
                // No observer: the file is missing, empty or not a picture, so nothing goes up
                isFileFailed = true;
                saveUploadFailedStatusToDB(fileModel);
                broadcastStatusToUI(fileModel, "upload_failed");
                updateNotificationActionButton("upload_failed");
            }

        } catch (FileNotFoundException e) {
            // On FileNotFoundException only the stack trace is printed; the started row saved
            // above stays as it is.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the notification's buttons to match the new status: paused offers Resume, resumed
     * offers Pause, failed offers Retry, each next to Cancel.
     */
    private void updateNotificationActionButton(String status) {

        if (mBuilder != null) {
            // Clears the list first because addAction appends; any status other than the three
            // below leaves the notification with no buttons.
            mBuilder.mActions.clear();

            if (status.equals("upload_paused")) {
                mBuilder.addAction(0, "Cancel", getCancelPendingIntent())
                        .addAction(0, "Resume", getResumePendingIntent());
            }

            if (status.equals("upload_resumed")) {
                mBuilder.addAction(0, "Cancel", getCancelPendingIntent())
                        .addAction(0, "Pause", getPausePendingIntent());
            }

            if (status.equals("upload_failed")) {
                mBuilder.addAction(0, "Cancel", getCancelPendingIntent()).addAction(0, "Retry", getRetryPendingIntent());
            }
            // Re-posting under the same ID swaps the visible notification in place.
            mNotificationManager.notify(UPLOAD_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Inserts a new row on every START or RETRY; total bytes come from the local file length,
     * which File.length gives as 0 when the file is missing.
     */
    private void saveUploadStartedStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = new FileUploadTable();
        fileUploadDetails.setFileTime(fileModel.getTime());
        fileUploadDetails.setFileName(fileModel.getFileName());
        fileUploadDetails.setFilePath(fileModel.getFilePath());
        fileUploadDetails.setTotalBytes(fileModel.getFile().length());
        fileUploadDetails.setBytesDownloaded(0);
        fileUploadDetails.setStatus("upload_started");
        fileUploadDetails.setPercentageDone(0);
        fileUploadDetails.save();
    }

    /**
     * Status is written back as upload_started on each progress report, so a paused or resumed row
     * reads as started again once bytes move.
     */
    private void saveUploadProgressStatusToDB(FileModel fileModel, long bytesDownloaded, int percentageDone) {
        FileUploadTable fileUploadTable = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadTable != null) {
            fileUploadTable.setBytesDownloaded(bytesDownloaded);
            fileUploadTable.setPercentageDone(percentageDone);
            fileUploadTable.setStatus("upload_started");
            fileUploadTable.update();
        }
    }

    /**
     * Forces 100 percent, because the int cast in onProgressChanged truncates, e.g. 999 of 1000
     * bytes gives 99.
     */
    private void saveUploadCompletedStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_completed");
            fileUploadDetails.setPercentageDone(100);
            fileUploadDetails.update();
        }
    }

    private void saveUploadCanceledStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_canceled");
            fileUploadDetails.update();
        }
    }

    private void saveUploadFailedStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_failed");
            fileUploadDetails.update();
        }
    }

    private void saveUploadPausedStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_paused");
            fileUploadDetails.update();
        }
    }

    private void saveUploadResumedStatusToDB(FileModel fileModel) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(fileModel.getFileName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_resumed");
            fileUploadDetails.update();
        }
    }

    /**
     * Looks the row up by the last path segment, the same name FileModel rows are saved under.
     */
    private void saveDeletedStatusToDB(String deletedFilePath) {
        FileUploadTable fileUploadDetails = getFileTableFromDB(new File(deletedFilePath).getName());
        if (fileUploadDetails != null) {
            fileUploadDetails.setStatus("upload_deleted");
            fileUploadDetails.update();
        }

        //Delete the local file
        File deletedFile = new File(deletedFilePath);
        if (deletedFile.exists()) {
            deletedFile.delete();
        }
    }

    private void broadcastStatusToUI(FileModel fileModel, String status) {
        switch (status) {
            case "upload_started":
                fileStartedIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                // Progress is attached only once nonzero; at zero the reused intent keeps whatever
                // value it last held.
                if (mPercentDone != 0) {
                    fileStartedIntent.putExtra(PERCENTAGE_DONE, mPercentDone);
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileStartedIntent);
                break;

            case "upload_canceled":
                fileCanceledIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileCanceledIntent);
                break;

            // A deleted status sends no broadcast.
            case "upload_deleted":
                break;

            case "upload_failed":
                fileFailedIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileFailedIntent);
                break;

            case "upload_paused":
                filePausedIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(filePausedIntent);
                break;

            case "upload_resumed":
                fileResumedIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileResumedIntent);
                break;

            case "upload_completed":
                fileCompletedIntent.putExtra(FILE_PATH, fileModel.getFilePath());
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(fileCompletedIntent);
                // Completion also starts the add-miles request, so the service keeps running until
                // that request answers.
                callTeleportAddMilesApi(fileModel);
                break;

            // The API outcomes carry no file path, which is why callers pass a null FileModel for
            // them.
            case "API_SUCCESS":
                Intent apiSuccessIntent = new Intent();
                apiSuccessIntent.setAction("API_SUCCESS");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(apiSuccessIntent);
                break;
            case "API_FAILURE":
                Intent apiFailureIntent = new Intent();
                apiFailureIntent.setAction("API_FAILURE");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(apiFailureIntent);
                break;
        }
    }

    /**
     * The image ID is the file name up to its first dot, e.g. abc123.jpg gives abc123; it fills
     * both the submission address and the image ID on the add-miles model received with START.
     */
    private void callTeleportAddMilesApi(final FileModel fileModel) {
        int ind = fileModel.getFileName().indexOf(".");
        String imageId = fileModel.getFileName().substring(0,ind);
        mAddMilesModel.setSubmission("https://uploads.example/teleport/"+imageId);
        mAddMilesModel.setChallengeId(mAddMilesModel.getChallengeId());
        mAddMilesModel.setImageId(imageId);
        mAddMilesModel.setUpload(true);
        presenter.addTeleportMiles(new TeleportRequestPresenter.TeleportAddMiles(){

            @Override
            public void onSuccess(TeleportResponseModel teleportResponseModel) {

                // A challenge ID of 0 marks an upload outside any challenge; the event name then
                // also depends on whether this upload is a stitch.
                if (mAddMilesModel.getChallengeId() == 0){
                    if (isStitch){
                        new SingletonCleverTap("Uploaded Stitch for non challenges''","Click");
                    }else{
                        new SingletonCleverTap(" Teleport - Uploaded for non challenges","Click");
                    }
                }else{
                    if (isStitch){
                        new SingletonCleverTap("Uploaded Stitch for challenges",mAddMilesModel.getChallengeName());
                    }else{
                        new SingletonCleverTap(" Teleport - Uploaded for challenges",mAddMilesModel.getChallengeName());
                    }
                }
                Toast.makeText(getApplicationContext(),"Submitted Successfully",Toast.LENGTH_SHORT).show();
                broadcastStatusToUI(null, "API_SUCCESS");
                stopService();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(getApplicationContext(),"Looks like something went wrong, retrying it for you",Toast.LENGTH_LONG).show();
                broadcastStatusToUI(null, "API_FAILURE");
                // The counter is checked after incrementing: failures one to three only drop the
                // foreground notification and the service stays alive, the fourth stops it.
                noOfRetries++;
                Log.d("noOfRetries", "onFailure: = "+noOfRetries);
                if (noOfRetries > 3){
                    Log.d("noOfRetries", "stopService()");
                    stopService();
                }else {
                    Log.d("noOfRetries", "stopService()");
                    stopForeground(true);
                }

            }
        },mAddMilesModel);
    }

    /**
     * The bar uses mPercentDone from onProgressChanged; the byte counts only feed the size text.
     */
    private void updatePercentageDoneInNotification(long currentBytes, long totalBytes) {
        if (mBuilder != null) {
            mBuilder.setProgress(100, mPercentDone, false);
            mBuilder.setContentText(formatFileSize(totalBytes) + "/" + formatFileSize(currentBytes));
            mNotificationManager.notify(UPLOAD_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * querySingle returns one matching row or null, and each caller skips its update on null.
     */
    private FileUploadTable getFileTableFromDB(String fileName) {
        FileUploadTable fileUploadDetails = SQLite.select()
                .from(FileUploadTable.class)
                .where(FileUploadTable_Table.fileName.eq(fileName))
                .querySingle();
        return fileUploadDetails;
    }

    /**
     * Divides by 1024 and moves one unit up until the value is below 1024: 1536000 bytes gives
     * 1500 KB, then 1.46 MB.
     */
    private String formatFileSize(double bytes) {
        final String[] units = new String[]{"bytes", "KB", "MB"};
        int i = 0;
        for (i = 0; i < units.length; i++) {
            if (bytes < 1024) {
                break;
            }
            bytes = bytes / 1024;
        }
        return String.format("%." + FILE_SIZE_DECIMAL + "f", bytes) + " " + units[i];
    }

    /**
     * Holds the service weakly, so a client keeping the binder does not keep the service alive;
     * getService returns null once it is collected, and after close clears the field it must not
     * be called.
     */
    public class LocalBinder<S> extends Binder {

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
     * deleteOnExit only schedules removal for when the JVM exits, unlike saveDeletedStatusToDB,
     * which deletes at once.
     */
    private void deleteFile(File deletedFile) {

        if (deletedFile != null) {
            deletedFile.deleteOnExit();
        }
    }

    /**
     * Bound to the FileModel of one uploadFile call, so every callback updates that file's row
     * even if a later START replaces mFileModel.
     */
    private class UploadState implements TransferListener {

        FileModel fileModel;

        public UploadState(FileModel fileModel) {
            this.fileModel = fileModel;
        }

        @Override
        public void onStateChanged(int id, TransferState state) {
            if (state.equals(TransferState.COMPLETED)) {
                broadcastStatusToUI(fileModel, "upload_completed");
                saveUploadCompletedStatusToDB(fileModel);
            }

            // Cancel ends the service here rather than in the command handler, so the row and the
            // UI hear of it before the service stops.
            if (state.equals(TransferState.CANCELED)) {
                saveUploadCanceledStatusToDB(fileModel);
                broadcastStatusToUI(fileModel, "upload_canceled");
                if (mIsFileDeleted) {
                }
                stopService();
            }

            // A failed transfer keeps the service and notification alive and offers Cancel and
            // Retry instead.
            if (state.equals(TransferState.FAILED)) {
                isFileFailed = true;
                saveUploadFailedStatusToDB(fileModel);
                broadcastStatusToUI(fileModel, "upload_failed");
                updateNotificationActionButton("upload_failed");
            }

            if (state.equals(TransferState.PAUSED)) {
                saveUploadPausedStatusToDB(fileModel);
                updateNotificationActionButton("upload_paused");
                broadcastStatusToUI(fileModel, "upload_paused");
            }

            if (state.equals(TransferState.IN_PROGRESS)) {
                // Only after a RESUME command set the flag is an IN_PROGRESS report recorded as
                // resumed and the Pause button restored.
                if (mIsFileResumed) {
                    saveUploadResumedStatusToDB(fileModel);
                    updateNotificationActionButton("upload_resumed");
                    broadcastStatusToUI(fileModel, "upload_resumed");
                }
            }
        }

        @Override
        public void onProgressChanged(int id, long current, long total) {
            // Float division avoids integer truncation to 0: 512 of 2048 bytes gives 0.25 times
            // 100, so 25. With total 0 the result is NaN, which the int cast turns into 0.
            mPercentDone = (int) (((float) current / (float) total) * 100.0f);
            saveUploadProgressStatusToDB(fileModel, current, mPercentDone);
            broadcastStatusToUI(fileModel, "upload_started");
            updatePercentageDoneInNotification(current, total);
        }

        @Override
        public void onError(int id, Exception ex) {
            isFileFailed = true;
            saveUploadFailedStatusToDB(fileModel);
            broadcastStatusToUI(fileModel, "upload_failed");
            updateNotificationActionButton("upload_failed");
        }
    }

}
