/*
 * Phone state listener that keeps an int state, starting at 0, which changes only through
 * setState.
 */
package com.obrivia.app.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;

public class CustomPhoneStateListener extends PhoneStateListener {

    private int state = 0;

    Context context;

    public CustomPhoneStateListener(Context context)
    {
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // Every call state falls to the default branch, so the stored state is never updated here.
        switch (state) {
            default:
                return;
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
