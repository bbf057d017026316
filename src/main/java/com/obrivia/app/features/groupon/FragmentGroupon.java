/*
 * Shows a paged list of deals inside ActivityDiscover that can be filtered by category.
 * onCreateView builds the views and asks GrouponRequestPresenter for the category list and the
 * first feed page; the presenter answers through the three callback interfaces this fragment
 * implements. Each feed request moves the page offset on by 20, and binding the fifth-from-last
 * row requests the next page. Picking a category in the spinner replaces the list with that
 * category's search results, and isCategoryData records which mode the list is in. Header colors
 * follow ActivityDiscover.isToolBarVisible and are set at creation, on spinner selection and in
 * changeColor.
 */
package com.obrivia.app.features.groupon;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.groupon.GrouponCategoriesData;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.presenter.GrouponRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.ArrayList;
import java.util.List;

public class FragmentGroupon extends Fragment
        implements GrouponRequestPresenter.ToFragmentGrouponCategory,
        GrouponRequestPresenter.ToFragmentGrouponCategorySearchData,
        GrouponRequestPresenter.ToFragmentGrouponDeal {

    private static final String TAG = "FragmentGroupon";
    private RecyclerGrouponAdapter mAdapter;
    /**
     * True while the list holds category search results rather than the paged feed; it stops the
     * near-end page request in onBindViewHolder and makes addDeals replace the list instead of
     * appending.
     */
    private boolean isCategoryData = false;
    /**
     * Offset of the next feed page. fetchGroupon sends it and then adds 20, so requests go out
     * with 0, 20, 40 and so on.
     */
    private int grouponStartOffset;

    View rootView;
    RecyclerView recyclerView;
    private CircularProgressView progressView;
    private GrouponRequestPresenter mPresenter;
    private Spinner grouponSpinner;
    private ImageView searchDeal;
    private TextView textViewNoDeals;
    private RelativeLayout headerAction;
    private TextView downTriangle;
    private ActivityDiscover discover;
    /**
     * Holds a color resource id, not a color value; every use resolves it with
     * ContextCompat.getColor.
     */
    int themeColor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host other than ActivityDiscover throws ClassCastException here, and discover
        // receives the scroll distances later.
        discover = (ActivityDiscover) activity;
    }

    @Override
    public void onGrouponDataReceived(List<GrouponDeal> grouponResponse) {
        // Clearing the flag before addDeals makes a feed page append to the list rather than
        // replace it.
        isCategoryData = false;
        progressView.setVisibility(View.GONE);
        mAdapter.addDeals(grouponResponse);
    }

    @Override
    public void onGrouponDataError() {
        progressView.setVisibility(View.GONE);
    }

    /**
     * Raw category names with "All categories" at index 0. Spinner positions index into this list,
     * so it must keep the same order as the labels built from it.
     */
    private ArrayList<String> categoryList;

    public FragmentGroupon() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groupon, container, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mPresenter = new GrouponRequestPresenter();


        recyclerView = rootView.findViewById(R.id.recycler_featured);
        progressView = rootView.findViewById(R.id.progressView);
        textViewNoDeals = rootView.findViewById(R.id.no_deals);
        searchDeal = rootView.findViewById(R.id.search_groupon);
        grouponSpinner = rootView.findViewById(R.id.spinner_groupon);
        headerAction = rootView.findViewById(R.id.header_action);
        downTriangle = rootView.findViewById(R.id.down_triangle);

        // The answer arrives in onGrouponCategoryDataReceived, which fills the spinner.
        mPresenter.getGrouponCategoriesFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), this);
        // The accent color is colorPrimaryDark on Lollipop and later, and black on older versions.
        themeColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.color.colorPrimaryDark : R.color.black;

        recyclerView.setLayoutManager(layoutManager);
        // The adapter works on this list in place; addDeals and the spinner handler both change
        // it.
        mAdapter = new RecyclerGrouponAdapter(new ArrayList<GrouponDeal>());
        recyclerView.setAdapter(mAdapter);

        // The first page starts at offset 0, and fetchGroupon leaves the offset at 20 for the next
        // page.
        grouponStartOffset = 0;
        fetchGroupon();


        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only movements of more than 20 pixels are passed on, so tiny scrolls do not
                // reach onVerticalScroll.
                if (Math.abs(dy) > 20)
                    discover.onVerticalScroll(dy);
            }
        });

        searchDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDiscover) getActivity()).startVerticalSearch(7);
            }
        });

        grouponSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each branch below sends a request whose success and error callbacks hide this
                // again.
                progressView.setVisibility(View.VISIBLE);
                // The selected label's text color matches the header scheme: accent on white while
                // the toolbar is visible, white otherwise.
                if (ActivityDiscover.isToolBarVisible) {
                    ((TextView) grouponSpinner.getSelectedView().findViewById(R.id.video_name)).setTextColor(ContextCompat.getColor(getActivity(), themeColor));
                } else {
                    ((TextView) grouponSpinner.getSelectedView().findViewById(R.id.video_name)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                }

                // Position 0 is "All categories". Coming back from category results empties the
                // list and resets the offset, so the feed reloads from offset 0. If the feed is
                // already showing, this just requests the next page.
                if (position == 0) {
                    if (isCategoryData) {
                        isCategoryData = false;
                        mAdapter.deals.clear();
                        mAdapter.notifyDataSetChanged();
                        grouponStartOffset = 0;
                    }
                    fetchGroupon();
                } else {
                    // The search uses the raw name at this index in categoryList, not the
                    // capitalized label shown in the spinner.
                    mPresenter.getGrouponCategoriesSearchFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), categoryList.get(position), FragmentGroupon.this);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        grouponSpinner.setSelection(0);

        // Initial header scheme, the same one changeColor applies: a white header with
        // accent-colored icon and triangle while the toolbar is visible, and an accent header with
        // white ones otherwise.
        if (ActivityDiscover.isToolBarVisible) {
            downTriangle.setTextColor(ContextCompat.getColor(getActivity(), themeColor));
            headerAction.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), themeColor), PorterDuff.Mode.MULTIPLY);
        } else {
            downTriangle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            headerAction.setBackgroundColor(ContextCompat.getColor(getActivity(), themeColor));
            searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Only when hosted by ActivityDiscover, the activity's nav_wrapper is made visible again
        // if it was hidden.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    private void fetchGroupon() {
        progressView.setVisibility(View.VISIBLE);

        // The two decimal numbers are sent unchanged with every page request.
        mPresenter.getGrouponDataFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                24.4670,
                54.3650,
                grouponStartOffset,
                this);
        // The offset moves on as soon as the request is sent, so a failed request still advances
        // it by 20.
        grouponStartOffset += 20;
    }

    @Override
    public void onGrouponCategoryDataReceived(GrouponCategoriesData categoriesData) {
        progressView.setVisibility(View.GONE);

        // Rebuilt on every category response: "All categories" first, then the goods, local and
        // travel names in that order.
        categoryList = new ArrayList<>();
        categoryList.add("All categories");
        categoryList.addAll(categoriesData.getGoods());
        categoryList.addAll(categoriesData.getLocal());
        categoryList.addAll(categoriesData.getTravel());

        ArrayList<String> finalCategories = new ArrayList<>();
        // Each label swaps hyphens for spaces and capitalizes the first letter, for example
        // "home-garden" becomes "Home garden".
        for (String category : categoryList) {
            String temp = category.replace("-", " ");
            finalCategories.add(Character.toUpperCase(temp.charAt(0)) + temp.substring(1));
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_text_view, finalCategories);
        // Setting the adapter is what fills the spinner, and each label keeps its index from
        // categoryList.
        grouponSpinner.setAdapter(arrayAdapter);
    }

    @Override
    public void onGrouponCategoryDataError() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onGrouponCategorySearchDataReceived(List<GrouponDeal> grouponDeals) {
        // The flag is set first so that addDeals replaces the list with these results instead of
        // appending them.
        isCategoryData = true;
        progressView.setVisibility(View.GONE);
        mAdapter.addDeals(grouponDeals);
    }

    @Override
    public void onGrouponCategorySearchDataError() {
        progressView.setVisibility(View.GONE);
    }

    // Helper Methods

    public void changeColor(boolean isInit) {
        // With isInit true the header background also fades between the two scheme colors. The
        // fade's frames arrive after the fixed colors below are set, so they overwrite the
        // background until the fade ends.
        if (isInit) {
            animateBackground();
        }
        if (ActivityDiscover.isToolBarVisible) {
            // getSelectedView is null until the spinner has an adapter and a selection, so the
            // label is recolored only once one exists.
            if (grouponSpinner.getSelectedView() != null) {
                ((TextView) grouponSpinner.getSelectedView().findViewById(R.id.video_name))
                        .setTextColor(ContextCompat.getColor(getActivity(), themeColor));
            }
            downTriangle.setTextColor(ContextCompat.getColor(getActivity(), themeColor));
            headerAction.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), themeColor), PorterDuff.Mode.MULTIPLY);
        } else {
            if (grouponSpinner.getSelectedView() != null) {
                ((TextView) grouponSpinner.getSelectedView().findViewById(R.id.video_name)).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                downTriangle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                headerAction.setBackgroundColor(ContextCompat.getColor(getActivity(), themeColor));
                searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private void animateBackground() {
        // Start and end are swapped by toolbar state. With the toolbar visible the fade runs from
        // the accent color to white; with it hidden it runs from white to the accent color.
        int start = ContextCompat.getColor(getActivity(), ActivityDiscover.isToolBarVisible ? themeColor : R.color.white);
        int end = ContextCompat.getColor(getActivity(), !ActivityDiscover.isToolBarVisible ? themeColor : R.color.white);

        // ArgbEvaluator blends each color channel separately over the 260 ms run.
        ValueAnimator colorFade = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        colorFade.setDuration(260);

        colorFade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                headerAction.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
            }
        });

        colorFade.start();
    }

    /**
     * Highest adapter position that has already been through setAnimation. Rows at or below it
     * skip the entry animation when they are bound again while scrolling back.
     */
    private int lastPosition = -1;
    /**
     * Once a delayed entry animation has run, newly bound rows skip it until the next feed page is
     * requested, because onBindViewHolder resets this just before fetchGroupon.
     */
    private boolean hasAnimatedOnce = false;

    private class RecyclerGrouponAdapter extends RecyclerView.Adapter<GrouponViewHolder> {

        /**
         * Shared with the spinner handler, which clears it directly and then notifies the adapter.
         */
        List<GrouponDeal> deals;

        public RecyclerGrouponAdapter(List<GrouponDeal> deals) {
            this.deals = deals;
        }

        @Override
        public GrouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(R.layout.item_groupon, parent, false);
            return new GrouponViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(GrouponViewHolder holder, int position) {
            GrouponDeal deal = deals.get(position);

            holder.bindItem(deal);

            setAnimation(holder.itemLayout, position);

            // Binding the fifth row from the end asks for the next feed page; for example, with 20
            // rows loaded, binding position 15 triggers it. Category results never page, and with
            // fewer than 5 rows the position can never match.
            if (position == deals.size() - 5 && !isCategoryData) {
                hasAnimatedOnce = false;
                fetchGroupon();
            }

        }

        @Override
        public int getItemCount() {
            return this.deals.size();
        }

        void addDeals(List<GrouponDeal> newDeals) {
            // In category mode the new batch replaces the old rows; in feed mode it is appended
            // after them.
            if (isCategoryData)
                deals.clear();

            for (GrouponDeal deal : newDeals)
                deals.add(deal);

            // Visibility depends only on this batch, so an empty batch shows the no-deals text
            // even when rows are already listed.
            textViewNoDeals.setVisibility((newDeals.size() == 0) ? View.VISIBLE : View.GONE);
            // An empty feed page leaves the rows as they are: rebinding them would bind the
            // fifth-from-last row again and ask for the next page without end.
            if (isCategoryData || newDeals.size() > 0)
                notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(GrouponViewHolder holder) {
            // Stops any running entry animation when a row leaves the screen, so it does not carry
            // over when the view is reused.
            holder.clearAnimation();
        }

        private void setAnimation(final View viewToAnimate, int position) {
            // If the bound view wasn't previously displayed on screen, it's animated
            if (getActivity() == null)
                return;

            // Only positions beyond lastPosition count as new. Each one is hidden and gets a 400
            // ms delayed zoom-in, unless an animation has already run since the last page request.
            if (position > lastPosition) {
                if (!hasAnimatedOnce) {
                    viewToAnimate.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment may have detached during the 400
                            // ms delay.
                            if (getActivity() == null)
                                return;

                            Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                            viewToAnimate.setVisibility(View.VISIBLE);
                            viewToAnimate.startAnimation(zoomIn);
                            hasAnimatedOnce = true;
                        }
                    }, 400);

                }
                // Advances even when no animation was scheduled, so a row that skipped it is not
                // animated later.
                lastPosition = position;
            }
        }
    }

    /**
     * ButterKnife.bind fills the annotated fields through
     * FragmentGroupon$GrouponViewHolder_ViewBinding. As an inner class, the holder uses the
     * fragment's getContext and getActivity.
     */
    class GrouponViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title_groupon)
        TextView grouponTitle;

        @BindView(R.id.coupon_image)
        ImageView mImageViewGroupon;

        @BindView(R.id.add_to_chat_groupon)
        RelativeLayout addToChat;

        @BindView(R.id.groupon_price)
        TextView priceGroupon;

        @BindView(R.id.txt_coupon_description)
        TextView description;

        @BindView(R.id.groupon_wrapper)
        View grouponWrapper;

        View itemLayout;

        public GrouponViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemLayout = itemView;
        }

        public void bindItem(final GrouponDeal deal) {
            // Disk and memory caching are both off, so every bind loads the image again, and
            // dontAnimate shows it without a transition.
            Glide.with(getContext())
                    .load(deal.getSidebarImageUrl())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .dontAnimate()
                    )
                    .into(mImageViewGroupon);

            grouponTitle.setText(deal.getShortAnnouncementTitle());
            priceGroupon.setText(deal.getPrice());
            description.setText(deal.getTitle());

            // The listeners are attached again on every bind, so a recycled row's clicks always
            // act on the deal bound to it now.
            addToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = deal.getDealUrl();
                    String image = deal.getSidebarImageUrl();
                    String price = deal.getPrice();
                    String title = deal.getTitle();
                    String shortAnnouncement = deal.getShortAnnouncementTitle();

                    String userId = PreferenceUtils.getCurrentUserId(null);
                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    new SingletonCleverTap("Add to chat", "Discover groupon");
                    // The deal URL serves as the id. The deal travels in the static
                    // MainApplication.payload rather than in the Intent, and 34 is passed
                    // unchanged.
                    CategoryGroupon categoryGroupon = new CategoryGroupon(id, shortAnnouncement, title, image, price);
                    MainApplication.payload = new Payload(34, userId, userName, categoryGroupon, Long.valueOf(System.currentTimeMillis()));

                    // The payload is set before ActivityChat starts, so the new activity can find
                    // it.
                    Intent intentChat = new Intent(getActivity(), ActivityChat.class);
                    startActivity(intentChat);
                }
            });

            // Tapping the row and tapping the image do the same thing: open GrouponWebViewActivity
            // with the deal URL under "GrouponURL", the key FragmentGrouponWebView reads from its
            // arguments.
            grouponWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SingletonCleverTap("Groupon click", "Discover groupon");
                    Intent intent = new Intent(getActivity(), GrouponWebViewActivity.class);
                    intent.putExtra("GrouponURL", deal.getDealUrl());
                    getActivity().startActivity(intent);
                }
            });

            mImageViewGroupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new SingletonCleverTap("Groupon click", "Discover groupon");
                    Intent intent = new Intent(getActivity(), GrouponWebViewActivity.class);
                    intent.putExtra("GrouponURL", deal.getDealUrl());
                    getActivity().startActivity(intent);
                }
            });
        }

        void clearAnimation() {
            // Cancels an entry animation that is still running on the whole row view.
            itemLayout.clearAnimation();
        }
    }

}
