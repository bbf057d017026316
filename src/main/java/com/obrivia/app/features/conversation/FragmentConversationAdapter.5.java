package com.obrivia.app.features.conversation;
import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.db.FileUploadProgressDBModel_Table;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.models.conversation.FileUploadModel;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.videocompression.VideoCompressor;
import com.obrivia.app.widget.CustomViewFlipper;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress {

    /**
     * Static, so every adapter and holder shares these values. isGroup and toId are read when a
     * button is tapped, not when the row is bound.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();
    private static boolean isGroup;
    private static String toId;

    public interface AdapterToFrag {
        void scrollToPosition(int position);

        void onPublish(Payload payload);

    }

    /**
     * Binds a sent file message: preview, type label, upload progress, and the upload, cancel and
     * details actions.
     */
    public static class UploadViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView timeLabel, otherFile, fileSize;
        /**
         * canShare and isUploading are passed to the details dialog at long press, so they must be
         * current when it opens.
         */
        private boolean canShare = false;
        CircularProgressView determinateProgress;
        CustomViewFlipper receiptFlipper, progressFlipper;
        private boolean isUploading = false;
        ImageView downloadImage,filterImage;
        ImageButton downloadButton;
        private DialogMediaMessageDetailsNew dialogMessageDetails;
        ImageButton cancelButton;
        View container, progressOverlay;
        boolean hasFilter;
        /**
         * Eight backgrounds in filter order, indexed by filterNumber - 1.
         */
        int[] filterDrawables = new int[]{R.drawable.bg_filter_normal, R.drawable.bg_filter_alien, R.drawable.bg_filter_stadium, R.drawable.bg_filter_robot, R.drawable.bg_filter_balloon, R.drawable.bg_filter_fast, R.drawable.bg_filter_fish, R.drawable.bg_filter_accelerate};

        /**
         * Rebinds every listener and state flag for chat. Malformed chat data is logged, and views
         * not yet set keep what the previous bind left.
         */
        public void bindItem(boolean multiSelect, int index, Chat chat, boolean showStatus, int lastDeliveredChatIndex, AdapterToFrag frag) {
            String currentUserUsername;
            timeLabel.setText(Utility.getMessageTime(chat.getTime()));
            currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
            // chat.getStatus() is used directly as the child index, so it must lie within the
            // flipper's children.
            if (showStatus && receiptFlipper != null) {
                receiptFlipper.setDisplayedChild(chat.getStatus());
            }
            try {
                final JSONObject json = new JSONObject(chat.getData());
                final int type = ActivityConversation.checkIfExtAllowed(json.getString("type"));
                final String extension = json.getString("type");
                try {
                    // 0 means no filter, and 1..8 select one of the eight filterDrawables entries.
                    // The number is read again where the drawable is chosen.
                    int filterNumber = json.getInt("filterNumber");
                    if (filterNumber == 0) {
                        hasFilter = false;
                    } else if (filterNumber >= 1 && filterNumber <= 8) {
                        hasFilter = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reinstalled on every bind so a recycled holder opens the file of the chat it now
                // shows. json and type are the values from this bind.
                downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            File file = new File(json.getString("url"));
                            switch (type) {
                                case 0:
                                    otherFile.setVisibility(View.GONE);
                                    ArrayList<String> imageUrlList = new ArrayList<>();
                                    List<String> imagePaths = null;
                                    // toId is static and read at click time, so the gallery uses
                                    // the conversation set on the adapter when the image is
                                    // tapped.
                                    imagePaths = Crud.getSharedFiles(toId);
                                    if (imagePaths != null) {
                                        imageUrlList.addAll(Utility.getFileArrayListAbsolutePath(imagePaths));
                                        // Nothing opens when no shared file paths resolve. A null
                                        // list also falls through without opening the viewer.
                                        if (imageUrlList.size() == 0)
                                            return;
                                        Intent activityIntent = new Intent(MainApplication.mContext, ViewPagerActivity.class);
                                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activityIntent.putStringArrayListExtra("IMAGE_URLS", imageUrlList);
                                        activityIntent.putExtra("WEB_VIEW_URL", file.getAbsolutePath());
                                        MainApplication.mContext.startActivity(activityIntent);
                                        break;

                                    }
                                    break;
                                case 1:
                                    // Missing or empty files show a toast instead of opening a
                                    // viewer.
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    otherFile.setVisibility(View.VISIBLE);
                                    otherFile.setText(extension.toUpperCase());
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    try {
                                        // openDocumentFiles builds the viewer intent. If no
                                        // activity handles it, startActivity throws and the
                                        // failure is only logged.
                                        downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        Log.i("FragmentConversationAda", "onClick: ");
                                    }
                                    break;
                                case 2:
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    otherFile.setVisibility(View.VISIBLE);
                                    otherFile.setText(extension.toUpperCase());
                                    intent.setAction(android.content.Intent.ACTION_VIEW);
                                    try {
                                        downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                    } catch (Exception e) {
                                        Log.i("FragmentConversationAda", "onClick: ");
                                    }

                                    break;
                                case 4:
                                    if (file.exists() && file.length() != 0) {
                                        Intent viewIntent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        viewIntent.putExtra("IS_EXTERNAL_GIF", true);
                                        viewIntent.putExtra("FILE_PATH", file.getAbsolutePath());
                                        downloadImage.getContext().startActivity(viewIntent);
                                    } else
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    if (!file.exists() || file.length() == 0) {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    } else {
                                        otherFile.setVisibility(View.VISIBLE);
                                        otherFile.setText(extension.toUpperCase());
                                        // mov passes the video thumbnail branch but is refused
                                        // here with a toast.
                                        if (extension.equalsIgnoreCase("mov")) {
                                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.sorry_mov_files_not_supported_here), Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                                downloadImage.getContext().startActivity(Utility.openDocumentFiles(extension, intent, Uri.fromFile(file)));
                                            } catch (Exception e) {
                                                Log.e("FragmentConversationAda", "onClick:");
                                            }
                                        }
                                    }

                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // This sets the label and default icon by type code. The extension checks below
                // run afterwards and override the image and label visibility for known extensions,
                // so their order matters.
                switch (type) {
                    case 0:
                        otherFile.setVisibility(View.GONE);
                        break;
                    case 1:
                        otherFile.setVisibility(View.VISIBLE);
                        if (!hasFilter) {
                            downloadImage.setImageResource(R.drawable.audio);
                        } else {
                            try {
                                int filterNumber = json.getInt("filterNumber");
                                // filterNumber 1..8 maps to filterDrawables index 0..7, e.g. 3
                                // shows bg_filter_stadium. The catch keeps the previous image when
                                // the key is absent or the index falls outside the array.
                                downloadImage.setImageResource(filterDrawables[filterNumber - 1]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        otherFile.setText(extension.toUpperCase());
                        break;
                    case 2:
                        otherFile.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.doc);
                        otherFile.setText(extension.toUpperCase());
                        break;

                    case 3:
                        otherFile.setVisibility(View.VISIBLE);
                        otherFile.setText(extension.toUpperCase());
                        break;
                    case 4:
                        otherFile.setVisibility(View.GONE);
                        break;
                    default:
                        otherFile.setVisibility(View.VISIBLE);
                        otherFile.setText(extension.toUpperCase());
                        break;
                }

                Gson gson = new Gson();
                Type type1 = new TypeToken<CategoryFile>() {
                }.getType();
                final CategoryFile categoryFile = gson.fromJson(chat.data, type1);

                // Images hide any label the type switch showed and load the local file when it
                // exists, otherwise the stored thumbnail.
                if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")) {
                    if (otherFile.getVisibility() == View.VISIBLE) {
                        otherFile.setVisibility(View.GONE);
                    }
                    File file = new File(json.getString("url"));
                    if (file.exists()) {
                        Glide.with(rootView.getContext()).asBitmap().load(Uri.fromFile(file)).into(downloadImage);
                        // The path built from extension and chat time is handed to the media
                        // scanner so the file is indexed for other apps.
                        MediaScannerConnection.scanFile(rootView.getContext(), new String[]{Utility.getFileName(extension, chat.getTime()).getAbsolutePath()}, null, null);
                    } else {
                        // Clearing any Glide request left on this recycled view keeps it from
                        // later overwriting the thumbnail set below.
                        Glide.with(MainApplication.mContext).clear(downloadImage);
                        // An empty thumb string leaves the view without an image. Otherwise the
                        // encoded thumbnail is decoded to a bitmap.
                        if (!categoryFile.getThumb().equals("")) {
                            Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                            downloadImage.setImageBitmap(bitmap);
                        }
                    }
                } else if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("xls")
                        || extension.equalsIgnoreCase("pptx") || extension.equalsIgnoreCase("xlsx")) {
                    downloadImage.setImageDrawable( MainApplication.mContext.getResources().getDrawable(R.drawable.doc));

                } else if (extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("acc") || extension.equalsIgnoreCase("m4a")) {

                    if (!hasFilter) {
                        downloadImage.setImageDrawable( MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                    } else {
                        try {
                            int filterNumber = json.getInt("filterNumber");
                            downloadImage.setImageResource(filterDrawables[filterNumber - 1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gpp")) {
                    if (!categoryFile.getThumb().equals("")) {
                        Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                        downloadImage.setImageBitmap(bitmap);
                    }

                } else if (extension.equalsIgnoreCase("gif")) {
                    if (otherFile.getVisibility() == View.VISIBLE) {
                        otherFile.setVisibility(View.GONE);
                    }
                    File file = new File(json.getString("url"));
                    if (file.exists()) {
                        Glide.with(rootView.getContext()).asGif().load(Uri.fromFile(file)).into(downloadImage);
                        MediaScannerConnection.scanFile(rootView.getContext(), new String[]{Utility.getFileName(extension, chat.getTime()).getAbsolutePath()}, null, null);
                    } else {
                        Glide.with(MainApplication.mContext).clear(downloadImage);
                        if (!categoryFile.getThumb().equals("")) {
                            Bitmap bitmap = Utility.StringToBitMap(categoryFile.getThumb());
                            downloadImage.setImageBitmap(bitmap);
                        }
                    }
                } else {
                    // Unknown extensions clear the image and show only the extension as text.
                    downloadImage.setImageBitmap(null);
                    otherFile.setVisibility(View.VISIBLE);
                    otherFile.setText(extension.toUpperCase());
                }
                downloadButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Despite its name, downloadButton starts or retries the upload of the
                        // local file through MqttConnectionManagerService.
                        isUploading = true;
                        progressOverlay.setVisibility(View.VISIBLE);
                        // Shows the size before the first progress update. Above 1 MiB it goes
                        // through fileSizeInFloatConverter in mb, above 1 KiB as whole kb (5000
                        // bytes shows "4kb"), otherwise in bytes; 0 leaves the label blank.
                        if (categoryFile.getTotalByteToBeUploaded() != 0) {
                            if (categoryFile.getTotalByteToBeUploaded() > (1024 * 1024)) {
                                fileSize.setText(fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded()) + " mb");
                            } else if (categoryFile.getTotalByteToBeUploaded() > (1024)) {
                                fileSize.setText((categoryFile.getTotalByteToBeUploaded() / (1024)) + "kb");
                            } else {
                                fileSize.setText(categoryFile.getTotalByteToBeUploaded() + "bytes");
                            }
                        } else {
                            fileSize.setText("");
                        }
                        downloadButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        final Context context = downloadButton.getContext();
                        // Flags 0 leave out BIND_AUTO_CREATE, so onServiceConnected only fires
                        // when the MQTT service is already running. Otherwise the tap only changes
                        // the buttons and the size label.
                        context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService service1 = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                String currentUserId = PreferenceUtils.getCurrentUserId("");
                                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                                if (currentUserId.equals("") || currentUserUsername.equals(""))
                                    return;
                                ArrayList<FileUploadModel> fileUploadModelList = new ArrayList<>();
                                Gson gson = new Gson();
                                Type type1 = new TypeToken<CategoryFile>() {
                                }.getType();
                                // This is parsed again from chat.data at connect time, so the
                                // payload reflects the stored data rather than the copy captured
                                // at bind.
                                CategoryFile categoryFile = gson.fromJson(chat.data, type1);
                                Payload payload = new Payload(19, currentUserId, currentUserUsername, categoryFile,
                                        chat.getTime());
                                // In a group the payload's senderId carries toId, memberId carries
                                // the current user id, and name is set to the username.
                                if (isGroup) {
                                    payload.senderId = toId;
                                    payload.memberId = currentUserId;
                                    payload.name = currentUserUsername;
                                }
                                //retrieving the upload progress row of this chat
                                FileUploadProgressDBModel fileUploadProgressDBModel = SQLite.select().from(FileUploadProgressDBModel.class)
                                        .where(FileUploadProgressDBModel_Table.chatTime.eq(chat.getTime())).querySingle();
                                // Upload rows are matched to chats by chatTime. Without a row
                                // there is nothing to resume, so the tap stops here.
                                if (fileUploadProgressDBModel == null)
                                    return;
                                FileUploadModel fileUploadModel = new FileUploadModel(fileUploadProgressDBModel.getFileName(), new File(categoryFile.getUrl()), payload);
                                fileUploadModelList.add(fileUploadModel);
                                // Only statuses 2, 4, 5, 6 and 7 start work. Every path below
                                // first saves the row as 3 or 5, so a second tap while the row
                                // holds 3 does nothing instead of queueing the same file twice.
                                if (fileUploadProgressDBModel.getStatus() == 4 ||
                                        fileUploadProgressDBModel.getStatus() == 2 ||
                                        fileUploadProgressDBModel.getStatus() == 6 ||
                                        fileUploadProgressDBModel.getStatus() == 7 ||
                                        fileUploadProgressDBModel.getStatus() == 5) {
                                    if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mpe") || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("3gpp")) {
                                        File file = new File(String.valueOf(((CategoryFile)payload.getData()).getUrl()));
                                        // 10485760 bytes is 10 * 1024 * 1024 (10 MiB). A larger
                                        // video only gets a toast, and its status row stays
                                        // unchanged, so the tap can be repeated.
                                        if (file.length() > 10485760L) {
                                            Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.file_size_exceeds));
                                        } else if (fileUploadProgressDBModel.getStatus() == 6) {
                                            fileUploadProgressDBModel.setStatus(3);
                                            fileUploadProgressDBModel.save();
                                            service1.uploadFile(fileUploadModelList);
                                        } else {
                                            fileUploadProgressDBModel.setStatus(5);
                                            fileUploadProgressDBModel.save();
                                            VideoCompressor videoCompressor = new VideoCompressor(new FileUploadModel(fileUploadProgressDBModel.getFileName(), file, payload));
                                            videoCompressor.execute(String.valueOf(((CategoryFile)payload.getData()).getUrl()));
                                        }
                                    } else {
                                        fileUploadProgressDBModel.setStatus(3);
                                        fileUploadProgressDBModel.save();
                                        service1.uploadFile(fileUploadModelList);
                                    }
                                }
                                // The connection serves this single request and is released once
                                // the work is handed over.
                                context.unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, 0);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        isUploading = false;
                        cancelButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        fileSize.setText("");
                        progressOverlay.setVisibility(View.GONE);
                        // The broadcast carries no extras, so receivers act on the action name
                        // alone.
                        Intent intent = new Intent("INTENT_FILE_UPLOAD_CANCEL");
                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);

                    }
                });

                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            // senderId must contain ':'. The part before the last one is passed,
                            // e.g. "abc:12" gives "abc". A new dialog is built only when none is
                            // showing, so repeated long presses do not stack dialogs.
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(rootView.getContext(), chat, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showStatus, currentUserUsername, canShare, true, "", isUploading);
                        }
                        return true;
                    }
                });
                downloadImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            // Same dialog rule as the root view's handler.
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(rootView.getContext(), chat, "", "", "", chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), showStatus, currentUserUsername, canShare, true, "", isUploading);
                        }
                        return true;
                    }
                });
                // A downloaded file is final: no buttons, no overlay, and sharing is allowed from
                // the details dialog.
                if (json.getBoolean("isDownloaded")) {
                    isUploading = false;
                    canShare = true;
                    downloadButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    progressOverlay.setVisibility(View.GONE);
                } else {
                    progressOverlay.setVisibility(View.VISIBLE);
                    // For files not yet marked downloaded, storage permission is checked on every
                    // bind. Button state is set only in the granted callback, so when permission
                    // is denied the overlay stays and only the progress flipper hides.
                    Dexter.withActivity(getActivity(downloadImage.getContext())).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // The host activity creates the storage folders. Hosts other than
                            // ActivityConversation and ActivityBot skip this step.
                            if (getActivity(downloadImage.getContext()) instanceof ActivityConversation) {
                                ((ActivityConversation) getActivity(downloadImage.getContext())).createDirectories();
                            } else if (getActivity(downloadImage.getContext()) instanceof ActivityBot) {
                                ((ActivityBot) getActivity(downloadImage.getContext())).createDirectories();
                            }
                            Gson gson = new Gson();
                            Type type1 = new TypeToken<CategoryFile>() {
                            }.getType();
                            CategoryFile categoryFile = gson.fromJson(chat.data, type1);

                            // Upload status 0 shows progress, 1 allows sharing, and 2, 4, 6 and 7
                            // bring back the download button for a retry. Any other value changes
                            // nothing here.
                            if (categoryFile.getUploadStatus() == 0) {
                                isUploading = true;
                                canShare = false;
                                // While uploading, only the root view loses its long-press
                                // handler. The preview image keeps its own, so the details dialog
                                // can still be opened from there.
                                rootView.setOnLongClickListener(null);
                                cancelButton.setVisibility(View.VISIBLE);
                                downloadButton.setVisibility(View.GONE);

                                // A zero total means no progress has been reported yet, so the
                                // indeterminate child 0 is shown.
                                if (categoryFile.getTotalByteToBeUploaded() == 0) {
                                    progressFlipper.setDisplayedChild(0);
                                } else if (categoryFile.getTotalByteToBeUploaded() != 0) {
                                    // This is the percentage of bytes sent, e.g. 512 of 2048 bytes
                                    // gives 25. Total is non-zero on this branch, so the division
                                    // cannot be by zero.
                                    float completed = (100 * categoryFile.getCurrentByteUploaded()) / (categoryFile.getTotalByteToBeUploaded());
                                    progressFlipper.setDisplayedChild(1);
                                    determinateProgress.setProgress(completed);
                                    if (categoryFile.getTotalByteToBeUploaded() > (1024 * 1024)) {
                                        fileSize.setText(fileSizeInFloatConverter(categoryFile.getCurrentByteUploaded()) + " / " + fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded()) + " mb");
                                    } else {
                                        fileSize.setText((categoryFile.getCurrentByteUploaded() / 1024) + " / " + (categoryFile.getTotalByteToBeUploaded() / 1024) + "kb");
                                    }
                                    // Above 99.8 percent the bar switches back to child 0 and
                                    // cancel is hidden, so a nearly finished upload cannot be
                                    // cancelled from the row.
                                    if (completed > 99.8) {
                                        progressFlipper.setDisplayedChild(0);
                                        cancelButton.setVisibility(View.GONE);
                                    }
                                }
                            } else if (categoryFile.getUploadStatus() == 2) {
                                isUploading = false;
                                canShare = false;
                                downloadButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 1) {
                                isUploading = false;
                                canShare = true;
                                downloadButton.setVisibility(View.GONE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 4) {
                                isUploading = false;
                                canShare = false;
                                downloadButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);

                            } else if (categoryFile.getUploadStatus() == 6 || categoryFile.getUploadStatus() == 7) {
                                isUploading = false;
                                canShare = false;
                                downloadButton.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                progressOverlay.setVisibility(View.GONE);
                            }

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            if (progressFlipper.getContext() != null)
                                progressFlipper.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // This continues straight to the system prompt without showing a
                            // rationale first.
                            token.continuePermissionRequest();
                        }
                    })
                            .check();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
