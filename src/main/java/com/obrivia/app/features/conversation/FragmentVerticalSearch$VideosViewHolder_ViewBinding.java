/*
 * Assigns the six video card views of a FragmentVerticalSearch.VideosViewHolder from its root view
 * by id and clears them on unbind, which may run only once.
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

public class FragmentVerticalSearch$VideosViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; unbind sets it to null to mark the release.
   */
  private FragmentVerticalSearch.VideosViewHolder target;

  @UiThread
  public FragmentVerticalSearch$VideosViewHolder_ViewBinding(
      FragmentVerticalSearch.VideosViewHolder target, View source) {
    this.target = target;

    // Each lookup throws when source lacks the id, with the quoted field name in the message; the
    // typed lookups also require the view to be an ImageView or TextView.
    target.videoWrapper = Utils.findRequiredView(source, R.id.video_wrapper, "field 'videoWrapper'");
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_thumb, "field 'videoThumb'", ImageView.class);
    target.videoName = Utils.findRequiredViewAsType(source, R.id.video_name, "field 'videoName'", TextView.class);
    target.videoDescription = Utils.findRequiredViewAsType(source, R.id.video_description, "field 'videoDescription'", TextView.class);
    target.videoViews = Utils.findRequiredViewAsType(source, R.id.video_views, "field 'videoViews'", TextView.class);
    target.videoSend = Utils.findRequiredView(source, R.id.video_send, "field 'videoSend'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentVerticalSearch.VideosViewHolder target = this.target;
    // After the first unbind target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoWrapper = null;
    target.videoThumb = null;
    target.videoName = null;
    target.videoDescription = null;
    target.videoViews = null;
    target.videoSend = null;
  }
}
