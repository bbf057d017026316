/*
 * Shows deal categories as a vertical list inside the discover activity. When the view is created,
 * the fragment attaches an empty adapter and then asks the newer presenter to fetch categories
 * with a bearer token. The presenter calls back into onAllCategoriesReceivedNew, which appends the
 * results and refreshes the list. Each row picks a thumbnail from a keyword in its lowercased name
 * and stores its position as a view tag. Tapping a row reads that tag and pushes a coupon list
 * fragment, with the category id, name and offer count, onto a back stack. Vertical scrolls larger
 * than a small threshold are forwarded to the activity.
 */
package com.obrivia.app.features.deals;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.couponcatagoryduniyanew.CouponAllCategory;
import com.obrivia.app.models.couponcategorydunia.CouponDuniyaCategoryData;
import com.obrivia.app.models.couponcategorydunia.Datum;
import com.obrivia.app.models.couponduniyasearchnew.Category;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenter;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of both presenters; the list is filled only through
 * onAllCategoriesReceivedNew.
 */
public class FragmentDealCategories extends Fragment implements CouponDuniyaRequestPresenter.ToFragmentDealCategories,CouponDuniyaRequestPresenterNew.ToFragmentDealCategoriesNew{

    /**
     * Assigned by ButterKnife in onCreateView, so it is null before that point.
     */
    @BindView(R.id.recycler_categories)
    RecyclerView categoryRecycler;
    /**
     * Set in onAttach and used for scroll forwarding and for expanding the toolbar on row taps.
     */
    private ActivityDiscover mActivityDiscover;
    /**
     * Created in onViewCreated before the category request starts, so the presenter callback finds
     * an adapter to add to.
     */
    RecyclerCategoriesAdapterNew adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not an ActivityDiscover.
        mActivityDiscover = (ActivityDiscover) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal_categories, container, false);
        // Binding must come before onViewCreated, which configures categoryRecycler.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, makes the host's navigation wrapper visible again if it was hidden. This
        // applies only when the host is an ActivityDiscover.
        Activity tempActivity = getActivity();
        if (tempActivity instanceof ActivityDiscover) {
            if (tempActivity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                tempActivity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAllCategoriesReceived(CouponDuniyaCategoryData allDealCategories) {
    }

    @Override
    public void onAllCategoriesReceivedNew(CouponAllCategory allDealCategories) {


        // Appends rather than replaces, so a second delivery of the same categories adds them
        // again as extra rows.
        adapter.addCategories(allDealCategories.getCategories());

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from a mutable empty list so that addCategories can addAll into it.
        adapter=new RecyclerCategoriesAdapterNew(new ArrayList<Category>());
        WrapContentLinearLayoutManager layoutManager=new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(adapter);
        // The request starts only after the adapter is attached; the stored user token is sent
        // with a "Bearer " prefix.
        new CouponDuniyaRequestPresenterNew().getNewAllCategoriesDuniaDataFromApi(this,"Bearer "+ PreferenceUtils.getCurrentUserToken(""));
        categoryRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only jumps of more than 20 pixels are forwarded, and dy keeps its sign. For
                // example, dy = 15 is ignored, while dy = -25 reaches the activity as -25.
                if(Math.abs(dy) > 20) {
                    mActivityDiscover.onVerticalScroll(dy);
                }
            }
        });
    }


    /**
     * Adapter over the newer Category model. It owns the list passed in and grows it through
     * addCategories.
     */
    class RecyclerCategoriesAdapterNew extends RecyclerView.Adapter<RecyclerCategoriesAdapterNew.CategoriesViewHolderNew>
    {
        List<Category> categories;

        /**
         * Keeps the caller's list reference, so rows reflect whatever that list holds.
         */
        RecyclerCategoriesAdapterNew(List<Category> categories)
        {
            this.categories=categories;
        }

        /**
         * Adds every given category at the end and redraws the whole list.
         */
        void addCategories(List<Category> categories)
        {
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerCategoriesAdapterNew.CategoriesViewHolderNew onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories, parent, false);
            RecyclerCategoriesAdapterNew.CategoriesViewHolderNew holder = new RecyclerCategoriesAdapterNew.CategoriesViewHolderNew(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerCategoriesAdapterNew.CategoriesViewHolderNew holder, int position) {

            // Reads the row by its adapter position rather than the bind argument.
            holder.categoryName.setText(categories.get(holder.getAdapterPosition()).getName());

            String category = categories.get(holder.getAdapterPosition()).getName().toLowerCase();
            // The first matching keyword wins, so order matters. For example, "Home Decor &
            // Appliances" hits "appliances" before "decor" and gets the appliances image. A name
            // containing none of the keywords leaves the thumbnail unchanged.
            if (category.contains("fashion"))
                holder.thumb.setImageResource(R.drawable.fashion);
            else if (category.contains("travel"))
                holder.thumb.setImageResource(R.drawable.travel);
            else if (category.contains("food"))
                holder.thumb.setImageResource(R.drawable.food_deal);
            else if (category.contains("mobile"))
                holder.thumb.setImageResource(R.drawable.mobile_tab);
            else if (category.contains("computer"))
                holder.thumb.setImageResource(R.drawable.laptop);
            else if (category.contains("movies"))
                holder.thumb.setImageResource(R.drawable.entertainment);
            else if (category.contains("camera"))
                holder.thumb.setImageResource(R.drawable.camera_deal);
            else if (category.contains("appliances"))
                holder.thumb.setImageResource(R.drawable.appliances);
            else if (category.contains("decor"))
                holder.thumb.setImageResource(R.drawable.decoration);
            else if (category.contains("books"))
                holder.thumb.setImageResource(R.drawable.books_and_stuff);
            else if (category.contains("entertainment"))
                holder.thumb.setImageResource(R.drawable.entertainment);
            else if (category.contains("kids"))
                holder.thumb.setImageResource(R.drawable.toy);
            else if (category.contains("beauty"))
                holder.thumb.setImageResource(R.drawable.beauty);
            else if (category.contains("sports"))
                holder.thumb.setImageResource(R.drawable.fitness);
            else if (category.contains("flowers"))
                holder.thumb.setImageResource(R.drawable.jewellary);
            else if (category.contains("automotive"))
                holder.thumb.setImageResource(R.drawable.automotive);
            else if (category.contains("miscellaneous"))
                holder.thumb.setImageResource(R.drawable.miscellanious);
            else if (category.contains("web"))
                holder.thumb.setImageResource(R.drawable.web_hosting);
            else if (category.contains("education"))
                holder.thumb.setImageResource(R.drawable.education_new);
            else if (category.contains("recharge"))
                holder.thumb.setImageResource(R.drawable.recharge);
            else if (category.contains("adult"))
                holder.thumb.setImageResource(R.drawable.adult);

            // Appends a suffix to the count, so 12 becomes "12 offers".
            holder.offerCount.setText(categories.get(holder.getAdapterPosition()).getNumOffers()+" offers");
            // The bind position is stored as the tag that onClick reads to find the tapped
            // category.
            holder.rootView.setTag(position);
        }

        @Override
        public int getItemCount() {
            // Row count equals the list size, so the list is empty until the first callback
            // arrives.
            return categories.size();
        }



        /**
         * The whole row is the click target; the listener is set once per holder in the
         * constructor.
         */
        class CategoriesViewHolderNew extends RecyclerView.ViewHolder implements View.OnClickListener {

            View rootView;
            TextView categoryName, offerCount;
            ImageView thumb;

            CategoriesViewHolderNew(View itemView) {
                super(itemView);
                categoryName = itemView.findViewById(R.id.deal_category_name);
                offerCount = itemView.findViewById(R.id.deal_offer_count);
                thumb = itemView.findViewById(R.id.deal_categories_thumb);
                rootView = itemView;
                rootView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // The toolbar is expanded only when an activity reference was captured in
                // onAttach.
                if (mActivityDiscover != null) {
                    mActivityDiscover.expandToolbar();
                }
                // Uses this fragment's child manager, so container_coupons is looked up inside
                // this fragment's own view hierarchy.
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                Bundle args = new Bundle();
                // This is the position saved during the last bind of this row.
                Integer position = (Integer) v.getTag();
                // Concatenating with an empty string turns the id into the String the argument key
                // expects.
                args.putString("coupon_id", "" + categories.get(position).getId());
                args.putString("category", categories.get(position).getName());
                args.putString("count",""+categories.get(position).getNumOffers());
                FragmentCouponsById fragmentCouponsById = new FragmentCouponsById();
                fragmentCouponsById.setArguments(args);
                fragmentTransaction.add(R.id.container_coupons, fragmentCouponsById);
                // Putting the transaction on the back stack lets Back pop the coupon list and show
                // the categories again.
                fragmentTransaction.addToBackStack(null);
                // Commits even after the host has saved its state; in that case the transaction
                // may be missing after the state is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    /**
     * Variant adapter over the older Datum model. It opens coupons through the activity's fragment
     * manager instead of the child manager.
     */
    class RecyclerCategoriesAdapter extends RecyclerView.Adapter<RecyclerCategoriesAdapter.CategoriesViewHolder> {

        /**
         * Unlike the newer adapter, values here are read as Strings and passed straight into the
         * bundle.
         */
        List<Datum> categories;
        FragmentDealCategories parentFragment;


        @Override
        public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_categories, parent, false);
            CategoriesViewHolder holder = new CategoriesViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CategoriesViewHolder holder, int position) {

            holder.categoryName.setText(categories.get(holder.getAdapterPosition()).getName());

            String category = categories.get(holder.getAdapterPosition()).getName().toLowerCase();
            if (category.contains("fashion"))
                holder.thumb.setImageResource(R.drawable.fashion);
            else if (category.contains("travel"))
                holder.thumb.setImageResource(R.drawable.travel);
            else if (category.contains("food"))
                holder.thumb.setImageResource(R.drawable.food_deal);
            else if (category.contains("mobile"))
                holder.thumb.setImageResource(R.drawable.mobile_tab);
            else if (category.contains("computer"))
                holder.thumb.setImageResource(R.drawable.laptop);
            else if (category.contains("movies"))
                holder.thumb.setImageResource(R.drawable.entertainment);
            else if (category.contains("camera"))
                holder.thumb.setImageResource(R.drawable.camera_deal);
            else if (category.contains("appliances"))
                holder.thumb.setImageResource(R.drawable.appliances);
            else if (category.contains("decor"))
                holder.thumb.setImageResource(R.drawable.decoration);
            else if (category.contains("books"))
                holder.thumb.setImageResource(R.drawable.books_and_stuff);
            else if (category.contains("entertainment"))
                holder.thumb.setImageResource(R.drawable.entertainment);
            else if (category.contains("kids"))
                holder.thumb.setImageResource(R.drawable.toy);
            else if (category.contains("beauty"))
                holder.thumb.setImageResource(R.drawable.beauty);
            else if (category.contains("sports"))
                holder.thumb.setImageResource(R.drawable.fitness);
            else if (category.contains("flowers"))
                holder.thumb.setImageResource(R.drawable.jewellary);
            else if (category.contains("automotive"))
                holder.thumb.setImageResource(R.drawable.automotive);
            else if (category.contains("miscellaneous"))
                holder.thumb.setImageResource(R.drawable.miscellanious);
            else if (category.contains("web"))
                holder.thumb.setImageResource(R.drawable.web_hosting);
            else if (category.contains("education"))
                holder.thumb.setImageResource(R.drawable.education_new);
            else if (category.contains("recharge"))
                holder.thumb.setImageResource(R.drawable.recharge);
            else if (category.contains("adult"))
                holder.thumb.setImageResource(R.drawable.adult);

            // Here the count comes from getCouponCount and gets the same " offers" suffix.
            holder.offerCount.setText(categories.get(holder.getAdapterPosition()).getCouponCount()+" offers");
            // The position is boxed as an Integer tag, which onClick casts back.
            holder.rootView.setTag(new Integer(position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View rootView;
            TextView categoryName, offerCount;
            ImageView thumb;

            CategoriesViewHolder(View itemView) {
                super(itemView);
                categoryName = itemView.findViewById(R.id.deal_category_name);
                offerCount = itemView.findViewById(R.id.deal_offer_count);
                thumb = itemView.findViewById(R.id.deal_categories_thumb);
                rootView = itemView;
                rootView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (parentFragment.mActivityDiscover != null) {
                    parentFragment.mActivityDiscover.expandToolbar();
                }
                // The activity's manager resolves container_coupons in the activity layout, not in
                // this fragment's view.
                FragmentTransaction fragmentTransaction = parentFragment.getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
                Bundle args = new Bundle();
                Integer position = (Integer) v.getTag();
                // The category id and count are put into the bundle as returned, with no string
                // conversion.
                args.putString("coupon_id", categories.get(position).getCategoryID());
                args.putString("category", categories.get(position).getName());
                args.putString("count",categories.get(position).getCouponCount());
                FragmentCouponsById fragmentCouponsById = new FragmentCouponsById();
                fragmentCouponsById.setArguments(args);
                fragmentTransaction.add(R.id.container_coupons, fragmentCouponsById);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
