/*
 * Feeds a staggered grid with three kinds of challenge rows: a description block, a winner card
 * and plain submission images. The kind is chosen from flags on the ChallengeModel at each
 * position. getItemViewType and onBindViewHolder test the same flags in the same order,
 * description before winner, so each holder cast in binding matches the holder created for that
 * type. Binding also asks the page-load callback for more data when ten rows remain, once the
 * caller's reported size reaches forty. Taps open the image pager or the challenge's onboarding or
 * stitch screen, using the context captured when holders are created.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.features.food.ViewPagerActivity;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.models.teleport.WinnerProfileModel;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class WinnerAndSubmissionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Row type codes: getItemViewType returns one of them and onCreateViewHolder switches on it,
     * treating any value other than 1 or 2 as a submission.
     */
    private static final int LAYOUT_DESC = 1;
    private static final int LAYOUT_WINNER = 2;
    private static final int LAYOUT_SUBMISSION = 3;
    /**
     * Paging starts only once the size given to setCurrentDataSize reaches this value; below it
     * the callback is never called.
     */
    private static final int DATA_LIST_CAPACITY = 40;

    /**
     * Full url list handed to the image pager on any winner or submission tap; the adapter passes
     * it along and never reads it.
     */
    private ArrayList<String> imageUrls;
    /**
     * Rows shown by the adapter, indexed directly by adapter position; kept by reference, so the
     * caller's changes to it show up here.
     */
    private List<ChallengeModel> list;

    /**
     * Shared by submission and winner images: size 135 by 120, automatic disk caching, high
     * priority.
     */
    private RequestOptions options;
    private final RequestManager requestManager;
    /**
     * Replaced from the parent on every onCreateViewHolder and used to start activities in click
     * handlers, so it is set whenever a click can happen.
     */
    private Context mContext;
    /**
     * Size reported by the caller; it stays zero until setCurrentDataSize is called, which keeps
     * paging off.
     */
    private int mSize;

    /**
     * Lets the adapter ask its owner for the next page; this adapter always passes true.
     */
    public interface PageLoadInterface {
        void doPaging(boolean start);
    }

    private PageLoadInterface pageLoadInterface;

    /**
     * The list and url list are stored by reference, not copied.
     */
    WinnerAndSubmissionsAdapter(RequestManager requestManager, List<ChallengeModel> list, ArrayList<String> imageUrls, PageLoadInterface pageLoadInterface) {
        this.list = list;
        this.imageUrls = imageUrls;
        this.requestManager = requestManager;
        this.pageLoadInterface = pageLoadInterface;

        this.options = new RequestOptions()
                .override(135, 120)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(Priority.HIGH);
    }

    public void setCurrentDataSize(int size) {
        mSize = size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View view;
        RecyclerView.ViewHolder holder = null;
        // Refreshed on each holder creation so the click handlers use the current parent's
        // context.
        mContext = parent.getContext();
        switch (viewType) {
            case LAYOUT_DESC:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_challenge_desc, parent, false);
                holder = new DescriptionViewHolder(view);
                break;
            case LAYOUT_WINNER:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.winner_submission, parent, false);
                holder = new WinnerViewHolder(view);
                break;
            // Any view type that is not description or winner gets the submission layout.
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.challenge_submission, parent, false);
                holder = new SubmissionViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ChallengeModel model = list.get(position);
        // Checks run in the same order as getItemViewType, so the cast below matches the holder
        // built for this position's type.
        if (model.isDescription()) {
            // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager; full span
            // stretches this row across every column.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            DescriptionViewHolder descriptionViewHolder = (DescriptionViewHolder) holder;
            descriptionViewHolder.bindViews(descriptionViewHolder, model);
        } else if (model.isWinner()) {

            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            holder.itemView.setLayoutParams(layoutParams);
            WinnerViewHolder winnerViewHolder = (WinnerViewHolder) holder;
            winnerViewHolder.bindViews(winnerViewHolder, model);
        } else {
            // Submissions keep the normal single-column span of the staggered grid.
            SubmissionViewHolder submissionViewHolder = (SubmissionViewHolder) holder;
            submissionViewHolder.bindViews(submissionViewHolder, model);
        }

        // Request the next page when ten items remain to be shown
        if (mSize >= DATA_LIST_CAPACITY && list.size() - position == 10) {
            // With 50 rows, binding position 40 gives 50 - 40 = 10 and triggers the request; only
            // that exact distance matches, and nothing here remembers an earlier request, so
            // rebinding position 40 calls the callback again.
            Log.d("paging"," paging started  :  = size "+mSize+"    started at  = "+ (list.size()-position));
            pageLoadInterface.doPaging(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A model flagged as both description and winner is treated as a description.
        ChallengeModel model = list.get(position);
        if (model.isDescription()) {
            return LAYOUT_DESC;
        } else if (model.isWinner()) {
            return LAYOUT_WINNER;
        } else {
            return LAYOUT_SUBMISSION;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Submission row: a single image that opens the image pager when tapped.
     */
    class SubmissionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.winner_image)
        ImageView ivWinnerImage;

        SubmissionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.winner_image)
        void onItemClicked() {
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putStringArrayListExtra("IMAGE_URLS", imageUrls);
            // getLayoutPosition picks the tapped row, and its image url is passed as the url for
            // the pager to open.
            intent.putExtra("WEB_VIEW_URL", list.get(getLayoutPosition()).getImageUrl());
            mContext.startActivity(intent);
        }

        public void bindViews(SubmissionViewHolder holder, ChallengeModel model) {
            // Goes through the request manager given to the constructor, loading a thumbnail at a
            // tenth of full size before the full image with the shared options.
            requestManager
                    .load(model.getImageUrl())
                    .thumbnail(0.1f)
                    .apply(options)
                    .into(holder.ivWinnerImage);
        }

    }

    /**
     * Winner card: large image, profile thumbnail, name, two description lines and a tag.
     */
    class WinnerViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.winner_profile_image)
        ImageView ivWinnerProfileImage;
        @BindView(R.id.winner_name)
        TextView tvWinnerName;
        @BindView(R.id.winner_description1)
        TextView tvWinnerDescription1;
        @BindView(R.id.winner_description2)
        TextView tvWinnerDescription2;
        @BindView(R.id.winner_image)
        ImageView ivWinnerImage;
        @BindView(R.id.winner_tag)
        TextView tvWinnerTag;

        WinnerViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.winner_image)
        void onItemClicked() {
            Intent intent = new Intent(mContext, ViewPagerActivity.class);
            intent.putStringArrayListExtra("IMAGE_URLS", imageUrls);
            intent.putExtra("WEB_VIEW_URL", list.get(getLayoutPosition()).getImageUrl());
            mContext.startActivity(intent);
        }

        public void bindViews(WinnerViewHolder holder, ChallengeModel model) {
            // Unlike submissions, this loads through Glide.with on the view's context with no
            // thumbnail, though with the same shared options.
            Glide.with(holder.ivWinnerImage.getContext())
                    .load(model.getImageUrl())
                    .apply(options)
                    .into(holder.ivWinnerImage);
            WinnerProfileModel winnerProfileModel = model.getWinnerProfileModel();
            // The profile thumb is a base64 string that Utility turns into a bitmap.
            holder.ivWinnerProfileImage.setImageBitmap(Utility.getBitmapFromBase64(winnerProfileModel.getThumb()));
            holder.tvWinnerName.setText(winnerProfileModel.getUserName());
            // The description list needs at least two entries; with fewer, indexing throws
            // ArrayIndexOutOfBoundsException.
            holder.tvWinnerDescription1.setText(winnerProfileModel.getDescriptionList()[0]);
            holder.tvWinnerDescription2.setText(winnerProfileModel.getDescriptionList()[1]);
            holder.tvWinnerTag.setText(model.getTag());
        }
    }

    /**
     * Description row: challenge text, an optional notes image and an accept-challenge button.
     */
    class DescriptionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.tv_accept_challenge)
        TextView tvAcceptChallenge;
        @BindView(R.id.iv_note)
        ImageView ivNotes;

        DescriptionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.tv_accept_challenge)
        public void onAcceptChallengeClick() {
            ChallengeModel challengeModel = list.get(getAdapterPosition());
            // The event name passed differs for the current challenge and other challenges; the
            // title goes with it as the challenge name.
            if (challengeModel.isCurrentChallenge()) {
                new SingletonCleverTap("Took Active Challenge", "Challenge Name", challengeModel.getTitle());

            } else {
                new SingletonCleverTap("Took Inactive Challenge", "Challenge Name", challengeModel.getTitle());
            }

            // Non-stitch challenges open onboarding with the id and title. Stitch challenges open
            // StitchActivity with the whole model and the accepted flag set.
            if (!challengeModel.isStitch()) {
                Intent intent = new Intent(mContext, ActivityTeleportOnboarding.class);
                intent.putExtra("TELEPORT_CHALLENGE_ID", challengeModel.getChallengeId());
                intent.putExtra("TELEPORT_CHALLENGE_NAME", challengeModel.getTitle());
                mContext.startActivity(intent);
            } else {
                Intent intent = new Intent(mContext, StitchActivity.class);
                intent.putExtra("IS_CHALLENGE_ACCEPTED", true);
                intent.putExtra("CHALLENGE_MODEL", challengeModel);
                mContext.startActivity(intent);
            }


        }

        public void bindViews(DescriptionViewHolder holder, ChallengeModel model) {
            holder.tvDesc.setText(model.getDescription());
            // Only a non-empty notes value makes the notes image visible and loads it; an empty
            // value leaves the view as the layout or an earlier bind left it.
            if (!model.getNotes().equals("")) {
                holder.ivNotes.setVisibility(View.VISIBLE);
                Glide.with(holder.ivNotes.getContext())
                        .load(model.getNotes())
                        .into(holder.ivNotes);
            }
        }
    }
}
