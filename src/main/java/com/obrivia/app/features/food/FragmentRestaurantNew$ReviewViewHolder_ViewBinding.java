/*
 * Connects a FragmentRestaurantNew.ReviewViewHolder to its card layout: the constructor finds five
 * views under the given root by id and stores them in the holder's fields, and unbind sets those
 * fields back to null.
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

public class FragmentRestaurantNew$ReviewViewHolder_ViewBinding implements Unbinder {
  private FragmentRestaurantNew.ReviewViewHolder target;

  @UiThread
  public FragmentRestaurantNew$ReviewViewHolder_ViewBinding(
      FragmentRestaurantNew.ReviewViewHolder target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type makes ButterKnife throw,
    // and the holder never holds a null view after construction.
    target.imageUserDp = Utils.findRequiredViewAsType(source, R.id.image_user_dp, "field 'imageUserDp'", ImageView.class);
    target.textUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'textUserName'", TextView.class);
    target.textRating = Utils.findRequiredViewAsType(source, R.id.text_rating, "field 'textRating'", TextView.class);
    target.textReview = Utils.findRequiredViewAsType(source, R.id.text_review, "field 'textReview'", TextView.class);
    target.textReadMore = Utils.findRequiredViewAsType(source, R.id.text_read_more, "field 'textReadMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRestaurantNew.ReviewViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageUserDp = null;
    target.textUserName = null;
    target.textRating = null;
    target.textReview = null;
    target.textReadMore = null;
  }
}
