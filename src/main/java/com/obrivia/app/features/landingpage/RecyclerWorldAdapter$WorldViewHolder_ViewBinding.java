/*
 * Connects a WorldViewHolder's six view fields to views in its item layout, and clears them again.
 * The constructor looks up each view by id under the given root and assigns it to the holder.
 * unbind() drops the holder reference and nulls those same fields, so any later unbind call fails.
 */
package com.obrivia.app.features.landingpage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerWorldAdapter$WorldViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are set; it is null once unbind() has run.
   */
  private RecyclerWorldAdapter.WorldViewHolder target;

  @UiThread
  public RecyclerWorldAdapter$WorldViewHolder_ViewBinding(RecyclerWorldAdapter.WorldViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent under source or the view is not of the
    // requested class; the quoted string names the field in that error.
    target.imageViewBackgroundCard = Utils.findRequiredViewAsType(source, R.id.imageView_background_card, "field 'imageViewBackgroundCard'", ImageView.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textViewTitle'", TextView.class);
    target.textViewDescription1 = Utils.findRequiredViewAsType(source, R.id.description1, "field 'textViewDescription1'", TextView.class);
    target.textViewDescription2 = Utils.findRequiredViewAsType(source, R.id.description2, "field 'textViewDescription2'", TextView.class);
    target.textViewDescription3 = Utils.findRequiredViewAsType(source, R.id.description3, "field 'textViewDescription3'", TextView.class);
    target.personImage = Utils.findRequiredViewAsType(source, R.id.person_image, "field 'personImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerWorldAdapter.WorldViewHolder target = this.target;
    // A second unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so even a partially finished unbind counts as
    // already cleared.
    this.target = null;

    target.imageViewBackgroundCard = null;
    target.textViewTitle = null;
    target.textViewDescription1 = null;
    target.textViewDescription2 = null;
    target.textViewDescription3 = null;
    target.personImage = null;
  }
}
