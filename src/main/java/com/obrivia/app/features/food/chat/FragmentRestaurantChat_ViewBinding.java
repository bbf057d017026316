/*
 * Butter Knife binding for FragmentRestaurantChat. The constructor looks up each of the fragment's
 * restaurant-detail views by ID under a given root and stores it in the matching field, and unbind
 * nulls every field again. Each lookup is required, so a layout lacking any of these IDs, or
 * holding a view of another type under one of them, fails at bind time rather than later.
 */
package com.obrivia.app.features.food.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.NotifyingScrollView;

public class FragmentRestaurantChat_ViewBinding implements Unbinder
    {
    private FragmentRestaurantChat target;

    /**
     * Only this two-argument form exists, so the caller supplies the root view, such as the
     * fragment's inflated layout, and binding can only happen once that layout exists.
     */
    @UiThread
    public FragmentRestaurantChat_ViewBinding(FragmentRestaurantChat target, View source)
        {
        this.target = target;

        // Typed lookups cast to the declared class; a view of a different class under the ID
        // raises an error that names the quoted field.
        target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.image_view_pager, "field 'imageViewPager'", ViewPager.class);
        target.textRating = Utils.findRequiredViewAsType(source, R.id.restaurant_rating, "field 'textRating'", TextView.class);
        // Several IDs differ from their field names, for example textName comes from movie_name
        // and textCuisines from movie_actor. The layout must keep these IDs for the lookups to
        // succeed.
        target.textName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'textName'", TextView.class);
        target.textFullAddress = Utils.findRequiredViewAsType(source, R.id.text_locality, "field 'textFullAddress'", TextView.class);
        target.textCuisines = Utils.findRequiredViewAsType(source, R.id.movie_actor, "field 'textCuisines'", TextView.class);
        target.buttonOrderOnline = Utils.findRequiredViewAsType(source, R.id.btn_order_online, "field 'buttonOrderOnline'", TextView.class);
        target.buttonBookTable = Utils.findRequiredViewAsType(source, R.id.btn_book_table, "field 'buttonBookTable'", TextView.class);
        target.textNumOffers = Utils.findRequiredViewAsType(source, R.id.text_num_offers, "field 'textNumOffers'", TextView.class);
        target.cardRestaurantHeader = Utils.findRequiredViewAsType(source, R.id.card_restaurant_header, "field 'cardRestaurantHeader'", CardView.class);
        target.notifyingScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'notifyingScrollView'", NotifyingScrollView.class);
        // Untyped lookups such as helperLine only require the ID to exist, and they yield a plain
        // View.
        target.helperLine = Utils.findRequiredView(source, R.id.helper_line, "field 'helperLine'");
        target.recyclerReviews = Utils.findRequiredViewAsType(source, R.id.recycler_reviews, "field 'recyclerReviews'", RecyclerView.class);
        target.textReadMoreReviews = Utils.findRequiredViewAsType(source, R.id.text_read_more_reviews, "field 'textReadMoreReviews'", TextView.class);
        target.textCostForTwo = Utils.findRequiredViewAsType(source, R.id.text_cost_for_two, "field 'textCostForTwo'", TextView.class);
        // containerOnlineDelivery and containerDeliveringNow are plain Views, so any view type
        // under those IDs is accepted.
        target.containerOnlineDelivery = Utils.findRequiredView(source, R.id.container_online_delivery, "field 'containerOnlineDelivery'");
        target.containerDeliveringNow = Utils.findRequiredView(source, R.id.container_delivering_now, "field 'containerDeliveringNow'");
        target.textViewNext = Utils.findRequiredViewAsType(source, R.id.text_view_next, "field 'textViewNext'", TextView.class);
        target.textViewPrevious = Utils.findRequiredViewAsType(source, R.id.text_view_previous, "field 'textViewPrevious'", TextView.class);
        target.textImageCount = Utils.findRequiredViewAsType(source, R.id.text_image_count, "field 'textImageCount'", TextView.class);
        target.viewPagerNav = Utils.findRequiredView(source, R.id.view_pager_nav, "field 'viewPagerNav'");
        target.viewPagerBottomWrapper = Utils.findRequiredView(source, R.id.view_pager_bottom_wrapper, "field 'viewPagerBottomWrapper'");
        target.viewPagerTopWrapper = Utils.findRequiredView(source, R.id.view_pager_top_wrapper, "field 'viewPagerTopWrapper'");
        // textViewMenu is bound as a LinearLayout, so the view under text_view_menu must be a
        // LinearLayout or a subclass of it.
        target.textViewMenu = Utils.findRequiredViewAsType(source, R.id.text_view_menu, "field 'textViewMenu'", LinearLayout.class);
        target.zomatoCab = Utils.findRequiredView(source, R.id.view_cabs_zomato, "field 'zomatoCab'");
        target.zomatoDeals = Utils.findRequiredView(source, R.id.view_deals_zomato, "field 'zomatoDeals'");
        target.textNoOfReviews = Utils.findRequiredViewAsType(source, R.id.text_no_of_reviews, "field 'textNoOfReviews'", TextView.class);
        // showReview is taken from the ID dummy2.
        target.showReview = Utils.findRequiredView(source, R.id.dummy2, "field 'showReview'");
        target.timings = Utils.findRequiredViewAsType(source, R.id.text_timing, "field 'timings'", TextView.class);
        }

    @Override
    @CallSuper
    public void unbind()
        {
        FragmentRestaurantChat target = this.target;
        // target is nulled just below, so a repeated unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that this binding no longer refers to the fragment.
        this.target = null;

        // Every field set in the constructor is nulled here; a field added to one list must be
        // added to the other too.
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
        target.zomatoCab = null;
        target.zomatoDeals = null;
        target.textNoOfReviews = null;
        target.showReview = null;
        target.timings = null;
        }
    }
