/*
 * Binds the five views of one review card to the fields of a ReviewViewHolder, and clears them
 * again. The constructor looks up each view by its id inside the source view and casts it to the
 * field's type. The lookup fails with an exception if a view is missing. unbind drops the target
 * and nulls every field.
 */
package com.obrivia.app.features.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentRestaurantById$ReviewViewHolder_ViewBinding implements Unbinder {
  private FragmentRestaurantById.ReviewViewHolder target;

  @UiThread
  public FragmentRestaurantById$ReviewViewHolder_ViewBinding(FragmentRestaurantById.ReviewViewHolder target,
      View source) {
    this.target = target;

    target.imageUserDp = Utils.findRequiredViewAsType(source, R.id.image_user_dp, "field 'imageUserDp'", ImageView.class);
    target.textUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'textUserName'", TextView.class);
    target.textRating = Utils.findRequiredViewAsType(source, R.id.text_rating, "field 'textRating'", TextView.class);
    target.textReview = Utils.findRequiredViewAsType(source, R.id.text_review, "field 'textReview'", TextView.class);
    target.textReadMore = Utils.findRequiredViewAsType(source, R.id.text_read_more, "field 'textReadMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRestaurantById.ReviewViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call fails the null check above
    // instead of clearing the fields again.
    this.target = null;

    target.imageUserDp = null;
    target.textUserName = null;
    target.textRating = null;
    target.textReview = null;
    target.textReadMore = null;
  }
}
