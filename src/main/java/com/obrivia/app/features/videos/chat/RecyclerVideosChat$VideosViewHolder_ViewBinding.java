/*
 * Connects a RecyclerVideosChat.VideosViewHolder to the views of one inflated card. The
 * constructor looks up six child views of the source by resource id and stores them in the
 * holder's fields. unbind clears those same fields and can run only once per binding.
 */
package com.obrivia.app.features.videos.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerVideosChat$VideosViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets it to null, which is how a second unbind call is detected.
   */
  private RecyclerVideosChat.VideosViewHolder target;

  @UiThread
  public RecyclerVideosChat$VideosViewHolder_ViewBinding(RecyclerVideosChat.VideosViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the source view,
    // so every id used here must exist in the card layout. The typed variant also casts the view
    // to the given class.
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
    RecyclerVideosChat.VideosViewHolder target = this.target;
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
