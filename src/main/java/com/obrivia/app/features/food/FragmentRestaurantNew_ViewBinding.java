/*
 * Binds the view fields of FragmentRestaurantNew to views found by id in an inflated layout, and
 * later clears them. The constructor looks up each id in source through Butter Knife's Utils and
 * writes the result straight into the target's fields, so those fields must be visible to this
 * class. unbind nulls the same fields and drops the target reference. The order of calls is fixed:
 * construct once, then unbind once, because a second unbind throws.
 */
package com.obrivia.app.features.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.NotifyingScrollView;

public class FragmentRestaurantNew_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. The constructor sets it and unbind sets it to null; that null is
   * what marks the bindings as cleared.
   */
  private FragmentRestaurantNew target;

  @UiThread
  public FragmentRestaurantNew_ViewBinding(FragmentRestaurantNew target, View source) {
    this.target = target;

    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.image_view_pager, "field 'imageViewPager'", ViewPager.class);
    target.textRating = Utils.findRequiredViewAsType(source, R.id.restaurant_rating, "field 'textRating'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'textName'", TextView.class);
    target.textFullAddress = Utils.findRequiredViewAsType(source, R.id.text_locality, "field 'textFullAddress'", TextView.class);
    target.textCuisines = Utils.findRequiredViewAsType(source, R.id.movie_actor, "field 'textCuisines'", TextView.class);
    target.buttonOrderOnline = Utils.findRequiredViewAsType(source, R.id.btn_order_online, "field 'buttonOrderOnline'", TextView.class);
    target.buttonBookTable = Utils.findRequiredViewAsType(source, R.id.btn_book_table, "field 'buttonBookTable'", TextView.class);
    target.textNumOffers = Utils.findRequiredViewAsType(source, R.id.text_num_offers, "field 'textNumOffers'", TextView.class);
    target.cardRestaurantHeader = Utils.findRequiredViewAsType(source, R.id.card_restaurant_header, "field 'cardRestaurantHeader'", CardView.class);
    target.notifyingScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'notifyingScrollView'", NotifyingScrollView.class);
    // Fields bound through findRequiredView, such as helperLine, receive a plain View with no
    // cast, so the fragment can use only View methods on them.
    target.helperLine = Utils.findRequiredView(source, R.id.helper_line, "field 'helperLine'");
    target.recyclerReviews = Utils.findRequiredViewAsType(source, R.id.recycler_reviews, "field 'recyclerReviews'", RecyclerView.class);
    target.textReadMoreReviews = Utils.findRequiredViewAsType(source, R.id.text_read_more_reviews, "field 'textReadMoreReviews'", TextView.class);
    target.textCostForTwo = Utils.findRequiredViewAsType(source, R.id.text_cost_for_two, "field 'textCostForTwo'", TextView.class);
    target.containerOnlineDelivery = Utils.findRequiredView(source, R.id.container_online_delivery, "field 'containerOnlineDelivery'");
    target.containerDeliveringNow = Utils.findRequiredView(source, R.id.container_delivering_now, "field 'containerDeliveringNow'");
    target.textViewNext = Utils.findRequiredViewAsType(source, R.id.text_view_next, "field 'textViewNext'", TextView.class);
    target.textViewPrevious = Utils.findRequiredViewAsType(source, R.id.text_view_previous, "field 'textViewPrevious'", TextView.class);
    target.textImageCount = Utils.findRequiredViewAsType(source, R.id.text_image_count, "field 'textImageCount'", TextView.class);
    target.viewPagerNav = Utils.findRequiredView(source, R.id.view_pager_nav, "field 'viewPagerNav'");
    target.viewPagerBottomWrapper = Utils.findRequiredView(source, R.id.view_pager_bottom_wrapper, "field 'viewPagerBottomWrapper'");
    target.viewPagerTopWrapper = Utils.findRequiredView(source, R.id.view_pager_top_wrapper, "field 'viewPagerTopWrapper'");
    target.textViewMenu = Utils.findRequiredView(source, R.id.text_view_menu, "field 'textViewMenu'");
    // The field name and the id differ here. The binding follows the id, so renaming the id in the
    // layout also means changing this line.
    target.showReview = Utils.findRequiredView(source, R.id.dummy2, "field 'showReview'");
    target.textNoOfReviews = Utils.findRequiredViewAsType(source, R.id.text_no_of_reviews, "field 'textNoOfReviews'", TextView.class);
    target.zomatoCab = Utils.findRequiredView(source, R.id.view_cabs_zomato, "field 'zomatoCab'");
    target.zomatoDeals = Utils.findRequiredView(source, R.id.view_deals_zomato, "field 'zomatoDeals'");
    target.timings = Utils.findRequiredViewAsType(source, R.id.text_timing, "field 'timings'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the fields can still be cleared after this.target has been reset to
    // null.
    FragmentRestaurantNew target = this.target;
    // A second call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is reset here, so the fragment keeps no references
    // into a view tree that is being discarded. A field added to the constructor must also be
    // added to this list, or it will keep its old view.
    target.imageViewPager = null;
    target.textRating = null;
    target.textName = null;
    target.textFullAddress = null;
    target.textCuisines = null;
    target.buttonOrderOnline = null;
    target.buttonBookTable = null;
    target.textNumOffers = null;
    target.cardRestaurantHeader = null;
    target.notifyingScrollView = null;
    target.helperLine = null;
    target.recyclerReviews = null;
    target.textReadMoreReviews = null;
    target.textCostForTwo = null;
    target.containerOnlineDelivery = null;
    target.containerDeliveringNow = null;
    target.textViewNext = null;
    target.textViewPrevious = null;
    target.textImageCount = null;
    target.viewPagerNav = null;
    target.viewPagerBottomWrapper = null;
    target.viewPagerTopWrapper = null;
    target.textViewMenu = null;
    target.showReview = null;
    target.textNoOfReviews = null;
    target.zomatoCab = null;
    target.zomatoDeals = null;
    target.timings = null;
  }
}
