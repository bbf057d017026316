/*
 * Shows one challenge as a three-column grid: a description row first, then winner images, then
 * submission images. Submissions load through TeleportRequestPresenter in windows of pagingSize.
 * mIsPaging and mIsSwiped mark the request as an initial load, a swipe refresh or a page load.
 * Both flags go to the presenter, and they also pick which loader and error panel appear. Results
 * come back through the ChallengeDetails callbacks, and the adapter asks for the next window
 * through doPaging. A local "upload_completed" broadcast reloads from the first window; the
 * receiver is registered in onCreate and removed in onDestroy.
 */
package com.obrivia.app.features.landingpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.models.teleport.ChallengeDetailsModel;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.widget.TextViewVegur;

import java.util.ArrayList;
import java.util.List;

public class ActivityChallengeDetails extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,WinnerAndSubmissionsAdapter.PageLoadInterface, TeleportRequestPresenter.ChallengeDetails {

    @BindView(R.id.tv_title)
    TextViewVegur tvTitle;
    @BindView(R.id.tv_short_desc)
    TextViewVegur tvShortDesc;
    @BindView(R.id.rv_winners_submissions)
    RecyclerView rvWinnersSubmissions;
    @BindView(R.id.progress_view)
    ProgressBar progressView;
    @BindView(R.id.pagging_progress_view)
    ProgressBar paggingProgressView;
    @BindView(R.id.tv_error)
    TextViewVegur tvError;
    @BindView(R.id.rl_error)
    RelativeLayout rlError;
    @BindView(R.id.tv_paging_error)
    TextViewVegur tvPagingError;
    @BindView(R.id.rl_paging_error)
    RelativeLayout rlPagingError;
    @Nullable
    @BindView(R.id.swipeToRefresh)
    SwipeRefreshLayout swipeToRefresh;
    @BindView(R.id.tv_paging_retry)
    TextViewVegur tvPagingRetry;

    private TeleportRequestPresenter presenter;
    private int mChallengeId;

    private ChallengeModel mChallengeModel;
    /**
     * Index 0 always holds the description row, followed by winner rows and then submission rows.
     * Paging only appends submissions at the end.
     */
    private List<ChallengeModel> winnerAndSubmissionList;
    private WinnerAndSubmissionsAdapter winnerAndSubmissionsAdapter;

    /**
     * Holds winner URLs followed by submission URLs and no entry for the description row, so each
     * URL sits one position before its row in winnerAndSubmissionList.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    private boolean isStitchChallenge = false;
    private boolean mIsSwiped = false;
    private boolean mIsPaging;
    /**
     * The window moves in steps of 50: 0–50 after init, 50–100 after the first doPaging, and back
     * to 0–50 on refresh or upload.
     */
    private int pagingStart = 0, pagingEnd = 0, pagingSize = 50;
    private boolean isErrorAlreadyDisplayed = false;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenge_detail);
        ButterKnife.bind(this);

        init();
        initView();
        callChallengeDetails();
        initFileBroadCast();
    }

    private void init() {
        presenter = new TeleportRequestPresenter();
        // The launching intent must carry a ChallengeModel under CHALLENGE_MODEL. If it is absent,
        // the next line throws NullPointerException.
        mChallengeModel = (ChallengeModel) getIntent().getSerializableExtra("CHALLENGE_MODEL");
        mChallengeId = mChallengeModel.getChallengeId();
        isStitchChallenge = mChallengeModel.isStitch();
        // Moves the window from 0–0 to 0–50 before the first request is sent.
        setPagingSize(0);
    }

    private void initView() {
        setRecyclerLayoutManager();
        swipeToRefresh.setColorSchemeResources(R.color.black);
        swipeToRefresh.setOnRefreshListener(this);

        tvTitle.setText(mChallengeModel.getTitle());
        tvShortDesc.setText(mChallengeModel.getShortDescription());
    }

    private void setRecyclerLayoutManager() {
        // Three columns laid out vertically. onRefresh gets a new instance of this manager through
        // populateRecyclerview.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rvWinnersSubmissions.setNestedScrollingEnabled(false);
        rvWinnersSubmissions.setLayoutManager(staggeredGridLayoutManager);
    }

    private void callChallengeDetails() {
        // The first load runs with both flags false, so it counts as an initial load.
        showLoader(mIsPaging, mIsSwiped, true);
        presenter.getChallengeDetails(this, mChallengeId, pagingStart, pagingEnd, mIsPaging, mIsSwiped);

    }

    /*
    *
    * on success of challenge details from initial load
    * passing the model to populate the recyclerview
    *
    * */
    @Override
    public void onSuccess(ChallengeDetailsModel model) {
        // The current flags, and not this callback, decide which loader and error panel
        // populateRecyclerview clears.
        populateRecyclerview(mIsPaging, mIsSwiped, model);
    }

    /*
    *
    * on failure of challenge details in initial load
    * display error message
    */
    @Override
    public void onFailure(String errorMsg) {
        showError(mIsPaging, mIsSwiped, true, errorMsg);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    /*
    *
    * on paging data load success
    * add paging data to existing list n update adapter
    *
    * */
    @Override
    public void onPagingSuccess(ChallengeDetailsModel model) {
        // The existing adapter is kept and rows are only appended, so the grid keeps its scroll
        // position.
        showLoader(mIsPaging, mIsSwiped, false);
        showError(mIsPaging, mIsSwiped, false, "");
        // An empty or null page adds nothing and does not call setCurrentDataSize, so the adapter
        // keeps the count from the previous load.
        if (model.getSubmission() != null && model.getSubmission().size() > 0){
            imageUrls.addAll(model.getSubmission());
            winnerAndSubmissionsAdapter.setCurrentDataSize(model.getSubmission().size());
            Log.d("paging", " paging getSubmission size  :  = "+model.getSubmission().size());
            int inserted = winnerAndSubmissionList.size();
            for (String submission : model.getSubmission()) {
                ChallengeModel submissionModel = new ChallengeModel();
                submissionModel.setImageUrl(submission);
                submissionModel.setSubmission(true);
                winnerAndSubmissionList.add(submissionModel);
            }
            // Example: with 1 description, 2 winners and 50 submissions, inserted is 53. A page of
            // 50 then notifies 50 rows starting at position 53.
            winnerAndSubmissionsAdapter.notifyItemRangeInserted(inserted, winnerAndSubmissionList.size() - inserted);
            Log.d("paging", " TOTAL SIZE  :  = "+ (winnerAndSubmissionList.size()-2));
        }
    }

    /*
    *
    * on failure of challenge details while paging
    * display error message
    */
    @Override
    public void onPagingFailure(String errorMessage) {
        showError(mIsPaging, mIsSwiped, true, errorMessage);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    /*
    *
    * on swiping to refresh data success
    * repopulate the adapter with new data
    *
    * */
    @Override
    public void onSwipeSuccess(ChallengeDetailsModel model) {
        populateRecyclerview(mIsPaging, mIsSwiped, model);
    }

    /*
    *
    * on failure of challenge details while swipeToRefresh
    * display error message
    */
    @Override
    public void onSwipeFailure(String errorMessage) {
        showError(mIsPaging, mIsSwiped, true, errorMessage);
        showLoader(mIsPaging, mIsSwiped, false);
    }

    //swipeRefresh listener
    @Override
    public void onRefresh() {
        // A refresh cancels paging mode and goes back to the first window, so the next window
        // after it is 50–100 again.
        mIsPaging = false;
        mIsSwiped = true;
        resetPagingSize();
        callChallengeDetails();
    }

    /*
    *
    * builds the list of description, winner and submission models
    * and sets a new adapter on the recyclerview
    *
    * */
    private void populateRecyclerview(boolean isPaging, boolean isSwiped, ChallengeDetailsModel challengeDetailsModel) {
        showLoader(isPaging, isSwiped, false);
        showError(isPaging, isSwiped, false, "");
        // A new list and a new adapter replace the old ones, so rows from earlier pages are
        // dropped and not merged.
        winnerAndSubmissionList = new ArrayList<>();
        imageUrls.clear();

        //add description data as model
        ChallengeModel challengeDescription = new ChallengeModel();
        // This is the boolean overload of setDescription, and it marks the row type. The next line
        // sets the description text.
        challengeDescription.setDescription(true);
        challengeDescription.setDescription(challengeDetailsModel.getDescription());
        challengeDescription.setNotes(challengeDetailsModel.getNote());
        challengeDescription.setCurrentChallenge(challengeDetailsModel.getIsCurrentChallenge());
        challengeDescription.setStitch(isStitchChallenge);
        challengeDescription.setChallengeId(challengeDetailsModel.getChallengeId());
        challengeDescription.setTitle(challengeDetailsModel.getTitle());
        winnerAndSubmissionList.add(challengeDescription);

        //getWinner (if not null)
        if(challengeDetailsModel.getWinner() != null){
            imageUrls.addAll(challengeDetailsModel.getWinner());
            //add model for winners
            for (String winner : challengeDetailsModel.getWinner()) {
                ChallengeModel winnerModel = new ChallengeModel();
                winnerModel.setImageUrl(winner);
                winnerModel.setWinner(true);
                winnerModel.setWinnerProfileModel(challengeDetailsModel.getWinnerProfileModel());
                winnerModel.setTag(challengeDetailsModel.getTag());
                winnerAndSubmissionList.add(winnerModel);
            }
        }

        //getSubmission (if not null)
        if(challengeDetailsModel.getSubmission() != null){
            imageUrls.addAll(challengeDetailsModel.getSubmission());
            Log.d("paging", " main getSubmission size  :  = "+challengeDetailsModel.getSubmission().size());
            //add model for submissions
            for (String submission : challengeDetailsModel.getSubmission()) {
                ChallengeModel submissionModel = new ChallengeModel();
                submissionModel.setImageUrl(submission);
                submissionModel.setSubmission(true);
                winnerAndSubmissionList.add(submissionModel);
            }
        }

        // A swipe refresh gets a new layout manager, so the replaced list is laid out from
        // scratch.
        if (isSwiped) setRecyclerLayoutManager();

        winnerAndSubmissionsAdapter = new WinnerAndSubmissionsAdapter(Glide.with(this), winnerAndSubmissionList, imageUrls,this);
        rvWinnersSubmissions.setAdapter(winnerAndSubmissionsAdapter);
        // Reports the number of submissions in this load, regardless of how many winners there are.
        winnerAndSubmissionsAdapter.setCurrentDataSize(challengeDetailsModel.getSubmission() != null ? challengeDetailsModel.getSubmission().size() : 0);
    }



    /**
     * A retry sends the current window again without advancing it. After a failed first page, the
     * request is again for 50–100.
     */
    @OnClick({R.id.rl_error, R.id.rl_paging_error})
    public void onRetryClicked() {
        showError(mIsPaging, mIsSwiped, false, "");
        callChallengeDetails();
    }

    /*
    * isPaging from the adapter to get challenge details for the next page
    * moves the paging window forward by pagingSize and loads it
    *
    * */
    @Override
    public void doPaging(boolean isPaging) {
        // Retries keep this value; refreshes and upload reloads set it back to false.
        this.mIsPaging = isPaging;
        this.mIsSwiped = false;
        // The window advances before the request goes out. Example: 0–50 becomes 50–100.
        setPagingSize(1);
        Log.d("paging", "pagingStart  :  = "+pagingStart+"      pagingEnd  :  = "+pagingEnd);
        showLoader(mIsPaging, mIsSwiped, true);
        callChallengeDetails();
    }



    /*
    *
    * calculate paging size as
    * pagingStart = pagingEnd;
    * pagingEnd = pagingStart + pagingSize;
    *
    * */
    private void setPagingSize(int page) {
        // The next window starts where the last one ended. Example: start 0, end 50 becomes start
        // 50, end 100.
        pagingStart = pagingEnd;
        pagingEnd = pagingStart + pagingSize;
    }

    /*
    *
    * on again swipe call just reset of pagingStart and pageEnd initial 0 to pagingSize
    *
    * */
    private void resetPagingSize() {
        // Sets the window back to 0–50, the same first window that init creates.
        pagingStart = 0;
        pagingEnd = 0;
        pagingEnd = pagingStart + pagingSize;
    }



    /*
    *
    * shows or hides the progress loaders
    *
    * */
    private void showLoader(boolean isPaging, boolean isSwiped, boolean isShow) {
        // Hides all three indicators first. After that, only the paging bar is turned back on, and
        // only when isShow and isPaging are both true.
        paggingProgressView.setVisibility(View.GONE);
        swipeToRefresh.setRefreshing(false);
        progressView.setVisibility(View.GONE);

        if (isShow) {
            if (isPaging) {
                paggingProgressView.setVisibility(View.VISIBLE);
            } else if (!isSwiped) {
                progressView.setVisibility(View.GONE);
            }
        }
    }



    /*
    *
    * shows the error message in rl_paging_error while paging or swiping,
    * otherwise in rl_error
    *
    * */
    private void showError(boolean isPaging, boolean isSwiped, boolean isShow, String errorMsg) {
        // A paging or swipe failure shows its message in the small paging panel above the existing
        // grid. An initial load failure uses the full error panel instead.
        rlPagingError.setVisibility(View.GONE);
        rlError.setVisibility(View.GONE);
        if (isShow) {
            if (isPaging) {
                rlPagingError.setVisibility(View.VISIBLE);
                tvPagingError.setText(errorMsg);
            } else {
                if (isSwiped) {
                    rlPagingError.setVisibility(View.VISIBLE);
                    tvPagingError.setText(errorMsg);
                } else {
                    tvError.setText(errorMsg);
                    rlError.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void initFileBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_completed");
        // The receiver is registered with the local broadcast manager, so it only receives
        // broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(uploadReceiver, filter);
    }


    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets only "upload_completed" through, so any intent with an action
            // reaches the reload.
            if (intent != null && intent.getAction() != null) {

               // Once rows exist, the reload runs as a swipe refresh with the spinner shown;
               // before that, it runs as an initial load. Both start again from the first window.
               mIsPaging = false;
               resetPagingSize();
               if(winnerAndSubmissionList != null && winnerAndSubmissionList.size() != 0){
                   mIsSwiped = true;
                   swipeToRefresh.setRefreshing(true);
                   callChallengeDetails();
               }else {
                   mIsSwiped = false;
                   callChallengeDetails();
               }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so it is not kept after the activity is
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadReceiver);
    }

}
