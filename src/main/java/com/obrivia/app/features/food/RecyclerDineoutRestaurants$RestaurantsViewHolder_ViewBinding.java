/*
 * Binds the eight views of one restaurant card to the matching fields of a RestaurantsViewHolder,
 * and clears them again on unbind. The constructor fills every field from the inflated card.
 * unbind() later nulls them so the holder no longer points at those views. The two calls must come
 * in that order, and unbind() may run only once.
 */
package com.obrivia.app.features.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerDineoutRestaurants$RestaurantsViewHolder_ViewBinding implements Unbinder {
  private RecyclerDineoutRestaurants.RestaurantsViewHolder target;

  @UiThread
  public RecyclerDineoutRestaurants$RestaurantsViewHolder_ViewBinding(
      RecyclerDineoutRestaurants.RestaurantsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type.
    // The quoted field name only labels that error, so a layout missing any of these ids fails at
    // construction.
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
    RecyclerDineoutRestaurants.RestaurantsViewHolder target = this.target;
    // Clearing target before nulling the fields makes a second unbind() throw here rather than
    // silently repeat.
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
