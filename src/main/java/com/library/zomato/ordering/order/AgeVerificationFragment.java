/*
 * Asks the user for a date of birth and checks it against the age limit in the AgeLimitData passed
 * in the arguments. Without that data the host activity is finished at once. verifyAge compares
 * the current time with the birth date plus the limit in years. It shows a non-cancelable dialog
 * with the valid or invalid message, and a listener object receives the OK press.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.data.AgeLimitData;
import com.library.zomato.ordering.ui.ToolbarHelper;

import java.util.Calendar;
import java.util.Date;

public class AgeVerificationFragment extends ZomatoFragment {

    ActionBarActivity activity;
    SharedPreferences preferences;
    private View rootView;
    AgeLimitData ageLimitData;
    Bundle arguments;
    DatePicker datePicker;
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ordering_age_verification, container, false);
        this.inflater = inflater;
        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arguments = getArguments();

        activity = (ActionBarActivity)getActivity();

        rootView = getView();

        if (arguments != null) {
            ageLimitData = (AgeLimitData) arguments.getSerializable("ageLimitData");
        }
        // The screen cannot work without its limit data, so the host is closed before preferences
        // and views are set up.
        if (ageLimitData == null) {
            activity.finish();
            return;
        }

        preferences = AppPreferences.getPreferences();

        setupActionBar();
        setupViews();
    }

    private void setupActionBar() {
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.verify_age), activity);
    }

    private void setupViews() {
        ((TextView) rootView.findViewById(R.id.instructions_header)).setText(activity.getResources().getString(R.string.instructions_caps));
        ((TextView) rootView.findViewById(R.id.date_header)).setText(activity.getResources().getString(R.string.dob));
        String instructions = ageLimitData.getInstructions();
        // A null or blank instruction falls back to the default string.
        if (instructions == null || instructions.trim().length() < 1) instructions = activity.getResources().getString(R.string.verify_age_instruction);
        ((TextView) rootView.findViewById(R.id.instructions)).setText(instructions);
        datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
        ((TextView) rootView.findViewById(R.id.action_button_text)).setText(activity.getResources().getString(R.string.verify_age));
        // The button's listener holds this fragment, so it can reach verifyAge.
        rootView.findViewById(R.id.action_button).setOnClickListener(new VerifyAgeClickListener(this));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onNewArguments(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home press only calls onBackPressed and consumes the event.
                onBackPressed();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    final void verifyAge() {
        // The calendar keeps the current time of day, so the limit instant falls at that clock
        // time on the birthday; checking a moment later satisfies the comparison on that day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        final Date selectedDate = calendar.getTime();
        // A clone is taken so that selectedDate, already read from the original, is unaffected
        // when the limit years are added.
        Calendar limit = (Calendar) calendar.clone();
        limit.add(Calendar.YEAR, ageLimitData.getAgeLimit());
        long ageLimitTime = limit.getTimeInMillis();
        // Calendar years, leap days included: a limit of 18 is reached on the 18th birthday, and
        // reaching that moment exactly counts as valid.
        if (System.currentTimeMillis() >= ageLimitTime) {
            String message = ageLimitData.getValidMessage();
            if (message == null || message.trim().length() < 1) message = getResources().getString(R.string.verify_age_valid);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            // The dialog cannot be dismissed without OK, so its listener always receives the
            // outcome; on success it is given the chosen date.
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), new VerifyAgeDateListener(this,selectedDate));
            builder.show();
        } else {
            String message = ageLimitData.getInvalidMessage();
            // A null or blank invalid message falls back to the default string.
            if (message == null || message.trim().length() < 1) message = getResources().getString(R.string.verify_age_invalid);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getResources().getString(R.string.ok), new VerifyAgeFailListener(this));
            builder.show();
        }
    }

}
