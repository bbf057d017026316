/*
 * Feeds a list of challenge models to a RecyclerView in two row styles. Items flagged as the
 * current challenge get an image-only card loaded through the injected Glide request manager, and
 * all other items get a tinted card with a title and description. getItemViewType picks the style,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the model at
 * that position. Clicking either card opens the challenge details screen with the model at the
 * clicked position.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.RequestManager;
import com.obrivia.app.R;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.widget.TextViewVegur;

import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private final static int CURRENT_CHALLENGE = 1;

    private final static int OTHER_CHALLENGE = 2;

    /**
     * Fallback tints, chosen by position when a model's own color cannot be parsed.
     */
    private String[] colors = {"#8158fb", "#22e3db", "#ffc206", "#d836af"};

    private List<ChallengeModel> list;

    private final RequestManager requestManager;

    ChallengeAdapter(Context context, RequestManager requestManager, List<ChallengeModel> list) {
        this.list = list;
        this.mContext = context;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemViewType(int position) {
        // Current-challenge items map to 1 and every other item to 2; onCreateViewHolder treats
        // any type other than 1 as the secondary card.
        if (list.get(position).isCurrentChallenge())
            return CURRENT_CHALLENGE;
        else
            return OTHER_CHALLENGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case CURRENT_CHALLENGE:
                viewHolder = new CurrentChallengeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_challenges_primary, parent, false));
                break;
            default:
                viewHolder = new OtherChallengeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_challenges_secondary, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChallengeModel challange = list.get(position);
        if (holder instanceof CurrentChallengeViewHolder) {
            CurrentChallengeViewHolder viewHolder = (CurrentChallengeViewHolder) holder;
            requestManager.load(challange.getImageUrl())
                    .into(viewHolder.ivPrimaryChallengeImage);
        } else {
            OtherChallengeViewHolder viewHolder = (OtherChallengeViewHolder) holder;
            viewHolder.tvTitle.setText(challange.getTitle());
            viewHolder.tvShortDescription.setText(challange.getDescription());
            try {
                // The model's color is expected without the leading '#'. If parsing fails, the
                // position picks the palette entry: position 5 gives 5 % 4 = 1, so the tint is
                // #22e3db.
                viewHolder.ivBackground.setColorFilter(Color.parseColor("#" + challange.getColor()));
            } catch (Exception e) {
                // Fall back to a palette color when the model's color can't be parsed
                viewHolder.ivBackground.setColorFilter(Color.parseColor(colors[position % colors.length]));
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Starts the details activity from the stored context and passes the model under the
     * CHALLENGE_MODEL key; the position must fall within the current list, or list.get throws.
     */
    private void processItemClick(int adapterPosition) {
        ChallengeModel challengeModel = list.get(adapterPosition);
        Intent intent = new Intent(mContext, ActivityChallengeDetails.class);
        intent.putExtra("CHALLENGE_MODEL", challengeModel);
        mContext.startActivity(intent);
    }


    /**
     * Holder for the image-only card; ButterKnife.bind fills the field and wires the click.
     */
    class CurrentChallengeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.primary_challenge_image)
        ImageView ivPrimaryChallengeImage;

        CurrentChallengeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.primary_challenge_image)
        public void onItemClicked() {
            // getLayoutPosition gives the row's position as currently laid out, and that position
            // indexes the adapter's list.
            processItemClick(getLayoutPosition());
        }
    }


    class OtherChallengeViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.background)
        ImageView ivBackground;

        @BindView(R.id.title)
        TextViewVegur tvTitle;
        @BindView(R.id.short_description)
        TextViewVegur tvShortDescription;

        OtherChallengeViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.background)
        public void onItemClicked() {
            processItemClick(getLayoutPosition());
        }
    }
}
