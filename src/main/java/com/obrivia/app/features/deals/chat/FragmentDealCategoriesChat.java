/*
 * Shows deal categories fetched through the coupon presenter as a vertical list, and opens a
 * coupon list for the category the user taps. onCreateView binds the views, installs an empty
 * adapter and starts the request. The presenter then calls onAllCategoriesReceivedNew, which
 * appends the categories to the adapter. The inner adapter shares the fragment's lastPosition and
 * hasAnimatedOnce fields to run a delayed entry animation. A tap on a row reads the position
 * stored in the row's tag and pushes a FragmentCouponsByIdChat onto the back stack.
 */
package com.obrivia.app.features.deals.chat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.couponcatagoryduniyanew.CouponAllCategory;
import com.obrivia.app.models.couponcategorydunia.CouponDuniyaCategoryData;
import com.obrivia.app.models.couponduniyasearchnew.Category;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenter;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentDealCategoriesChat extends Fragment implements
    CouponDuniyaRequestPresenter.ToFragmentDealCategories,
    CouponDuniyaRequestPresenterNew.ToFragmentDealCategoriesNew {

  /**
   * Highest adapter position already passed to setAnimation; it starts at -1 so that position 0
   * counts as new.
   */
  private int lastPosition = -1;

  /**
   * Set to true by the first delayed animation run; after that, no row is hidden or animated
   * again.
   */
  private boolean hasAnimatedOnce = false;

  @BindView(R.id.recycler_categories) RecyclerView catergoryRecycler;

  RecyclerCategoriesAdapter adapter;
  CouponDuniyaRequestPresenterNew presenter;

  private View mView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mView = inflater.inflate(R.layout.fragment_deal_categories, container, false);

    // Must run before the recycler is used, since it assigns catergoryRecycler from the inflated
    // view.
    ButterKnife.bind(this, mView);

    // The list starts empty, so rows appear only when the presenter's callback adds categories.
    adapter = new RecyclerCategoriesAdapter(new ArrayList<Category>());
    WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.VERTICAL);

    catergoryRecycler.setLayoutManager(manager);

    catergoryRecycler.setAdapter(adapter);

    presenter = new CouponDuniyaRequestPresenterNew();

    // The header value is "Bearer", then a space, then the stored user token.
    presenter.getNewAllCategoriesDuniaDataFromApi(this,
        "Bearer" + " " + PreferenceUtils.getCurrentUserToken(""));

    return mView;
  }

  @Override public void onAllCategoriesReceived(CouponDuniyaCategoryData dataObject) {

  }

  @Override public void onAllCategoriesReceivedNew(CouponAllCategory dataObjectNew) {
    // Appends rather than replaces, so each callback adds to the rows already shown.
    adapter.addCategories(dataObjectNew.getCategories());
  }

  @Override public void onResume() {
    super.onResume();

    Activity activity = getActivity();
    // Shows the host's nav_wrapper again if it was hidden, but only when the host is
    // ActivityDiscover.
    if (activity instanceof ActivityDiscover
        && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
      activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
    }
  }

  class RecyclerCategoriesAdapter
      extends RecyclerView.Adapter<RecyclerCategoriesAdapter.CategoriesViewHolder> {

    List<Category> categories;

    RecyclerCategoriesAdapter(List<Category> categories) {
      this.categories = categories;
    }

    /**
     * Adds to the same list given at construction, then redraws every row.
     */
    void addCategories(List<Category> newCategories) {

      categories.addAll(newCategories);
      notifyDataSetChanged();
    }

    @Override public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

      View categoryView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_categories_chat, parent, false);
      return new CategoriesViewHolder(categoryView);
    }

    @Override public void onBindViewHolder(CategoriesViewHolder holder, int position) {

      final int adapterPosition = holder.getAdapterPosition();

      String categoryName = categories.get(adapterPosition).getName();

      setAnimation(holder.container, position);

      holder.nameText.setText(categoryName);

      // The first matching substring picks the icon, so order matters: a name containing both
      // "Movies" and "Entertainment" takes the Movies branch. A name that matches none leaves
      // whatever image the recycled holder last showed.
      if (categoryName.contains("Fashion")) {
        holder.thumbView.setImageResource(R.drawable.fashion);
      } else if (categoryName.contains("Travel")) {
        holder.thumbView.setImageResource(R.drawable.travel);
      } else if (categoryName.contains("Food")) {
        holder.thumbView.setImageResource(R.drawable.food_deal);
      } else if (categoryName.contains("Mobile")) {
        holder.thumbView.setImageResource(R.drawable.mobile_tab);
      } else if (categoryName.contains("Computer")) {
        holder.thumbView.setImageResource(R.drawable.laptop);
      } else if (categoryName.contains("Movies")) {
        holder.thumbView.setImageResource(R.drawable.entertainment);
      } else if (categoryName.contains("Camera")) {
        holder.thumbView.setImageResource(R.drawable.camera_deal);
      } else if (categoryName.contains("Appliances")) {
        holder.thumbView.setImageResource(R.drawable.appliances);
      } else if (categoryName.contains("Decor")) {
        holder.thumbView.setImageResource(R.drawable.decoration);
      } else if (categoryName.contains("Books")) {
        holder.thumbView.setImageResource(R.drawable.books_and_stuff);
      } else if (categoryName.contains("Entertainment")) {
        holder.thumbView.setImageResource(R.drawable.entertainment);
      } else if (categoryName.contains("Kids")) {
        holder.thumbView.setImageResource(R.drawable.toy);
      } else if (categoryName.contains("Beauty")) {
        holder.thumbView.setImageResource(R.drawable.beauty);
      } else if (categoryName.contains("Sports")) {
        holder.thumbView.setImageResource(R.drawable.fitness);
      } else if (categoryName.contains("Flowers")) {
        holder.thumbView.setImageResource(R.drawable.jewellary);
      } else if (categoryName.contains("Automotive")) {
        holder.thumbView.setImageResource(R.drawable.automotive);
      } else if (categoryName.contains("Miscellaneous")) {
        holder.thumbView.setImageResource(R.drawable.miscellanious);
      } else if (categoryName.contains("Web")) {
        holder.thumbView.setImageResource(R.drawable.web_hosting);
      } else if (categoryName.contains("Education")) {
        holder.thumbView.setImageResource(R.drawable.education_new);
      } else if (categoryName.contains("Recharge")) {
        holder.thumbView.setImageResource(R.drawable.recharge);
      } else if (categoryName.contains("Adult")) {
        holder.thumbView.setImageResource(R.drawable.adult);
      }

      // A category with 12 offers shows "12 offers".
      holder.offerCountText.setText(
          categories.get(holder.getAdapterPosition()).getNumOffers() + " " + "offers");

      // onClick reads this boxed position back to find the tapped category.
      holder.container.setTag(new Integer(position));
    }

    @Override public int getItemCount() {
      return categories.size();
    }

    /**
     * Stops a running entry animation when the row leaves the window, so a recycled view does not
     * carry it over.
     */
    @Override public void onViewDetachedFromWindow(CategoriesViewHolder holder) {
      holder.clearAnimation();
    }

    /**
     * Acts only on positions beyond lastPosition. While hasAnimatedOnce is false, it hides the row
     * and schedules R.anim.animate_recycler after 400 ms. Each such bind before the first run
     * fires schedules its own run. lastPosition still advances afterwards, so scrolling back never
     * hides rows again.
     */
    private void setAnimation(final View target, int position) {
      if (getActivity() != null && position > lastPosition) {

        if (!hasAnimatedOnce) {
          target.setVisibility(View.INVISIBLE);
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              // The fragment may have lost its activity during the delay; skipping then avoids
              // loading the animation without a context.
              if (getActivity() != null) {
                final Animation animation =
                    AnimationUtils.loadAnimation(getActivity(), R.anim.animate_recycler);
                target.setVisibility(View.VISIBLE);
                target.startAnimation(animation);
                hasAnimatedOnce = true;
              }
            }
          }, 400);
        }
        lastPosition = position;
      }
    }

    /**
     * Holds the three views of one row; the whole row view is the click target.
     */
    class CategoriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      TextView nameText;
      ImageView thumbView;
      TextView offerCountText;
      View container;

      CategoriesViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.deal_category_name);
        thumbView = (ImageView) itemView.findViewById(R.id.deal_categories_thumb);
        offerCountText = (TextView) itemView.findViewById(R.id.deal_offer_count);
        container = itemView;
        container.setOnClickListener(this);
      }

      @Override public void onClick(View v) {

        FragmentTransaction transaction =
            getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
        // The tag comes from onBindViewHolder. For example, tapping the row at position 2 gives
        // index 2, and the id, name and offer count of categories.get(2) are passed on as strings.
        int index = (int) v.getTag();
        Bundle bundle = new Bundle();
        bundle.putString("coupon_id", categories.get(index).getId() + "");
        bundle.putString("category", categories.get(index).getName());
        bundle.putString("count", "" + categories.get(index).getNumOffers());
        FragmentCouponsByIdChat fragment = new FragmentCouponsByIdChat();
        fragment.setArguments(bundle);
        // Adds on top of the current content instead of replacing it; the back-stack entry lets a
        // back press remove it.
        transaction.add(R.id.container_coupons, fragment);
        transaction.addToBackStack(null);
        // Commits even after the activity's state is saved, so the transaction can be lost if that
        // state is restored.
        transaction.commitAllowingStateLoss();
      }

      void clearAnimation() {
        container.clearAnimation();
      }
    }
  }
}
