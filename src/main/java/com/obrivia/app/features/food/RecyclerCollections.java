/*
 * Shows the restaurant collections of the user's city as a list of cards, and opens a restaurant
 * list for a tapped collection. Loading is a chain of presenter callbacks. onCreate asks for city
 * details from the stored coordinates. The presenter answers through sendCityId, which stores the
 * id and asks for that city's collections. sendCityCollections then appends them to the adapter
 * and hides the progress bar. retryZomatoRequest waits five seconds and repeats whichever step is
 * still pending, judged by whether zomatoCityId is set. Vertical scrolls larger than 20 pixels are
 * passed to the host activity.
 */
package com.obrivia.app.features.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class RecyclerCollections extends Fragment implements ZomatoRequestsPresenter.ZomatoPresenterToView {

    View rootView;

    RecyclerView recyclerView;

    /**
     * The spinner is looked up in the host activity's layout, not in this fragment's view, so
     * hiding it affects the activity.
     */
    private ProgressBar progressBar;
    private RecyclerCollectionsAdapter adapter;

    private ActivityDiscover discover;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private static final String TAG = "RecyclerCollections";

    /**
     * Stays null until sendCityId runs, and reloadCityData uses that null to tell which request to
     * repeat.
     */
    private Integer zomatoCityId = null;

    public interface CollectionsToFoodTab {
        void onVerticalScroll(int oldPageYOffset, int pageYOffset);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an ActivityDiscover; the scroll listener
        // and the card clicks both rely on this reference.
        discover = (ActivityDiscover) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        // The lookup is asynchronous: its answer arrives later through sendCityId on this
        // fragment, which is passed as the callback.
        zomatoRequestsPresenter.getCityDetails(
                PreferenceUtils.getDummyLat("0.0"),
                PreferenceUtils.getDummyLon("0.0"),
                this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.recycler, container, false);
        progressBar = getActivity().findViewById(R.id.progress_bar);
        // The spinner shows only while there is nothing to list: on first creation the adapter is
        // null, so it is visible; when the view is rebuilt after, say, 12 collections loaded, it
        // is gone.
        progressBar.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

        // The list starts empty; sendCityCollections fills it once the response arrives. The
        // adapter outlives a rebuilt view, so collections already loaded are shown again.
        if (adapter == null) {
            adapter = new RecyclerCollectionsAdapter(new ArrayList<Collection>());
        }
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // only report noticeable vertical scrolls to the activity
                if (Math.abs(dy) > 20) {
                    discover.onVerticalScroll(dy);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching unregisters the RecyclerView from the adapter, which this fragment keeps and
        // hands to the next view in onCreateView.
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void sendCityId(int id) {
        // The id is both saved to preferences and kept in the field; the field drives
        // reloadCityData and the arguments of a card click.
        PreferenceUtils.setZomatoCityID(id);
        zomatoCityId = id;
        zomatoRequestsPresenter.getCityCollections(String.valueOf(id), this);
    }


    @Override
    public void sendCityCollections(List<Collection> collections) {
        // Appends to whatever the adapter already holds rather than replacing it.
        adapter.addCollections(collections);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendSearchQuery(List<Restaurant> restaurants) {

    }

    @Override
    public void sendReviews(List<UserReview> reviews) {

    }

    @Override
    public void retryZomatoRequest() {
        progressBar.setVisibility(View.VISIBLE);

        // retry the request after a five second delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    reloadCityData();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    void reloadCityData() {
        // The fragment may have been detached during the five-second wait, in which case
        // getContext returns null and nothing is requested.
        if (getContext() == null || zomatoRequestsPresenter == null) return;
        // A null id means the city lookup never answered, so the chain restarts from coordinates;
        // otherwise only the collections are asked for again.
        if (zomatoCityId == null) {
            zomatoRequestsPresenter.getCityDetails(
                    PreferenceUtils.getDummyLat("0.0"),
                    PreferenceUtils.getDummyLon("0.0"),
                    this);
        } else {
            zomatoRequestsPresenter.getCityCollections(String.valueOf(zomatoCityId), this);
        }
    }

    /**
     * Inner, not static, so it can reach the enclosing fragment's context, activity, discover and
     * zomatoCityId.
     */
    class CollectionsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_collection_header)
        TextView collectionHeader;

        @BindView(R.id.text_collection_detail)
        TextView collectionDetail;

        @BindView(R.id.collection_image)
        ImageView collectionImage;

        @BindView(R.id.parent)
        LinearLayout parent;

        CollectionsViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields through the ViewBinding class; bindItem depends on
            // them being set.
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final Collection collection) {
            // The title is rendered as HTML, while the description is set as plain text.
            collectionHeader.setText(Html.fromHtml(collection.getCollection().getTitle()));
            collectionDetail.setText(collection.getCollection().getDescription());
            Glide.with(getContext()).asBitmap()
                    .load(collection.getCollection().getImageUrl())
                    .into(collectionImage);

            // The listener is replaced on every bind, so a recycled holder opens the collection it
            // currently shows.
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerRestaurants recyclerRestaurants = new RecyclerRestaurants();
                    Bundle bundle = new Bundle();

                    discover.expandToolbar();

                    // RecyclerRestaurants receives the city id and the collection's id, title,
                    // description and image URL; RESTAURANTS_TYPE is passed as 0.
                    bundle.putInt("RESTAURANTS_TYPE", 0);
                    bundle.putInt("ZOMATO_CITY_ID", zomatoCityId);
                    bundle.putInt("ZOMATO_COLLECTION_ID", collection.getCollection().getCollectionId());
                    bundle.putString("ZOMATO_COLLECTION_TITLE", collection.getCollection().getTitle());
                    bundle.putString("ZOMATO_COLLECTION_DESCRIPTION", collection.getCollection().getDescription());
                    bundle.putString("ZOMATO_COLLECTION_IMAGE", collection.getCollection().getImageUrl());
                    recyclerRestaurants.setArguments(bundle);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Shared-element and fragment transitions need API 21, so older devices get
                    // the same transaction without animation.
                    if (Build.VERSION.SDK_INT >= 21) {
                        Log.e(TAG, "onClick: sdk 21");
                        // The name is given to the tapped image only now, and addSharedElement
                        // pairs it with the view carrying the same name in the new fragment.
                        collectionImage.setTransitionName(getString(R.string.blue_name));
                        recyclerRestaurants.setSharedElementEnterTransition(new DetailsTransition());
                        recyclerRestaurants.setEnterTransition(new DetailsTransition());
                        // This list fades out while the detail screen animates in over it.
                        RecyclerCollections.this.setExitTransition(new Fade());
                        recyclerRestaurants.setSharedElementReturnTransition(new DetailsTransition());
                        recyclerRestaurants.setAllowEnterTransitionOverlap(true);
                        recyclerRestaurants.setAllowReturnTransitionOverlap(true);
                        fragmentTransaction.addSharedElement(collectionImage, collectionImage.getTransitionName());
                    }
                    // add keeps this fragment's view underneath, and the back-stack entry lets
                    // Back remove the restaurant list. commitAllowingStateLoss also commits after
                    // state has been saved, but then this transaction is not restored.
                    fragmentTransaction.add(R.id.content_holder, recyclerRestaurants);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * The adapter keeps the list it is given as its backing store, and addCollections mutates that
     * list.
     */
    class RecyclerCollectionsAdapter extends RecyclerView.Adapter<CollectionsViewHolder> {

        List<Collection> items;

        RecyclerCollectionsAdapter(List<Collection> collections) {
            this.items = collections;
        }

        @Override
        public CollectionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View currentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_collection, parent, false);
            return new CollectionsViewHolder(currentView);
        }

        @Override
        public void onBindViewHolder(CollectionsViewHolder holder, int position) {
            holder.bindItem(items.get(position));
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        void addCollections(List<Collection> collections) {
            // notifyDataSetChanged redraws every row, not only the newly added ones.
            items.addAll(collections);
            notifyDataSetChanged();
        }
    }

    /**
     * Runs bounds, transform and image-matrix changes together, so the shared image moves, resizes
     * and rescales in one animation.
     */
    @RequiresApi(21)
    public class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform()).
                    addTransition(new ChangeImageTransform());
        }
    }

}
