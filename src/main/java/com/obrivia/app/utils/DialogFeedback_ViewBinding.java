/*
 * Connects DialogFeedback's layout to its fields and click handlers. The constructor looks up each
 * view by id, stores it in the activity's field, and attaches a DebouncingOnClickListener that
 * calls onViewClicked for submit and cancel, or onIssueCheckBoxClick for the six issue boxes.
 * Views that carry a listener are also kept here so unbind can detach them. unbind nulls the
 * activity's fields and removes every listener; after the first call the target is gone, and a
 * second call throws.
 */
package com.obrivia.app.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;
import com.obrivia.app.widget.TextViewVegur;

public class DialogFeedback_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as already released.
   */
  private DialogFeedback target;

  /**
   * Each field below holds a view with an attached click listener so unbind can remove that
   * listener later.
   */
  private View tvSubmitView;
  private View cbEchoIssueView;
  private View cbNoiseIssueView;
  private View cbHearIssueView;
  private View cbCallDropIssueView;
  private View cbVoiceDelayIssueView;
  private View cbOtherIssueView;
  private View tvCancelView;

  @UiThread
  public DialogFeedback_ViewBinding(DialogFeedback target) {
    // Uses the activity window's decor view as the lookup root, so every id must exist somewhere
    // in the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogFeedback_ViewBinding(final DialogFeedback target, View source) {
    this.target = target;

    View view;
    // Fails with the given description if the id is missing from the layout or has the wrong view
    // type, so a layout change shows up at bind time rather than as a later null.
    target.rbFeedback = Utils.findRequiredViewAsType(source, R.id.rb_feedback, "field 'rbFeedback'", RatingBar.class);
    // Submit needs both a field and a click handler, so the view is found once, cast for the
    // field, and then given its listener.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'onViewClicked'");
    target.tvSubmit = Utils.castView(view, R.id.tv_submit, "field 'tvSubmit'", TextViewVegur.class);
    tvSubmitView = view;
    // The debouncing listener drops a rapid repeat click, which keeps a double tap on submit from
    // posting feedback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvRateTitle = Utils.findRequiredViewAsType(source, R.id.tv_rate_title, "field 'tvRateTitle'", TextViewVegur.class);
    target.tvRateDescription = Utils.findRequiredViewAsType(source, R.id.tv_rate_description, "field 'tvRateDescription'", TextViewVegur.class);
    target.ivRatingSmiley = Utils.findRequiredViewAsType(source, R.id.iv_rating_smiley, "field 'ivRatingSmiley'", AppCompatImageView.class);
    target.tlIssueContainer = Utils.findRequiredViewAsType(source, R.id.tl_issues_container, "field 'tlIssueContainer'", TableLayout.class);
    // The comment field is stored without a listener; its visibility is driven by the "other"
    // issue box in the activity.
    target.etComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'etComment'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.cb_echo_issue, "field 'cbIssueEcho' and method 'onIssueCheckBoxClick'");
    target.cbIssueEcho = Utils.castView(view, R.id.cb_echo_issue, "field 'cbIssueEcho'", CheckBox.class);
    cbEchoIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Casts the clicked view to CheckBox to match onIssueCheckBoxClick's parameter, failing
        // with a described error if the type does not match.
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_noise_issue, "field 'cbIssueNoise' and method 'onIssueCheckBoxClick'");
    target.cbIssueNoise = Utils.castView(view, R.id.cb_noise_issue, "field 'cbIssueNoise'", CheckBox.class);
    cbNoiseIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_hear_issue, "field 'cbIssueHear' and method 'onIssueCheckBoxClick'");
    target.cbIssueHear = Utils.castView(view, R.id.cb_hear_issue, "field 'cbIssueHear'", CheckBox.class);
    cbHearIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_call_drop_issue, "field 'cbIssueCallDrop' and method 'onIssueCheckBoxClick'");
    target.cbIssueCallDrop = Utils.castView(view, R.id.cb_call_drop_issue, "field 'cbIssueCallDrop'", CheckBox.class);
    cbCallDropIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_voice_delay_issue, "field 'cbIssueVoiceDelay' and method 'onIssueCheckBoxClick'");
    target.cbIssueVoiceDelay = Utils.castView(view, R.id.cb_voice_delay_issue, "field 'cbIssueVoiceDelay'", CheckBox.class);
    cbVoiceDelayIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_other_issue, "field 'cbIssueOther' and method 'onIssueCheckBoxClick'");
    target.cbIssueOther = Utils.castView(view, R.id.cb_other_issue, "field 'cbIssueOther'", CheckBox.class);
    cbOtherIssueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onIssueCheckBoxClick(Utils.castParam(clickedView, "doClick", 0, "onIssueCheckBoxClick", 0, CheckBox.class));
      }
    });
    // Cancel has only a click handler and no field, so its view is kept solely for unbind.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
    tvCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogFeedback target = this.target;
    // Guards against a double unbind; the target is cleared right after this check, so a second
    // call always lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so it no longer holds references to the released views.
    target.rbFeedback = null;
    target.tvSubmit = null;
    target.tvRateTitle = null;
    target.tvRateDescription = null;
    target.ivRatingSmiley = null;
    target.tlIssueContainer = null;
    target.etComment = null;
    target.cbIssueEcho = null;
    target.cbIssueNoise = null;
    target.cbIssueHear = null;
    target.cbIssueCallDrop = null;
    target.cbIssueVoiceDelay = null;
    target.cbIssueOther = null;

    // Detaches each listener so the views stop calling back into the activity after unbind.
    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    cbEchoIssueView.setOnClickListener(null);
    cbEchoIssueView = null;
    cbNoiseIssueView.setOnClickListener(null);
    cbNoiseIssueView = null;
    cbHearIssueView.setOnClickListener(null);
    cbHearIssueView = null;
    cbCallDropIssueView.setOnClickListener(null);
    cbCallDropIssueView = null;
    cbVoiceDelayIssueView.setOnClickListener(null);
    cbVoiceDelayIssueView = null;
    cbOtherIssueView.setOnClickListener(null);
    cbOtherIssueView = null;
    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
