/*
 * Shows a two-column, vertically scrolling grid of cards, one per tag from the presenter, each
 * with a name and an image. onCreateView sets up the grid and asks the presenter for tag data,
 * passing this fragment as the callback. onReactionsDataReceived or
 * onErrorRiffsyReactionDataReceived then hides the spinner and either installs the adapter or
 * shows the error text. The inner adapter and view holder read the fragment's cardWidth,
 * lastPosition and hasAnimatedOnce, so card sizing and the entry animation rely on onCreateView
 * having run. Tapping a card hands that tag's search term to the hosting activity or to a search
 * fragment.
 */
package com.obrivia.app.features.conversation.emojis;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.rifsy.tags.RiffsyTagsData;
import com.obrivia.app.presenter.RiffsyRequestsPresenter;

public class RecyclerReactions extends Fragment implements RiffsyRequestsPresenter.RiffsyPresenterToReactionsView {


    public RecyclerReactions() {}
    private ProgressBar progressBar;
    View rootView;
    /**
     * Highest adapter position that has passed through setAnimation. It starts at -1 so position 0
     * qualifies, and after that only larger positions count, so scrolling back up never
     * re-animates a card.
     */
    private int lastPosition = -1;
    RecyclerView recyclerView;
    private TextView textViewErrorMsg;
    private static final int VISIBLE_CARD_COUNT = 2;
    private int cardWidth;
    RecyclerReactionsAdapter adapter;
    /**
     * Becomes true once the first delayed entry animation runs. From then on, newly bound cards
     * appear at once without animating.
     */
    private boolean hasAnimatedOnce = false;
    RiffsyRequestsPresenter presenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView=inflater.inflate(R.layout.recycler_new, container, false);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // Each card is half the screen width: a 1080 px screen gives a cardWidth of 540. The view
        // holder sizes its image from this value.
        cardWidth = metrics.widthPixels / VISIBLE_CARD_COUNT;
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(), VISIBLE_CARD_COUNT);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        progressBar=(ProgressBar) rootView.findViewById(R.id.progressbar_recycler_trending);
        textViewErrorMsg=(TextView) rootView.findViewById(R.id.textview_error_msg);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        presenter = new RiffsyRequestsPresenter();
        // The answer comes back through the RiffsyPresenterToReactionsView callbacks below, and
        // the spinner stays visible until one of them hides it.
        presenter.getRiffsyTagsDataFromApi(this);
        progressBar.setVisibility(View.VISIBLE);
        return rootView;

    }


    @Override
    public void onReactionsDataReceived(RiffsyTagsData riffsyTagsData) {
        progressBar.setVisibility(View.GONE);
        // The adapter is built only on the first callback and never replaced. Any later callback
        // attaches it to the current grid.
        if(adapter==null){
            // A null response shows the error view with whatever text the layout already holds. A
            // missing or empty tag list swaps in the no-data message instead.
            if (riffsyTagsData!=null){
                if (riffsyTagsData.getTags()!=null && riffsyTagsData.getTags().size()>0){
                    adapter = new RecyclerReactionsAdapter(riffsyTagsData);
                    recyclerView.setAdapter(adapter);
                }
                else{
                    textViewErrorMsg.setText(MainApplication.mContext.getString(R.string.sticker_no_data_found));
                    textViewErrorMsg.setVisibility(View.VISIBLE);

                }
            }else{
                textViewErrorMsg.setVisibility(View.VISIBLE);

            }

        }
        else{
            recyclerView.setAdapter(adapter);

        }


    }

    @Override
    public void onErrorRiffsyReactionDataReceived() {
        progressBar.setVisibility(View.GONE);
        textViewErrorMsg.setVisibility(View.VISIBLE);

    }


    /**
     * Its item count is the size of the tag list captured at construction, and every holder it
     * creates gets that same RiffsyTagsData.
     */
    class RecyclerReactionsAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {
        RiffsyTagsData tagsData;
        public RecyclerReactionsAdapter(RiffsyTagsData tagsData){
            this.tagsData=tagsData;
        }
        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reaction, parent, false);
            return new RestaurantsViewHolder(view,tagsData);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {
            holder.bindItem(position);
            setAnimation(holder.cardView, position);
        }

        @Override
        public int getItemCount() {
            return tagsData.getTags().size();
        }

        /**
         * Stops any running entry animation when a card scrolls off, so a recycled view is not
         * left mid-animation.
         */
        @Override
        public void onViewDetachedFromWindow(RestaurantsViewHolder holder) {
            holder.clearCardAnimation();
        }

        /**
         * Only cards bound before the first animation fires are affected: each is hidden, then
         * shown with animate_recycler after 400 ms. For example, if the first layout binds
         * positions 0 to 5, all six are hidden and six runnables are posted; the first one to run
         * sets hasAnimatedOnce, so later cards skip the delay. If the fragment is detached during
         * the delay, the card stays invisible. lastPosition advances even when no animation is
         * scheduled.
         */
        private void setAnimation(final View view, int position) {
            if(getActivity() != null) {
                if (position > lastPosition) {
                    if (!hasAnimatedOnce) {
                        view.setVisibility(View.INVISIBLE);
                        Handler handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                if (getActivity() != null) {
                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                    view.setVisibility(View.VISIBLE);
                                    view.startAnimation(animation);
                                    hasAnimatedOnce = true;
                                }
                            }
                        };
                        handler.postDelayed(r, 400);
                    }
                    lastPosition = position;
                }
            }
        }

    }

    /**
     * Sizes the image to 60% of cardWidth, so a cardWidth of 540 gives 324 px.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView categoryImage;
        TextView categoryName;
        View cardView;
        RelativeLayout wrapper;
        RiffsyTagsData tagsData;

        public RestaurantsViewHolder(View itemView, RiffsyTagsData tagsData) {
            super(itemView);
            this.tagsData=tagsData;
            categoryImage = (ImageView) itemView.findViewById(R.id.category_image);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            wrapper = (RelativeLayout) itemView.findViewById(R.id.wrapper);
            categoryImage.getLayoutParams().height = (int) (cardWidth * 0.6f);
            cardView = itemView;

        }

        public void bindItem(final int position) {

            categoryName.setText(tagsData.getTags().get(position).getName());
            Glide.with(getContext())
                    .load(tagsData.getTags().get(position).getImage())
                    .into(categoryImage);
            // The search term is stored as the wrapper's tag so the shared onClick can read it
            // from the clicked view without knowing the position.
            wrapper.setTag(tagsData.getTags().get(position).getSearchterm());
            wrapper.setOnClickListener(this);


        }

        void clearCardAnimation() {
            cardView.clearAnimation();
        }

        @Override
        public void onClick(View view) {
            // Inside a conversation, the search goes to the activity. Any other host gets a
            // FragmentsSearchTags in container_riffsy with the term under the "tag" argument,
            // added to the back stack so Back returns to this grid.
            if (getActivity()!=null && getActivity() instanceof ActivityConversation){
                ((ActivityConversation)getActivity()).startReactionSearch((String) view.getTag());
            }else {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                FragmentsSearchTags fragmentSearchTags = new FragmentsSearchTags();
                Bundle bundle = new Bundle();
                bundle.putString("tag", (String) view.getTag());
                fragmentSearchTags.setArguments(bundle);
                ft.replace(R.id.container_riffsy, fragmentSearchTags);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
           }


        }
    }
}
