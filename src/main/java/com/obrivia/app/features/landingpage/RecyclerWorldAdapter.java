/*
 * Shows a list of users as cards, each with a tinted background, a title, up to three descriptions
 * and an image, and asks its host for more data as scrolling nears the end. onCreateViewHolder
 * inflates card_person and binds its views. onBindViewHolder fills a card from teleportUserList,
 * sets margins by position, loads the image and checks whether to page. Each holder's click
 * listener branches on whether the user has a video URL and calls into the ActivityLanding that
 * the context must be. setCurrentDataSize feeds the paging check.
 */
package com.obrivia.app.features.landingpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crashlytics.android.Crashlytics;
import com.obrivia.app.R;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.List;

public class RecyclerWorldAdapter extends RecyclerView.Adapter<RecyclerWorldAdapter.WorldViewHolder> {

    /**
     * Page size that setCurrentDataSize's value is compared with to decide whether more pages may
     * exist.
     */
    private static final int DATA_LIST_CAPACITY = 20;

    private List<TeleportUser> teleportUserList;
    /**
     * Adapter position of the card bound most recently, used by the no-argument notifyItemChanged.
     */
    private int mPosition;
    private Context mContext;
    private PageLoadInterface pageLoadInterface;
    private final RequestManager requestManager;
    /**
     * Size last reported through setCurrentDataSize; it stays 0 until set, which disables paging.
     */
    private int mSize;

    /**
     * The list is kept by reference, so changes the caller makes to it show up here once the
     * adapter is notified.
     */
    RecyclerWorldAdapter(Context context, RequestManager requestManager, List<TeleportUser> teletipList, PageLoadInterface pageLoadInterface) {
        this.teleportUserList = teletipList;
        this.mContext = context;
        this.pageLoadInterface = pageLoadInterface;
        this.requestManager = requestManager;
    }

    /**
     * Refreshes only the item bound most recently, not the whole list.
     */
    public void notifyItemChanged() {
        this.notifyItemChanged(mPosition);
    }

    @Override
    public WorldViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_person, parent, false);
        return new WorldViewHolder(v);

    }

    /**
     * Lets the caller report the size of the latest loaded batch, which gates the paging request
     * in onBindViewHolder.
     */
    public void setCurrentDataSize(int size) {
        mSize = size;
    }

    @Override
    public void onBindViewHolder(WorldViewHolder holder, final int position) {
        // set position
        mPosition = holder.getAdapterPosition();
        final TeleportUser user = teleportUserList.get(holder.getAdapterPosition());

        // The hex value gets a '#' prefix before Color.parseColor, so it must come without one,
        // e.g. "FF8800" becomes "#FF8800"; parseColor throws IllegalArgumentException on anything
        // it cannot parse.
        holder.imageViewBackgroundCard.setColorFilter(Color.parseColor('#' + teleportUserList.get(position).getHex()));
        holder.textViewTitle.setText(user.getUsername());

        setupDescription(holder, user);

        // set margins for first 2 items
        int marginSizeInt = (int) mContext.getResources().getDimension(R.dimen.margin);


        // The cast assumes personImage sits inside a LinearLayout in card_person.
        LinearLayout.LayoutParams paramsCardImage = (LinearLayout.LayoutParams) holder.personImage.getLayoutParams();
        // Positions 0 and 1 get margins on the left, top and right with none at the bottom; every
        // other position is reset to zero, because recycled holders would otherwise keep margins
        // from an earlier bind.
        if (position == 0 || position == 1) {

            paramsCardImage.setMargins(marginSizeInt,
                    marginSizeInt,
                    marginSizeInt,
                    0);

            holder.personImage.setLayoutParams(paramsCardImage);
        } else {
            paramsCardImage.setMargins(0, 0, 0, 0);
            holder.personImage.setLayoutParams(paramsCardImage);
        }


        // load landing image
        if (user.getSubmissions() != null && user.getSubmissions().length > 0) {
            // A Glide failure on the first submission is printed and reported to Crashlytics
            // instead of being thrown, leaving the image as it was.
            try {
                Glide.with(holder.personImage.getContext())
                        .load(user.getSubmissions()[0])
                        .thumbnail(0.1f)
                        .into(holder.personImage);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            // Without submissions, the injected RequestManager loads the user's thumb file
            // instead.
            requestManager
                    .load(user.getThumbFile())
                    .into(holder.personImage);
        }

        // request the next page when ten items from the end of a full page
        if (mSize >= DATA_LIST_CAPACITY) {
            // This is an exact match, so it fires only for the card ten from the end. For example,
            // with mSize 20 and a list of 40, binding position 30 gives 40 - 30 = 10 and requests
            // a page.
            if (teleportUserList.size() - position == 10) {
                pageLoadInterface.doPaging(true);
            }
        }

        // The listener is set again on each bind so a recycled holder acts for its current user
        // and position.
        holder.setClickListener(teleportUserList.get(position), position);


    }

    /**
     * A description line is shown only when its index exists and the entry is non-null and not
     * blank after trimming. For example, ["Chef", "  ", null] shows description1 and hides the
     * other two. A null list hides all three.
     */
    private void setupDescription(WorldViewHolder holder, TeleportUser user) {
        if (user.getDescriptions() != null) {

            // description 1
            if (user.getDescriptions().size() > 0 && (user.getDescriptions().get(0) != null) && user.getDescriptions().get(0).trim().length() > 0) {
                holder.textViewDescription1.setVisibility(View.VISIBLE);
                populateDescription(holder.textViewDescription1, user.getDescriptions().get(0));
            } else {
                holder.textViewDescription1.setVisibility(View.GONE);
            }

            // description 2
            if (user.getDescriptions().size() > 1 && (user.getDescriptions().get(1) != null) && user.getDescriptions().get(1).trim().length() > 0) {
                holder.textViewDescription2.setVisibility(View.VISIBLE);
                populateDescription(holder.textViewDescription2, user.getDescriptions().get(1));
            } else {
                holder.textViewDescription2.setVisibility(View.GONE);
            }

            // description 3
            if (user.getDescriptions().size() > 2 && (user.getDescriptions().get(2) != null) && user.getDescriptions().get(2).trim().length() > 0) {
                holder.textViewDescription3.setVisibility(View.VISIBLE);
                populateDescription(holder.textViewDescription3, user.getDescriptions().get(2));
            } else {
                holder.textViewDescription3.setVisibility(View.GONE);
            }
        } else {
            holder.textViewDescription1.setVisibility(View.GONE);
            holder.textViewDescription2.setVisibility(View.GONE);
            holder.textViewDescription3.setVisibility(View.GONE);
        }
    }

    /**
     * Checks again for null and the empty string; blank strings are already filtered out by
     * setupDescription.
     */
    private void populateDescription(TextView textViewDescription, String description) {
        if (description != null && !description.equals("")) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(description);
        } else {
            textViewDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Its fields are filled by ButterKnife through the generated binding, and rootView receives
     * the card's click listener.
     */
    class WorldViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageView_background_card)
        ImageView imageViewBackgroundCard;

        @BindView(R.id.title)
        TextView textViewTitle;

        @BindView(R.id.description1)
        TextView textViewDescription1;

        @BindView(R.id.description2)
        TextView textViewDescription2;

        @BindView(R.id.description3)
        TextView textViewDescription3;

        @BindView(R.id.person_image)
        ImageView personImage;

        View rootView;

        WorldViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.rootView = itemView;
        }

        void setClickListener(final TeleportUser user, final int position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null, non-empty video URL chooses the VIP path; otherwise the
                    // influencer path with the blur view is taken.
                    boolean hasVideo = user.getVideoUrl() != null && !user.getVideoUrl().equals("");

                    if (hasVideo) {
                        // Only the TYPE value and the calls that follow differ between the two
                        // branches.
                        new SingletonCleverTap("Accessed Influencer or VIP", "TYPE", "VIP Profile", "Profile Name", user.getUsername());
                        ((ActivityLanding) mContext).directTeleportVipCall(user);

                    } else {
                        // The last argument to showBlur is true for even positions and false for
                        // odd ones.
                        new SingletonCleverTap("Accessed Influencer or VIP", "TYPE", " Influencer", "Profile Name", user.getUsername());
                        ((ActivityLanding) mContext).showBlur(true, user, position % 2 == 0);
                    }
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return teleportUserList.size();
    }

    /**
     * Multiplies by screen density and adds 0.5 so that truncating to an int rounds to the nearest
     * pixel, e.g. 10dp at density 2.0 gives 20.5, which truncates to 20.
     */
    public float dpToPx(float dp) {
        Resources r = mContext.getResources();
        float px = dp * r.getDisplayMetrics().density + 0.5f;
        return px;
    }

    /**
     * Implemented by the host to load another page of users when onBindViewHolder asks for one.
     */
    public interface PageLoadInterface {
        void doPaging(boolean loadMore);
    }

}
