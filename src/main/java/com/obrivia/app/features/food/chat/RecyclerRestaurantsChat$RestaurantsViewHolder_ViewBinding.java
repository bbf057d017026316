/*
 * Connects each RestaurantsViewHolder field to its view in an inflated card layout and releases
 * those links later. The constructor looks up each id in source and writes the result into target.
 * unbind clears the same seven fields. Each binding instance can be unbound only once.
 */
package com.obrivia.app.features.food.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerRestaurantsChat$RestaurantsViewHolder_ViewBinding implements Unbinder {
  private RecyclerRestaurantsChat.RestaurantsViewHolder target;

  @UiThread
  public RecyclerRestaurantsChat$RestaurantsViewHolder_ViewBinding(RecyclerRestaurantsChat.RestaurantsViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source, and the message names the field.
    // The AsType variant also checks the view against the given class before it is assigned.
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
    RecyclerRestaurantsChat.RestaurantsViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice. target is
    // nulled before the fields, so this binding no longer holds the holder.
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
