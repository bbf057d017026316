package com.obrivia.app.features.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.widget.CustomViewFlipper;

import java.io.File;
import java.util.ArrayList;
import org.json.JSONObject;

public class FragmentConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FragmentConversationMultiAdapter.OnLongPress{

    /**
     * Static, so every adapter instance shares this one list and it outlives any single adapter.
     */
    static ArrayList<JSONObject> jsonObjects = new ArrayList<>();

    public static class UploadViewHolder extends RecyclerView.ViewHolder{


        // Walks the ContextWrapper chain until an Activity is found
        private Activity getActivity(Context context) {
            // A null context or a base context that is not a wrapper ends the loop, since
            // instanceof is false for both.
            while (context instanceof ContextWrapper) {
                // Activity is itself a ContextWrapper, so it must be tested before unwrapping or
                // it would be skipped.
                if (context instanceof Activity) {
                    return (Activity)context;
                }
                context = ((ContextWrapper)context).getBaseContext();
            }
            // Reached when no Activity is in the chain, so callers must handle null.
            return null;
        }

    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder{

        View contentView, micIcon, downloadView, overlayView;
        ImageView avatarImage, filterImage, downloadImage;
        TextView nameText, fileSizeText, otherFileText, timeText;
        ImageButton downloadButton, cancelButton, retryButton;

        CircularProgressView determinateProgress, indeterminateProgress;

        CustomViewFlipper progressFlipper, receiptStatusFlipper;

        boolean hasFilter;

        /**
         * Eight entries, so a valid index here runs from 0 to 7.
         */
        int[] filterDrawables = { R.drawable.bg_filter_normal, R.drawable.bg_filter_alien, R.drawable.bg_filter_stadium, R.drawable.bg_filter_robot, R.drawable.bg_filter_balloon, R.drawable.bg_filter_fast, R.drawable.bg_filter_fish, R.drawable.bg_filter_accelerate };

        /**
         * Only sizeLabel gets the empty string; filePath starts as null.
         */
        String filePath, sizeLabel = "";
        int filterIndex = 0;
        String durationText = "";



        private DialogMediaMessageDetailsNew dialogMessageDetails;
        private File downloadingFile;
        private boolean isDownloadInProgress = false;
        private File file = null;
        private boolean canShare;

        /**
         * Each lookup returns null if the layout lacks that id, and a cast fails if the view has a
         * different type.
         */
        DownloadViewHolder(View itemView) {
            super(itemView);

            contentView = itemView;
            avatarImage = (ImageView) itemView.findViewById(R.ViewIds.avatar);
            micIcon = itemView.findViewById(R.ViewIds.mic);
            filterImage = (ImageView) itemView.findViewById(R.ViewIds.filter_image);
            nameText = (TextView) itemView.findViewById(R.ViewIds.name);
            otherFileText = (TextView) itemView.findViewById(R.ViewIds.other_file);
            downloadImage = (ImageView) itemView.findViewById(R.ViewIds.image_download);
            downloadButton = (ImageButton) itemView.findViewById(R.ViewIds.button_download);
            overlayView = itemView.findViewById(R.ViewIds.progress_wrapper);
            determinateProgress = (CircularProgressView) itemView.findViewById(R.ViewIds.progress_bar_determinate);
            indeterminateProgress = (CircularProgressView) itemView.findViewById(R.ViewIds.progress_bar_indeterminate);
            progressFlipper = (CustomViewFlipper) itemView.findViewById(R.ViewIds.viewFlipper_progress);
            receiptStatusFlipper = (CustomViewFlipper) itemView.findViewById(R.ViewIds.receipt_status);
            fileSizeText = (TextView) itemView.findViewById(R.ViewIds.sizeOfFileDownload);
            cancelButton = (ImageButton) itemView.findViewById(R.ViewIds.button_cancel);
            retryButton = (ImageButton) itemView.findViewById(R.ViewIds.button_retry);
            downloadView = itemView.findViewById(R.ViewIds.view_download);
            timeText = (TextView) itemView.findViewById(R.ViewIds.time);
        }



    }



}
