/*
 * Binds the registration screen's views to fields and handler methods of a RegistrationActivity,
 * in the Butterknife binding style. The constructor looks up each required view by id under a root
 * view and stores it in a field on the target. It also attaches click, editor-action and
 * text-change listeners that forward events to the target's handler methods. unbind() undoes this
 * by nulling the target's view fields, detaching every listener and dropping the stored
 * references. It must run once, after construction, and a second call throws.
 */
package com.obrivia.app.ui.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obrivia.app.R;

/**
 * Holds its own reference to each view that received a listener, so unbind can detach listeners
 * from exactly those views even after the target's fields are cleared.
 */
public class RegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared.
   */
  private RegistrationActivity target;

  /**
   * Views kept only so unbind can remove their listeners; views that are bound as fields without a
   * listener are not stored here.
   */
  private View countryCodeView;

  private View phoneNumberView;

  private View resendOtpView;

  private View dummyOtpView;

  /**
   * The same TextWatcher instance must be passed to removeTextChangedListener, so it is kept
   * rather than rebuilt during unbind.
   */
  private TextWatcher dummyOtpTextWatcher;

  private View otpDescriptionView;

  private View usernameView;

  private View phoneNextView;

  private View otpNextView;

  private View usernameNextView;

  private View maleView;

  private View femaleView;

  private View termsAndConditionView;

  private View getStartedView;

  private View skipView;

  @UiThread
  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the
    // activity's whole view hierarchy; the layout must already be set, or the required-view
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the error raised when the id is missing from the layout;
    // the binding aborts at the first missing view.
    view = Utils.findRequiredView(source, R.id.textView_countryCode, "field 'textViewCountryCode' and method 'countryCode'");
    // castView checks that the found view is a TextView before the field assignment, reporting the
    // field name if the type does not match.
    target.textViewCountryCode = Utils.castView(view, R.id.textView_countryCode, "field 'textViewCountryCode'", TextView.class);
    countryCodeView = view;
    // Debounced click listeners drop rapid repeat taps, so countryCode is not invoked twice for a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.countryCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.phone_number, "field 'editTextPhoneNumber' and method 'onActionDone'");
    target.editTextPhoneNumber = Utils.castView(view, R.id.phone_number, "field 'editTextPhoneNumber'", EditText.class);
    phoneNumberView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id reaches onActionDone, and its boolean return tells the TextView
        // whether the keyboard action was consumed.
        return target.onActionDone(p1);
      }
    });
    // Views with no handler are assigned through findRequiredViewAsType, which combines lookup and
    // type check, and no local reference is kept.
    target.errorDescription = Utils.findRequiredViewAsType(source, R.id.error_description, "field 'errorDescription'", TextView.class);
    target.otpTimeLeftDigit1 = Utils.findRequiredViewAsType(source, R.id.otp_time_left_digit_1, "field 'otpTimeLeftDigit1'", ViewFlipper.class);
    target.otpTimeLeftDigit2 = Utils.findRequiredViewAsType(source, R.id.otp_time_left_digit_2, "field 'otpTimeLeftDigit2'", ViewFlipper.class);
    target.viewFlipperDigit1 = Utils.findRequiredViewAsType(source, R.id.viewFlipper_digit_1, "field 'viewFlipperDigit1'", ViewFlipper.class);
    target.viewFlipperDigit2 = Utils.findRequiredViewAsType(source, R.id.viewFlipper_digit_2, "field 'viewFlipperDigit2'", ViewFlipper.class);
    target.viewFlipperDigit3 = Utils.findRequiredViewAsType(source, R.id.viewFlipper_digit_3, "field 'viewFlipperDigit3'", ViewFlipper.class);
    target.viewFlipperDigit4 = Utils.findRequiredViewAsType(source, R.id.viewFlipper_digit_4, "field 'viewFlipperDigit4'", ViewFlipper.class);
    target.textViewDigit1 = Utils.findRequiredViewAsType(source, R.id.textView_digit_1, "field 'textViewDigit1'", TextView.class);
    target.textViewDigit2 = Utils.findRequiredViewAsType(source, R.id.textView_digit_2, "field 'textViewDigit2'", TextView.class);
    target.textViewDigit3 = Utils.findRequiredViewAsType(source, R.id.textView_digit_3, "field 'textViewDigit3'", TextView.class);
    target.textViewDigit4 = Utils.findRequiredViewAsType(source, R.id.textView_digit_4, "field 'textViewDigit4'", TextView.class);
    target.textViewTime11 = Utils.findRequiredViewAsType(source, R.id.textView_time_11, "field 'textViewTime11'", TextView.class);
    target.textViewTime12 = Utils.findRequiredViewAsType(source, R.id.textView_time_12, "field 'textViewTime12'", TextView.class);
    target.textViewTime21 = Utils.findRequiredViewAsType(source, R.id.textView_time_21, "field 'textViewTime21'", TextView.class);
    target.textViewTime22 = Utils.findRequiredViewAsType(source, R.id.textView_time_22, "field 'textViewTime22'", TextView.class);
    // overlay is a plain View field, so no cast or type check is applied.
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    view = Utils.findRequiredView(source, R.id.resend_otp, "field 'resendOtp' and method 'resendOtp'");
    // The resendOtp field is typed View, so the found view is assigned without castView, and the
    // same view also forwards clicks to resendOtp().
    target.resendOtp = view;
    resendOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resendOtp();
      }
    });
    target.resendOtptext = Utils.findRequiredViewAsType(source, R.id.resend_otp_text, "field 'resendOtptext'", TextView.class);
    // This one EditText carries three bindings: the field, an editor-action listener and a text
    // watcher, all undone separately in unbind.
    view = Utils.findRequiredView(source, R.id.dummy_otp, "field 'dummyOtp', method 'onActionDoneOtp', and method 'afterDigitInput'");
    target.dummyOtp = Utils.castView(view, R.id.dummy_otp, "field 'dummyOtp'", EditText.class);
    dummyOtpView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Unlike the phone and username handlers, onActionDoneOtp receives the view, action id and
        // key event unchanged.
        return target.onActionDoneOtp(p0, p1, p2);
      }
    });
    // Only onTextChanged forwards to afterDigitInput, with the text, start, replaced length and
    // inserted count; typing one character at position 2 gives start 2, before 0 and count 1.
    dummyOtpTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterDigitInput(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(dummyOtpTextWatcher);
    // The OTP description text doubles as a back control, and the clicked view is passed to
    // back().
    view = Utils.findRequiredView(source, R.id.textView_otp_description, "field 'textViewOtpDescription' and method 'back'");
    target.textViewOtpDescription = Utils.castView(view, R.id.textView_otp_description, "field 'textViewOtpDescription'", TextView.class);
    otpDescriptionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back(p0);
      }
    });
    target.otpErrorDescription = Utils.findRequiredViewAsType(source, R.id.otp_error_description, "field 'otpErrorDescription'", TextView.class);
    view = Utils.findRequiredView(source, R.id.editText_username, "field 'editTextUsername' and method 'onActionDoneUsername'");
    target.editTextUsername = Utils.castView(view, R.id.editText_username, "field 'editTextUsername'", EditText.class);
    usernameView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onActionDoneUsername(p1);
      }
    });
    target.errorUsername = Utils.findRequiredViewAsType(source, R.id.error_username, "field 'errorUsername'", TextView.class);
    view = Utils.findRequiredView(source, R.id.phone_next, "field 'phoneNext' and method 'phoneNext'");
    target.phoneNext = view;
    phoneNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneNext(p0);
      }
    });
    target.loading = Utils.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading1 = Utils.findRequiredView(source, R.id.loading_1, "field 'loading1'");
    target.loading2 = Utils.findRequiredView(source, R.id.loading_2, "field 'loading2'");
    target.loading3 = Utils.findRequiredView(source, R.id.loading_3, "field 'loading3'");
    target.include1 = Utils.findRequiredView(source, R.id.include_1, "field 'include1'");
    target.include2 = Utils.findRequiredView(source, R.id.include_2, "field 'include2'");
    target.include3 = Utils.findRequiredView(source, R.id.include_3, "field 'include3'");
    target.include4 = Utils.findRequiredView(source, R.id.include_4, "field 'include4'");
    // otpNext and usernameNext follow the same pattern as phoneNext: a View field plus a debounced
    // click handler that receives the clicked view.
    view = Utils.findRequiredView(source, R.id.otp_next, "field 'otpNext' and method 'otpNext'");
    target.otpNext = view;
    otpNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otpNext(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.username_next, "field 'usernameNext' and method 'usernameNext'");
    target.usernameNext = view;
    usernameNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.usernameNext(p0);
      }
    });
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.viewFlipper, "field 'viewFlipper'", ViewFlipper.class);
    // The gender images are bound as ImageView fields and each gets its own click handler,
    // maleClick or femaleClick.
    view = Utils.findRequiredView(source, R.id.male, "field 'genderMale' and method 'maleClick'");
    target.genderMale = Utils.castView(view, R.id.male, "field 'genderMale'", ImageView.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.maleClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.female, "field 'genderFemale' and method 'femaleClick'");
    target.genderFemale = Utils.castView(view, R.id.female, "field 'genderFemale'", ImageView.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.femaleClick(p0);
      }
    });
    // Bound only for its handler, so the target gets no field for this view and unbind only clears
    // its listener.
    view = Utils.findRequiredView(source, R.id.termsAndConditionWrapper, "method 'termsAndCondition'");
    termsAndConditionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.termsAndCondition();
      }
    });
    view = Utils.findRequiredView(source, R.id.get_started, "method 'getStarted'");
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStarted(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationActivity target = this.target;
    // Guards against a second unbind, which would otherwise fail on the listener views already
    // nulled below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before any cleanup, so the binding counts as cleared even if a later step throws.
    this.target = null;

    // After this block, target code that reads these view fields gets null and would throw on use.
    target.textViewCountryCode = null;
    target.editTextPhoneNumber = null;
    target.errorDescription = null;
    target.otpTimeLeftDigit1 = null;
    target.otpTimeLeftDigit2 = null;
    target.viewFlipperDigit1 = null;
    target.viewFlipperDigit2 = null;
    target.viewFlipperDigit3 = null;
    target.viewFlipperDigit4 = null;
    target.textViewDigit1 = null;
    target.textViewDigit2 = null;
    target.textViewDigit3 = null;
    target.textViewDigit4 = null;
    target.textViewTime11 = null;
    target.textViewTime12 = null;
    target.textViewTime21 = null;
    target.textViewTime22 = null;
    target.overlay = null;
    target.resendOtp = null;
    target.resendOtptext = null;
    target.dummyOtp = null;
    target.textViewOtpDescription = null;
    target.otpErrorDescription = null;
    target.editTextUsername = null;
    target.errorUsername = null;
    target.phoneNext = null;
    target.loading = null;
    target.loading1 = null;
    target.loading2 = null;
    target.loading3 = null;
    target.include1 = null;
    target.include2 = null;
    target.include3 = null;
    target.include4 = null;
    target.otpNext = null;
    target.usernameNext = null;
    target.viewFlipper = null;
    target.genderMale = null;
    target.genderFemale = null;

    // Detaching listeners stops the retained views from calling back into the target after
    // unbinding.
    countryCodeView.setOnClickListener(null);
    countryCodeView = null;
    ((TextView) phoneNumberView).setOnEditorActionListener(null);
    phoneNumberView = null;
    resendOtpView.setOnClickListener(null);
    resendOtpView = null;
    ((TextView) dummyOtpView).setOnEditorActionListener(null);
    ((TextView) dummyOtpView).removeTextChangedListener(dummyOtpTextWatcher);
    // The watcher reference is dropped only after removeTextChangedListener has used it; swapping
    // the order would pass null and leave the watcher attached.
    dummyOtpTextWatcher = null;
    dummyOtpView = null;
    otpDescriptionView.setOnClickListener(null);
    otpDescriptionView = null;
    ((TextView) usernameView).setOnEditorActionListener(null);
    usernameView = null;
    phoneNextView.setOnClickListener(null);
    phoneNextView = null;
    otpNextView.setOnClickListener(null);
    otpNextView = null;
    usernameNextView.setOnClickListener(null);
    usernameNextView = null;
    maleView.setOnClickListener(null);
    maleView = null;
    femaleView.setOnClickListener(null);
    femaleView = null;
    // termsAndConditionView, getStartedView and skipView have no target field to clear, so
    // detaching their listeners is their only cleanup.
    termsAndConditionView.setOnClickListener(null);
    termsAndConditionView = null;
    getStartedView.setOnClickListener(null);
    getStartedView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
