/*
 * Connects BottomSheetProfileMore's annotated fields and click handlers to views in the sheet's
 * layout, and undoes that connection. The constructor looks up each required view and assigns it
 * to the fragment's field. For clickable views it also installs a listener that calls the matching
 * handler. It keeps a reference to each clicked view only so that unbind can remove the listener.
 * Exactly one unbind must follow each construction.
 */
package com.obrivia.app.features.profile_2.myprofile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class BottomSheetProfileMore_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null to detect a second call.
   */
  private BottomSheetProfileMore target;

  /**
   * Held only to clear its click listener in unbind; the other five View fields below play the
   * same role.
   */
  private View notificationIssuesView;

  private View settingScreenView;

  private View termsAndConditionsView;

  private View privacyPolicyView;

  private View writeUsView;

  private View whatsNewView;

  @UiThread
  public BottomSheetProfileMore_ViewBinding(final BottomSheetProfileMore target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent from the layout, and castView throws if the
    // found view is of another type, so layout ids and field types must agree.
    target.rlNotificationIssues = Utils.findRequiredViewAsType(source, R.id.rl_notification_issues, "field 'rlNotificationIssues'", RelativeLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_notification_issues, "field 'tvNotificationIssues' and method 'onNotificationIssuesClicked'");
    target.tvNotificationIssues = Utils.castView(view, R.id.tv_notification_issues, "field 'tvNotificationIssues'", TextView.class);
    notificationIssuesView = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // fires the handler once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNotificationIssuesClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting_screen, "field 'ivSettingScreen' and method 'onSettingScreenClicked'");
    target.ivSettingScreen = Utils.castView(view, R.id.iv_setting_screen, "field 'ivSettingScreen'", ImageView.class);
    settingScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingScreenClicked();
      }
    });
    // The divider has no handler, so it is bound without a stored view; rlNotificationIssues and
    // ivUpdate are bound the same way.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    view = Utils.findRequiredView(source, R.id.terms_and_conditions, "field 'termsAndConditions' and method 'termsAndConditions'");
    target.termsAndConditions = Utils.castView(view, R.id.terms_and_conditions, "field 'termsAndConditions'", TextViewVegur.class);
    termsAndConditionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.termsAndConditions();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_policy, "field 'privacyPolicy' and method 'privacyPolicy'");
    target.privacyPolicy = Utils.castView(view, R.id.privacy_policy, "field 'privacyPolicy'", TextViewVegur.class);
    privacyPolicyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.privacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_write_us, "field 'tvWriteUs' and method 'onWriteToUsClick'");
    target.tvWriteUs = Utils.castView(view, R.id.tv_write_us, "field 'tvWriteUs'", TextViewVegur.class);
    writeUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWriteToUsClick();
      }
    });
    target.ivUpdate = Utils.findRequiredViewAsType(source, R.id.iv_update, "field 'ivUpdate'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_whats_new, "field 'llWhatsNew' and method 'onViewClicked'");
    target.llWhatsNew = Utils.castView(view, R.id.ll_whats_new, "field 'llWhatsNew'", LinearLayout.class);
    whatsNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BottomSheetProfileMore target = this.target;
    // A second unbind fails here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields stops it holding views of a destroyed layout.
    target.rlNotificationIssues = null;
    target.tvNotificationIssues = null;
    target.ivSettingScreen = null;
    target.view = null;
    target.termsAndConditions = null;
    target.privacyPolicy = null;
    target.tvWriteUs = null;
    target.ivUpdate = null;
    target.llWhatsNew = null;

    // Removing the listeners breaks the link from each view to its anonymous listener, which
    // captures the fragment.
    notificationIssuesView.setOnClickListener(null);
    notificationIssuesView = null;
    settingScreenView.setOnClickListener(null);
    settingScreenView = null;
    termsAndConditionsView.setOnClickListener(null);
    termsAndConditionsView = null;
    privacyPolicyView.setOnClickListener(null);
    privacyPolicyView = null;
    writeUsView.setOnClickListener(null);
    writeUsView = null;
    whatsNewView.setOnClickListener(null);
    whatsNewView = null;
  }
}
