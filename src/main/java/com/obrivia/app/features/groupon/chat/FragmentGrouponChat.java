/*
 * Shows deals as a paged two-column grid inside a chat screen, with a category spinner and a
 * search button. onCreateView asks the presenter for the categories and the first page of deals.
 * The presenter answers through the callback interfaces implemented here, and each callback hides
 * the loading view. These callbacks share isCategoryData, dealOffset and the adapter's deals list:
 * general pages are appended and advance dealOffset by 20, while a category result replaces the
 * list and turns paging off. Tapping a card opens the deal URL in the web view activity. The
 * card's send button wraps the deal in a Payload and passes it to a bound
 * MqttConnectionManagerService, which stores it, shows it and publishes it to the open
 * conversation.
 */
package com.obrivia.app.features.groupon.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.groupon.GrouponWebViewActivity;
import com.obrivia.app.models.groupon.GrouponCategoriesData;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryGroupon;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.GrouponRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.ArrayList;
import java.util.List;

public class FragmentGrouponChat extends Fragment implements GrouponRequestPresenter.ToFragmentGrouponCategory,
        GrouponRequestPresenter.ToFragmentGrouponCategorySearchData,
        GrouponRequestPresenter.ToFragmentGrouponDeal
{

    @BindView(R.id.recycler_coupons_by_id)  RecyclerView mRecycler;
    View rootView;
    GrouponRequestPresenter presenter;
    CircularProgressView loadingView;
    RecyclerGrouponAdapter adapter;
    /**
     * Highest adapter position already passed to setAnimation. Starting at -1 makes position 0
     * count as new.
     */
    private int lastPosition = -1;
    /**
     * Stays false until the first delayed animation has run; while it is false, each card bound at
     * a new position is hidden and animated 400 ms later. It is reset before each next-page
     * request, so cards bound afterwards animate again until one animation has run.
     */
    private boolean hasAnimatedOnce = false;
    private Spinner grouponSpinner;
    /**
     * Raw category names in spinner order, with "All categories" at index 0, so a spinner position
     * indexes straight into this list. It stays null until the categories arrive.
     */
    private ArrayList<String> categoryList;
    /**
     * True while the grid holds category search results. It makes updateDeals replace the list
     * instead of appending, and it stops next-page loading in onBindViewHolder.
     */
    private boolean isCategoryData = false;
    private TextView textViewNoDeals;
    /**
     * Offset for the next general deal request. fetchGroupon adds 20 after each call, so
     * successive requests send 0, 20, 40 and so on.
     */
    int dealOffset;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_groupon_chat, container, false);
        Activity activity = getActivity();
        // Under ActivityDiscover, its nav_wrapper is shown again if it was gone. Other hosts are
        // left unchanged.
        if(activity instanceof ActivityDiscover){
            if(activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE){
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
        ButterKnife.bind(this, rootView);
        presenter = new GrouponRequestPresenter();
        loadingView = (CircularProgressView) rootView.findViewById(R.id.progressView);
        textViewNoDeals = (TextView) rootView.findViewById(R.id.no_deals);
        ImageButton searchButton = (ImageButton) rootView.findViewById(R.id.search_groupon);
        grouponSpinner = (Spinner) rootView.findViewById(R.id.spinner_groupon);
        GridLayoutManager gridLayoutManager;
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter starts with an empty mutable list, because updateDeals and the spinner
        // handler change that list in place.
        adapter = new RecyclerGrouponAdapter(new ArrayList<GrouponDeal>());
        mRecycler.setLayoutManager(gridLayoutManager);
        mRecycler.setAdapter(adapter);
        // The same bearer value is rebuilt from the stored token before each presenter call.
        String groupon_token = "Bearer " + PreferenceUtils.getCurrentUserToken("");
        presenter.getGrouponCategoriesFromApi(groupon_token, this);
        // Reset so that the first fetch requests offset 0 and leaves dealOffset at 20.
        dealOffset = 0;
        fetchGroupon();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The search is started only when the host is an ActivityConversation.
                if (getActivity() instanceof ActivityConversation) {
                    ActivityConversation activityConversation = (ActivityConversation) getActivity();
                    activityConversation.startVerticalSearch(7);
                }
            }
        });

        grouponSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shown for any choice; the callback that answers hides it again.
                loadingView.setVisibility(View.VISIBLE);
                if (position == 0) {
                    // When leaving category results, the offset and the list are reset so general
                    // pages rebuild from offset 0. When the grid already holds general data,
                    // fetchGroupon just asks for the next page at the current offset.
                    if (isCategoryData) {
                        dealOffset = 0;
                        adapter.deals.clear();
                        adapter.notifyDataSetChanged();
                    }
                    fetchGroupon();
                }else {
                    // The raw name, hyphens included, is sent; only the spinner shows the
                    // reformatted text.
                    String categoryToSearch = categoryList.get(position);
                    String groupon_token = "Bearer " + PreferenceUtils.getCurrentUserToken("");
                    presenter.getGrouponCategoriesSearchFromApi(groupon_token, categoryToSearch,
                            FragmentGrouponChat.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    @Override public void onGrouponDataReceived(List<GrouponDeal> deals) {
        // Cleared before updateDeals so these deals are appended to the list.
        isCategoryData = false;
        loadingView.setVisibility(View.GONE);
        adapter.updateDeals(deals);
    }

    /**
     * fetchGroupon already advanced dealOffset, so the next request asks for the following offset.
     */
    @Override public void onGrouponDataError() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Holds one deal card. cardView is the item root, which setAnimation animates and
     * clearDealAnimation stops.
     */
    class GrouponViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.deal_wrapper) View dealWrapper;
        @BindView(R.id.deal_thumb) ImageView dealThumb;
        @BindView(R.id.deal_name) TextView dealName;
        @BindView(R.id.deal_detail) TextView dealDetail;
        @BindView(R.id.deal_send) View dealSend;
        View cardView;



        GrouponViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            cardView = v;
        }

        void clearDealAnimation() {
            cardView.clearAnimation();
        }
    }

    /**
     * Shows the deals list, which the fragment also reads and clears directly.
     */
    private class RecyclerGrouponAdapter extends RecyclerView.Adapter<GrouponViewHolder> {

        List<GrouponDeal> deals;

        RecyclerGrouponAdapter(List<GrouponDeal> deals) {
            this.deals = deals;
        }

        /**
         * When isCategoryData is set, the incoming list replaces the current one; otherwise it is
         * appended. The empty-state text follows the size of the incoming list, not the total, so
         * an empty batch shows it even when earlier deals remain.
         */
        void updateDeals(List<GrouponDeal> deals) {
            if (isCategoryData) {
                this.deals.clear();
            }
            for (GrouponDeal deal : deals) {
                this.deals.add(deal);
            }
            textViewNoDeals.setVisibility(deals.size() == 0 ? View.VISIBLE : View.GONE);
            this.notifyDataSetChanged();
        }

        @Override public GrouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View holder = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_deal_chat_new, parent, false);
            return new GrouponViewHolder(holder);
        }

        @Override public void onBindViewHolder(final GrouponViewHolder holder, int position) {
            // Captured at bind time. The click listeners below read the deal at this position when
            // tapped.
            final int adapterPosition = holder.getAdapterPosition();

            setAnimation(holder.cardView, position);

            // Load the next page when the list is close to its end
            if (!isCategoryData && position == deals.size() - 5) {
                hasAnimatedOnce = false;
                fetchGroupon();
            }

            holder.dealWrapper.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    new SingletonCleverTap("Groupon click",
                            "Keyboard deal");
                    Intent webIntent = new Intent(getActivity(), GrouponWebViewActivity.class);
                    // The URL goes under the key that the web view activity reads.
                    webIntent.putExtra("GrouponURL", deals.get(adapterPosition).getDealUrl());
                   getActivity().startActivity(webIntent);
                }
            });

            holder.dealSend.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    String senderName = PreferenceUtils.getCurrentUserUsername("");
                    String senderId = PreferenceUtils.getCurrentUserId("");
                    // Nothing is sent unless both a user id and a username are stored.
                    if (!senderId.equals("") && !senderName.equals("")) {
                        new SingletonCleverTap("Add to chat",
                                "Keyboard deal");
                        // The deal's URL, short title, title, image URL and price are copied into
                        // the chat payload.
                        final CategoryGroupon category = new CategoryGroupon(
                                deals.get(adapterPosition).getDealUrl(),
                                deals.get(adapterPosition).getShortAnnouncementTitle(),
                                deals.get(adapterPosition).getTitle(),
                                deals.get(adapterPosition).getSidebarImageUrl(),
                                deals.get(adapterPosition).getPrice());
                        final Payload payload = new Payload(34, senderId,
                                senderName, category, System.currentTimeMillis());

                        // With flags 0 this bind does not create the service. The connection, and
                        // with it the send, happens only while the service is already running.
                        getActivity().bindService(
                                new Intent(getActivity(), MqttConnectionManagerService.class),
                                new ServiceConnection() {
                                    @Override public void onServiceConnected(ComponentName name,
                                            IBinder service) {
                                        MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service)
                                                .getService();
                                        // The time is refreshed here because the connection
                                        // arrives asynchronously, some time after the tap.
                                        payload.time = System.currentTimeMillis();
                                        String senderId = PreferenceUtils.getCurrentUserId(null);
                                        String senderName = PreferenceUtils.getCurrentUserUsername(null);
                                        // In a group chat the group is the sender and the user a member
                                        if (ActivityConversation.toId.startsWith("group")) {
                                            payload.senderId = ActivityConversation.toId;
                                            payload.memberId = senderId;
                                            payload.name = senderName;
                                        }

                                        // The payload is stored locally, announced to the screen
                                        // as MESSAGE_UPDATE, then published to the conversation's
                                        // toId. Unbinding afterwards ends the connection made for
                                        // this one send.
                                        mService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                        mService.broadcastToUi(payload,
                                                "MESSAGE_UPDATE");
                                        mService.publishMessage(ActivityConversation.toId, payload);
                                        getActivity().unbindService(this);
                                    }

                                    @Override public void onServiceDisconnected(ComponentName name) {
                                    }
                                }, 0);
                    }
                }
            });

            Glide.with(FragmentGrouponChat.this.getContext())
                    .load(deals.get(holder.getAdapterPosition()).getSidebarImageUrl())
                    .into(holder.dealThumb);

            holder.dealName.setText(deals.get(holder.getAdapterPosition()).getShortAnnouncementTitle());
            // Titles can hold a literal backslash followed by n, which becomes a line break; a
            // title with "Spa", that pair, then "Day" shows on two lines.
            holder.dealDetail.setText(deals.get(holder.getAdapterPosition()).getTitle().replace("\\n", "\n"));
            holder.dealWrapper.setTag(new Integer(position));
        }

        @Override public int getItemCount() {
            return deals.size();
        }

        /**
         * Stops any running animation when a card leaves the screen, so a recycled card is not
         * shown partway through an animation.
         */
        @Override public void onViewDetachedFromWindow(GrouponViewHolder holder) {
            holder.clearDealAnimation();
        }

        /**
         * Here is the key method to apply the animation
         */
        private void setAnimation(final View finalCardView, int position) {
            // Returns early when there is no activity, since loadAnimation needs it as context.
            // The delayed runnable checks again because the fragment may be detached within the
            // 400 ms.
            if (FragmentGrouponChat.this.getActivity() == null) { return; }

            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                // If the first page binds positions 0 to 5 quickly, each card is hidden and
                // posted. Once the first runnable runs, hasAnimatedOnce is true, so later new
                // positions only move lastPosition forward.
                if (!hasAnimatedOnce) {
                    finalCardView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            if (FragmentGrouponChat.this.getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(
                                        FragmentGrouponChat.this.getActivity(), R.anim.animate_recycler);
                                finalCardView.setVisibility(View.VISIBLE);
                                finalCardView.startAnimation(animation);
                                hasAnimatedOnce = true;
                            }
                        }
                    }, 400);
                }
                // Updated even when no animation starts, so scrolling back up never animates a
                // card again.
                lastPosition = position;
            }
        }
    }

    @Override
    public void onGrouponCategoryDataReceived(GrouponCategoriesData data) {
        loadingView.setVisibility(View.GONE);
        // Rebuilt each time categories arrive: "All categories" first, then the goods, local and
        // travel names in that order, which keeps spinner positions and list indexes aligned.
        categoryList = new ArrayList<>();
        categoryList.add("All categories");
        categoryList.addAll(data.getGoods());
        categoryList.addAll(data.getLocal());
        categoryList.addAll(data.getTravel());
        ArrayList<String> uppercaseCategoryList = new ArrayList<>();

        // Only the display copy changes: hyphens become spaces and the first letter is
        // capitalized, so "home-garden" shows as "Home garden".
        for (String smallCell : categoryList) {
            smallCell = smallCell.replace("-", " ");
            uppercaseCategoryList.add(Character.toUpperCase(smallCell.charAt(0)) + smallCell.substring(1));
        }

        // A local ArrayAdapter, separate from the deals adapter field that shares its name.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_text_view, uppercaseCategoryList);
        grouponSpinner.setAdapter(adapter);
    }

    @Override
    public void onGrouponCategoryDataError() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onGrouponCategorySearchDataReceived(List<GrouponDeal> products) {
        // Set before updateDeals so the results replace the grid and paging stops.
        isCategoryData = true;
        loadingView.setVisibility(View.GONE);
        adapter.updateDeals(products);
    }

    @Override
    public void onGrouponCategorySearchDataError() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Requests the general page at dealOffset with the fixed values 24.467 and 54.365, then
     * advances dealOffset by 20 at once, before any answer arrives.
     */
    private void fetchGroupon() {
        loadingView.setVisibility(View.VISIBLE);
        String groupon_token = "Bearer " + PreferenceUtils.getCurrentUserToken("");
        presenter.getGrouponDataFromApi(groupon_token, 24.467, 54.365,
                dealOffset, FragmentGrouponChat.this);
        dealOffset += 20;
    }
}
