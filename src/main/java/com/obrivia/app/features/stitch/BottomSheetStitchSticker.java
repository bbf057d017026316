/*
 * Shows a bottom sheet with a three-column grid of sticker images, kept as files under
 * filesDir/<app name>/Stitch/Sticker. On setup it first fills the grid from a sticker response
 * cached as JSON in preferences, keeping only names whose files exist. It then asks
 * StitchStickerPresenter for a fresh response and shows a progress bar. On success the response is
 * cached again, and any names not yet on disk are handed with the base URL to AsyncStitchSticker.
 * A local broadcast with action "DOWNLOAD COMPLETE" hides the bar and rebuilds the grid from the
 * cache and the disk. Tapping a sticker sends its absolute path to the host activity's
 * createSticker and dismisses the sheet.
 */
package com.obrivia.app.features.stitch;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.stitch.StitchStickerResponseObject;
import com.obrivia.app.presenter.StitchStickerPresenter;
import com.obrivia.app.utils.AsyncStitchSticker;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import timber.log.Timber;

public class BottomSheetStitchSticker extends BottomSheetDialogFragment implements StitchStickerPresenter.StitchFilterInterface, StitchStickerPresenter.StitchStickerInterface {

    private View mView;
    private RecyclerView recyclerView;
    private ProgressBar mProgressbar;

    private MyStitchStickerAdapter stitchStickerAdapter;
    /**
     * Shared by the adapter, the receiver and writeStitchSticker; it holds only files that exist
     * on disk, in the order of the cached name list.
     */
    private ArrayList<File> stitchStickerList = new ArrayList<>();

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        mView = View.inflate(getContext(), R.layout.bottom_sheet_stitch_sticker, null);

        recyclerView = mView.findViewById(R.id.recyclerview_sticker);
        mProgressbar = mView.findViewById(R.id.progressbar);

        StitchStickerPresenter stitchStickerPresenter = new StitchStickerPresenter();

        // The receiver is registered before the presenter call so a completion broadcast during
        // this session refreshes the grid; it is unregistered in onDestroyView, or in onStop when
        // the activity is finishing.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD COMPLETE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, filter);

        stitchStickerAdapter = new MyStitchStickerAdapter();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(stitchStickerAdapter);

        // Runs after the adapter is set, because it calls notifyDataSetChanged, and before the
        // request, so cached stickers show at once.
        populateOlaStickerList();

        stitchStickerPresenter.getStitchSticker(this);
        // The bar stays visible until onStitchStickerError or a received broadcast hides it; a
        // success callback alone does not hide it.
        mProgressbar.setVisibility(View.VISIBLE);

        dialog.setContentView(mView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters here only when the host activity is finishing; otherwise onDestroyView does
        // it.
        if (getActivity() != null && getActivity().isFinishing()) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onStitchStickerSuccess(StitchStickerResponseObject stitchStickerResponseObject) {

        if (stitchStickerResponseObject != null) {
            // The JSON is saved before writeStitchSticker removes names from this response's list,
            // so the cached copy keeps the full name list.
            String response = new Gson().toJson(stitchStickerResponseObject, StitchStickerResponseObject.class);

            PreferenceUtils.setStitchSticker(response);
            writeStitchSticker(stitchStickerResponseObject.getUrl(), stitchStickerResponseObject.getArrayList(), stitchStickerList);
        }
    }

    @Override
    public void onStitchStickerError() {
        // Skips the toast and the view change once the activity is gone or finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            mProgressbar.setVisibility(View.GONE);
            Utility.showToast(getActivity(), MainApplication.mContext.getString(R.string.error_msg_uber));
        }
    }

    private void populateOlaStickerList() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {

                StitchStickerResponseObject stitchStickerResponseObject = null;

                // The empty default means nothing is cached yet, and the list then stays empty
                // until a broadcast arrives.
                String response = PreferenceUtils.getStitchSticker("");
                if (!response.equals("")) {

                    Gson gson = new Gson();
                    Type type = new TypeToken<StitchStickerResponseObject>() {
                    }.getType();
                    stitchStickerResponseObject = gson.fromJson(response, type);


                    File file = new File(getActivity().getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    for (int i = 0; i < stitchStickerResponseObject.getArrayList().size(); i++) {
                        File fileTemp = new File(file, stitchStickerResponseObject.getArrayList().get(i));

                        // Names whose files are missing are skipped here; they only appear once
                        // the receiver rebuilds the list.
                        if (fileTemp.exists()) {
                            stitchStickerList.add(fileTemp);
                        }

                        Timber.d(">>>> file exist already data");
                    }

                    stitchStickerAdapter.notifyDataSetChanged();
                }


            }

        } catch (Exception e) {
            // Any exception, such as one from parsing the cached JSON, is printed and swallowed;
            // the list keeps whatever was added before it.
            e.printStackTrace();
        }


    }

    /**
     * Removes from listSticker, in place, each name that already has a file in listStickerFile,
     * then runs AsyncStitchSticker on the base URL and the remaining names. For example, names
     * [a.png, b.png, c.png] with b.png on disk run it with [a.png, c.png]. An empty name list
     * starts nothing.
     */
    private void writeStitchSticker(String stickerUrl, ArrayList<String> listSticker, ArrayList<File> listStickerFile) {

        if (listSticker.size() > 0) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ArrayList<String> listUrls = new ArrayList<>();
                File file = new File(getActivity().getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");

                if (!file.exists()) {
                    file.mkdirs();
                }

                // Skip stickers that are already on disk
                for (int i = 0; i < listStickerFile.size(); i++) {
                    if (listSticker.contains(listStickerFile.get(i).getName())) {
                        // remove(Object) drops the first matching name, so each file on disk
                        // removes one entry.
                        listSticker.remove(listStickerFile.get(i).getName());
                    }
                }

                AsyncStitchSticker asyncStitchSticker = new AsyncStitchSticker(stickerUrl);
                asyncStitchSticker.execute(listSticker);
            } else {
                // With no usable activity the unfiltered name list is passed on.
                AsyncStitchSticker asyncStitchSticker = new AsyncStitchSticker(stickerUrl);
                asyncStitchSticker.execute(listSticker);
            }
        }
    }

    /**
     * Rebuilds stitchStickerList from the cached response and the sticker directory each time the
     * completion action arrives.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden for any intent received, before the action is checked.
            if (mProgressbar != null) {
                mProgressbar.setVisibility(View.GONE);
            }
            if (intent.getAction().equals("DOWNLOAD COMPLETE")) {

                try {
                    // Cleared first so that repeated broadcasts do not add the same files twice.
                    stitchStickerList.clear();
                    File file = new File(context.getFilesDir() + File.separator + MainApplication.mContext.getString(R.string.app_name) + File.separator + "Stitch" + File.separator + "Sticker");

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    String response = PreferenceUtils.getStitchSticker("");
                    if (!response.equals("")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<StitchStickerResponseObject>() {
                        }.getType();
                        StitchStickerResponseObject stitchStickerResponseObject = gson.fromJson(response, type);

                        if (stitchStickerResponseObject != null) {
                            for (int i = 0; i < stitchStickerResponseObject.getArrayList().size(); i++) {
                                File filetemp = new File(file, stitchStickerResponseObject.getArrayList().get(i));
                                if (filetemp.exists()) {
                                    stitchStickerList.add(filetemp);
                                }

                            }
                            stitchStickerAdapter.notifyDataSetChanged();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };


    private class RecyclerStitchStickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;


        RecyclerStitchStickerViewHolder(View itemView) {
            super(itemView);
            stickerImage = itemView.findViewById(R.id.imageview_sticker);
        }

        /**
         * Loads the file at this position with Glide; the click listener keeps the position it was
         * bound with.
         */
        void bind(final int position) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                Glide.with(getActivity())
                        .load(stitchStickerList.get(position).getAbsolutePath())
                        .into(stickerImage);

                stickerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only these two host types receive the sticker path; with any other host
                        // the tap just dismisses the sheet.
                        if (getActivity() instanceof StitchImageProcessingActivity) {

                            new SingletonCleverTap("Stitch- Selected Sticker", "Clicked");

                            ((StitchImageProcessingActivity) getActivity()).createSticker(stitchStickerList.get(position).getAbsolutePath());

                        } else if (getActivity() instanceof TeleportImageProcessingActivity) {

                            new SingletonCleverTap("Teleport - Applied Sticker", "Clicked");
                            ((TeleportImageProcessingActivity) getActivity()).createSticker(stitchStickerList.get(position).getAbsolutePath());

                        }

                        dismiss();

                    }
                });
            }
        }
    }

    private class MyStitchStickerAdapter extends RecyclerView.Adapter<RecyclerStitchStickerViewHolder> {


        @Override
        public RecyclerStitchStickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stitch_sticker, parent, false);
            return new RecyclerStitchStickerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerStitchStickerViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The count reads the shared list directly, so every change to it must be followed by
            // notifyDataSetChanged.
            return stitchStickerList.size();
        }
    }

    /**
     * Both filter callbacks only log.
     */
    @Override
    public void onStitchFilterSuccess(StitchFilterResponseObject stitchFilterResponseObject) {
        Timber.d(">>>> onSuccess");

    }

    @Override
    public void onStitchFilterError() {
        Timber.d(">>>> onError");
    }
}
