/*
 * Shows the EmoGIF tab: a grid of tag images that, when tapped, starts a search for that tag. On
 * creation it asks the presenter for tag data, sending a bearer token and the stored time of the
 * last successful load, and shows a spinner. When data arrives, a background thread writes each
 * item into the FloEmoji table, reads the whole table back into the same list, and then on the UI
 * thread stores the new load time and attaches an adapter over that list. On error the spinner is
 * hidden and an error text is shown. The adapter, the view holder and the first-show animation all
 * share the fragment's activity and its animation fields.
 */
package com.obrivia.app.features.conversation.emojis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.rifsy.tags.RiffsyFloModel;
import com.obrivia.app.presenter.RiffsyRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentEmoGif extends Fragment implements RiffsyRequestsPresenter.RiffsyPresenterToFloTags {

    View rootView;

    RiffsyRequestsPresenter presenter;
    RecyclerView recyclerView;
    RecyclerReactionsAdapter adapter;

    private ProgressBar progressBar;
    private TextView textViewErrorMsg;

    private static final int VISIBLE_CARD_COUNT = 2;
    /**
     * Highest adapter position whose card has passed through setAnimation; starting at -1 makes
     * position 0 count as new.
     */
    private int lastPosition = -1;
    /**
     * Becomes true only inside the delayed runnable, not when the delay is scheduled.
     */
    private boolean hasAnimatedOnce = false;

    private static final String TAG = "FragmentEmoGif";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.recycler_new, container, false);
        // Eight columns per row in a vertically scrolling grid.
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(getActivity(), 8);
        staggeredGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar_recycler_trending);
        textViewErrorMsg = (TextView) rootView.findViewById(R.id.textview_error_msg);

        presenter = new RiffsyRequestsPresenter();
        // The third argument is the time stored after the previous successful load, or "0" when
        // none is stored; the result comes back through onFloTags or onErrorRiffsyToFloTags.
        presenter.getRiffsyFloTagsDataFromApi(this, "Bearer " + PreferenceUtils.getCurrentUserToken(""), PreferenceUtils.getHustleRiffsy("0"));

        progressBar.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onFloTags(final ArrayList<RiffsyFloModel> items) {

        progressBar.setVisibility(View.GONE);


        // Database writes and the full-table read run on this worker thread; views are touched
        // only inside runOnUiThread below.
        new Thread(new Runnable() {
            @Override
            public void run() {

                FloEmoji fh = null;
                for (int i = 0; i < items.size(); i++) {
                    fh = new FloEmoji();
                    fh.id = items.get(i).getId();
                    fh.name = items.get(i).getName();
                    fh.image = items.get(i).getImage();
                    // Rows go through FloEmoji_Table, whose primary key is id, so an id received
                    // again refers to the row already stored.
                    fh.save();
                }

                // Reading the whole table means the grid shows every stored emoji, including ones
                // saved by earlier loads that this response did not include.
                List<FloEmoji> rH = SQLite.select().from(FloEmoji.class).queryList();
                // The callback's list is emptied and refilled rather than replaced, so the adapter
                // and every view holder work on this same list object.
                items.clear();
                for (int i = 0; i < rH.size(); i++) {
                    RiffsyFloModel riffsyModel = new RiffsyFloModel();
                    riffsyModel.setId(rH.get(i).id);
                    riffsyModel.setName(rH.get(i).name);
                    riffsyModel.setImage(rH.get(i).image);
                    items.add(riffsyModel);
                }


                // If the fragment has detached while the thread ran, nothing is shown and the load
                // time is not stored, so the next request sends the previous time again.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceUtils.setHustleRiffsy(String.valueOf(System.currentTimeMillis()));
                            adapter = new RecyclerReactionsAdapter(items);
                            recyclerView.setAdapter(adapter);
                        }

                    });
                }
            }
        }).start();


    }

    @Override
    public void onErrorRiffsyToFloTags() {
        progressBar.setVisibility(View.GONE);

        textViewErrorMsg.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the list filled in onFloTags and passes the same reference to each view holder it
     * creates.
     */
    class RecyclerReactionsAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {

        ArrayList<RiffsyFloModel> items;

        public RecyclerReactionsAdapter(ArrayList<RiffsyFloModel> items) {
            this.items = items;
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_emo_gif, parent, false);
            return new RestaurantsViewHolder(itemView, items);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {

            holder.bindItem(position);
            setAnimation(holder.card, position);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onViewDetachedFromWindow(RestaurantsViewHolder holder) {
            // Stops any running animation on a card leaving the window so a recycled view does not
            // carry it on.
            holder.clearCardAnimation();
        }

        /**
         * Setting the card animation.
         */

        private void setAnimation(final View viewToAnimate, final int position) {

            // If the bound view wasn't previously displayed on screen, it's animated
            if (getActivity() != null && position > lastPosition) {
                // Only cards bound before the first delayed animation fires are hidden and
                // animated; since the flag is set inside the runnable, for example cards 0 to 15
                // bound together at start each get their own 400 ms delayed animation, while card
                // 16 bound by a later scroll appears with no animation.
                if (!hasAnimatedOnce) {
                    viewToAnimate.setVisibility(View.INVISIBLE);
                    // The Handler uses the looper of the binding thread, so the runnable runs on
                    // the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have detached during the 400 ms delay, so the
                            // activity is checked again before loading the animation.
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                viewToAnimate.setVisibility(View.VISIBLE);
                                viewToAnimate.startAnimation(animation);
                                hasAnimatedOnce = true;
                            }
                        }
                    }, 400);
                }
                // Updated even when no animation runs, so scrolling back to lower positions never
                // animates again.
                lastPosition = position;
            }

        }
    }

    class RestaurantsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View card;
        ArrayList<RiffsyFloModel> items;
        ImageView image;
        RelativeLayout wrapper;

        public RestaurantsViewHolder(View itemView, ArrayList<RiffsyFloModel> items) {
            super(itemView);
            this.items = items;
            image = (ImageView) itemView.findViewById(R.id.category_image);
            wrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);
            card = itemView;
        }

        public void bindItem(int position) {
            // The tag name is stored on the clickable wrapper and read back in onClick as the
            // search term.
            wrapper.setTag(items.get(position).getName());
            // The image field holds Base64 text that is decoded on every bind; if the bytes are
            // not a bitmap, decodeByteArray returns null and the ImageView shows nothing.
            byte[] decodedString = Base64.decode(items.get(position).getImage(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            image.setImageBitmap(decodedByte);
            wrapper.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Inside ActivityConversation the activity runs the search; otherwise a
            // FragmentsSearchTags page with the tag as its "tag" argument replaces
            // container_riffsy and goes on the back stack, so Back returns to this grid.
            if (getActivity() != null && getActivity() instanceof ActivityConversation) {
                ((ActivityConversation) getActivity()).startEmoGIFSearch((String) v.getTag());
            } else {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                FragmentsSearchTags fragmentsSearchTags = new FragmentsSearchTags();
                Bundle bundle = new Bundle();
                bundle.putString("tag", (String) v.getTag());
                fragmentsSearchTags.setArguments(bundle);
                fragmentTransaction.replace(R.id.container_riffsy, fragmentsSearchTags);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }


        /**
         * Called from the adapter when the card detaches from the window.
         */
        void clearCardAnimation() {
            card.clearAnimation();
        }

    }

    /**
     * Fields are package-private so FloEmoji_Table in this package reads and writes them directly.
     */
    public static class FloEmoji extends BaseModel {
        String id;
        String name;
        String image;

    }
}
