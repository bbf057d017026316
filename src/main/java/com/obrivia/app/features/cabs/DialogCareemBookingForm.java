/*
 * Collects four text fields for a ride booking and shows how many are non-empty on a circular
 * progress ring. A press on the OK view validates them, copies them with the coordinates and
 * product id from the constructor into one booking object, and sends it through the presenter. The
 * presenter answers through onRideBooking or onErrorRideBooking. A success stores the booking id,
 * asks the owning fragment to load ride details and dismisses. A 401 code or a null response flips
 * to the error page, and the flipper button clears the form and returns to the first page. Every
 * dismissal also hides the fragment's progress listener.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingResponse;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.CustomViewFlipper;

public class DialogCareemBookingForm extends Dialog implements CareemRequestsPresenter.CareemPresenterRideBooking {
    /**
     * The ring's denominator; progress is currentFilled / totalFeilds * 100, so with 4 fields each
     * counted field adds 25 percent.
     */
    private float totalFeilds = 4;
    /**
     * Count of fields now counted as filled, kept between 0 and totalFeilds by the guards in the
     * text watchers.
     */
    private float currentFilled = 0;
    /**
     * One flag per field, 1 while that field adds to currentFilled; it makes a field count once no
     * matter how many characters it has.
     */
    private int uuidBit = 0, nameBit = 0, emailBit = 0, phoneBit = 0;
    private CircularProgressView progressViewBook, circularProgressView;
    private EditText editTextUniqueId, editTextName, editTextEmail, editTextPhoneNumber;
    private TextView buttonOk, textViewHeader, textViewErrorMsg;
    private Context context;
    private CustomViewFlipper viewFlipper;
    private boolean isUuidFilled, isNameFilled, isEmailFilled, isPhoneNumberFilled;
    private CareemRequestsPresenter presenter;
    private FragmentCareemCabs fragmentCareemCabs;


    /**
     * Builds the window, looks up the views, wires every listener and shows the dialog itself, so
     * callers only construct it. The coordinates and product id are final because the OK click
     * listener captures them.
     */
    DialogCareemBookingForm(Context context, final double pickup_latitude, final double pickup_longitude, final double dropoff_latitude,
                            final double dropoff_longitude, final int product_id, FragmentCareemCabs fragmentCareemCabs) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's own attributes are cast back to WindowManager.LayoutParams to stretch the
        // dialog to the full screen, and the transparent background leaves only the layout's views
        // visible.
        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        getWindow().setBackgroundDrawable
                (new ColorDrawable(Color.TRANSPARENT));

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_careem_booking_form);
        circularProgressView = (CircularProgressView) findViewById(R.id.progressbar_progress);
        progressViewBook = (CircularProgressView) findViewById(R.id.progressView_book);
        textViewHeader = (TextView) findViewById(R.id.textview_header);
        editTextName = (EditText) findViewById(R.id.edittext_name);
        editTextEmail = (EditText) findViewById(R.id.edittext_email);
        editTextPhoneNumber = (EditText) findViewById(R.id.edittext_phone_number);
        editTextUniqueId = (EditText) findViewById(R.id.edittext_uuid);
        buttonOk = (TextView) findViewById(R.id.button_ok);
        textViewErrorMsg = (TextView) findViewById(R.id.textview_error_text_msg);
        final ImageButton flipperButton = (ImageButton) findViewById(R.id.imagebutton_flipper);
        viewFlipper = (CustomViewFlipper) findViewById(R.id.viewflipper);
        presenter = new CareemRequestsPresenter();
        this.fragmentCareemCabs = fragmentCareemCabs;

        isUuidFilled = false;
        isNameFilled = false;
        isEmailFilled = false;
        isPhoneNumberFilled = false;

        // The ring starts at 0 percent because nothing is counted yet.
        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);

        // A single booking object is created per dialog and refilled on every press that passes
        // validation.
        final CareemRideBookingObject careemRideBookingObject = new CareemRideBookingObject();

        // Each field turns white while focused and takes the fixed tint on losing focus only if it
        // holds text. An empty field stays white, so the tint marks entered fields; the next three
        // listeners repeat this rule.
        editTextUniqueId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editTextUniqueId.setBackgroundColor(Color.WHITE);
                } else {
                    if (editTextUniqueId.getText().length() > 0) {
                        editTextUniqueId.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    }
                }
            }
        });
        editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editTextName.setBackgroundColor(Color.WHITE);
                } else {
                    if (editTextName.getText().length() > 0) {
                        editTextName.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    }
                }
            }
        });
        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editTextEmail.setBackgroundColor(Color.WHITE);
                } else {
                    if (editTextEmail.getText().length() > 0) {
                        editTextEmail.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    }
                }
            }
        });
        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    editTextPhoneNumber.setBackgroundColor(Color.WHITE);
                } else {
                    if (editTextPhoneNumber.getText().length() > 0) {
                        editTextPhoneNumber.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    }
                }
            }
        });
        editTextUniqueId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit. The change to currentFilled only happens on an
                // empty to non-empty switch (uuidBit 0) or the reverse (uuidBit 1).
                isUuidFilled = editTextUniqueId.getText().length() != 0;
                if (isUuidFilled) {
                    // Example: typing "a" into an empty field with currentFilled 2 sets uuidBit to
                    // 1, makes currentFilled 3 and sets the ring to 75. Typing "ab" next finds
                    // uuidBit already 1 and changes nothing.
                    if (currentFilled < totalFeilds && uuidBit == 0) {
                        uuidBit = 1;
                        currentFilled = currentFilled + uuidBit;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                } else {
                    // Only a field that was counted may take one back, so clearing a field that
                    // never counted leaves the total alone.
                    if (currentFilled > 0 && uuidBit == 1) {
                        uuidBit = 0;
                        currentFilled = currentFilled - 1;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                }
            }

        });

        editTextName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isNameFilled = editTextName.getText().length() != 0;
                if (isNameFilled) {
                    // The same pattern as the unique id watcher, with nameBit guarding the count.
                    if (currentFilled < totalFeilds && nameBit == 0) {
                        nameBit = 1;
                        currentFilled = currentFilled + nameBit;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                } else {
                    if (currentFilled > 0 && nameBit == 1) {
                        nameBit = 0;
                        currentFilled = currentFilled - 1;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                }
            }

        });

        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isEmailFilled = editTextEmail.getText().length() != 0;
                if (isEmailFilled) {
                    // The same pattern, with emailBit guarding the count.
                    if (currentFilled < totalFeilds && emailBit == 0) {
                        emailBit = 1;
                        currentFilled = currentFilled + emailBit;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                } else {
                    if (currentFilled > 0 && emailBit == 1) {
                        emailBit = 0;
                        currentFilled = currentFilled - 1;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                }
            }

        });

        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isPhoneNumberFilled = editTextPhoneNumber.getText().length() != 0;
                if (isPhoneNumberFilled) {
                    // The same pattern, with phoneBit guarding the count.
                    if (currentFilled < totalFeilds && phoneBit == 0) {
                        phoneBit = 1;
                        currentFilled = currentFilled + phoneBit;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                } else {
                    if (currentFilled > 0 && phoneBit == 1) {
                        phoneBit = 0;
                        currentFilled = currentFilled - 1;
                        circularProgressView.setProgress((currentFilled / totalFeilds) * 100f);
                    }
                }
            }

        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is shown and the button made unclickable before validation. Each
                // failing branch turns it back off, while the sending branch leaves it on until a
                // presenter callback arrives, so one press sends at most one request.
                isInProgress(true);
                String uuid = editTextUniqueId.getText().toString();
                String name = editTextName.getText().toString();
                String email = editTextEmail.getText().toString();
                String phoneNumber = editTextPhoneNumber.getText().toString();
                // The unique id must have at least 16 characters. Only the first failing field is
                // reported per press.
                if (uuid.equals("") || uuid.length() < 16) {
                    showError(editTextUniqueId, MainApplication.mContext.getString(R.string.Sweet_16_rule_field_cant_be_blank_or_have_less_than_16_characters));
                    isInProgress(false);
                } else if (name.equals("")) {
                    showError(editTextName, getContext().getString(R.string.field_cannot_be_blank));
                    isInProgress(false);
                } else if (email.equals("")) {
                    showError(editTextEmail, getContext().getString(R.string.field_cannot_be_blank));
                    isInProgress(false);
                } else if (phoneNumber.equals("")) {
                    showError(editTextPhoneNumber, getContext().getString(R.string.field_cannot_be_blank));
                    isInProgress(false);
                } else {
                    careemRideBookingObject.setName(name);
                    careemRideBookingObject.setEmail(email);
                    careemRideBookingObject.setPhone_number(phoneNumber);
                    careemRideBookingObject.setUuid(uuid);
                    careemRideBookingObject.setPickup_latitude(pickup_latitude);
                    careemRideBookingObject.setPickup_longitude(pickup_longitude);
                    careemRideBookingObject.setDropoff_latitude(dropoff_latitude);
                    careemRideBookingObject.setDropoff_longitude(dropoff_longitude);
                    careemRideBookingObject.setProduct_id(product_id);
                    // The confirmation id comes from a static field of FragmentCareemCabs. When
                    // that field is null the setter is skipped and the object keeps whatever it
                    // held before.
                    if (FragmentCareemCabs.careemSurchargeToken != null) {
                        careemRideBookingObject.setSurge_confirmation_id(FragmentCareemCabs.careemSurchargeToken);
                    }

                    // Passes this dialog as the callback, so the result arrives in onRideBooking
                    // or onErrorRideBooking.
                    presenter.getCareemRideBookingFromApi(DialogCareemBookingForm.this, careemRideBookingObject);
                }
            }
        });
        // Clears the form for another try. Each setText("") fires that field's watcher, which
        // takes back any counted field and lowers the ring. The bits and currentFilled are then
        // forced to 0 whatever the watchers did, and page 0 of the flipper is shown again.
        flipperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTextUniqueId.setText("");
                editTextUniqueId.setBackgroundColor(Color.WHITE);
                editTextName.setText("");
                editTextName.setBackgroundColor(Color.WHITE);
                editTextEmail.setText("");
                editTextEmail.setBackgroundColor(Color.WHITE);
                editTextPhoneNumber.setText("");
                editTextPhoneNumber.setBackgroundColor(Color.WHITE);
                // Undoes the header text that the 401 branch of onRideBooking sets.
                textViewHeader.setText("Required information");
                uuidBit = 0;
                nameBit = 0;
                emailBit = 0;
                phoneBit = 0;
                currentFilled = 0;
                viewFlipper.setDisplayedChild(0);
            }
        });


        // Shown here, after all listeners exist, so no input can arrive before the watchers are
        // attached.
        show();
    }


    @Override
    public void onRideBooking(CareemRideBookingResponse response) {
        // Re-enables the OK button on every outcome, since the click handler left it disabled
        // while waiting.
        isInProgress(false);
        if (response != null) {
            if (response.getCode() == 401) {
                textViewHeader.setText(MainApplication.mContext.getString(R.string.error_msg_uber));
                circularProgressView.setVisibility(View.GONE);
                // A null or empty server message falls back to the generic string; any other
                // message is shown as sent.
                if (response.getMessage() == null || response.getMessage().equals("")) {
                    textViewErrorMsg.setText(MainApplication.mContext.getString(R.string.something_went_wrong_msg));
                } else {
                    textViewErrorMsg.setText(response.getMessage());
                }
                viewFlipper.setDisplayedChild(1);
            } else {
                // The id is saved before the fragment is asked for details, so getRideDetails can
                // read it from preferences.
                PreferenceUtils.setCareemBookingId(response.getBookingId());
                if (fragmentCareemCabs != null) {
                    fragmentCareemCabs.getRideDetails();
                }
                // Goes through the override below, which also hides the fragment's progress
                // listener.
                dismiss();
            }
        } else {
            // A null response keeps the current header and only fills the error text.
            textViewErrorMsg.setText(MainApplication.mContext.getString(R.string.something_went_wrong_msg));
            viewFlipper.setDisplayedChild(1);
        }
    }

    @Override
    public void onErrorRideBooking() {
        dismiss();
        Utility.showToast(MainApplication.mContext, MainApplication.mContext.getString(R.string.something_went_wrong_msg));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (fragmentCareemCabs != null) {
            fragmentCareemCabs.progressListener.setVisibility(View.GONE);
        }
    }

    /**
     * Marks one field as wrong by vibrating for 70 ms, running the wiggle animation on that field
     * and showing a short toast. The vibration is skipped when no vibrator service is returned.
     */
    private void showError(View view, String msg) {
        Vibrator v = (Vibrator) MainApplication.mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(70);
        }
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wiggle));
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private void isInProgress(boolean isInProgress) {
        // The spinner and the button's clickability always move in opposite directions.
        progressViewBook.setVisibility((isInProgress) ? View.VISIBLE : View.GONE);
        buttonOk.setClickable(!isInProgress);
    }
}
