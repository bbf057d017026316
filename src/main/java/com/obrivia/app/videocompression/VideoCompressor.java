/*
 * Prepares a chosen video for upload on a background task, then hands it to the MQTT connection
 * service. A file over 10485760 bytes is copied into a temp folder under external storage and
 * passed to MediaController for conversion. onPostExecute then looks for the converted result at
 * <base>_1.mp4 in the sent folder, while smaller files go straight to upload. onPreExecute
 * registers the cancel receiver first, doInBackground sets the size and compression flags, and
 * onPostExecute reads those flags plus the cancel flag to choose one outcome: send the original,
 * overwrite the upload file with the converted copy, or record a status in the database and
 * broadcast it.
 */
package com.obrivia.app.videocompression;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.db.FileUploadProgressDBModel_Table;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.conversation.ProgressModel;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Async task to compress video.
 * If size of video is >10 mb it will compress video.
 * After compressed video, if compressed video is >10 mb and larger than the original it will upload original video, else it will upload compressed video.
 * If video is already <=10 mb it will upload same video.
 * If user cancels video upload meanwhile, the upload is marked as cancelled/failed instead of being started.
 */
public class VideoCompressor extends AsyncTask<String, Void, Void> {
    /**
     * Set in doInBackground from the path argument; onPostExecute compares its length with the
     * converted file's, so execute must be given a path.
     */
    private File originalFile;
    /**
     * True only when the source exceeded 10485760 bytes, which is the sole trigger for conversion.
     */
    private boolean isSizeGreaterThan;
    /**
     * Result of convertVideo; stays false for small files or when copying or conversion throws, so
     * it is only true when isSizeGreaterThan is.
     */
    private boolean isCompresssed;
    /**
     * Its name names both the temp copy and the converted file, its payload time keys the database
     * lookups, and its file is what the service uploads.
     */
    FileUploadModel uploadModel;
    /**
     * Written by localReceiver and read only in onPostExecute, so a cancel that arrives after
     * onPostExecute has run has no effect on this task.
     */
    private boolean isUploadCancel = false;


    /**
     * Any broadcast with the cancel action marks this task cancelled; it does not interrupt the
     * background conversion, only the choice made afterwards.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("INTENT_FILE_UPLOAD_CANCEL")) {
                isUploadCancel = true;
            }
        }

    };


    /**
     * The model needs a name with an extension and a payload whose data is a CategoryFile, because
     * onPostExecute splits the name and casts the data.
     */
    public VideoCompressor(FileUploadModel uploadModel) {
        this.uploadModel = uploadModel;
    }

    /**
     * Init broadcast listener to cancel video upload
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_FILE_UPLOAD_CANCEL");
        // Registered before doInBackground runs, so a cancel sent while the video is converting is
        // still caught.
        LocalBroadcastManager.getInstance(MainApplication.mContext).registerReceiver(localReceiver, intentFilter);
    }

    /**
     * @param params -Path of original video which needs to be compressed
     * @return -null
     */
    @Override
    protected Void doInBackground(String... params) {
        // Only params[0] is read, as the source path.
        originalFile = new File(params[0]);
        // 10 MB
        if (originalFile.length() > 10485760L) {
            // 10485760 is 10 × 1024 × 1024 bytes, so a 10485761-byte video is converted while a
            // 10485760-byte one is uploaded as it is.
            isSizeGreaterThan = true;
            // onPostExecute rebuilds this same folder path to find and delete the temp copy, so
            // both paths must stay in step.
            File tempFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp");
            try {
                if (!tempFolder.exists()) {
                    // If mkdirs fails, createNewFile throws and the catch below leaves
                    // isCompresssed false.
                    tempFolder.mkdirs();
                }
                // The temp copy takes the upload's name, so a leftover file of that name is
                // overwritten by the copy.
                File tempFile = new File(tempFolder, uploadModel.getName());
                tempFile.createNewFile();
                copy(new File(params[0]), tempFile);
                // The converter gets the temp copy's path, not the source path.
                isCompresssed = MediaController.getInstance().convertVideo(tempFile.getAbsolutePath(), uploadModel.getName());
            } catch (Exception error) {
                error.printStackTrace();
                // Any failure while staging or converting falls back to the large-but-unconverted
                // branch of onPostExecute, which uploads the original.
                isCompresssed = false;
            }
        } else {
            // With both flags false, onPostExecute uploads the file unchanged.
            isSizeGreaterThan = false;
            isCompresssed = false;
        }
        return null;
    }

    /**
     * Method to copy file
     *
     * @param src -file to copy from
     * @param dst -file to copy to
     * @throws IOException -if reading or writing fails
     */
    public static void copy(File src, File dst) throws IOException {
        // Copies the whole source in one channel transfer from offset 0; FileOutputStream creates
        // or truncates dst. It both stages the source and overwrites the upload file with the
        // converted result.
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Method called after video compression
     */
    @Override
    protected void onPostExecute(Void param) {
        super.onPostExecute(param);
        // Rebuilds the temp and converted paths from uploadModel's name, which must not change
        // between doInBackground and here.
        File tempFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "temp");
        File tempFile = new File(tempFolder, uploadModel.getName());
        // The base name is the text before the first dot: clip.mov gives sent/clip_1.mp4, and
        // my.clip.mov keeps only my.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "sent" + File.separator + uploadModel.getName().split("\\.")[0] + "_1.mp4");
        // isCompresssed is only ever set together with isSizeGreaterThan, so this passes exactly
        // for sources over 10485760 bytes.
        if (isSizeGreaterThan || isCompresssed) {
            if (isCompresssed) {
                // An 11 MiB original with a 12 MiB result passes both tests and the original is
                // sent; a 30 MiB original with a 12 MiB result fails the second test, so the
                // converted copy is sent.
                if (file.length() > 10485760L && file.length() > originalFile.length()) {
                    // Cancelled before the upload started, so status 7 is recorded instead of
                    // uploading.
                    if (isUploadCancel) {
                        // The progress row is looked up by the message's payload time; with no
                        // row, nothing is recorded or broadcast.
                        FileUploadProgressDBModel uploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class).where(FileUploadProgressDBModel_Table.chatTime.eq(uploadModel.getPayload().getTime())).querySingle();
                        if (uploadProgressDBModel != null) {
                            // Matches the chat message by the same time and a sender id that
                            // starts with the row's toId, a prefix match through LIKE.
                            Chat chat = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(uploadModel.getPayload().getTime())).and(Chat_Table.senderId.like(uploadProgressDBModel.getToId() + "%")).querySingle();
                            if (chat != null) {
                                // Reports zero bytes sent out of the upload file's current length,
                                // with status 7.
                                ProgressModel progressModel = new ProgressModel(((CategoryFile) uploadModel.getPayload().getData()).getUrl(), uploadModel.getPayload().getTime(), 0, new File(uploadModel.getFile().getAbsolutePath()).length(), 7, uploadProgressDBModel.getToId(), 0);
                                // Rebuilds the payload from the original URL, type, caption, thumb
                                // and filter number, so the stored chat entry keeps its media
                                // fields while taking the new status.
                                Payload payload = new Payload(19, uploadModel.getPayload().senderId, uploadModel.getPayload().getName(),
                                        new CategoryFile(((CategoryFile) uploadModel.getPayload().getData()).getUrl(),
                                                ((CategoryFile) uploadModel.getPayload().getData()).getType(),
                                                ((CategoryFile) uploadModel.getPayload().getData()).getCaption(),
                                                false,
                                                ((CategoryFile) uploadModel.getPayload().getData()).getThumb(),
                                                0, new File(uploadModel.getFile().getAbsolutePath()).length(),
                                                7, 0,
                                                uploadModel.getName().split("\\.")[0],
                                                ((CategoryFile) uploadModel.getPayload().getData()).getFilterNumber()),
                                        uploadModel.getPayload().getTime());
                                // The status goes to the progress row, the payload data and the
                                // chat row, then a broadcast on INTENT_FILE_UPLOAD_PROGRESS
                                // notifies listeners.
                                uploadProgressDBModel.setStatus(7);
                                uploadProgressDBModel.save();
                                ((CategoryFile) payload.getData()).setUploadStatus(7);
                                ((CategoryFile) payload.getData()).setCurrentByteUploaded(0);
                                chat.data = Payload.dataToString(payload.data);
                                chat.save();
                                progressModel.setStatus(7);
                                progressModel.setCurrentByteUploaded(0);
                                Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                                intent.putExtra("upload_progress", progressModel);
                                LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                            }
                        }
                    } else {
                        // With flags 0, BIND_AUTO_CREATE is left out, so onServiceConnected only
                        // arrives while the service is running. uploadModel still points at the
                        // original file, and the converted and temp files are deleted only after
                        // the service has taken the upload.
                        MainApplication.mContext.bindService(new Intent(MainApplication.mContext, MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                ArrayList<FileUploadModel> fileList = new ArrayList<>();
                                fileList.add(uploadModel);
                                mService.uploadFile(fileList);
                                if (file.exists()) {
                                    file.delete();
                                }
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, 0);
                    }
                } else {
                    // At most 10 MB, or no larger than the source: the compressed video is sent.
                    try {
                        // Overwrites the file the upload model points at with the converted video,
                        // so the same File now holds the converted data for every later step.
                        copy(file, uploadModel.getFile());
                        if (isUploadCancel) {
                            FileUploadProgressDBModel uploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class).where(FileUploadProgressDBModel_Table.chatTime.eq(uploadModel.getPayload().getTime())).querySingle();
                            // With no progress row or no chat, the return skips the deletions
                            // below, so the converted and temp files stay on disk.
                            if (uploadProgressDBModel == null) {
                                return;
                            }
                            Chat chat = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(uploadModel.getPayload().getTime())).and(Chat_Table.senderId.like(uploadProgressDBModel.getToId() + "%")).querySingle();
                            if (chat == null) {
                                return;
                            }
                            // Unlike the oversized branch, the payload here points at the
                            // overwritten upload file with type mp4, and the status is 6.
                            ProgressModel progressModel = new ProgressModel(((CategoryFile) uploadModel.getPayload().getData()).getUrl(), uploadModel.getPayload().getTime(), 0, new File(uploadModel.getFile().getAbsolutePath()).length(), 6, uploadProgressDBModel.getToId(), 0);
                            Payload payload = new Payload(19, uploadModel.getPayload().senderId, uploadModel.getPayload().getName(),
                                    new CategoryFile(uploadModel.getFile().getAbsolutePath(),
                                            "mp4",
                                            ((CategoryFile) uploadModel.getPayload().getData()).getCaption(),
                                            false,
                                            ((CategoryFile) uploadModel.getPayload().getData()).getThumb(),
                                            0, new File(uploadModel.getFile().getAbsolutePath()).length(),
                                            6,
                                            uploadModel.getName().split("\\.")[0],
                                            ((CategoryFile) uploadModel.getPayload().getData()).getFilterNumber()),
                                    uploadModel.getPayload().getTime());
                            uploadProgressDBModel.setStatus(6);
                            uploadProgressDBModel.save();
                            ((CategoryFile) payload.getData()).setUploadStatus(6);
                            ((CategoryFile) payload.getData()).setCurrentByteUploaded(0);
                            chat.data = Payload.dataToString(payload.data);
                            chat.save();
                            progressModel.setStatus(6);
                            progressModel.setCurrentByteUploaded(0);
                            Intent intent = new Intent("INTENT_FILE_UPLOAD_PROGRESS");
                            intent.putExtra("upload_progress", progressModel);
                            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                        } else {
                            final ArrayList<FileUploadModel> fileList = new ArrayList<>();
                            // The name becomes the base name plus .mp4 (clip.mov becomes
                            // clip.mp4), and the payload's URL, type and total bytes are updated
                            // so the service sends the converted size.
                            uploadModel.setName(uploadModel.getName().split("\\.")[0] + ".mp4");
                            uploadModel.setFile(uploadModel.getFile());
                            ((CategoryFile) uploadModel.getPayload().getData()).setUrl(uploadModel.getFile().getAbsolutePath());
                            ((CategoryFile) uploadModel.getPayload().getData()).setType("mp4");
                            ((CategoryFile) uploadModel.getPayload().getData()).setTotalByteToBeUploaded(uploadModel.getFile().length());
                            // fileList is final so the callback can fill it. The deletions below
                            // run without waiting for the connection, because the converted bytes
                            // already live in the upload file.
                            MainApplication.mContext.bindService(new Intent(MainApplication.mContext, MqttConnectionManagerService.class), new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName name, IBinder service) {
                                    MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                    fileList.add(uploadModel);
                                    mService.uploadFile(fileList);
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) {

                                }
                            }, 0);
                        }
                        // Reached after either the cancel record or the bind; both staged files
                        // are removed.
                        if (file.exists()) {
                            file.delete();
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    } catch (Exception error) {
                        // A failed copy or database write is only logged; no upload starts and the
                        // staged files stay.
                        error.printStackTrace();
                    }
                }
            } else {
                if (!isCompresssed) {
                    // Large source whose conversion failed or threw: the original file is uploaded
                    // unchanged.
                    MainApplication.mContext.bindService(new Intent(MainApplication.mContext, MqttConnectionManagerService.class), new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                            ArrayList<FileUploadModel> fileList = new ArrayList<>();
                            fileList.add(uploadModel);
                            mService.uploadFile(fileList);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {

                        }
                    }, 0);
                }
            }
        } else {
            // Files of at most 10485760 bytes are sent without conversion or temp files.
            MainApplication.mContext.bindService(new Intent(MainApplication.mContext, MqttConnectionManagerService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                    ArrayList<FileUploadModel> fileList = new ArrayList<>();
                    fileList.add(uploadModel);
                    mService.uploadFile(fileList);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, 0);
        }
    }
}
