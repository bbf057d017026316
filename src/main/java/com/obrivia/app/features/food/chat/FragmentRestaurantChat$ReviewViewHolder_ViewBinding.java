/*
 * Wires each view field of a FragmentRestaurantChat.ReviewViewHolder to the child view with the
 * matching id inside the given row view, and sets those fields back to null on unbind. The
 * constructor does every lookup once, up front. Unbind can succeed only once per binding, because
 * it marks itself cleared by dropping its target reference.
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

public class FragmentRestaurantChat$ReviewViewHolder_ViewBinding implements Unbinder {
  private FragmentRestaurantChat.ReviewViewHolder target;

  @UiThread
  public FragmentRestaurantChat$ReviewViewHolder_ViewBinding(
      FragmentRestaurantChat.ReviewViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, if the id is missing from the row layout or
    // the view found has a different type.
    target.imageUserDp = Utils.findRequiredViewAsType(source, R.id.image_user_dp, "field 'imageUserDp'", ImageView.class);
    target.textUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'textUserName'", TextView.class);
    target.textRating = Utils.findRequiredViewAsType(source, R.id.text_rating, "field 'textRating'", TextView.class);
    target.textReview = Utils.findRequiredViewAsType(source, R.id.text_review, "field 'textReview'", TextView.class);
    target.textReadMore = Utils.findRequiredViewAsType(source, R.id.text_read_more, "field 'textReadMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentRestaurantChat.ReviewViewHolder target = this.target;
    // A second unbind call lands here, because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageUserDp = null;
    target.textUserName = null;
    target.textRating = null;
    target.textReview = null;
    target.textReadMore = null;
  }
}
