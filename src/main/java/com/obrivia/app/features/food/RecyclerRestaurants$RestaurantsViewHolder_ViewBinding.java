/*
 * Binds the view fields of a RestaurantsViewHolder to the views in its item layout, and later
 * clears them. The constructor looks up each required view by id inside the source view, casts it
 * to the field's type and assigns it into the holder. unbind nulls those same fields and the
 * stored target, so each binding can be unbound once.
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

public class RecyclerRestaurants$RestaurantsViewHolder_ViewBinding implements Unbinder {

    /**
     * Holder being filled. It is non-null from construction until unbind, and unbind uses null
     * here to detect a second call.
     */
    private RecyclerRestaurants.RestaurantsViewHolder target;

    @UiThread
    public RecyclerRestaurants$RestaurantsViewHolder_ViewBinding(RecyclerRestaurants.RestaurantsViewHolder target, View source) {
        this.target = target;

        // Each lookup pairs a resource id with the holder field it fills. The quoted text names
        // that field in the error raised when the id is absent from source or the view has a
        // different type.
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
        RecyclerRestaurants.RestaurantsViewHolder target = this.target;
        // A second unbind fails here rather than nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every view reference means the holder no longer points at the item layout once
        // unbound.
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
