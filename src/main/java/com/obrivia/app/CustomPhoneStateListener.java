/*
 * Listens for telephony call state changes, shows a toast naming each state, and keeps the last
 * state seen for getPhoneState.
 */
package com.obrivia.app;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CustomPhoneStateListener extends PhoneStateListener {
	/**
	 * STATE is static, so all instances share the last state seen by any of them; it starts at 0,
	 * the value of TelephonyManager.CALL_STATE_IDLE.
	 */
	private static int STATE = 0;
	Context context;

	public CustomPhoneStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		// Any state other than the three handled here leaves STATE unchanged and shows no toast.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			STATE = state;
			Toast.makeText(context, "Phone state Idle", Toast.LENGTH_LONG)
					.show();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			STATE = state;
			Toast.makeText(context, "Phone state Off hook", Toast.LENGTH_LONG)
					.show();
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			STATE = state;
			Toast.makeText(context, "Phone state Ringing", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	public int getPhoneState() {
		return STATE;
	}
}
