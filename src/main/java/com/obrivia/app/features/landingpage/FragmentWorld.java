/*
 * Shows a two-column staggered grid of teleport users, fetched page by page from
 * TeleportRequestPresenter, with pull-to-refresh, paging and tap-to-retry on errors. After the
 * view is created it may ask for contact permission and start a contact sync in
 * MqttConnectionManagerService. It then waits up to five seconds for a "CONTACT_SYNC_COMPLETED"
 * local broadcast before the first fetch. The shared fields mPageNumber, mIsPaging and mIsSwiped
 * set the mode of each request, and the presenter's callbacks read them to pick which loader,
 * error row and list update to use. Each successful batch also goes to WriteThumbAsync, which
 * writes thumbnails as JPEG files in a private directory and then refreshes the adapter.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.TextViewVegur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FragmentWorld extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerWorldAdapter.PageLoadInterface, TeleportRequestPresenter.TeleportUserRequest {

    @BindView(R.id.recycler_view)
    RecyclerView worldRecyclerView;
    @BindView(R.id.progress_view)
    ProgressBar progressView;
    @BindView(R.id.pagging_progress_view)
    ProgressBar paggingProgressView;
    /**
     * Optional binding, so it stays null when the layout has no view with this id.
     */
    @Nullable
    @BindView(R.id.swipeToRefresh)
    SwipeRefreshLayout swipeToRefresh;

    @BindView(R.id.tv_error)
    TextViewVegur tvError;
    @BindView(R.id.rl_error)
    RelativeLayout rlError;

    @BindView(R.id.tv_paging_error)
    TextViewVegur tvPagingError;
    @BindView(R.id.tv_paging_retry)
    TextViewVegur tvPagingRetry;
    @BindView(R.id.rl_paging_error)
    RelativeLayout rlPagingError;

    /**
     * Set in onCreateView and released in onDestroyView. After unbinding, every bound view is
     * null, which is why the show methods check views before use.
     */
    private Unbinder unbinder;

    /**
     * Captured in onAttach and used for the thumbnail directory, the Glide fallback context and
     * the adapter.
     */
    private Activity mActivity;
    /**
     * The private "UserThumb" directory, assigned in onSuccess and onSwipeSuccess. onPagingSuccess
     * and WriteThumbAsync use whatever value the last of those left.
     */
    private File mInternalDir;
    private RecyclerWorldAdapter recyclerWorldAdapter;
    private TeleportRequestPresenter teleportRequestPresenter;
    /**
     * Page to request next: it starts at 1, doPaging increments it and onRefresh resets it to 1.
     */
    private int mPageNumber = 1;
    private boolean mIsPaging = false;
    /**
     * Rows currently shown: a first load or refresh replaces this list, and paging appends to it.
     */
    private List<TeleportUser> mTeleportUserList = new ArrayList<>();
    private boolean isContactSyncCompleted = false;
    private boolean mIsSwiped = false;
    /**
     * Sets the flag that the timer in startTimerForContacts polls, once the contact sync
     * broadcasts completion.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("CONTACT_SYNC_COMPLETED")) {
                    isContactSyncCompleted = true;
                }
            }
        }
    };
    /**
     * Makes each startTimerForContacts run fetchData once, whether from a tick or from onFinish.
     */
    private boolean isExecuted = false;

    public static FragmentWorld newInstance() {
        FragmentWorld fragmentWorld = new FragmentWorld();
        return fragmentWorld;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teleport_discover_recycler, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init must run first because it creates the presenter that fetchData calls.
        init();
        buildSwipeToRefresh();
        // A value of 0 means no sync has started; fetchContacts sets 1 once permission is granted,
        // so a later view creation does not start another sync.
        if (Constants.CONTACT_SYNC_PROCESS == 0) {
            fetchContacts();
        }
        // Runs even when no sync was started; in that case the first fetch waits for the timer's
        // onFinish.
        startTimerForContacts();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACT_SYNC_COMPLETED");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

    }

    /**
     * Pairs the registration of onResume, so each resume holds one registration.
     */
    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onPause();
    }

    private void startTimerForContacts() {
        showLoader(mIsPaging, mIsSwiped, true);
        isExecuted = false;
        // 5000 ms in total with 1000 ms ticks: a sync finishing at about 2 s triggers the fetch on
        // the next tick, otherwise onFinish fetches at 5 s.
        new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isContactSyncCompleted && !isExecuted) {
                    isExecuted = true;
                    fetchData();
                }
            }

            @Override
            public void onFinish() {
                if (!isExecuted) {
                    isExecuted = true;
                    fetchData();
                }
            }
        }.start();
    }

    private void buildSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.black);
        swipeToRefresh.setOnRefreshListener(this);
    }

    private void fetchData() {
        showLoader(mIsPaging, mIsSwiped, true);
        Timber.wtf("TimefetchData");
        // The presenter reports back through one of the success/failure callback pairs below, and
        // each of those reads the current mode flags.
        teleportRequestPresenter.getTeleportUserList(this, mPageNumber, mIsPaging, mIsSwiped);
    }

    private void init() {
        teleportRequestPresenter = new TeleportRequestPresenter();
        // Two vertical columns; populateRecyclerview builds the same kind of manager again on each
        // swipe refresh.
        StaggeredGridLayoutManager stg = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        worldRecyclerView.setLayoutManager(stg);
        worldRecyclerView.setNestedScrollingEnabled(true);
        worldRecyclerView.setItemAnimator(null);
    }

    @Override
    public void doPaging(boolean isPaging) {
        this.mIsPaging = isPaging;
        this.mIsSwiped = false;
        // Example: with pages 1 and 2 shown, mPageNumber goes from 2 to 3 before the request.
        mPageNumber++;
        showLoader(mIsPaging, mIsSwiped, true);
        fetchData();
    }

    @Override
    public void onSuccess(List<TeleportUser> teleportUsersList) {
        // The directory is resolved before the task starts, so doInBackground can read it.
        mInternalDir = mActivity.getDir("UserThumb", Context.MODE_PRIVATE);
        Timber.wtf("TimeonSuccess");
        // Thumbnails are written on the thread pool while the list is shown at once; the task
        // refreshes the adapter when writing ends.
        new WriteThumbAsync(teleportUsersList, mIsPaging, mIsSwiped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        populateRecyclerview(mIsPaging, mIsSwiped, teleportUsersList);
    }

    @Override
    public void onFailure(String error) {
        // Both calls use the current mode, so they touch the error row and spinner that belong to
        // the failed kind of request.
        showError(mIsPaging, mIsSwiped, true, error);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    @Override
    public void onSwipeSuccess(List<TeleportUser> teleportUsersList) {
        mInternalDir = mActivity.getDir("UserThumb", Context.MODE_PRIVATE);
        new WriteThumbAsync(teleportUsersList, mIsPaging, mIsSwiped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        populateRecyclerview(mIsPaging, mIsSwiped, teleportUsersList);
    }

    @Override
    public void onSwipeFailure(String error) {
        showError(mIsPaging, mIsSwiped, true, error);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    @Override
    public void onPagingSuccess(List<TeleportUser> teleportUsersList) {
        // Relies on mInternalDir from an earlier onSuccess or onSwipeSuccess, because it is not
        // reassigned here.
        new WriteThumbAsync(teleportUsersList, mIsPaging, mIsSwiped).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        populateRecyclerview(mIsPaging, mIsSwiped, teleportUsersList);

    }

    @Override
    public void onPagingFailure(String error) {
        showError(mIsPaging, mIsSwiped, true, error);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the error-row click listeners.
        unbinder.unbind();
    }


    @OnClick({R.id.rl_error, R.id.rl_paging_error})
    public void onErrorClicked() {
        showError(mIsPaging, mIsSwiped, false, "");
        fetchData();
    }

    /**
     * Paging uses the bottom spinner, and a first load uses the central spinner. For a swipe, only
     * the refresh indicator is stopped; this method never turns it on.
     */
    private void showLoader(boolean isPaging, boolean isSwiped, boolean isShow) {
        // View errors are logged to Crashlytics instead of being thrown.
        try {
            if (isPaging) {
                if (paggingProgressView != null) {
                    if (isShow) {
                        paggingProgressView.setVisibility(View.VISIBLE);
                    } else {
                        paggingProgressView.setVisibility(View.GONE);
                    }
                }

            } else {
                if (isSwiped) {
                    if (swipeToRefresh != null && !isShow) {
                        swipeToRefresh.setRefreshing(false);
                    }
                } else {
                    if (progressView != null) {
                        if (isShow) {
                            progressView.setVisibility(View.VISIBLE);
                        } else {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Paging and swipe failures share the small paging error row and its text, while a first-load
     * failure uses the full error layout.
     */
    private void showError(boolean isPaging, boolean isSwiped, boolean isShow, String error) {
        try {
            if (isPaging) {
                if (rlPagingError != null) {
                    if (isShow) {
                        rlPagingError.setVisibility(View.VISIBLE);
                        tvPagingError.setText(error);
                    } else {
                        rlPagingError.setVisibility(View.GONE);
                    }
                }


            } else {
                if (isSwiped) {
                    if (rlPagingError != null) {
                        if (isShow) {
                            rlPagingError.setVisibility(View.VISIBLE);
                            tvPagingError.setText(error);
                        } else {
                            rlPagingError.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (rlError != null) {
                        if (isShow) {
                            tvError.setText(error);
                            rlError.setVisibility(View.VISIBLE);
                        } else {
                            rlError.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRefresh() {
        // Swipe mode with page 1 makes the response replace the list and rebuild the adapter.
        this.mIsSwiped = true;
        this.mIsPaging = false;
        mPageNumber = 1;
        fetchData();
    }

    private void populateRecyclerview(boolean isPaging, boolean isSwiped, List<TeleportUser> teleportUserList) {
        showLoader(isPaging, isSwiped, false);
        showError(isPaging, isSwiped, false, "");
        if (worldRecyclerView != null) {
            try {
                if (isPaging) {
                    // The batch size goes to the adapter even when the batch is empty.
                    recyclerWorldAdapter.setCurrentDataSize(teleportUserList.size());
                    if (teleportUserList.size() > 0) {
                        mTeleportUserList.addAll(teleportUserList);
                        // The insert starts at the old size: with 20 rows shown and 10 new ones,
                        // positions 20 to 29 are inserted.
                        recyclerWorldAdapter.notifyItemRangeInserted((mTeleportUserList.size() - teleportUserList.size()), teleportUserList.size());
                    }
                } else {
                    if (isSwiped) {
                        // A refresh installs a fresh two-column layout manager before setting the
                        // new adapter.
                        StaggeredGridLayoutManager stg = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                        worldRecyclerView.setLayoutManager(stg);
                        worldRecyclerView.setNestedScrollingEnabled(true);
                    }

                    // The response list itself becomes the shown list, and later pages append to
                    // this same object.
                    mTeleportUserList = teleportUserList;
                    // Falls back to the application context when Utility rejects the fragment's
                    // context for Glide.
                    Context context = Utility.isValidContextForGlide(getContext()) ? getContext() : mActivity.getApplicationContext();
                    recyclerWorldAdapter = new RecyclerWorldAdapter(mActivity, Glide.with(context), mTeleportUserList, this);
                    worldRecyclerView.setAdapter(recyclerWorldAdapter);
                    recyclerWorldAdapter.setCurrentDataSize(teleportUserList.size());
                    worldRecyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * True only when the file's canonical path lies under dir. The added separator stops a sibling
     * directory whose name starts with the same text from matching.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    // region write thumb async class
    class WriteThumbAsync extends AsyncTask<Void, Void, Void> {

        /**
         * The batch whose users get thumbnail files. isPaging and isSwiped are copied when the
         * task is created, so later mode changes do not affect it.
         */
        private List<TeleportUser> teleportUsersList;
        private boolean isPaging = false;
        private boolean isSwiped = false;

        WriteThumbAsync(List<TeleportUser> teleportUsersList, boolean isPaging, boolean isSwiped) {
            this.teleportUsersList = teleportUsersList;
            this.isPaging = isPaging;
            this.isSwiped = isSwiped;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Timber.wtf("Time onPreExecute");
        }

        @Override
        protected Void doInBackground(Void... voids) {

            Timber.wtf("Time" + "Do in background");

            // A non-paging batch replaces the list, so plain files already in the directory are
            // deleted first; paging keeps the thumbnails of earlier pages.
            if (!isPaging) {
                if (mInternalDir.listFiles() != null && mInternalDir.listFiles().length > 0) {
                    for (File file : mInternalDir.listFiles()) {
                        if (!file.isDirectory())
                            file.delete();
                    }
                }
            }
            for (TeleportUser teleportUser : teleportUsersList) {
                // Users with at least one submission get no thumbnail file.
                if (teleportUser.getSubmissions() != null && teleportUser.getSubmissions().length != 0) {
                    continue;
                }
                try {

                    // The file name is the username plus ".jpeg". The canonical-path check skips
                    // any name that would resolve outside mInternalDir.
                    File myPath = new File(mInternalDir, teleportUser.getUsername() + ".jpeg");
                    if (!isInsideDir(mInternalDir, myPath)) {
                        continue;
                    }
                    // The file is opened before decoding. When the bitmap is null the file stays
                    // empty, yet it is still set as the user's thumb file.
                    FileOutputStream fos = new FileOutputStream(myPath);
                    Bitmap bmp = Utility.getBitmapFromBase64(teleportUser.getPlaceHolderId(), teleportUser.getThumb());
                    if (bmp != null) {
                        // 100 is the highest JPEG quality setting.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                    teleportUser.setThumbFile(myPath);

                } catch (IOException e) {
                    // An IOException skips only this user, and the loop goes on.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            finishThumbUpdate(aVoid);
        }

        protected void finishThumbUpdate(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is null until populateRecyclerview first builds it.
            if (recyclerWorldAdapter != null)
                recyclerWorldAdapter.notifyItemChanged();

        }
    }
    // endregion

    private void fetchContacts() {
        try {
            // Stops when the fragment has no activity or its activity is finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Dexter.withActivity(getActivity())
                    .withPermission(Manifest.permission.READ_CONTACTS)
                    .withListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            // Set when permission is granted, so a later onViewCreated does not
                            // ask again.
                            Constants.CONTACT_SYNC_PROCESS = 1;
                            if (getActivity() != null) {
                                // Flags of 0 bind without BIND_AUTO_CREATE, so the connection
                                // happens only if the service is already running.
                                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                                            @Override
                                            public void onServiceConnected(ComponentName name, IBinder service) {
                                                ((MqttConnectionManagerService.LocalBinder) service).getService().fetchContacts(true);
                                                // Unbinds right after starting the sync, so the
                                                // binding lasts only for this call.
                                                if (getActivity() != null)
                                                    getActivity().unbindService(this);
                                            }

                                            @Override
                                            public void onServiceDisconnected(ComponentName name) {

                                            }
                                        }, 0
                                );
                            }

                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Reset to 0 so the next onViewCreated asks for the permission again.
                            Constants.CONTACT_SYNC_PROCESS = 0;
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continues the request without showing any explanation first.
                            token.continuePermissionRequest();
                        }
                    }).check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
