/*
 * Carries its state between the steps in plain fields: the region used for parsing, the E.164
 * number, the token from the code check and the gender, all read by signUp and
 * completeRegistration at the end. Every request first sets requestRunning through showLoading and
 * every answer clears it, so a second tap or the back key does nothing while one is in flight. The
 * countdown timer is cancelled whenever the code page is left or the activity is destroyed.
 */
package com.obrivia.app.ui.onboarding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ixtelin.androidsdk.IxtelinSDK;
import com.obrivia.app.R;
import com.obrivia.app.models.userdetails.User;
import com.obrivia.app.models.userdetails.UserData;
import com.obrivia.app.models.usertokendetails.TokenDetailsData;
import com.obrivia.app.presenter.DialerRequestPresenter;
import com.obrivia.app.presenter.UserRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.branch.referral.Branch;

/**
 * Sign-up in four pages of one flipper: the phone number (with its country code), the 4-digit
 * code sent to it (with a resend countdown), the username and the gender with the terms. Each
 * step is one request of UserRequestsPresenter; the answers come back through ToVerify. A number
 * that already has an account is done after the code; a new one goes on to the username. At the
 * end the account is stored and InviteActivity takes over.
 */
public class RegistrationActivity extends AppCompatActivity implements UserRequestsPresenter.ToVerify,
        DialerRequestPresenter.DialerRequestData {

    /**
     * Child indexes of viewFlipper in the order the pages follow each other; the flipper's pages
     * have to stay in this order.
     */
    private static final int PAGE_PHONE = 0;
    private static final int PAGE_OTP = 1;
    private static final int PAGE_USERNAME = 2;
    private static final int PAGE_GENDER = 3;

    /** Seconds before the code can be sent again. */
    private static final int OTP_WAIT_SECONDS = 60;
    /**
     * The code length checked before sending, and the number of digit boxes afterDigitInput fills.
     */
    private static final int OTP_LENGTH = 4;
    /**
     * Anchored and lower-case only: usernameNext lowercases first, so "Jo_Smith" becomes
     * "jo_smith" and matches, while "jo" (too short) or "jo smith" (space) does not.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[a-z0-9._]{3,20}$");

    @BindView(R.id.textView_countryCode)
    TextView textViewCountryCode;
    @BindView(R.id.phone_number)
    EditText editTextPhoneNumber;
    @BindView(R.id.error_description)
    TextView errorDescription;
    @BindView(R.id.otp_time_left_digit_1)
    ViewFlipper otpTimeLeftDigit1;
    @BindView(R.id.otp_time_left_digit_2)
    ViewFlipper otpTimeLeftDigit2;
    @BindView(R.id.viewFlipper_digit_1)
    ViewFlipper viewFlipperDigit1;
    @BindView(R.id.viewFlipper_digit_2)
    ViewFlipper viewFlipperDigit2;
    @BindView(R.id.viewFlipper_digit_3)
    ViewFlipper viewFlipperDigit3;
    @BindView(R.id.viewFlipper_digit_4)
    ViewFlipper viewFlipperDigit4;
    @BindView(R.id.textView_digit_1)
    TextView textViewDigit1;
    @BindView(R.id.textView_digit_2)
    TextView textViewDigit2;
    @BindView(R.id.textView_digit_3)
    TextView textViewDigit3;
    @BindView(R.id.textView_digit_4)
    TextView textViewDigit4;
    @BindView(R.id.textView_time_11)
    TextView textViewTime11;
    @BindView(R.id.textView_time_12)
    TextView textViewTime12;
    @BindView(R.id.textView_time_21)
    TextView textViewTime21;
    @BindView(R.id.textView_time_22)
    TextView textViewTime22;
    @BindView(R.id.overlay)
    View overlay;
    @BindView(R.id.resend_otp)
    View resendOtp;
    @BindView(R.id.resend_otp_text)
    TextView resendOtptext;
    @BindView(R.id.dummy_otp)
    EditText dummyOtp;
    @BindView(R.id.textView_otp_description)
    TextView textViewOtpDescription;
    @BindView(R.id.otp_error_description)
    TextView otpErrorDescription;
    @BindView(R.id.editText_username)
    EditText editTextUsername;
    @BindView(R.id.error_username)
    TextView errorUsername;
    @BindView(R.id.phone_next)
    View phoneNext;
    @BindView(R.id.loading)
    View loading;
    @BindView(R.id.loading_1)
    View loading1;
    @BindView(R.id.loading_2)
    View loading2;
    @BindView(R.id.loading_3)
    View loading3;
    @BindView(R.id.include_1)
    View include1;
    @BindView(R.id.include_2)
    View include2;
    @BindView(R.id.include_3)
    View include3;
    @BindView(R.id.include_4)
    View include4;
    @BindView(R.id.otp_next)
    View otpNext;
    @BindView(R.id.username_next)
    View usernameNext;
    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.male)
    ImageView genderMale;
    @BindView(R.id.female)
    ImageView genderFemale;

    private UserRequestsPresenter presenter;
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /** ISO region of the chosen country code, e.g. "IN". */
    private String regionCode = "";
    /** The number as the server knows it, E.164 ("+919876543210"). */
    private String phoneNumber = "";
    /** Access token from the code check; sign-up sends it. */
    private String token = "";
    private String gender = "";
    /**
     * True from showLoading(true) until the answer arrives; every request method and onBackPressed
     * return early while it is set.
     */
    private boolean requestRunning;
    private CountDownTimer otpTimer;
    /**
     * Seconds the countdown currently shows, -1 before the first value is drawn; resendOtp refuses
     * while it is above 0, and showSecondsLeft compares against it to flip only changed digits.
     */
    private int shownSecondsLeft = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        ButterKnife.bind(this);
        presenter = new UserRequestsPresenter();

        // Starts on the phone page with every error and the loading overlay hidden, whatever state
        // the layout declares.
        viewFlipper.setDisplayedChild(PAGE_PHONE);
        showLoading(false);
        errorDescription.setVisibility(View.GONE);
        otpErrorDescription.setVisibility(View.GONE);
        errorUsername.setVisibility(View.GONE);

        // A code stored by an earlier attempt wins; then the SIM's country; the address-based
        // lookup refines an unknown one.
        String stored = PreferenceUtils.getDialerCountryCode("");
        if (stored != null && stored.length() > 0) {
            setRegion(stored);
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String simRegion = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
            // A SIM country must be a two-letter code; with none, or any other length, India is
            // assumed until the lookup answers.
            setRegion(simRegion != null && simRegion.length() == 2 ? simRegion : "IN");
            // The lookup only runs when nothing is stored; its reply is handled by
            // onSuccessDialerRequest.
            new DialerRequestPresenter().getDialerCountryCode(this);
        }
        new SingletonCleverTap("Registration", "Open");
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so the timer does not update views of a destroyed activity.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        int page = viewFlipper.getDisplayedChild();
        // The back key is swallowed entirely while a request runs, so the page cannot change under
        // an answer.
        if (requestRunning) {
            return;
        }
        if (page == PAGE_OTP) {
            back(null);
        } else if (page == PAGE_GENDER) {
            viewFlipper.setDisplayedChild(PAGE_USERNAME);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Uppercases the region and shows its dialling code; a region libphonenumber does not know
     * (dial code 0) falls back to IN. For example "us" gives US and "+1", while "XX" gives IN and
     * "+91".
     */
    private void setRegion(String region) {
        regionCode = region.toUpperCase(Locale.US);
        int dialCode = phoneNumberUtil.getCountryCodeForRegion(regionCode);
        if (dialCode == 0) {
            regionCode = "IN";
            dialCode = phoneNumberUtil.getCountryCodeForRegion(regionCode);
        }
        textViewCountryCode.setText("+" + dialCode);
    }

    @Override
    public void onSuccessDialerRequest(String countryCode) {
        // Only fills in a country the user hasn't picked yet.
        if (countryCode != null && countryCode.length() == 2 && PreferenceUtils.getDialerCountryCode("").length() == 0) {
            setRegion(countryCode);
        }
    }

    @Override
    public void onFailureDialerRequest() {
    }

    // ------------------------------------------------------------------ phone page

    /** The country list, by name, each with its dialling code. */
    public void countryCode() {
        // Every region libphonenumber supports, paired as [English display name, region code].
        List<String> regions = new ArrayList<>(phoneNumberUtil.getSupportedRegions());
        final List<String[]> entries = new ArrayList<>();
        for (String region : regions) {
            entries.add(new String[]{new Locale("", region).getDisplayCountry(Locale.ENGLISH), region});
        }
        // Sorted by display name ignoring case, so the index the dialog reports points back into
        // entries.
        Collections.sort(entries, (a, b) -> a[0].compareToIgnoreCase(b[0]));
        String[] labels = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            // Each label reads like "India (+91)".
            labels[i] = entries.get(i)[0] + " (+" + phoneNumberUtil.getCountryCodeForRegion(entries.get(i)[1]) + ")";
        }
        new AlertDialog.Builder(this)
                .setTitle("Choose your country")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setRegion(entries.get(which)[1]);
                        // The pick is stored, so later launches start from it and the address
                        // lookup no longer overrides it.
                        PreferenceUtils.setDialerCountryCode(regionCode);
                    }
                })
                .show();
    }

    public boolean onActionDone(int actionId) {
        // Done, Next and Go on the phone field all submit; true tells the editor the action was
        // handled.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
            phoneNext(phoneNext);
            return true;
        }
        return false;
    }

    /**
     * Checks the number for the chosen country and asks the server to text it a code.
     */
    public void phoneNext(View view) {
        if (requestRunning) {
            return;
        }
        String typed = editTextPhoneNumber.getText().toString().trim();
        String e164 = toE164(typed);
        if (e164 == null) {
            errorDescription.setText("Please enter a valid phone number");
            errorDescription.setVisibility(View.VISIBLE);
            return;
        }
        errorDescription.setVisibility(View.GONE);
        // phoneNumber keeps the normalized form, which the code check, resend and sign-up all
        // send.
        phoneNumber = e164;
        showLoading(true);
        try {
            presenter.sendPhoneNumberForOTP(phoneNumber, this);
        } catch (JSONException e) {
            showLoading(false);
            errorDescription.setText("Please try again");
            errorDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The number in E.164 form when it is a valid number of the chosen country, else null.
     */
    private String toE164(String typed) {
        if (typed.length() == 0) {
            return null;
        }
        try {
            // Example: "98765 43210" with IN parses, passes the validity check and formats to
            // "+919876543210".
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(typed, regionCode);
            if (!phoneNumberUtil.isValidNumber(number)) {
                return null;
            }
            return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return null;
        }
    }

    @Override
    public void onSendNumberSuccess(String message) {
        showLoading(false);
        // The country is stored only once the server has accepted the number, so a failed attempt
        // does not pin the choice.
        PreferenceUtils.setDialerCountryCode(regionCode);
        textViewOtpDescription.setText("Enter the code sent to " + phoneNumber + ". Wrong number? Tap here.");
        clearOtp();
        viewFlipper.setDisplayedChild(PAGE_OTP);
        // Focus goes to dummyOtp, the field whose text afterDigitInput spreads over the four
        // boxes.
        dummyOtp.requestFocus();
        startOtpTimer();
    }

    @Override
    public void onSendNumberError(String message) {
        showLoading(false);
        errorDescription.setText(message);
        errorDescription.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------------------------------ code page

    /** Back to the phone page to change the number. */
    public void back(View view) {
        // Stopping the timer keeps its ticks from running while the phone page is shown; a fresh
        // one starts after the next send.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        clearOtp();
        viewFlipper.setDisplayedChild(PAGE_PHONE);
    }

    /**
     * Shows the typed code one digit per box: a box flips to its digit once that digit is
     * typed, and back to empty when it is deleted. The fourth digit sends the code.
     */
    public void afterDigitInput(CharSequence text, int start, int before, int count) {
        String code = text.toString();
        ViewFlipper[] flippers = {viewFlipperDigit1, viewFlipperDigit2, viewFlipperDigit3, viewFlipperDigit4};
        TextView[] digits = {textViewDigit1, textViewDigit2, textViewDigit3, textViewDigit4};
        for (int i = 0; i < OTP_LENGTH; i++) {
            // Example: with "47" typed, boxes 1 and 2 flip to their digits and boxes 3 and 4 show
            // empty.
            if (i < code.length()) {
                digits[i].setText(String.valueOf(code.charAt(i)));
                showChild(flippers[i], 1);
            } else {
                digits[i].setText("");
                showChild(flippers[i], 0);
            }
        }
        otpErrorDescription.setVisibility(View.GONE);
        // before == 0 means this edit removed nothing, so typing or pasting the last digit
        // submits, while an edit that replaces characters to reach four does not.
        if (code.length() == OTP_LENGTH && before == 0) {
            otpNext(otpNext);
        }
    }

    private static void showChild(ViewFlipper flipper, int child) {
        // Skips an index the flipper does not have and a child already shown, so redrawing every
        // box on each keystroke leaves unchanged boxes alone.
        if (child < flipper.getChildCount() && flipper.getDisplayedChild() != child) {
            flipper.setDisplayedChild(child);
        }
    }

    public boolean onActionDoneOtp(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            otpNext(otpNext);
            return true;
        }
        return false;
    }

    public void otpNext(View view) {
        if (requestRunning) {
            return;
        }
        String code = dummyOtp.getText().toString();
        // Needed because the editor action can call this with fewer than four digits.
        if (code.length() != OTP_LENGTH) {
            otpErrorDescription.setText("Enter the 4-digit code");
            otpErrorDescription.setVisibility(View.VISIBLE);
            return;
        }
        showLoading(true);
        try {
            presenter.verifyPhoneNumber(phoneNumber, code, "", this);
        } catch (JSONException e) {
            // Nothing was sent, so only the loading state is undone.
            showLoading(false);
        }
    }

    /** Only once the countdown has run out. */
    public void resendOtp() {
        // shownSecondsLeft reaches 0 only through onFinish, because a tick always rounds up to at
        // least 1, so this also holds against a tap on the dimmed link.
        if (requestRunning || shownSecondsLeft > 0) {
            return;
        }
        showLoading(true);
        try {
            presenter.reSendPhoneNumberForOTP(phoneNumber, this);
        } catch (JSONException e) {
            showLoading(false);
        }
    }

    @Override
    public void onResendNumberSuccess(String message) {
        showLoading(false);
        // A resent code starts over: the boxes are emptied and a full 60 s countdown begins.
        clearOtp();
        startOtpTimer();
    }

    @Override
    public void onResendNumberError(String message) {
        showLoading(false);
        otpErrorDescription.setText(message);
        otpErrorDescription.setVisibility(View.VISIBLE);
    }

    /**
     * A number that already has an account comes back with its user; that finishes sign-up.
     * Otherwise the token is kept for creating the account after the username.
     */
    @Override
    public void onVerifyOtpSuccess(TokenDetailsData tokenDetails) {
        showLoading(false);
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        // Stored before branching, so both the existing-account path and the later sign-up have
        // it; completeRegistration replaces it when the user object carries its own token.
        token = tokenDetails.getToken();
        PreferenceUtils.setCurrentUserToken(token);
        User user = tokenDetails.getUser();
        // An empty or missing user id means a new number, and the flow continues on the username
        // page.
        if (user != null && user.getId() != null && user.getId().length() > 0) {
            completeRegistration(user);
        } else {
            hideKeyboard();
            viewFlipper.setDisplayedChild(PAGE_USERNAME);
            editTextUsername.requestFocus();
        }
    }

    @Override
    public void onVerifyOtpError(String message) {
        showLoading(false);
        // Cleared first: typing (and clearing) hides the message again.
        clearOtp();
        // Only the exact "No network connection" message is shown as given; any other failure
        // reads as a wrong code.
        otpErrorDescription.setText("No network connection".equals(message) ? message : "That code didn't match");
        otpErrorDescription.setVisibility(View.VISIBLE);
    }

    private void clearOtp() {
        // Empties the code field and hides the error; a caller that then shows an error must set
        // it after this call.
        dummyOtp.setText("");
        otpErrorDescription.setVisibility(View.GONE);
    }

    /**
     * Counts down from 60 s in two flip digits, each flipping only when its digit changes; at 0
     * the resend link comes alive.
     */
    private void startOtpTimer() {
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        // Reset to -1 so the first value is written to both faces without a flip animation.
        shownSecondsLeft = -1;
        resendOtp.setEnabled(false);
        resendOtp.setAlpha(0.4f);
        resendOtptext.setText("Resend code in");
        showSecondsLeft(OTP_WAIT_SECONDS);
        // Ticks every second over 60 s; any earlier timer was cancelled above, so two timers never
        // write the digits at once.
        otpTimer = new CountDownTimer(OTP_WAIT_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up keeps the shown value at 60 for the first tick, which lands just
                // under 60000 ms, then 59, 58 and so on.
                showSecondsLeft((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                // The last tick may stop at 1, so 0 is drawn here explicitly.
                showSecondsLeft(0);
                resendOtp.setEnabled(true);
                resendOtp.setAlpha(1f);
                resendOtptext.setText("Resend code");
            }
        }.start();
    }

    private void showSecondsLeft(int seconds) {
        // Clamped to 0..99 because only two digit flippers exist. Example: from 60 to 59 both
        // digits change (6 to 5, 0 to 9) and both flip; from 59 to 58 only the units flip.
        int value = Math.max(0, Math.min(99, seconds));
        int oldValue = shownSecondsLeft;
        shownSecondsLeft = value;
        // An oldValue of -1 is passed on as -1 for each digit, which flipDigit treats as a first
        // draw.
        flipDigit(otpTimeLeftDigit1, textViewTime11, textViewTime12, value / 10, oldValue < 0 ? -1 : oldValue / 10);
        flipDigit(otpTimeLeftDigit2, textViewTime21, textViewTime22, value % 10, oldValue < 0 ? -1 : oldValue % 10);
    }

    /**
     * The flipper holds two faces; the new digit goes on the hidden one, which is then shown.
     */
    private static void flipDigit(ViewFlipper flipper, TextView first, TextView second, int digit, int oldDigit) {
        // Unchanged digits do nothing, so a flipper animates only when its own digit moves.
        if (digit == oldDigit) {
            return;
        }
        boolean firstShown = flipper.getDisplayedChild() == 0;
        TextView hidden = firstShown ? second : first;
        hidden.setText(String.valueOf(digit));
        // On a first draw both faces get the digit and nothing flips, so whichever face is shown
        // later starts out correct.
        if (oldDigit < 0) {
            (firstShown ? first : second).setText(String.valueOf(digit));
            return;
        }
        if (flipper.getChildCount() > 1) {
            flipper.showNext();
        }
    }

    // ------------------------------------------------------------------ username and gender

    public boolean onActionDoneUsername(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
            usernameNext(usernameNext);
            return true;
        }
        return false;
    }

    /**
     * 3 to 20 small letters, digits, dots or underscores; whether it is free the server says at
     * sign-up.
     */
    public void usernameNext(View view) {
        // Trimmed and lowercased before the check; the cleaned name is written back so signUp
        // sends exactly what was checked.
        String username = editTextUsername.getText().toString().trim().toLowerCase(Locale.US);
        if (!USERNAME_PATTERN.matcher(username).matches()) {
            errorUsername.setText("Use 3 to 20 letters, numbers, dots or underscores");
            errorUsername.setVisibility(View.VISIBLE);
            return;
        }
        errorUsername.setVisibility(View.GONE);
        editTextUsername.setText(username);
        hideKeyboard();
        viewFlipper.setDisplayedChild(PAGE_GENDER);
    }

    public void maleClick(View view) {
        // The selection is shown by selected state and full opacity, with the other choice dimmed
        // to 0.4.
        gender = "male";
        genderMale.setSelected(true);
        genderFemale.setSelected(false);
        genderMale.setAlpha(1f);
        genderFemale.setAlpha(0.4f);
    }

    public void femaleClick(View view) {
        gender = "female";
        genderFemale.setSelected(true);
        genderMale.setSelected(false);
        genderFemale.setAlpha(1f);
        genderMale.setAlpha(0.4f);
    }

    public void termsAndCondition() {
        // The AE region gets its own terms page; every other region gets the default one.
        String url = "AE".equalsIgnoreCase(regionCode)
                ? "https://ae.app.example/TermOfService.html"
                : "https://www.app.example/TermOfService.html";
        Utility.showWebview(this, url);
    }

    public void getStarted(View view) {
        // Continuing needs a choice; skip is the way on without one.
        if (gender.length() == 0) {
            Utility.showToast(this, "Pick one, or skip");
            return;
        }
        signUp();
    }

    /** Signs up without a gender. */
    public void skip(View view) {
        // Cleared in case a choice was made before skipping, so no gender is sent.
        gender = "";
        signUp();
    }

    private void signUp() {
        if (requestRunning) {
            return;
        }
        String username = editTextUsername.getText().toString().trim();
        // Example: "IN" gives "India"; the name goes along with the code.
        String countryName = new Locale("", regionCode).getDisplayCountry(Locale.ENGLISH);
        showLoading(true);
        try {
            // The username fills two arguments, the phone number is the E.164 form and the token
            // is the one from the code check.
            presenter.signUpUser(username, username, gender, phoneNumber, 0, token, regionCode, countryName, this);
        } catch (JSONException e) {
            showLoading(false);
        }
    }

    @Override
    public void onUserDataSuccess(UserData userData) {
        showLoading(false);
        User user = userData.getUser();
        // A reply without a user or user id is treated as a refusal, with the server's message
        // when it sent one.
        if (user == null || user.getId() == null) {
            onUserDataFailure(userData.getMessage() != null ? userData.getMessage() : "Please try again");
            return;
        }
        completeRegistration(user);
    }

    /**
     * The server's usual refusal is a taken username: back to that page with its message.
     */
    @Override
    public void onUserDataFailure(String message) {
        showLoading(false);
        // Returns to the username page from wherever the flow is, so the name can be changed and
        // sign-up tried again.
        viewFlipper.setDisplayedChild(PAGE_USERNAME);
        errorUsername.setText(message);
        errorUsername.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the account and opens the contact/invite screen as the new task. The install is
     * active again (a verify after deactivation ends here too) and asks the broker for a new
     * client id.
     */
    private void completeRegistration(User user) {
        String username = user.getUsername();
        PreferenceUtils.setCurrentUserId(user.getId());
        // A missing username is stored as empty rather than null; gender is whatever this screen
        // holds, empty on the existing-account path.
        PreferenceUtils.setCurrentUserUsername(username != null ? username : "");
        PreferenceUtils.setCurrentUserGender(gender);
        // Optional values are stored only when present, so an absent one leaves the earlier stored
        // value in place.
        if (user.getToken() != null && user.getToken().length() > 0) {
            PreferenceUtils.setCurrentUserToken(user.getToken());
        }
        if (user.getThumb() != null) {
            PreferenceUtils.setCurrentUserThumb(user.getThumb());
        }
        if (user.getStatus() != null) {
            PreferenceUtils.setCurrentUserStatus(user.getStatus());
        }
        if (user.getBlockList() != null) {
            PreferenceUtils.setBlockList(user.getBlockList());
        }
        if (user.getInviteCode() != null) {
            PreferenceUtils.setInviteCodes(user.getInviteCode());
        }
        PreferenceUtils.setUserPlaceholderId(user.getPlaceHolderId());
        PreferenceUtils.setCurrentUserPhone(phoneNumber);
        PreferenceUtils.setCountryShortCode(regionCode);
        PreferenceUtils.setCountryActualCode(regionCode);
        // Only IN and AE keep their own code here; any other region, US for example, is stored as
        // GLO, while the short and actual codes keep the real region.
        PreferenceUtils.setCountryCode("IN".equals(regionCode) || "AE".equals(regionCode) ? regionCode : "GLO");
        PreferenceUtils.setIsActive(true);
        // Clearing the client id also lifts the "0" mark that the screen receiver checks before
        // starting the MQTT service.
        PreferenceUtils.setClientId("");

        // The two SDK identities and the stored identity flag are set only when a username exists.
        if (username != null && username.length() > 0) {
            Branch.getInstance(this).setIdentity(username);
            IxtelinSDK.setUserIdentifier(username);
            PreferenceUtils.setBranchIdentity(true);
        }
        new SingletonCleverTap("Registration", "Success");

        Intent intent = new Intent(this, InviteActivity.class);
        // NEW_TASK with CLEAR_TASK removes this and every activity below it, so back from the
        // invite screen cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ------------------------------------------------------------------ helpers

    /**
     * While a request runs the overlay takes the touches and the three loading dots pulse.
     */
    private void showLoading(boolean show) {
        // Every request path goes through here, so requestRunning and the visible overlay always
        // change together.
        requestRunning = show;
        overlay.setVisibility(show ? View.VISIBLE : View.GONE);
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        View[] dots = {loading1, loading2, loading3};
        if (show) {
            for (int i = 0; i < dots.length; i++) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
                // Each dot starts 150 ms after the previous one, at 0, 150 and 300 ms, so the dots
                // pulse in sequence.
                animation.setStartOffset(i * 150L);
                dots[i].startAnimation(animation);
            }
        } else {
            for (View dot : dots) {
                dot.clearAnimation();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Nothing to hide when no view has focus or the input service is unavailable.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
