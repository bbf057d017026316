/*
 * Connects the four views of one collection card to the holder's fields by resource id, and clears
 * them again in unbind. The constructor fills the fields. A binding can be cleared only once.
 */
package com.obrivia.app.features.food;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerCollections$CollectionsViewHolder_ViewBinding implements Unbinder {
  private RecyclerCollections.CollectionsViewHolder target;

  @UiThread
  public RecyclerCollections$CollectionsViewHolder_ViewBinding(
      RecyclerCollections.CollectionsViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when source has no view with this id or the view is not of the
    // given class, and the quoted field name goes into that error message.
    target.collectionHeader = Utils.findRequiredViewAsType(source, R.id.text_collection_header, "field 'collectionHeader'", TextView.class);
    target.collectionDetail = Utils.findRequiredViewAsType(source, R.id.text_collection_detail, "field 'collectionDetail'", TextView.class);
    target.collectionImage = Utils.findRequiredViewAsType(source, R.id.collection_image, "field 'collectionImage'", ImageView.class);
    target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerCollections.CollectionsViewHolder target = this.target;
    // The first call nulls target, so a second unbind throws here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionHeader = null;
    target.collectionDetail = null;
    target.collectionImage = null;
    target.parent = null;
  }
}
