/*
 * Connects the review row views to a ReviewViewHolder and releases them again. The constructor
 * looks up five child views of the row by id and assigns them to the holder's fields. unbind may
 * run only once: it clears its own reference first, then sets to null every field the constructor
 * set.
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

public class FragmentRestaurant$ReviewViewHolder_ViewBinding implements Unbinder {
  /**
   * Set only between construction and the first unbind; null afterwards marks the bindings as
   * cleared.
   */
  private FragmentRestaurant.ReviewViewHolder target;

  @UiThread
  public FragmentRestaurant$ReviewViewHolder_ViewBinding(FragmentRestaurant.ReviewViewHolder target,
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
    FragmentRestaurant.ReviewViewHolder target = this.target;
    // A second unbind finds target already null and throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageUserDp = null;
    target.textUserName = null;
    target.textRating = null;
    target.textReview = null;
    target.textReadMore = null;
  }
}
