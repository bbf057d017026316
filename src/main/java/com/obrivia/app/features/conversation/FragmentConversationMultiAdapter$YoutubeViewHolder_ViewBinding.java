/*
 * Connects a YoutubeViewHolder to its card views: the constructor finds title, image and
 * description in source and stores them on the holder, and unbind clears them again.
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

public class FragmentConversationMultiAdapter$YoutubeViewHolder_ViewBinding implements Unbinder {
  private FragmentConversationMultiAdapter.YoutubeViewHolder target;

  /**
   * Each lookup is required, so a layout missing one of the three ids, or holding the wrong view
   * type there, fails at construction with the quoted field name.
   */
  @UiThread
  public FragmentConversationMultiAdapter$YoutubeViewHolder_ViewBinding(FragmentConversationMultiAdapter.YoutubeViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  /**
   * Setting target to null first makes a repeated unbind throw rather than silently clearing a
   * holder twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentConversationMultiAdapter.YoutubeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.description = null;
  }
}
