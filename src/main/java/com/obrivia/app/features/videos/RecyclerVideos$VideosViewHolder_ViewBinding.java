/*
 * Wires each view field of the RecyclerVideos view holder to its widget in an inflated card, and
 * releases those references again on unbind. The constructor looks up each id under the given
 * source view and casts it to the field's declared type. unbind clears the target link first and
 * then every field, so it can run only once per binding.
 */
package com.obrivia.app.features.videos;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class RecyclerVideos$VideosViewHolder_ViewBinding implements Unbinder {
  private RecyclerVideos.VideosViewHolder target;

  @UiThread
  public RecyclerVideos$VideosViewHolder_ViewBinding(RecyclerVideos.VideosViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the card layout
    // or the view has another type, so the layout and the holder's field types must agree.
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
    // Only this field is bound as a plain View, with no type cast.
    target.buttonAddToChat = Utils.findRequiredView(source, R.id.text_view_add_to_chat, "field 'buttonAddToChat'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RecyclerVideos.VideosViewHolder target = this.target;
    // Because target is nulled before the fields, a second unbind call fails here instead of
    // quietly clearing nothing.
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
