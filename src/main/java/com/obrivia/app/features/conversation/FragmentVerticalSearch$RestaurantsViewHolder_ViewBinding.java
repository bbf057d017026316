/*
 * Assigns the seven restaurant card views of a FragmentVerticalSearch.RestaurantsViewHolder from
 * its root view by id and nulls them on unbind. The holder resizes restaurantWrapper right after
 * ButterKnife.bind, so that field must already be filled by the time the constructor returns.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentVerticalSearch$RestaurantsViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private FragmentVerticalSearch.RestaurantsViewHolder target;

  @UiThread
  public FragmentVerticalSearch$RestaurantsViewHolder_ViewBinding(
      FragmentVerticalSearch.RestaurantsViewHolder target, View source) {
    this.target = target;

    // The wrapper and send control are looked up as plain View, so any view type works for those
    // two ids; the other five must be an ImageView or TextViews.
    target.restaurantWrapper = Utils.findRequiredView(source, R.id.restaurant_wrapper, "field 'restaurantWrapper'");
    target.restaurantThumb = Utils.findRequiredViewAsType(source, R.id.restaurant_thumb, "field 'restaurantThumb'", ImageView.class);
    target.restaurantRating = Utils.findRequiredViewAsType(source, R.id.restaurant_rating, "field 'restaurantRating'", TextView.class);
    target.restaurantName = Utils.findRequiredViewAsType(source, R.id.restaurant_name, "field 'restaurantName'", TextView.class);
    target.restaurantAddress = Utils.findRequiredViewAsType(source, R.id.restaurant_address, "field 'restaurantAddress'", TextView.class);
    target.restaurantCuisine = Utils.findRequiredViewAsType(source, R.id.restaurant_cuisine, "field 'restaurantCuisine'", TextView.class);
    target.restaurantSend = Utils.findRequiredView(source, R.id.restaurant_send, "field 'restaurantSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVerticalSearch.RestaurantsViewHolder target = this.target;
    // Throws on a repeated unbind; the local copy lets the fields below be cleared after target is
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restaurantWrapper = null;
    target.restaurantThumb = null;
    target.restaurantRating = null;
    target.restaurantName = null;
    target.restaurantAddress = null;
    target.restaurantCuisine = null;
    target.restaurantSend = null;
  }
}
