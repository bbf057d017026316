/*
 * Keeps its own copy of the entry list plus two modes. adapterType decides how an entry is loaded
 * and whether deleting is possible at all, and profileType limits deleting to one's own profile.
 * setDataChanged replaces all three and redraws every row. Holder listeners read the list, the
 * modes and the listener when an event happens, not when the holder was made, so old holders act
 * on current data.
 */
package com.obrivia.app.features.profile_2.otherprofile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.features.food.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of the profile screens: teleport submissions (URLs) or media shared in a chat
 * (local paths). A tap opens the pictures in the pager at the tapped one. On one's own profile a
 * long press on a submission offers to delete it, which the screen does through
 * OnDeleteSubmissionClickListener.
 */
public class SharedFileAdapter extends RecyclerView.Adapter<SharedFileAdapter.FileViewHolder> {

    /**
     * TELEPORT_SUBMISSION entries are loaded as URL strings and can be deleted. SHARED_MEDIA
     * entries are loaded as File objects and never offer deletion.
     */
    public enum AdapterType {
        TELEPORT_SUBMISSION, SHARED_MEDIA
    }

    public enum ProfileType {
        MY_PROFILE, OTHER_PROFILE
    }

    /**
     * Called after the user confirms. The adapter does not remove the entry itself; the caller
     * must update the list, for example through setDataChanged.
     */
    public interface OnDeleteSubmissionClickListener {
        void onSubmissionImageClick(String url, int position);
    }

    private final Activity activity;

    /**
     * Starts empty, so getItemCount is 0 until data arrives.
     */
    private ArrayList<String> files = new ArrayList<>();

    private AdapterType adapterType = AdapterType.TELEPORT_SUBMISSION;

    private ProfileType profileType = ProfileType.OTHER_PROFILE;

    /**
     * Null until set. While null, long press does nothing.
     */
    private OnDeleteSubmissionClickListener onDeleteSubmissionClickListener;

    /**
     * An empty grid, filled later by setDataChanged.
     */
    public SharedFileAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A grid of shared media files (local paths).
     */
    public SharedFileAdapter(List<String> sharedFiles, Activity activity) {
        this.activity = activity;
        // Copies the list, so later changes to the caller's list do not reach the grid without a
        // refresh.
        this.files = new ArrayList<>(sharedFiles);
        this.adapterType = AdapterType.SHARED_MEDIA;
    }

    public void setOnDeleteSubmissionClickListener(OnDeleteSubmissionClickListener listener) {
        this.onDeleteSubmissionClickListener = listener;
    }

    /**
     * Copies files, swaps both modes and redraws all rows. Pass both modes every time, since each
     * call replaces them.
     */
    public void setDataChanged(ArrayList<String> files, AdapterType adapterType, ProfileType profileType) {
        this.files = new ArrayList<>(files);
        this.adapterType = adapterType;
        this.profileType = profileType;
        notifyDataSetChanged();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_image, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        holder.bindItem(files.get(position));
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Listeners are attached once per holder in its constructor and look up the position on each
     * event, so a recycled holder still acts on the right entry.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        FileViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the row is being removed or the data is pending a
                    // layout, so the tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Intent intent = new Intent(activity, ViewPagerActivity.class);
                    // The whole list and the tapped index go to the pager, which starts at that
                    // entry. For example, tapping the third cell sends position 2.
                    intent.putStringArrayListExtra("IMAGE_URLS", files);
                    intent.putExtra("current position", position);
                    activity.startActivity(intent);
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int position = getAdapterPosition();
                    // Any failed condition makes the long press do nothing: a stale row, shared
                    // media, someone else's profile or no listener.
                    if (position == RecyclerView.NO_POSITION || adapterType != AdapterType.TELEPORT_SUBMISSION
                            || profileType != ProfileType.MY_PROFILE || onDeleteSubmissionClickListener == null) {
                        // false leaves the long press unconsumed.
                        return false;
                    }
                    // url and position are taken now and captured by the dialog, so the callback
                    // reports the entry that was long-pressed.
                    final String url = files.get(position);
                    new AlertDialog.Builder(activity)
                            .setMessage("Delete this submission?")
                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onDeleteSubmissionClickListener.onSubmissionImageClick(url, position);
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                    // true consumes the long press, so no tap follows it.
                    return true;
                }
            });
        }

        void bindItem(String file) {
            // submissions are URLs, shared media are files on this device
            Object source = adapterType == AdapterType.SHARED_MEDIA ? new File(file) : file;
            // Glide crops to fill the square cell and shows the placeholder drawable until the
            // image arrives.
            Glide.with(activity)
                    .load(source)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.placeholder))
                    .into(imageView);
        }
    }
}
