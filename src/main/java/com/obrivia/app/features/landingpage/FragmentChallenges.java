/*
 * Shows the list of challenges with pull-to-refresh and retry panels. After the view is bound, it
 * creates a presenter and asks it for page 1, passing this fragment as the callback along with the
 * mIsSwiped flag. The success callbacks convert each returned challenge into a model and install a
 * fresh adapter, and the failure callbacks show an error. mIsSwiped decides which indicators
 * appear: the swipe spinner and the paging error panel once a refresh has happened, and the centre
 * progress bar and the full error panel before that.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.obrivia.app.R;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.models.teleport.TeleportChallenge;
import com.obrivia.app.presenter.TeleportRequestPresenter;
import com.obrivia.app.widget.TextViewVegur;

import java.util.ArrayList;
import java.util.List;

public class FragmentChallenges extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TeleportRequestPresenter.TeleportChallengeRequest {

    @BindView(R.id.recycler_view)
    RecyclerView challengesRecyclerView;

    @BindView(R.id.progress_view)
    ProgressBar progressView;

    @BindView(R.id.swipeToRefresh)
    SwipeRefreshLayout swipeToRefresh;

    @BindView(R.id.rl_paging_error)
    RelativeLayout rlPagingError;

    @BindView(R.id.tv_paging_retry)
    TextViewVegur tvPagingRetry;

    @BindView(R.id.tv_paging_error)
    TextViewVegur tvPagingError;

    @BindView(R.id.rl_error)
    RelativeLayout rlError;

    @BindView(R.id.tv_error)
    TextViewVegur tvError;

    private Unbinder unbinder;

    private List<ChallengeModel> challengeList;

    private ChallengeAdapter challengeAdapter;

    private AppCompatActivity activity;

    String[] colors = {"#8158fb", "#22e3db", "#ffc206", "#d836af"};

    TeleportRequestPresenter presenter;

    /**
     * Set to true in onRefresh and never reset in this class, so after the first pull-to-refresh
     * every later load and error uses the swipe-style indicators.
     */
    private boolean mIsSwiped = false;

    public static FragmentChallenges newInstance() {
        return new FragmentChallenges();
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
        // Order matters: the presenter must exist before fetchData calls it, and initViews needs
        // the swipe layout bound in onCreateView.
        init();
        initViews();
        fetchData();
    }

    private void init() {
        presenter = new TeleportRequestPresenter();
    }

    private void initViews() {
        swipeToRefresh.setColorSchemeResources(R.color.black);
        swipeToRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is created, so activity is set before any adapter is built
        // with it; a host that is not an AppCompatActivity makes this cast throw.
        activity = (AppCompatActivity) context;
    }

    private void fetchData() {
        // Always requests page 1; the flag tells the presenter whether a swipe triggered this
        // load.
        presenter.getTeleportChallengeList(this, mIsSwiped, 1);
    }

    @Override
    public void onSuccess(List<TeleportChallenge> teleportChallenge) {
        showLoader(mIsSwiped, false);
        populateRecyclerview(teleportChallenge);
    }

    @Override
    public void onFailure(String error) {
        showLoader(mIsSwiped, false);
        showError(mIsSwiped, true, error);
    }

    @Override
    public void onSwipeSuccess(List<TeleportChallenge> teleportChallenge) {
        showLoader(mIsSwiped, false);
        populateRecyclerview(teleportChallenge);
    }

    @Override
    public void onSwipeFailure(String error) {
        showError(mIsSwiped, true, error);
        showLoader(mIsSwiped, false);
    }

    @OnClick({R.id.rl_error, R.id.rl_paging_error})
    public void onErrorClicked() {
        // Hides both error panels, then shows the centre progress bar only if no swipe has
        // happened yet; with mIsSwiped true, showLoader ignores a request to show.
        showError(mIsSwiped, false, "");
        showLoader(mIsSwiped, true);
        fetchData();
    }

    @Override
    public void onRefresh() {
        // The flag is set first so that showError and fetchData both take the swipe branch.
        mIsSwiped = true;
        showError(mIsSwiped, false, "");
        fetchData();
    }

    private void populateRecyclerview(List<TeleportChallenge> teleportChallenge) {
        // Each successful load replaces the list and builds a new layout manager and adapter
        // instead of updating the old ones.
        challengeList = new ArrayList<>();

        for(TeleportChallenge challenge : teleportChallenge){

            ChallengeModel challengeModel = new ChallengeModel();
            challengeModel.setIsFile(false);
            challengeModel.setChallengeId(challenge.getChallengeId());
            challengeModel.setImageUrl(challenge.getImageUrl());
            challengeModel.setTitle(challenge.getTitle());
            challengeModel.setDescription(challenge.getDescription());
            challengeModel.setShortDescription(challenge.getShortDescription());
            challengeModel.setSubmission(challenge.getSubmission());
            challengeModel.setWinner(challenge.getWinner());
            challengeModel.setColor(challenge.getColor());
            challengeModel.setIsCurrentChallenge(challenge.isCurrentChallenge());
            challengeModel.setStitch(challenge.isStitch());

            challengeList.add(challengeModel);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        challengesRecyclerView.setLayoutManager(layoutManager);
        challengesRecyclerView.setNestedScrollingEnabled(true);
        // Glide.with(this) ties image requests to this fragment's lifecycle; the activity from
        // onAttach is the context the adapter uses to start the details screen.
        challengeAdapter = new ChallengeAdapter(activity, Glide.with(this), challengeList);
        challengesRecyclerView.setAdapter(challengeAdapter);
    }

    /**
     * For swipes only hiding is handled, by stopping the refresh spinner; otherwise the progress
     * bar is shown, or removed from the layout with GONE.
     */
    private void showLoader(boolean isSwippe, boolean isToShow) {
        if (isSwippe) {
            if (!isToShow) {
                swipeToRefresh.setRefreshing(false);
            }
        } else {
            if (isToShow) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }


    private void showError(boolean isSwippe, boolean isToShow, String errorMsg) {
        // Hiding clears both panels whatever the flag. Showing uses the paging panel for swipes
        // and the full panel otherwise, so showError(true, true, msg) makes only rlPagingError
        // visible, with msg in tvPagingError.
        if (!isToShow) {
            rlPagingError.setVisibility(View.GONE);
            rlError.setVisibility(View.GONE);
        }
        if (isSwippe) {
            if (isToShow) {
                rlPagingError.setVisibility(View.VISIBLE);
                tvPagingError.setText(errorMsg);
            }
        } else {
            if (isToShow) {
                tvError.setText(errorMsg);
                rlError.setVisibility(View.VISIBLE);
            }
        }
    }

}
