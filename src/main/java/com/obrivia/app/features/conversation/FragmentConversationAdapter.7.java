package com.obrivia.app.features.conversation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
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
import com.obrivia.app.db.FileDownloadProgressDBModel;
import com.obrivia.app.db.FileDownloadProgressDBModel_Table;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingleMediaScanner;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CustomViewFlipper;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress {

    /**
     * Both fields are static, so they are shared by every holder of every adapter instance. All
     * rows are bound against whichever conversation set them last.
     */
    private static boolean isGroup;
    private static String toId;
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();

    private static class Username {
        String memberId;
        boolean group;
        String username;

        public Username(String senderId) {
            username = senderId;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public boolean isGroup() {
            return group;
        }

        public void setGroup(boolean group) {
            this.group = group;
        }
    }

    /**
     * Holds one file message row. Views are looked up once here; avatarImage and
     * receiptStatusFlipper may be absent from the layout and are null-checked before use.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {

        /**
         * The filter drawables.
         */
        int[] filterDrawables = {R.drawable.bg_filter_normal, R.drawable.bg_filter_alien, R.drawable.bg_filter_stadium, R.drawable.bg_filter_robot,
                R.drawable.bg_filter_balloon, R.drawable.bg_filter_fast, R.drawable.bg_filter_fish, R.drawable.bg_filter_accelerate};
        String filePath;
        TextView fileSizeText;
        boolean hasFilter;
        String durationText = "";
        TextView nameText;
        ImageView avatarImage;
        View contentView;
        ImageView downloadImage;
        ImageButton downloadButton;
        TextView otherFileText;
        View downloadView;
        View overlayView;
        CircularProgressView determinateProgress;
        CustomViewFlipper progressFlipper;
        ImageButton cancelButton;
        ImageButton retryButton;
        TextView timeText;
        ImageView forwardImageView;
        CustomViewFlipper receiptStatusFlipper;
        View micIcon;
        private DialogMediaMessageDetailsNew dialogMessageDetails;
        private boolean isDownloadInProgress = false;
        private File file = null;
        private boolean canShare;
        private File downloadingFile;

        public DownloadViewHolder(View convertView) {
            super(convertView);
            forwardImageView = convertView.findViewById(R.id.image_view_forward);
            contentView = convertView.findViewById(R.id.layout_content);
            nameText = convertView.findViewById(R.id.text_view_name);
            downloadButton = convertView.findViewById(R.id.image_button_download);
            overlayView = convertView.findViewById(R.id.frame_layout_overlay);
            downloadView = convertView.findViewById(R.id.layout_download);
            progressFlipper = convertView.findViewById(R.id.view_flipper_download);
            cancelButton = convertView.findViewById(R.id.cancel_file_download);
            retryButton = convertView.findViewById(R.id.retry_file_download);
            otherFileText = convertView.findViewById(R.id.file_extenion);
            timeText = convertView.findViewById(R.id.text_view_time);
            downloadImage = convertView.findViewById(R.id.image_view_download);
            fileSizeText = convertView.findViewById(R.id.text_view_file_size);
            avatarImage = convertView.findViewById(R.id.image_view_avatar);
            receiptStatusFlipper = convertView.findViewById(R.id.receipt_status_flipper);
            micIcon = convertView.findViewById(R.id.mic_icon);

            determinateProgress = convertView.findViewById(R.id.determinate_progress_bar);
        }

        /**
         * Binds one chat message. The message data is JSON with url, type, thumb, isDownloaded and
         * optionally filterNumber. Listeners read holder fields such as file and downloadingFile
         * when clicked, so they use the values from the most recent bind.
         */
        public void bindItem(boolean isStarred, Chat chat) {

            String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
            timeText.setText(Utility.getMessageTime(chat.getTime()));

            Username userName = new Username("");
            if (isGroup) {
                userName.setMemberId(chat.getMemberId());
                userName.setGroup(isGroup);
            }

            if (avatarImage != null) {
                // Starred rows show the avatar and name. Otherwise the avatar is made INVISIBLE,
                // which keeps its space, while the name is GONE.
                if (isStarred) {
                    avatarImage.setVisibility(View.VISIBLE);
                    populateAvatar(avatarImage, nameText, userName, true);
                } else {
                    populateAvatar(avatarImage, nameText, userName, false);
                    avatarImage.setVisibility(View.INVISIBLE);
                    nameText.setVisibility(View.GONE);
                }
            }

            if (receiptStatusFlipper != null) {
                // The chat status is used directly as the flipper child index.
                receiptStatusFlipper.setDisplayedChild(chat.getStatus());
            }
            // Every key read below with getString, getBoolean or getInt outside its own try (url,
            // type, thumb, isDownloaded) throws JSONException if it is absent. That abandons the
            // rest of this bind, and the views keep whatever the previous binding set.
            try {

                // Holders are recycled, so per-item state from the previous chat is cleared before
                // the new one is bound.
                downloadingFile = null;
                durationText = "";
                otherFileText.setText("");
                JSONObject jsonObject = new JSONObject(chat.getData());
                final String receivedImage = jsonObject.getString("url") + "." + jsonObject.getString("type");
                final int fileCategory = ActivityConversation.checkIfExtAllowed(jsonObject.getString("type"));
                final String fileType = jsonObject.getString("type");

                final String thumb = jsonObject.getString("thumb");

                try {

                    // filterNumber 1 to 8 selects one of the eight entries in filterDrawables at
                    // index number - 1, so 1 maps to bg_filter_normal and 8 to
                    // bg_filter_accelerate. A value of 0 means no filter. Other values leave
                    // hasFilter as it was. A missing key is caught here, so only hasFilter is
                    // affected and binding continues.
                    int number = jsonObject.getInt("filterNumber");
                    if (number == 0) {
                        hasFilter = false;
                    } else if (number >= 1 && number <= 8) {
                        hasFilter = true;
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                final CategoryFile categoryFile = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                }.getType());


                // Chats whose toId starts with "secret" keep their files in internal storage. All
                // others use the shared file location. The same rule picks the target file in the
                // download and display paths below.
                if (!toId.startsWith("secret")) {
                    file = Utility.getFileName(jsonObject.getString("type"), chat.getTime());
                } else {
                    file = Utility.getInternalFileName(jsonObject.getString("type"), chat.getTime());
                }

                filePath = file.getAbsolutePath();

                downloadImage.setImageBitmap(null);
                downloadImage.setClickable(false);
                downloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent videoIntent = new Intent();
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            switch (fileCategory) {
                                case 0:
                                    ArrayList<String> imagePath = new ArrayList<>();

                                    // Image category opens a pager over every shared file of this
                                    // chat, with the tapped file passed as the one to show.
                                    // Nothing opens when the chat has no shared files.
                                    List<String> fileNames = Crud.getSharedFiles(toId);

                                    if (fileNames != null) {
                                        if (!toId.startsWith("secret")) {
                                            imagePath.addAll(Utility.getFileArrayListAbsolutePath(fileNames));
                                        } else {
                                            imagePath.addAll(Utility.getSecretFileArrayListAbsolutePath(fileNames));
                                        }
                                    }

                                    if (imagePath.size() != 0) {
                                        // Starting an activity from the application context rather
                                        // than an Activity requires FLAG_ACTIVITY_NEW_TASK.
                                        // Otherwise startActivity throws.
                                        Intent intent = new Intent(MainApplication.mContext, ViewPagerActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putStringArrayListExtra("IMAGE_URLS", imagePath);
                                        intent.putExtra("WEB_VIEW_URL", file.getAbsolutePath());
                                        MainApplication.mContext.startActivity(intent);
                                    }
                                    break;
                                case 1:
                                    // A zero-length file means it has not been written yet. The
                                    // download paths below create an empty file before the service
                                    // fills it, so both existence and length are checked before
                                    // anything is opened.
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        } catch (ActivityNotFoundException e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 2:
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                        } catch (Exception e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 3:
                                    if (file.exists() && file.length() != 0) {
                                        // In this category, "mov" files are refused before any
                                        // viewer is tried.
                                        if (fileType.equalsIgnoreCase("mov")) {
                                            Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.sorry_mov_files_not_supported_here), Toast.LENGTH_SHORT).show();
                                        } else {
                                            try {
                                                videoIntent.setAction("android.intent.action.VIEW");

                                                downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                            } catch (Exception e) {
                                                Log.i("FragmentConversationAda", "onClick: ");
                                                Toast.makeText(MainApplication.mContext, fileType.toUpperCase() + MainApplication.mContext.getString(R.string.sorry_this_file_is_not_supprted_here_), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 4:
                                    if (file.exists() && file.length() != 0) {
                                        // Category 4 opens in FullScreenGifActivity, which is told
                                        // the file is external and given its absolute path.
                                        Intent intent = new Intent(MainApplication.mContext, FullScreenGifActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("IS_EXTERNAL_GIF", true);
                                        intent.putExtra("FILE_PATH", file.getAbsolutePath());
                                        downloadImage.getContext().startActivity(intent);
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                default:
                                    if (file.exists() && file.length() != 0) {
                                        videoIntent.setAction("android.intent.action.VIEW");
                                        try {
                                            downloadImage.getContext().startActivity(Utility.openDocumentFiles(fileType, videoIntent, Uri.fromFile(file)));
                                        } catch (Exception e) {
                                            Log.i("FragmentConversationAda", "onClick: ");
                                            Toast.makeText(MainApplication.mContext, fileType.toUpperCase() + MainApplication.mContext.getString(R.string.sorry_this_file_is_not_supprted_here_), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(MainApplication.mContext, MainApplication.mContext.getString(R.string.excuse_please_file_missing_or_invalid), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressFlipper.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);

                        // The cancel broadcast carries no extras, only the action name. The
                        // buttons are switched to the retry state locally before it is sent.
                        Intent intent = new Intent("INTENT_FILE_DOWNLOAD_CANCEL");
                        LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(intent);
                    }
                });

                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry restores the indeterminate progress child and the cancel button
                        // before restarting the download.
                        progressFlipper.setVisibility(View.VISIBLE);
                        progressFlipper.setDisplayedChild(0);
                        retryButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        final Context context = retryButton.getContext();
                        ActivityConversation activity = (ActivityConversation) getActivity(downloadImage.getContext());
                        activity.createDirectories();
                        downloadingFile = Utility.getFileName(fileType, chat.getTime());
                        try {
                            // The target is recreated as an empty file before the service is
                            // bound. The download therefore starts from zero bytes, and the click
                            // handler's length check treats it as not yet available.
                            if (!downloadingFile.exists()) {
                                downloadingFile.createNewFile();
                            } else {
                                downloadingFile.delete();
                                downloadingFile.createNewFile();
                            }
                            // Flag 0 omits BIND_AUTO_CREATE. The connection is only delivered if
                            // MqttConnectionManagerService is already running; otherwise no
                            // download starts from this click.
                            context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName className, IBinder service) {
                                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                                    String fromUnhashed = PreferenceUtils.getCurrentUserId("");
                                    String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");

                                    // No request is sent without a stored user id and username.
                                    if (fromUnhashed.equals("") || currentUserUsername.equals("")) {
                                        return;
                                    }

                                    CategoryFile file = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                                    }.getType());

                                    Payload payload = new Payload(19, fromUnhashed, currentUserUsername, file, chat.getTime());

                                    // In a group, the payload's senderId becomes the group id, and
                                    // the current user is recorded as the member and display name.
                                    if (isGroup) {
                                        payload.senderId = toId;
                                        payload.memberId = fromUnhashed;
                                        payload.name = currentUserUsername;
                                    }

                                    // Retry reuses the progress row keyed by this chat's time.
                                    // When no row exists, nothing is downloaded and the service
                                    // stays bound.
                                    FileDownloadProgressDBModel model = SQLite.select()
                                            .from(FileDownloadProgressDBModel.class)
                                            .where(FileDownloadProgressDBModel_Table.chatTime.eq(chat.getTime()))
                                            .querySingle();

                                    if (model != null) {
                                        // The row is marked with status 3 before downloadFile is
                                        // called, so the stored state reflects an active download
                                        // as soon as it begins.
                                        model.setStatus(3);
                                        model.setToId(toId);
                                        model.setFileType(file.getType());
                                        model.save();

                                        // The file name comes from the categoryFile parsed at bind
                                        // time. The locally parsed copy is used only for the
                                        // payload.
                                        mqttConnectionManagerService.downloadFile(payload, downloadingFile, categoryFile.getFileName());
                                        // The service is unbound right after the download is
                                        // handed over. The connection is only needed to reach the
                                        // service instance.
                                        context.unbindService(this);
                                    }
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName name) {

                                }
                            }, 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Cleared so that a stale target from an earlier click is not reused
                        // before permission is granted.
                        downloadingFile = null;
                        downloadButton.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        overlayView.setVisibility(View.VISIBLE);
                        progressFlipper.setVisibility(View.VISIBLE);
                        progressFlipper.setDisplayedChild(0);
                        fileSizeText.setVisibility(View.VISIBLE);

                        if (categoryFile.getTotalByteToBeUploaded() > 0) {
                            // 1048576 is 1024 * 1024. Sizes above it are shown through
                            // fileSizeInFloatConverter with an "mb" suffix. Smaller sizes use
                            // integer division by 1024, so 524288 bytes shows "512 kb" and
                            // anything under 1024 bytes shows "0 kb".
                            if (categoryFile.getTotalByteToBeUploaded() > 1048576L) {
                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                fileSizeText.setText(sizeInFloat + " mb");
                            } else {
                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                            }
                        } else {
                            fileSizeText.setText("");
                        }

                        ActivityConversation activity = (ActivityConversation) getActivity(downloadImage.getContext());
                        // The size text and progress UI are shown immediately. The actual download
                        // waits for storage permission, and only the progress flipper is hidden
                        // when permission is denied.
                        Dexter.withActivity(activity)
                                .withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                                .withListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted(PermissionGrantedResponse response) {
                                        ActivityConversation activity = (ActivityConversation) getActivity(downloadImage.getContext());

                                        activity.createDirectories();

                                        // The name passed to the service is a category prefix
                                        // (IMG-, DOC-, AUDIO-, VIDEO-, GIF- or OTHERS-), followed
                                        // by the date string of the chat time and the raw chat
                                        // time. Extensions not listed fall into OTHERS-.
                                        if (!fileType.equalsIgnoreCase("jpg")
                                                && !fileType.equalsIgnoreCase("jpeg")
                                                && !fileType.equalsIgnoreCase("png")) {

                                            if (fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("pptx") || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("zip") || fileType.equalsIgnoreCase("rtf")
                                                    || fileType.equalsIgnoreCase("rar")) {
                                                durationText = "DOC-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("wav") || fileType.equalsIgnoreCase("mp3")
                                                    || fileType.equalsIgnoreCase("acc") || fileType.equalsIgnoreCase("m4a")) {
                                                durationText = "AUDIO-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mpe") || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                durationText = "VIDEO-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else if (fileType.equalsIgnoreCase("gif")) {
                                                durationText = "GIF-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            } else {
                                                durationText = "OTHERS-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                            }
                                        } else {
                                            durationText = "IMG-" + Utility.getDateString(chat.getTime()) + "-FLOCHAT-" + chat.getTime();
                                        }

                                        if (!toId.startsWith("secret")) {
                                            downloadingFile = Utility.getFileName(fileType, chat.getTime());

                                        } else {
                                            downloadingFile = Utility.getInternalFileName(fileType, chat.getTime());

                                        }
                                        try {
                                            if (!downloadingFile.exists()) {
                                                downloadingFile.createNewFile();
                                            } else {
                                                downloadingFile.delete();
                                                downloadingFile.createNewFile();
                                            }


                                            view.getContext().bindService(new Intent(view.getContext(), MqttConnectionManagerService.class), new ServiceConnection() {
                                                @Override
                                                public void onServiceConnected(ComponentName className, IBinder service) {

                                                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                                                    String fromUnhashed = PreferenceUtils.getCurrentUserId("");
                                                    String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");

                                                    if (fromUnhashed.equals("") || currentUserUsername.equals("")) {
                                                        return;
                                                    }

                                                    CategoryFile file = new Gson().fromJson(chat.data, new TypeToken<CategoryFile>() {
                                                    }.getType());

                                                    // The generated name replaces the original file name
                                                    // in the request payload and is also passed to
                                                    // downloadFile.
                                                    file.setFileName(durationText);

                                                    Payload payload = new Payload(19, fromUnhashed, currentUserUsername, file, chat.getTime());

                                                    if (isGroup) {
                                                        payload.senderId = toId;
                                                        payload.memberId = fromUnhashed;
                                                        payload.name = currentUserUsername;
                                                    }

                                                    // A first download always writes a new progress row
                                                    // with status 3. Retry later looks it up by
                                                    // chatTime.
                                                    FileDownloadProgressDBModel model = new FileDownloadProgressDBModel();
                                                    model.setUrl(file.getUrl());
                                                    model.setChatTime(payload.getTime());
                                                    model.setStatus(3);

                                                    model.setToId(toId);
                                                    model.setFileType(file.getType());
                                                    model.setThumb(file.getThumb());
                                                    model.save();

                                                    mqttConnectionManagerService.downloadFile(payload, downloadingFile, durationText);
                                                    // The service is unbound as soon as the download has
                                                    // been handed to it.
                                                    view.getContext().unbindService(this);
                                                }

                                                @Override
                                                public void onServiceDisconnected(ComponentName name) {

                                                }
                                            }, 0);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(PermissionDeniedResponse response) {

                                        // Only the progress flipper is hidden on denial. The
                                        // download button stays gone until the row is bound again.
                                        if (progressFlipper.getContext() != null) {
                                            progressFlipper.setVisibility(View.GONE);
                                        }

                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                                   PermissionToken token) {
                                        token.continuePermissionRequest();
                                    }
                                }).check();

                    }
                });

                downloadImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A new details dialog is only built when none exists or the previous one
                        // is closed, so repeated long presses do not stack dialogs.
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            // senderId must contain a ":"; the part before the last one is passed
                            // on. Without a ":", lastIndexOf returns -1 and substring throws.
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(downloadImage.getContext(), chat, "", "", "",
                                    chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, currentUserUsername, canShare, false, filePath, isDownloadInProgress);
                        }

                        return true;
                    }
                });

                downloadView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (dialogMessageDetails == null || !dialogMessageDetails.isShowing()) {
                            // This version of the dialog receives an empty path instead of
                            // filePath.
                            dialogMessageDetails = new DialogMediaMessageDetailsNew(downloadImage.getContext(), chat, "", "", "",
                                    chat.senderId.substring(0, chat.senderId.lastIndexOf(":")), false, currentUserUsername, canShare, false, "", isDownloadInProgress);
                        }
                        return true;
                    }
                });


                // When isDownloaded is set, the download controls are hidden at once. The preview
                // and progress state are only filled in after storage permission is granted.
                if (jsonObject.getBoolean("isDownloaded")) {

                    downloadView.setVisibility(View.GONE);
                    fileSizeText.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);

                    ActivityConversation activity = (ActivityConversation) getActivity(downloadImage.getContext());
                    Dexter.withActivity(activity)
                            .withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .withListener(new PermissionListener() {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                    ActivityConversation activity = (ActivityConversation) getActivity(downloadImage.getContext());

                                    activity.createDirectories();

                                    // Upload status 1 is the only state that makes the preview
                                    // clickable and shareable and loads the stored file itself.
                                    if (categoryFile.getUploadStatus() == 1) {
                                        isDownloadInProgress = false;
                                        canShare = true;
                                        downloadImage.setClickable(true);
                                        cancelButton.setVisibility(View.GONE);
                                        retryButton.setVisibility(View.GONE);
                                        overlayView.setVisibility(View.GONE);
                                        downloadImage.setImageBitmap(null);

                                        File contentFile;
                                        if (!toId.startsWith("secret")) {
                                            contentFile = Utility.getFileName(fileType, chat.getTime());
                                        } else {
                                            contentFile = Utility.getInternalFileName(fileType, chat.getTime());
                                        }
                                        if (fileType.equalsIgnoreCase("jpg")
                                                || fileType.equalsIgnoreCase("jpeg")
                                                || fileType.equalsIgnoreCase("png")) {
                                            if (otherFileText.getVisibility() == View.VISIBLE) {
                                                otherFileText.setVisibility(View.GONE);
                                            }
                                            // If the stored file is gone, the Glide request is
                                            // cleared and the embedded Base64 thumbnail is decoded
                                            // instead. Clearing stops a pending load from
                                            // overwriting it.
                                            if (contentFile.exists()) {
                                                try {
                                                    Glide.with(downloadButton.getContext()).asBitmap().load(Uri.fromFile(contentFile)).into(downloadImage);
                                                    // The scanner is created for its side effect on the
                                                    // stored file; the reference itself is not used.
                                                    SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Glide.with(MainApplication.mContext).clear(downloadImage);
                                                byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                            }
                                        } else {
                                            if (fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("docx")
                                                    || fileType.equalsIgnoreCase("txt")
                                                    || fileType.equalsIgnoreCase("pdf")
                                                    || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("pptx")
                                                    || fileType.equalsIgnoreCase("xlsx")) {

                                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.doc));
                                            } else if (fileType.equalsIgnoreCase("gif")) {
                                                if (otherFileText.getVisibility() == View.VISIBLE) {
                                                    otherFileText.setVisibility(View.GONE);
                                                }
                                                if (contentFile.exists()) {
                                                    try {
                                                        Glide.with(downloadButton.getContext()).asGif().load(Uri.fromFile(contentFile)).into(downloadImage);
                                                        SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Glide.with(MainApplication.mContext).clear(downloadImage);
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav")
                                                    || fileType.equalsIgnoreCase("acc") || fileType.equalsIgnoreCase("m4a")) {
                                                if (!hasFilter) {
                                                    downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                                                } else {
                                                    try {
                                                        int number = jsonObject.getInt("filterNumber");
                                                        downloadImage.setImageResource(filterDrawables[number - 1]);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("mov")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                // An empty thumb string is skipped for video, so the
                                                // image is left as cleared at bind time.
                                                if (!thumb.equals("")) {
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            }
                                            otherFileText.setVisibility(View.VISIBLE);
                                            otherFileText.setText(fileType.toUpperCase());
                                            if (contentFile.exists()) {
                                                try {
                                                    SingleMediaScanner scanner = new SingleMediaScanner(MainApplication.mContext, contentFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // The file is not complete yet, so only the thumbnail or a type icon is shown
                                        if (fileType.equalsIgnoreCase("jpg")
                                                || fileType.equalsIgnoreCase("jpeg")
                                                || fileType.equalsIgnoreCase("png")) {
                                            if (otherFileText.getVisibility() == View.VISIBLE) {
                                                otherFileText.setVisibility(View.GONE);
                                            }
                                            byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                            downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                        } else {
                                            if (fileType.equalsIgnoreCase("doc")
                                                    || fileType.equalsIgnoreCase("docx")
                                                    || fileType.equalsIgnoreCase("txt")
                                                    || fileType.equalsIgnoreCase("pdf")
                                                    || fileType.equalsIgnoreCase("ppt")
                                                    || fileType.equalsIgnoreCase("xls")
                                                    || fileType.equalsIgnoreCase("pptx")
                                                    || fileType.equalsIgnoreCase("xlsx")) {

                                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.doc));
                                            } else if (fileType.equalsIgnoreCase("mp3") || fileType.equalsIgnoreCase("wav")
                                                    || fileType.equalsIgnoreCase("acc")) {
                                                if (!hasFilter) {
                                                    downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                                                } else {
                                                    try {
                                                        int number = jsonObject.getInt("filterNumber");
                                                        downloadImage.setImageResource(filterDrawables[number - 1]);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } else if (fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("mpg") || fileType.equalsIgnoreCase("mpeg")
                                                    || fileType.equalsIgnoreCase("mp4") || fileType.equalsIgnoreCase("avi") || fileType.equalsIgnoreCase("mov")
                                                    || fileType.equalsIgnoreCase("3gpp")) {
                                                if (!thumb.equals("")) {
                                                    byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                                                    downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                                                }
                                            }
                                            otherFileText.setVisibility(View.VISIBLE);
                                            otherFileText.setText(fileType.toUpperCase());
                                        }

                                        // Status 0 shows progress with cancel. Statuses 4 and 2
                                        // show retry with the total size. Any other status leaves
                                        // the buttons as set above.
                                        if (categoryFile.getUploadStatus() == 0) {
                                            isDownloadInProgress = true;
                                            canShare = false;
                                            cancelButton.setVisibility(View.VISIBLE);
                                            retryButton.setVisibility(View.GONE);
                                            overlayView.setVisibility(View.VISIBLE);

                                            // Float division does not throw when the total is 0;
                                            // it yields NaN or Infinity. The value is only read in
                                            // the final else branch, where the total is known to
                                            // be non-zero.
                                            float percentage = ((float) categoryFile.getCurrentByteUploaded() / categoryFile.getTotalByteToBeUploaded()) * 100;
                                            // A zero total hides the overlay and size. Zero bytes
                                            // so far shows the indeterminate child 0. Anything
                                            // else shows the determinate bar.
                                            if (categoryFile.getTotalByteToBeUploaded() == 0) {
                                                overlayView.setVisibility(View.GONE);
                                                fileSizeText.setVisibility(View.GONE);
                                            } else if (categoryFile.getCurrentByteUploaded() == 0) {
                                                overlayView.setVisibility(View.VISIBLE);
                                                fileSizeText.setVisibility(View.GONE);
                                                progressFlipper.setDisplayedChild(0);
                                            } else {
                                                overlayView.setVisibility(View.VISIBLE);
                                                progressFlipper.setDisplayedChild(1);
                                                fileSizeText.setVisibility(View.VISIBLE);
                                                // Integer progress percentage for the determinate
                                                // bar. The enclosing branch has already ruled out a
                                                // zero total, so this division cannot throw.
                                                // Example: 300000 of 1200000 bytes gives (300000 *
                                                // 100) / 1200000 = 25.
                                                determinateProgress.setProgress((int) ((categoryFile.getCurrentByteUploaded() * 100) / categoryFile.getTotalByteToBeUploaded()));
                                                if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                    String sizeInFloat = fileSizeInFloatConverter(categoryFile.getCurrentByteUploaded());
                                                    String sizeInFloat2 = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                    fileSizeText.setText(sizeInFloat + " / " + sizeInFloat2 + " mb");
                                                } else {
                                                    fileSizeText.setText((categoryFile.getCurrentByteUploaded() / 1024) + " / " + (categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                                }
                                                // Near the end the bar switches back to the
                                                // indeterminate child and hides the size text.
                                                // Example: 998500 of 1000000 bytes is 99.85 percent,
                                                // which exceeds 99.8, so the spinner shows instead
                                                // of a bar stuck just below full.
                                                if (percentage > 99.8) {
                                                    overlayView.setVisibility(View.VISIBLE);
                                                    progressFlipper.setDisplayedChild(0);
                                                    fileSizeText.setVisibility(View.GONE);
                                                }
                                            }

                                        } else if (categoryFile.getUploadStatus() == 4) {

                                            isDownloadInProgress = false;
                                            canShare = false;
                                            cancelButton.setVisibility(View.GONE);
                                            retryButton.setVisibility(View.VISIBLE);
                                            progressFlipper.setVisibility(View.GONE);
                                            fileSizeText.setVisibility(View.VISIBLE);
                                            if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                fileSizeText.setText(sizeInFloat + " mb");
                                            } else {
                                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                            }

                                        } else if (categoryFile.getUploadStatus() == 2) {

                                            isDownloadInProgress = false;
                                            canShare = false;
                                            cancelButton.setVisibility(View.GONE);
                                            retryButton.setVisibility(View.VISIBLE);
                                            progressFlipper.setVisibility(View.GONE);
                                            fileSizeText.setVisibility(View.VISIBLE);
                                            if (categoryFile.getCurrentByteUploaded() > 1048576L) {
                                                String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                                                fileSizeText.setText(sizeInFloat + " mb");
                                            } else {
                                                fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse response) {

                                    if (overlayView.getContext() != null) {
                                        overlayView.setVisibility(View.GONE);
                                    }

                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                               PermissionToken token) {
                                    token.continuePermissionRequest();
                                }
                            }).check();
                } else {
                    // Not yet downloaded: the download button is shown, and share and the progress
                    // UI are disabled.
                    isDownloadInProgress = false;
                    canShare = false;
                    downloadView.setVisibility(View.VISIBLE);
                    progressFlipper.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    otherFileText.setVisibility(View.VISIBLE);
                    otherFileText.setText(fileType.toUpperCase());
                    // The overlay and size are only shown when a positive total size is known.
                    if (categoryFile.getTotalByteToBeUploaded() > 0) {
                        overlayView.setVisibility(View.VISIBLE);
                        fileSizeText.setVisibility(View.VISIBLE);
                        if (categoryFile.getTotalByteToBeUploaded() > 1048576L) {
                            String sizeInFloat = fileSizeInFloatConverter(categoryFile.getTotalByteToBeUploaded());
                            fileSizeText.setText(sizeInFloat + " mb");
                        } else {
                            fileSizeText.setText((categoryFile.getTotalByteToBeUploaded() / 1024) + " kb");
                        }
                    } else {
                        fileSizeText.setVisibility(View.GONE);
                        overlayView.setVisibility(View.GONE);
                    }
                    if (!thumb.equals("")) {
                        byte[] filteredBytes = Base64.decode(thumb, Base64.DEFAULT);
                        downloadImage.setImageBitmap(BitmapFactory.decodeByteArray(filteredBytes, 0, filteredBytes.length));
                    } else {
                        // Without a thumbnail, only "wav" gets an icon here, and its filter index
                        // comes from categoryFile rather than the JSON.
                        if (fileType.equalsIgnoreCase("wav")) {
                            if (!hasFilter) {
                                downloadImage.setImageDrawable(MainApplication.mContext.getResources().getDrawable(R.drawable.audio));
                            } else {
                                try {
                                    int number = categoryFile.getFilterNumber();
                                    downloadImage.setImageResource(filterDrawables[number - 1]);
                                } catch (Exception e) {
                                    e.printStackTrace();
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

}
