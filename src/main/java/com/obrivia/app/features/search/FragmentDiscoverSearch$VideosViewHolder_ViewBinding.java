/*
 * Connects a VideosViewHolder's fields to the views of its card and releases them again.
 * ButterKnife.bind(this, itemView) in the holder's constructor reaches this class by name. Its
 * constructor resolves eleven ids in the card view into the holder's fields. unbind() nulls the
 * same eleven fields and may run only once.
 */
package com.obrivia.app.features.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentDiscoverSearch$VideosViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind() runs; the null value is how a repeated unbind() is
   * detected.
   */
  private FragmentDiscoverSearch.VideosViewHolder target;

  @UiThread
  public FragmentDiscoverSearch$VideosViewHolder_ViewBinding(
      FragmentDiscoverSearch.VideosViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong class, throws here with the quoted field description in
    // the message, so the holder never starts with a null view.
    target.videoName = Utils.findRequiredViewAsType(source, R.id.video_name, "field 'videoName'", TextView.class);
    target.videoAuthor = Utils.findRequiredViewAsType(source, R.id.video_author, "field 'videoAuthor'", TextView.class);
    target.videoLength = Utils.findRequiredViewAsType(source, R.id.video_length, "field 'videoLength'", TextView.class);
    target.imageVideoThumb = Utils.findRequiredViewAsType(source, R.id.image_video_thumb, "field 'imageVideoThumb'", ImageView.class);
    target.videoSummary = Utils.findRequiredViewAsType(source, R.id.txt_video_summary, "field 'videoSummary'", TextView.class);
    target.showDetails = Utils.findRequiredViewAsType(source, R.id.txt_show_details, "field 'showDetails'", TextView.class);
    target.noOfView = Utils.findRequiredViewAsType(source, R.id.txt_no_views, "field 'noOfView'", TextView.class);
    target.noOfLikes = Utils.findRequiredViewAsType(source, R.id.txt_no_likes, "field 'noOfLikes'", TextView.class);
    target.noOfDislikes = Utils.findRequiredViewAsType(source, R.id.text_no_dislikes, "field 'noOfDislikes'", TextView.class);
    target.wrapper = Utils.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", RelativeLayout.class);
    // buttonAddToChat is declared as a plain View, so it is looked up without the class check the
    // other fields get.
    target.buttonAddToChat = Utils.findRequiredView(source, R.id.text_view_add_to_chat, "field 'buttonAddToChat'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentDiscoverSearch.VideosViewHolder target = this.target;
    // this.target is nulled before the fields are cleared, so any second call fails with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoName = null;
    target.videoAuthor = null;
    target.videoLength = null;
    target.imageVideoThumb = null;
    target.videoSummary = null;
    target.showDetails = null;
    target.noOfView = null;
    target.noOfLikes = null;
    target.noOfDislikes = null;
    target.wrapper = null;
    target.buttonAddToChat = null;
  }
}
