/*
 * Connects a RestaurantsViewHolder to the views of its card and releases them again.
 * ButterKnife.bind(this, itemView) in the holder's constructor finds this class by name. Its
 * constructor looks up each field's id in the card view and assigns the typed view to the holder.
 * unbind() undoes that by nulling the same eight fields, and it may run only once.
 */
package com.obrivia.app.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentDiscoverSearch$RestaurantsViewHolder_ViewBinding implements Unbinder {
  /**
   * Set from construction until the first unbind(); null afterwards marks the bindings as cleared.
   */
  private FragmentDiscoverSearch.RestaurantsViewHolder target;

  @UiThread
  public FragmentDiscoverSearch$RestaurantsViewHolder_ViewBinding(
      FragmentDiscoverSearch.RestaurantsViewHolder target, View source) {
    this.target = target;

    // Each lookup is required. A card layout without the id, or with a view of another class,
    // throws here with the quoted field description in the message, so the field never starts out
    // null.
    target.restaurantName = Utils.findRequiredViewAsType(source, R.id.movie_name, "field 'restaurantName'", TextView.class);
    target.restaurantCuisine = Utils.findRequiredViewAsType(source, R.id.movie_actor, "field 'restaurantCuisine'", TextView.class);
    target.restaurantAddress = Utils.findRequiredViewAsType(source, R.id.movie_genre, "field 'restaurantAddress'", TextView.class);
    target.restaurantRating = Utils.findRequiredViewAsType(source, R.id.restaurant_rating, "field 'restaurantRating'", TextView.class);
    target.restaurantImage = Utils.findRequiredViewAsType(source, R.id.movie_trailer, "field 'restaurantImage'", ImageView.class);
    target.textViewCall = Utils.findRequiredViewAsType(source, R.id.movie_book, "field 'textViewCall'", TextView.class);
    target.textViewAddToChat = Utils.findRequiredViewAsType(source, R.id.text_view_add_to_chat, "field 'textViewAddToChat'", TextView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDiscoverSearch.RestaurantsViewHolder target = this.target;
    // The target is read before it is nulled, so a second unbind() throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restaurantName = null;
    target.restaurantCuisine = null;
    target.restaurantAddress = null;
    target.restaurantRating = null;
    target.restaurantImage = null;
    target.textViewCall = null;
    target.textViewAddToChat = null;
    target.wrapper = null;
  }
}
