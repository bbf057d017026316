/*
 * Builds and shows a blocking alert whose single button clears the app's task and restarts
 * registration.
 */
package com.obrivia.app.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.obrivia.app.ui.onboarding.RegistrationActivity;

/**
 * Shown when the server has switched this install off (the account was verified on another
 * phone: MQTT "deactivate", stored as IS_ACTIVE false). It can't be dismissed; the only way on is
 * to verify the phone number again, which starts registration afresh and, on success, makes this
 * install active again. Shows itself on construction.
 */
public class DialogVerifyUser extends AlertDialog {

    public DialogVerifyUser(final Activity activity) {
        super(activity);
        setTitle("Verify your number");
        setMessage("Your account is now active on another phone. Verify your number to use it on this one.");
        // Together these make back presses and outside touches do nothing, so the button is the
        // only exit.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setButton(BUTTON_POSITIVE, "Verify", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, RegistrationActivity.class);
                // CLEAR_TASK, which only takes effect together with NEW_TASK, removes every screen
                // of the current task so back can't return to the deactivated app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });
        // Runs at the end of the constructor, so the caller must be on the main thread with a live
        // activity.
        show();
    }
}
