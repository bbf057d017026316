/*
 * Connects FragmentGroupProfile's view fields and click handlers to the views inside a given root
 * view. The constructor looks up each required view by id, casts it where a typed field is needed
 * and stores it on the fragment. For clickable views it keeps a reference here and installs a
 * DebouncingOnClickListener that calls the matching fragment method. unbind() clears the
 * fragment's fields and detaches every listener; it may run only once, and a second call throws
 * IllegalStateException.
 */
package com.obrivia.app.features.profile_2.groupprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

public class FragmentGroupProfile_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks that the bindings are already cleared.
   */
  private FragmentGroupProfile target;

  /**
   * The views that received click listeners are kept here so unbind can detach them.
   */
  private View editListenerView;
  private View cancelListenerView;
  private View saveListenerView;
  private View addMemberListenerView;
  private View groupMediaListenerView;
  private View groupMembersListenerView;
  private View backListenerView;

  @UiThread
  public FragmentGroupProfile_ViewBinding(final FragmentGroupProfile fragment, View source) {
    target = fragment;

    fragment.editGroupName = Utils.findRequiredViewAsType(source, R.id.name, "field 'editGroupName'", EditText.class);
    fragment.profileImage = Utils.findRequiredViewAsType(source, R.id.image_profile, "field 'profileImage'", ImageView.class);
    // One view serves as both the buttonEdit field and the editGroup click target.
    View viewEdit = Utils.findRequiredView(source, R.id.buttonEdit, "field 'buttonEdit' and method 'editGroup'");
      fragment.buttonEdit = Utils.castView(viewEdit, R.id.buttonEdit, "field 'buttonEdit'", ImageView.class);
      editListenerView = viewEdit;
      // DebouncingOnClickListener ignores a second click that arrives before the first has been
      // dispatched, so a quick double tap calls editGroup only once.
      viewEdit.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.editGroup();
        }
      });


    View viewCancel = Utils.findRequiredView(source, R.id.buttonCancel, "field 'buttonCancel' and method 'cancelEdit'");
      fragment.buttonCancel = Utils.castView(viewCancel, R.id.buttonCancel, "field 'buttonCancel'", ImageView.class);
      cancelListenerView = viewCancel;
      viewCancel.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.cancelEdit();
        }
      });

    View viewSave = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'saveGroup'");
      fragment.buttonSave = Utils.castView(viewSave, R.id.buttonSave, "field 'buttonSave'", ImageView.class);
      saveListenerView = viewSave;
      viewSave.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.saveGroup();
        }
      });

    // addMember is stored as a plain View, so no cast is needed.
    View viewAddMember = Utils.findRequiredView(source, R.id.add_member, "field 'addMember' and method 'addMember'");
      fragment.addMember = viewAddMember;
      addMemberListenerView = viewAddMember;
     viewAddMember.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        fragment.addMember();
      }
     });

    View viewGroupMedia = Utils.findRequiredView(source, R.id.group_media, "field 'textMedia' and method 'groupMedia'");
      fragment.textMedia = Utils.castView(viewGroupMedia, R.id.group_media, "field 'textMedia'", TextView.class);
      groupMediaListenerView = viewGroupMedia;
      viewGroupMedia.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.groupMedia();
        }
      });

    View viewGroupMembers = Utils.findRequiredView(source, R.id.group_members, "field 'textMembers' and method 'groupMembers'");
      fragment.textMembers = Utils.castView(viewGroupMembers, R.id.group_members, "field 'textMembers'", TextView.class);
      groupMembersListenerView =  viewGroupMembers;
      viewGroupMembers.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.groupMembers();
        }
      });

    // These two views are bound to fields only and get no click handler.
    fragment.picLoadWrapper = Utils.findRequiredView(source, R.id.pic_load_wrapper, "field 'picLoadWrapper'");
    fragment.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");

    // The back button has no field; only its click listener is bound.
    View viewBack = Utils.findRequiredView(source, R.id.back_button, "method 'backButton'");
      backListenerView = viewBack;
      viewBack.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View source) {
          fragment.backButton();
        }
      });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled first, so any later call hits the null
    // check and throws.
    FragmentGroupProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editGroupName = null;
    target.profileImage = null;
    target.buttonEdit = null;
    target.buttonCancel = null;
    target.buttonSave = null;
    target.addMember = null;
    target.textMedia = null;
    target.textMembers = null;
    target.picLoadWrapper = null;
    target.loading = null;

    // Clearing each listener drops the view's reference to the anonymous listener, which holds the
    // fragment.
    editListenerView.setOnClickListener(null);
    editListenerView = null;
    cancelListenerView.setOnClickListener(null);
    cancelListenerView = null;
    saveListenerView.setOnClickListener(null);
    saveListenerView = null;
    addMemberListenerView.setOnClickListener(null);
    addMemberListenerView = null;
    groupMediaListenerView.setOnClickListener(null);
    groupMediaListenerView = null;
    groupMembersListenerView.setOnClickListener(null);
    groupMembersListenerView = null;

    backListenerView.setOnClickListener(null);
    backListenerView = null;
  }
}
