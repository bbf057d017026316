/*
 * Shows the paged offers for one coupon id in a two-column grid inside a chat screen, and lets the
 * user open an offer's details or send it into the current conversation. onCreateView reads the
 * id, category and count from the arguments and asks the presenter for page 1, and the presenter
 * answers through onCouponsByIdReceived or onErrorCouponsByIdDataReceived. The adapter asks for
 * the next page while binding an item near the end of the list, gated by canLoadMore, and appends
 * what arrives. Sending binds the MQTT connection service, then saves, broadcasts and publishes a
 * payload addressed to ActivityConversation.toId before unbinding.
 */
package com.obrivia.app.features.deals.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Both presenter callbacks touch the progress bar and adapter created in onCreateView, so they
 * rely on that having run.
 */
public class FragmentCouponsByIdChat extends Fragment implements CouponDuniyaRequestPresenterNew.ToFragmentCouponsByIdNew {
    private static final String TAG = "FragmentCouponsById";
    @BindView(R.id.recycler_coupons_by_id) RecyclerView mRecycler;
    @BindView(R.id.deal_category_name) TextView textViewCategoryName;
    @BindView(R.id.deal_offer_count) TextView count;
    @BindView(R.id.deal_categories_thumb) ImageView icon;
    @BindView(R.id.progressbar_coupon_id_chat) ProgressBar progressBarCouponId;
    @BindView(R.id.deal_category_offers_close) View closeFragment;

    RecyclerCouponsAdapter adapter;
    CouponDuniyaRequestPresenterNew presenter;
    View rootView;
    /**
     * Next page number to request; starts at 1 and rises by one per successful response, including
     * an empty one.
     */
    int page = 1;
    /**
     * Paging gate. It stays false until the first page arrives and is cleared whenever a request
     * goes out, so only one page request is pending at a time. A non-empty page or an error response
     * sets it again; an empty page leaves it false.
     */
    boolean canLoadMore = false;
    String couponId;
    /**
     * Highest adapter position already handled by the entry animation; -1 so that position 0
     * counts as new.
     */
    private int lastPosition = -1;
    /**
     * While false, newly reached items are hidden and revealed by a delayed animation; it is reset
     * before each page request and set once a delayed animation has run.
     */
    private boolean hasAnimatedOnce = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupons_by_id_chat, container, false);

        // The host's navigation bar is forced visible here and again in onResume when the host is
        // ActivityDiscover.
        Activity host = getActivity();
        if(host instanceof ActivityDiscover){
            if(host.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE){
                host.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }

        // Binding must precede any use of the @BindView fields below.
        ButterKnife.bind(this, rootView);

        closeFragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top entry of the host activity's fragment back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        // The adapter keeps this list and appends later pages into it.
        adapter = new RecyclerCouponsAdapter(new ArrayList<Offer>());

        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(adapter);

        // The arguments bundle and its "category" string must be present, or the code below
        // throws.
        Bundle bundle = getArguments();
        couponId = bundle.getString("coupon_id");
        String category = bundle.getString("category");
        textViewCategoryName.setText(category);
        // A count of "12" shows "12 offers"; a missing count shows "null offers".
        count.setText(bundle.getString("count")+" offers");
        Log.e(TAG, "onCreateView: "+couponId );
        presenter = new CouponDuniyaRequestPresenterNew();
        // Requests page 1 and sends the stored token as a bearer value; the reply comes back to
        // this fragment.
        presenter.getNewAllDealsByIdDuniaDataFromApi("Bearer "+ PreferenceUtils.getCurrentUserToken(""), couponId, page, this);

        progressBarCouponId.setVisibility(View.VISIBLE);

        // The first keyword found, in this order, picks the icon. "Food & Dining" gets the food
        // icon, and a name containing both "Travel" and "Food" gets the travel one. A name
        // matching none keeps the layout's image.
        if(category.contains("Fashion")){
            icon.setImageResource(R.drawable.fashion);
        }else if(category.contains("Travel")){
            icon.setImageResource(R.drawable.travel);
        }else if(category.contains("Food")){
            icon.setImageResource(R.drawable.food_deal);
        }else if(category.contains("Mobile")){
            icon.setImageResource(R.drawable.mobile_tab);
        }else if(category.contains("Computer")){
            icon.setImageResource(R.drawable.laptop);
        }else if(category.contains("Movies")){
            icon.setImageResource(R.drawable.entertainment);
        }else if(category.contains("Camera")){
            icon.setImageResource(R.drawable.camera_deal);
        }else if(category.contains("Appliances")){
            icon.setImageResource(R.drawable.appliances);
        }else if(category.contains("Decor")){
            icon.setImageResource(R.drawable.decoration);
        }else if(category.contains("Books")){
            icon.setImageResource(R.drawable.books_and_stuff);
        }else if(category.contains("Entertainment")){
            icon.setImageResource(R.drawable.entertainment);
        }else if(category.contains("Kids")){
            icon.setImageResource(R.drawable.toy);
        }else if(category.contains("Beauty")){
            icon.setImageResource(R.drawable.beauty);
        }else if(category.contains("Sports")){
            icon.setImageResource(R.drawable.fitness);
        }else if(category.contains("Flowers")){
            icon.setImageResource(R.drawable.jewellary);
        }else if(category.contains("Automotive")){
            icon.setImageResource(R.drawable.automotive);
        }else if(category.contains("Miscellaneous")){
            icon.setImageResource(R.drawable.miscellanious);
        }else if(category.contains("Web")){
            icon.setImageResource(R.drawable.web_hosting);
        }else if(category.contains("Education")){
            icon.setImageResource(R.drawable.education_new);
        }else if(category.contains("Recharge")){
            icon.setImageResource(R.drawable.recharge);
        }else if(category.contains("Adult")){
            icon.setImageResource(R.drawable.adult);
        }

        return rootView;
    }

    @Override
    public void onCouponsByIdReceived(List<Offer> couponsList) {
        // Advances page, and re-enables paging only when the list is not empty. The offers are
        // appended, not replaced.
        progressBarCouponId.setVisibility(View.GONE);
        // After page 1 arrives, page becomes 2, which the adapter sends with its next request.
        page++;
        canLoadMore = !couponsList.isEmpty();
        adapter.addOffers(couponsList);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the navigation check so the bar reappears when returning to this fragment.
        Activity host = getActivity();
        if(host instanceof ActivityDiscover){
            if(host.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE){
                host.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onErrorCouponsByIdDataReceived() {
        // Leaves page unchanged, so the next load requests the same page again.
        progressBarCouponId.setVisibility(View.GONE);
        Utility.showToast(getActivity(), MainApplication.mContext.getString(R.string.error_try_again));
        // Re-arming lets the next bind near the list's end retry the same failed page.
        canLoadMore = true;
    }

    /**
     * Binds offers into deal cards and drives paging from onBindViewHolder through the fragment's
     * page, canLoadMore and couponId.
     */
    class RecyclerCouponsAdapter extends RecyclerView.Adapter<RecyclerCouponsAdapter.DealViewHolder> {

        List<Offer> offers;

        RecyclerCouponsAdapter(List<Offer> offerList) {
            offers = offerList;
        }

        void addOffers(List<Offer> newOffers) {
            // notifyDataSetChanged rebinds the visible cards, and those binds run the end-of-list
            // check again.
            offers.addAll(newOffers);
            notifyDataSetChanged();
        }

        @Override
        public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_deal_chat_new, parent, false);
            return new DealViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DealViewHolder holder, final int position) {
            // Captured once at bind; the send listener uses this value, while the lookups further
            // down call getAdapterPosition again.
            final int adapterPosition = holder.getAdapterPosition();
            setAnimation(holder.rootView, position);
            // Fires when the item is among the last five: with 20 offers, binding position 15 or
            // later qualifies. Clearing canLoadMore first stops further binds from sending another
            // request before a callback arrives.
            if (holder.getAdapterPosition() >= offers.size() - 5 && canLoadMore && couponId != null) {
                canLoadMore = false;
                if (progressBarCouponId != null) {
                    progressBarCouponId.setVisibility(View.VISIBLE);
                }
                // Resetting makes the items of the incoming page animate in again.
                hasAnimatedOnce = false;
                presenter.getNewAllDealsByIdDuniaDataFromApi("Bearer "+ PreferenceUtils.getCurrentUserToken(""), couponId, page, FragmentCouponsByIdChat.this);
            }

            // Listeners are set on every bind because holders are recycled.
            holder.dealWrapper.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                    // Reads the position stored in the tag at the end of onBindViewHolder, so it
                    // matches the latest bind of this card.
                    Integer pos = (Integer) v.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("coupon", offers.get(pos));
                    FragmentCouponDetailsChat fragmentCouponDetails = new FragmentCouponDetailsChat();
                    fragmentCouponDetails.setArguments(bundle);
                    // Adds the details fragment over the content holder and puts it on the back
                    // stack, so Back returns to this list; commitAllowingStateLoss lets the commit
                    // run even after state is saved.
                    fragmentTransaction.add(R.id.content_holder, fragmentCouponDetails);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });

            holder.dealSend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String name = PreferenceUtils.getCurrentUserUsername("");
                    String userSenderId = PreferenceUtils.getCurrentUserId("");
                    // Sending needs both a stored user id and a stored username; otherwise the tap
                    // does nothing.
                    if (!userSenderId.equals("") && !name.equals("")) {
                        //send coupon
                        new SingletonCleverTap("Add to chat", "Keyboard deal");
                        // Packs the store image, title, description, share URL, public id and
                        // success rate (as text) into the deal.
                        CategoryDeal categoryDeal = new CategoryDeal(offers.get(adapterPosition).getStore().getImageUrl(), offers.get(adapterPosition).getTitle(), offers.get(adapterPosition).getDescription(), offers.get(adapterPosition).getShareUrl(), offers.get(adapterPosition).getPublicId(), offers.get(adapterPosition).getSuccessRate()+"", "x");
                        final Payload payload = new Payload(14, userSenderId, name, categoryDeal, System.currentTimeMillis());
                        // With flags 0, which leave out BIND_AUTO_CREATE, the connection only
                        // completes if the service is already running.
                        getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection(){

                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) service;
                                final MqttConnectionManagerService mqttConnectionManagerService = binder.getService();
                                // The timestamp is refreshed on connection because binding
                                // completes asynchronously.
                                payload.time = System.currentTimeMillis();
                                String senderId = PreferenceUtils.getCurrentUserId(null);
                                String senderName = PreferenceUtils.getCurrentUserUsername(null);
                                // For a group target, the group id becomes the sender and the
                                // current user moves into memberId and name.
                                if(ActivityConversation.toId.startsWith("group")){
                                    payload.senderId = ActivityConversation.toId;
                                    payload.memberId = senderId;
                                    payload.name = senderName;
                                }
                                // save to db
                                mqttConnectionManagerService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                //send to ui
                                mqttConnectionManagerService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                //publish
                                mqttConnectionManagerService.publishMessage(ActivityConversation.toId, payload);
                                // Unbinding here makes each tap a one-shot connection.
                                getActivity().unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        }, 0);
                    }
                }
            });

            // Loads the store logo with both disk and memory caching off, so every bind fetches it
            // again.
            Glide.with(getContext())
                    .load(offers.get(holder.getAdapterPosition()).getStore().getLogoSquareUrl()).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate())
                    .into(holder.dealThumb);

            holder.dealName.setText(offers.get(holder.getAdapterPosition()).getTitle());
            // Falls back to the store name when there is no description; a literal backslash-n
            // pair becomes a real line break.
            if (offers.get(holder.getAdapterPosition()).getDescription() != null) {
                holder.dealDetail.setText(offers.get(holder.getAdapterPosition()).getDescription().replace("\\n", "\n"));
            } else {
                holder.dealDetail.setText(offers.get(holder.getAdapterPosition()).getStore().getName().replace("\\n", "\n"));
            }
            // Stores the bind-time position for the wrapper's click listener.
            holder.dealWrapper.setTag(new Integer(position));
        }

        @Override public int getItemCount() {
            return offers.size();
        }

        /**
         * Stops any running entry animation when a card leaves the window, so a recycled view does
         * not carry it on.
         */
        @Override public void onViewDetachedFromWindow(DealViewHolder holder) {
            holder.clearAnimation();
        }

        /**
         * Only positions beyond lastPosition are handled, so scrolling back up never animates.
         * While hasAnimatedOnce is false, each new item is hidden and shown 400 ms later with the
         * recycler animation. Every item bound within that 400 ms window animates; later new items
         * are only recorded.
         */
        private void setAnimation(final View viewToAnimate, int position) {

            if(getActivity() == null){
                return;
            }

            // If the bound view wasn't previously displayed on screen, it's animated
            if (position > lastPosition) {
                if (!hasAnimatedOnce) {
                    viewToAnimate.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            // If the fragment detached during the delay, the view is left
                            // invisible and no animation starts.
                            if(getActivity() == null){
                                return;
                            }
                            final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                            viewToAnimate.setVisibility(View.VISIBLE);
                            viewToAnimate.startAnimation(animation);
                            hasAnimatedOnce = true;
                        }
                    }, 400);
                }
                lastPosition = position;
            }
        }

        /**
         * Holds one card's views; rootView keeps the whole card so its animation can be cleared.
         */
        class DealViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.deal_wrapper) View dealWrapper;
            @BindView(R.id.deal_thumb) ImageView dealThumb;
            @BindView(R.id.deal_name) TextView dealName;
            @BindView(R.id.deal_detail) TextView dealDetail;
            @BindView(R.id.deal_send) View dealSend;
            View rootView;
            DealViewHolder(View v) {
                super(v);
                // Fills the @BindView fields through the matching binding class.
                ButterKnife.bind(this, v);
                rootView = v;
            }

            void clearAnimation() {
                rootView.clearAnimation();
            }
        }
    }
}
