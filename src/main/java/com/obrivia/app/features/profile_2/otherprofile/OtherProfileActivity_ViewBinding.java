/*
 * Links OtherProfileActivity's annotated fields and click handlers to its views. The constructor
 * looks up each view under the root and assigns the fields. For six views it also attaches a
 * debounced listener that calls a method on the activity, and those six views are kept here so
 * unbind can detach the listeners after clearing the fields. Binding must happen after the
 * activity's content view is set, and unbind may run only once.
 */
package com.obrivia.app.features.profile_2.otherprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

import de.hdodenhof.circleimageview.CircleImageView;

public class OtherProfileActivity_ViewBinding implements Unbinder {
  private OtherProfileActivity target;

  /**
   * Views with click bindings, kept only so unbind can remove their listeners; the know-how and
   * back-button views have no matching activity field.
   */
  private View viewProfilePic;

  private View viewSharedMediaTab;

  private View viewSubmissionTab;

  private View viewFaq;

  private View viewKnowHow;

  private View viewBackButton;

  @UiThread
  public OtherProfileActivity_ViewBinding(OtherProfileActivity target) {
    // Uses the window's decor view as root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherProfileActivity_ViewBinding(final OtherProfileActivity target, View source) {
    this.target = target;

    View view;
    // A view with both a field and a method is found once, then cast for the field and also used
    // as the listener target; the message names both so a missing id reports either.
    view = Utils.findRequiredView(source, R.id.profile_pic, "field 'profilePic' and method 'profilePicClicked'");
    target.profilePic = Utils.castView(view, R.id.profile_pic, "field 'profilePic'", ImageView.class);
    viewProfilePic = view;
    // Debounced: after one click, clicks on any debounced view are ignored until a re-enable
    // posted to the main thread runs, so a fast double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.profilePicClicked();
      }
    });
    target.textViewUsername = Utils.findRequiredViewAsType(source, R.id.username, "field 'textViewUsername'", TextView.class);
    target.textViewStatus = Utils.findRequiredViewAsType(source, R.id.textView_status, "field 'textViewStatus'", TextView.class);
    target.textViewPhone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'textViewPhone'", TextView.class);
    target.sharedMedia = Utils.findRequiredView(source, R.id.shared_media, "field 'sharedMedia'");
    target.blockWrapper = Utils.findRequiredView(source, R.id.block_wrapper, "field 'blockWrapper'");
    target.textViewBlock = Utils.findRequiredViewAsType(source, R.id.textView_block, "field 'textViewBlock'", TextView.class);
    target.textMedia = Utils.findRequiredViewAsType(source, R.id.textMedia, "field 'textMedia'", TextView.class);
    target.commonRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'commonRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_shared_media_tab, "field 'tvSharedMedia' and method 'onSharedMediaTabClick'");
    // The tab labels must be TextViewVegur views; castView fails with an exception naming the
    // field if the layout uses another type.
    target.tvSharedMedia = Utils.castView(view, R.id.tv_shared_media_tab, "field 'tvSharedMedia'", TextViewVegur.class);
    viewSharedMediaTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSharedMediaTabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submission_tab, "field 'tvSubmission' and method 'onSubmissionTabClick'");
    target.tvSubmission = Utils.castView(view, R.id.tv_submission_tab, "field 'tvSubmission'", TextViewVegur.class);
    viewSubmissionTab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmissionTabClick();
      }
    });
    target.tvEmptyMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_message, "field 'tvEmptyMessage'", TextViewVegur.class);
    target.tvMiles = Utils.findRequiredViewAsType(source, R.id.tv_miles, "field 'tvMiles'", TextViewVegur.class);
    target.ivCrown = Utils.findRequiredViewAsType(source, R.id.iv_crown, "field 'ivCrown'", ImageView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.textView_title1, "field 'tvTitle1'", TextViewVegur.class);
    target.tvHeading = Utils.findRequiredViewAsType(source, R.id.textView_heading, "field 'tvHeading'", TextViewVegur.class);
    target.tvDiscription = Utils.findRequiredViewAsType(source, R.id.textview_description, "field 'tvDiscription'", TextViewVegur.class);
    target.circularThumb = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'circularThumb'", CircleImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_faq, "field 'tvFaq' and method 'onViewClicked'");
    target.tvFaq = Utils.castView(view, R.id.tv_faq, "field 'tvFaq'", TextViewVegur.class);
    viewFaq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    // Method-only binding: the view is found and given a listener but stored in no activity field.
    view = Utils.findRequiredView(source, R.id.tv_know_how, "method 'onKnowHowClick'");
    viewKnowHow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onKnowHowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'backButton'");
    viewBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backButton();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    OtherProfileActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePic = null;
    target.textViewUsername = null;
    target.textViewStatus = null;
    target.textViewPhone = null;
    target.sharedMedia = null;
    target.blockWrapper = null;
    target.textViewBlock = null;
    target.textMedia = null;
    target.commonRecyclerView = null;
    target.tvSharedMedia = null;
    target.tvSubmission = null;
    target.tvEmptyMessage = null;
    target.tvMiles = null;
    target.ivCrown = null;
    target.tvTitle1 = null;
    target.tvHeading = null;
    target.tvDiscription = null;
    target.circularThumb = null;
    target.tvFaq = null;

    // Each listener holds the activity through the captured target, so removing them lets these
    // views stop referencing it; clearing the fields alone does not do that.
    viewProfilePic.setOnClickListener(null);
    viewProfilePic = null;
    viewSharedMediaTab.setOnClickListener(null);
    viewSharedMediaTab = null;
    viewSubmissionTab.setOnClickListener(null);
    viewSubmissionTab = null;
    viewFaq.setOnClickListener(null);
    viewFaq = null;
    viewKnowHow.setOnClickListener(null);
    viewKnowHow = null;
    viewBackButton.setOnClickListener(null);
    viewBackButton = null;
  }
}
