/*
 * Connects a SearchViewHolder to its search card views: title, image and description must be
 * present in source, while name may be absent, and unbind clears all four again.
 */
package com.obrivia.app.features.conversation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentConversationMultiAdapter$SearchViewHolder_ViewBinding implements Unbinder {
  private FragmentConversationMultiAdapter.SearchViewHolder target;

  @UiThread
  public FragmentConversationMultiAdapter$SearchViewHolder_ViewBinding(FragmentConversationMultiAdapter.SearchViewHolder target,
      View source) {
    this.target = target;

    // findOptionalViewAsType yields null instead of throwing when the layout has no R.id.name,
    // which matches the @Nullable field on the holder.
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  /**
   * Setting target to null first makes a repeated unbind throw; the optional name field is cleared
   * along with the required ones.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationMultiAdapter.SearchViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.title = null;
    target.image = null;
    target.description = null;
  }
}
