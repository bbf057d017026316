/*
 * Connects GroupProfileActivity's view fields and click handlers to the views under a root view.
 * The one-argument constructor uses the activity window's decor view as that root. The
 * two-argument constructor looks up each required view by id, stores typed fields on the activity
 * and, for clickable views, keeps a reference here and installs a debounced listener that calls
 * the matching activity method. unbind() reverses this once: it nulls the activity's fields and
 * detaches every listener, and a second call throws IllegalStateException.
 */
package com.obrivia.app.features.profile_2.groupprofile;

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

public class GroupProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; null means the bindings are already cleared.
   */
  private GroupProfileActivity target;

  /**
   * References to clickable views, kept only so unbind can remove their listeners.
   */
  private View profilePicListenerView;
  private View savePicListenerView;
  private View cancelPicListenerView;
  private View changePicListenerView;
  private View addMemberListenerView;
  private View groupMembersListenerView;
  private View groupMediaListenerView;


  @UiThread
  public GroupProfileActivity_ViewBinding(GroupProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupProfileActivity_ViewBinding(final GroupProfileActivity activity, View source) {
    target = activity;

    // The addMember field comes from R.id.add_members, while the addMember() click handler below
    // is bound to a different id, R.id.add_member.
    activity.addMember = Utils.findRequiredViewAsType(source, R.id.add_members, "field 'addMember'", TextView.class);
    activity.textViewGroupName = Utils.findRequiredViewAsType(source, R.id.textView_group_name, "field 'textViewGroupName'", TextView.class);

    // The profile picture is both a field and the target that calls checkoutPicture.
    View viewProfilePic = Utils.findRequiredView(source, R.id.profile_pic, "field 'profilePicture' and method 'checkoutPicture'");
      activity.profilePicture = Utils.castView(viewProfilePic, R.id.profile_pic, "field 'profilePicture'", ImageView.class);
      profilePicListenerView = viewProfilePic;
      // A debounced listener drops a repeat click that arrives before the previous one has been
      // dispatched, so checkoutPicture runs once per quick double tap.
      viewProfilePic.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.checkoutPicture();
        }
      });

    View viewSavePic = Utils.findRequiredView(source, R.id.save_picture, "field 'savePicture' and method 'saveGroup'");
      activity.savePicture = Utils.castView(viewSavePic, R.id.save_picture, "field 'savePicture'", ImageView.class);
      savePicListenerView = viewSavePic;
      viewSavePic.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.saveGroup();
        }
      });

    View viewCancelPic = Utils.findRequiredView(source, R.id.cancel_picture, "field 'cancelPicture' and method 'cancelEdit'");
      activity.cancelPicture = Utils.castView(viewCancelPic, R.id.cancel_picture, "field 'cancelPicture'", ImageView.class);
      cancelPicListenerView = viewCancelPic;
      viewCancelPic.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.cancelEdit();
        }
      });

    // These views are bound to fields only; none of them gets a click handler.
    activity.recyclerMemberList = Utils.findRequiredViewAsType(source, R.id.recycler_member_list, "field 'recyclerMemberList'", RecyclerView.class);
    activity.memberListWrapper = Utils.findRequiredView(source, R.id.member_list_wrapper, "field 'memberListWrapper'");
    activity.recyclerMediaList = Utils.findRequiredViewAsType(source, R.id.recycler_media_list, "field 'recyclerMediaList'", RecyclerView.class);
    activity.picLoadWrapper = Utils.findRequiredView(source, R.id.pic_load_wrapper, "field 'picLoadWrapper'");
    activity.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");

    // change_picture, group_members and group_media are bound only to handlers, with no field on
    // the activity.
    View viewChangePic = Utils.findRequiredView(source, R.id.change_picture, "method 'changePicture'");
      changePicListenerView = viewChangePic;
      viewChangePic.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.changePicture();
        }
      });

    View viewAddMember = Utils.findRequiredView(source, R.id.add_member, "method 'addMember'");
      addMemberListenerView = viewAddMember;
      viewAddMember.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.addMember();
        }
      });

    View viewGroupMembers = Utils.findRequiredView(source, R.id.group_members, "method 'groupMembers'");
      groupMembersListenerView = viewGroupMembers;
      viewGroupMembers.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.groupMembers();
        }
      });

    View viewGroupMedia = Utils.findRequiredView(source, R.id.group_media, "method 'groupMedia'");
      groupMediaListenerView = viewGroupMedia;
      viewGroupMedia.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          activity.groupMedia();
        }
      });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is nulled before any clearing, so a second unbind throws instead of clearing
    // twice.
    GroupProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addMember = null;
    target.textViewGroupName = null;
    target.profilePicture = null;
    target.savePicture = null;
    target.cancelPicture = null;
    target.recyclerMemberList = null;
    target.memberListWrapper = null;
    target.recyclerMediaList = null;
    target.picLoadWrapper = null;
    target.loading = null;

    // Detaching each listener removes the view's reference to the anonymous listener that holds
    // the activity.
    profilePicListenerView.setOnClickListener(null);
    profilePicListenerView = null;
    savePicListenerView.setOnClickListener(null);
    savePicListenerView = null;
    cancelPicListenerView.setOnClickListener(null);
    cancelPicListenerView = null;
    changePicListenerView.setOnClickListener(null);
    changePicListenerView = null;
    addMemberListenerView.setOnClickListener(null);
    addMemberListenerView = null;
    groupMembersListenerView.setOnClickListener(null);
    groupMembersListenerView = null;
    groupMediaListenerView.setOnClickListener(null);
    groupMediaListenerView = null;
  }
}
