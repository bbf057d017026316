/*
 * Shows a paged list of offers for one coupon category inside ActivityDiscover. Arguments read in
 * onCreate supply the id, heading and offer count, and onViewCreated fills the header, builds an
 * empty adapter and asks the presenter for page 1. The presenter answers through
 * onCouponsByIdReceived or onErrorCouponsByIdDataReceived, which append offers, advance page and
 * reopen canLoadMore. The adapter's bind step requests the next page when a row near the end is
 * bound. Row taps push FragmentCouponDetails, the code label copies a code or opens a web view,
 * and the chat label leaves a payload in MainApplication and starts ActivityLanding.
 */
package com.obrivia.app.features.deals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentCouponsById extends Fragment implements CouponDuniyaRequestPresenterNew.ToFragmentCouponsByIdNew {

    private View mView;
    /**
     * Host activity, set by the cast in onAttach; used for scroll callbacks, the error toast and
     * toolbar expansion. Any other host makes that cast throw ClassCastException.
     */
    private ActivityDiscover mActivityDiscover;
    private RecyclerCouponsAdapter mAdapter;
    private CouponDuniyaRequestPresenterNew duniyaRequestPresenter;
    /**
     * Read from the fragment arguments. onViewCreated calls category.toLowerCase() and
     * count.concat(), so both arguments must be present.
     */
    private String couponId;
    private String category;
    private String count;
    @BindView(R.id.recycler_coupons_by_id)
    RecyclerView mRecycler;

    @BindView(R.id.deal_category_name)
    TextView txtCategoryName;

    @BindView(R.id.deal_offer_count)
    TextView txtCount;

    @BindView(R.id.progressbar_coupon_id)
    ProgressBar progressBarCouponId;
    /**
     * Gates paging. It stays false until the first page arrives, is cleared when a request goes
     * out, and is set again after each non-empty page and after an error, so several binds near the
     * end cause only one request.
     */
    boolean canLoadMore =false;
    /**
     * Highest position handed to setAnimation so far; only larger positions are considered, so
     * scrolling back up never replays an animation.
     */
    private int lastPosition = -1;
    /**
     * Becomes true once a delayed reveal has run, after which new rows show without animation. It
     * is reset to false whenever a new page is requested.
     */
    private boolean hasAnimatedOnce = false;

    /**
     * Next page to request. It is reset to 1 in onViewCreated and incremented after every
     * successful response, even an empty one, but not after an error.
     */
    int page=1;

    public FragmentCouponsById() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime, because the scroll listener and the holder click use
        // this field rather than getActivity().
        mActivityDiscover = (ActivityDiscover) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the three fields stay null, and onViewCreated then fails on category.
        Bundle args = getArguments();
        if (args != null) {
            couponId = args.getString("coupon_id");
            category = args.getString("category");
            count = args.getString("count");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_coupons_by_id, container, false);
        // Fills the @BindView fields through FragmentCouponsById_ViewBinding. onViewCreated relies
        // on them being set here first.
        ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            ActivityDiscover mActivityDiscover = (ActivityDiscover) getActivity();
            if (mActivityDiscover.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                mActivityDiscover.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated view gets a new empty adapter, so paging must start again from the first
        // page.
        page =1;
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            ActivityDiscover mActivityDiscover = (ActivityDiscover) getActivity();
            if (mActivityDiscover.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                mActivityDiscover.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        List<Offer> offers = new ArrayList<>();
        mAdapter = new RecyclerCouponsAdapter(offers);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(mAdapter);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Small movements are ignored. For example, dy = 15 reports nothing, while dy =
                // -30 passes an upward scroll to the activity.
                if (Math.abs(dy) > 20) {
                    mActivityDiscover.onVerticalScroll(dy);
                }
            }
        });
        ImageView imageView = mView.findViewById(R.id.deal_categories_thumb);
        txtCategoryName.setText(category);
        // The lookup keywords are lowercase, so the label is lowered first, e.g. "Fashion" matches
        // "fashion".
        int imageViewId = setIconImageResource(category.toLowerCase());
        imageView.setImageResource(imageViewId);
        // For example, a count argument of "12" shows "12 offers".
        txtCount.setText(count.concat(" offers"));
        duniyaRequestPresenter = new CouponDuniyaRequestPresenterNew();
        // The response arrives later through a callback on this fragment. canLoadMore stays false
        // until then, so binds cannot start a second request meanwhile.
        duniyaRequestPresenter.getNewAllDealsByIdDuniaDataFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), couponId, page, this);
        progressBarCouponId.setVisibility(View.VISIBLE);
    }

    /**
     * The keywords are tested in order and the first one contained anywhere in the label wins. For
     * example, "kids fashion" matches "fashion" before "kids". A label with no keyword falls back
     * to the fashion drawable.
     */
    private int setIconImageResource(String category) {
        int resId;
        if (category.contains("fashion")) {
            resId = R.drawable.fashion;
        } else if (category.contains("travel")) {
            resId = R.drawable.travel;
        } else if (category.contains("food")) {
            resId = R.drawable.food_deal;
        } else if (category.contains("mobile")) {
            resId = R.drawable.mobile_tab;
        } else if (category.contains("computer")) {
            resId = R.drawable.laptop;
        } else if (category.contains("movies")) {
            resId = R.drawable.entertainment;
        } else if (category.contains("camera")) {
            resId = R.drawable.camera_deal;
        } else if (category.contains("appliances")) {
            resId = R.drawable.appliances;
        } else if (category.contains("decor")) {
            resId = R.drawable.decoration;
        } else if (category.contains("books")) {
            resId = R.drawable.books_and_stuff;
        } else if (category.contains("entertainment")) {
            resId = R.drawable.entertainment;
        } else if (category.contains("kids")) {
            resId = R.drawable.toy;
        } else if (category.contains("beauty")) {
            resId = R.drawable.beauty;
        } else if (category.contains("sports")) {
            resId = R.drawable.fitness;
        } else if (category.contains("flowers")) {
            resId = R.drawable.jewellary;
        } else if (category.contains("automotive")) {
            resId = R.drawable.automotive;
        } else if (category.contains("miscellaneous")) {
            resId = R.drawable.miscellanious;
        } else if (category.contains("web")) {
            resId = R.drawable.web_hosting;
        } else if (category.contains("education")) {
            resId = R.drawable.education_new;
        } else if (category.contains("recharge")) {
            resId = R.drawable.recharge;
        } else if (category.contains("adult")) {
            resId = R.drawable.adult;
        } else {
            resId = R.drawable.fashion;

        }
        return resId;
    }

    @Override
    public void onCouponsByIdReceived(List<Offer> offers) {
        progressBarCouponId.setVisibility(View.GONE);
        mAdapter.addOffers(offers);
        page++;
        // An empty page closes paging for good. A page with any offers lets the next bind near the
        // end fetch the following page.
        canLoadMore = !offers.isEmpty();
    }

    @Override
    public void onErrorCouponsByIdDataReceived() {
        progressBarCouponId.setVisibility(View.GONE);
        Utility.showToast(mActivityDiscover, MainApplication.mContext.getString(R.string.error_try_again));
        // Reopens paging without advancing page, so the next bind near the end retries the same
        // page number.
        canLoadMore = true;
    }

    /**
     * Holds the accumulated offers across pages. Besides binding rows, it drives paging and the
     * entry animation from its bind step.
     */
    class RecyclerCouponsAdapter extends RecyclerView.Adapter<RecyclerCouponsAdapter.CategoriesViewHolder> {

        List<Offer> offers;

        RecyclerCouponsAdapter(List<Offer> offers) {
            this.offers = offers;
        }

        /**
         * Appends to the list given in the constructor and refreshes every row rather than just
         * the inserted range.
         */
        void addOffers(List<Offer> offers) {
            this.offers.addAll(offers);
            notifyDataSetChanged();

        }

        @Override
        public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_coupons_by_id, parent, false);
            return new CategoriesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoriesViewHolder holder, int position) {
            // Captured at bind time for the chat listener. The other listeners read
            // holder.getAdapterPosition() when clicked instead.
            int adapterPosition = holder.getAdapterPosition();
            setAnimation(holder.rootView, position);
            // Request the next page when the list is close to its end
            if(holder.getAdapterPosition()>=offers.size() - 5 && canLoadMore){
                if(couponId != null) {
                    // With 20 offers loaded, binding any position from 15 on qualifies. Clearing
                    // the flag first means the next few binds do not send duplicate requests.
                    canLoadMore = false;
                    if (progressBarCouponId != null) {
                        progressBarCouponId.setVisibility(View.VISIBLE);
                    }
                    // Lets the first row of the incoming batch play the delayed reveal again.
                    hasAnimatedOnce = false;
                    duniyaRequestPresenter.getNewAllDealsByIdDuniaDataFromApi("Bearer " + PreferenceUtils.getCurrentUserToken(""), couponId, page, FragmentCouponsById.this);
                }
            }
            // If a code is present, the label shows it and a tap copies it. Otherwise the label
            // keeps its layout text and a tap opens the offer's share URL in WebViewActivity.
            if(offers.get(holder.getAdapterPosition())!= null && offers.get(holder.getAdapterPosition()).getCouponCode()!= null) {
                holder.getCode.setText(offers.get(holder.getAdapterPosition()).getCouponCode().toString());

                holder.getCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("message", offers.get(holder.getAdapterPosition()).getCouponCode().toString());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getContext(), "Copied",   Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                // Restores the layout text, since a recycled holder may still show a previous
                // row's code.
                holder.getCode.setText(holder.defaultCodeText);

                holder.getCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getActivity()!= null){
                            Intent webViewIntent = new Intent(getActivity(), WebViewActivity.class);
                            webViewIntent.putExtra("WEB_VIEW_URL", offers.get(holder.getAdapterPosition()).getShareUrl());
                            getActivity().startActivity(webViewIntent);
                        }
                    }
                });

            }

            holder.title.setText(offers.get(holder.getAdapterPosition()).getTitle());
            // Disk and memory caching are both turned off, so each bind loads the store logo
            // again.
            Glide.with(getContext())
                    .load(offers.get(holder.getAdapterPosition()).getStore().getLogoSquareUrl())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .dontAnimate())
                    .into(holder.image);
            // Without a description, the store name is shown in its place.
            if(offers.get(holder.getAdapterPosition()).getDescription()!=null) {
                holder.description.setText(offers.get(holder.getAdapterPosition()).getDescription());
            }else {
                holder.description.setText(offers.get(holder.getAdapterPosition()).getStore().getName());

            }
            // The holder's row click reads this tag to find the offer to open.
            holder.rootView.setTag(position);
            holder.addToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String userName = PreferenceUtils.getCurrentUserUsername("");
                        String userId = PreferenceUtils.getCurrentUserId("");
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover deallist");
                        CategoryDeal dealPayload = new CategoryDeal(offers.get(adapterPosition).
                                getStore().getImageUrl(), offers.get(adapterPosition).
                                getTitle(), offers.get(adapterPosition).
                                getDescription(), offers.get(adapterPosition).
                                getShareUrl(), offers.get(adapterPosition).getPublicId(),
                                offers.get(adapterPosition).getSuccessRate() + "", "x");
                        // The deal travels only through the static MainApplication.payload field,
                        // not through the intent extras. If any step throws, the trace is printed
                        // and ActivityLanding is not started.
                        MainApplication.payload = new Payload(14, userId, userName, dealPayload, System.currentTimeMillis());                            Intent intent = new Intent(FragmentCouponsById.this.getActivity(), ActivityLanding.class);
                        FragmentCouponsById.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public void onViewDetachedFromWindow(CategoriesViewHolder holder) {
            // Stops a running reveal so a recycled view does not carry it into another position.
            holder.clearAnimation();
        }

        /**
         * Only positions beyond lastPosition are handled. Until one delayed reveal has run, each
         * such row is hidden and shown 400 ms later with animate_recycler. lastPosition advances
         * whether or not a reveal is scheduled.
         */
        private void setAnimation(final View itemView, final int position) {
            if (getActivity() != null && position > lastPosition) {
                if (!hasAnimatedOnce) {
                    itemView.setVisibility(View.INVISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached during the 400 ms delay. In that
                            // case the row is left invisible until it is bound again.
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                                itemView.setVisibility(View.VISIBLE);
                                itemView.startAnimation(animation);
                                hasAnimatedOnce = true;
                            }
                        }
                    }, 400);

                }
                lastPosition = position;
            }
        }



        /**
         * The whole row listens for taps, which open the details of the offer at the row's tagged
         * position.
         */
        class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            View rootView;
            TextView title, description,getCode;
            TextView addToChat;
            CharSequence defaultCodeText;

            CategoriesViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                rootView.setOnClickListener(this);
                image = itemView.findViewById(R.id.coupon_image);
                title = itemView.findViewById(R.id.txt_coupon_name);
                description = itemView.findViewById(R.id.txt_coupon_description);
                addToChat = itemView.findViewById(R.id.text_view_add_to_chat);
                getCode  = itemView.findViewById(R.id.txt_action_get_code);
                // Taken from the freshly inflated layout before any bind, so it is the label to
                // fall back on when an offer has no code.
                defaultCodeText = getCode.getText();
            }

            @Override
            public void onClick(View v) {
                // Expands the activity's toolbar first if the activity reports it hidden.
                if (!ActivityDiscover.isToolBarVisible) {
                    mActivityDiscover.expandToolbar();
                }
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                Bundle args = new Bundle();
                // The tag holds the position from the last bind, which may be stale if the list
                // changed since then.
                int position = (int)v.getTag();
                Offer coupon = offers.get(position);
                args.putSerializable("coupon", coupon);
                FragmentCouponDetails fragment = new FragmentCouponDetails();
                fragment.setArguments(args);
                // Added on top rather than replaced, so the list stays underneath and the back
                // stack entry returns to it. commitAllowingStateLoss lets the commit proceed even
                // after state was saved.
                fragmentTransaction.add(R.id.content_holder, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }

            void clearAnimation() {
                rootView.clearAnimation();
            }
        }
    }


}
