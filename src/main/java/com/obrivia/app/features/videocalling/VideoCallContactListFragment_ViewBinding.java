/*
 * Looks up the fragment's required recycler view under the given root view and stores it in the
 * fragment's recyclerView field; unbind() later clears that field, and a second unbind() throws.
 */
package com.obrivia.app.features.videocalling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

/**
 * Binds the contact list of VideoCallContactListFragment.
 */
public class VideoCallContactListFragment_ViewBinding implements Unbinder {
  /**
   * Set once by the constructor and nulled by unbind(), so its being null marks bindings that are
   * already cleared.
   */
  private VideoCallContactListFragment target;

  @UiThread
  public VideoCallContactListFragment_ViewBinding(VideoCallContactListFragment target, View source) {
    this.target = target;

    // A missing view or one of the wrong class fails here with an exception naming the field,
    // rather than later as a null or cast error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_video_call_contact_list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoCallContactListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
