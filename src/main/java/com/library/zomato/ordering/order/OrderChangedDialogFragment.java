/*
 * Shows a non-cancellable dialog telling the user their order changed, using a message passed to
 * newInstance. Its two buttons get listener objects built on this fragment: one for searching
 * restaurants and one for reordering. openDeliveryMenu starts DeliveryMenuActivity from the fields
 * of a bundle and closes the host, and openHome returns to the ordering home screen with a
 * restaurant search requested. Dismissing the dialog also closes the host activity unless
 * finishOnDismiss is false or the dismissal comes from a configuration change.
 */
package com.library.zomato.ordering.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;

@SuppressWarnings("deprecation")
@SuppressLint("ValidFragment")
public class OrderChangedDialogFragment extends DialogFragment {

	/**
	 * Static, so the message is shared by all instances and the last newInstance call wins; it is
	 * not kept in the arguments bundle.
	 */
	static String message = "";

	private Activity act;
	AlertDialog dialog = null;
	View reorderButton;
	LayoutInflater inflater;
	int screenWidth, screenHeight;

	/**
	 * Controls whether onDismiss closes the host activity; it starts as true.
	 */
	boolean finishOnDismiss = true;

	public OrderChangedDialogFragment() {

	}

	public static OrderChangedDialogFragment newInstance(Bundle data,
			String message1) {
		message = message1;
		OrderChangedDialogFragment f = new OrderChangedDialogFragment();
		f.setArguments(data);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		act = getActivity();
		inflater = act.getLayoutInflater();
		screenWidth = act.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = act.getWindowManager().getDefaultDisplay().getHeight();

		AlertDialog.Builder builder = new AlertDialog.Builder(act);

		final View rootView = inflater.inflate(
				R.layout.ordering_order_changed_dialog, null);

		// set message
		((TextView) rootView.findViewById(R.id.error_message))
				.setText(message);

		TextView positiveButton = (TextView) rootView
				.findViewById(R.id.positive_button);
		reorderButton = rootView.findViewById(R.id.reorder_button);

		// Both buttons get a height of three twentieths of the screen width, for example 162px on
		// a 1080px-wide screen.
		int height = screenWidth * 3 / 20;
		positiveButton.getLayoutParams().height = height;
		reorderButton.getLayoutParams().height = height;

		positiveButton.setOnClickListener(new SearchRestaurantsClickListener(this));

		reorderButton.setOnClickListener(new ReorderClickListener(this));

		builder.setView(rootView);

		dialog = builder.create();
		// A touch outside the dialog does not close it, so the dialog closes only through its
		// buttons or back.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * Copies res_id, the selected address, the payment methods and delivery_mode into the new
	 * intent. Afterwards it casts the host to ZFragmentContainerActivity, so it requires that host
	 * type.
	 */
	final void openDeliveryMenu(Bundle res) {
		Intent deliveryMenu = new Intent(act, DeliveryMenuActivity.class);
		deliveryMenu.putExtra("res_id", res.getInt("res_id"));
		deliveryMenu.putExtra("selectedAddress",
				res.getSerializable("selectedAddress"));
		deliveryMenu.putExtra("paymentMethodsCollection",
				res.getSerializable("paymentMethodsCollection"));
		deliveryMenu.putExtra("preferred_mode", res.getString("delivery_mode"));

		act.startActivity(deliveryMenu);

		// finish dialog fragment activity
		ZFragmentContainerActivity dia = (ZFragmentContainerActivity) act;
		dia.finishWithOrderPlaced(false);
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP brings an existing home instance to the front and clears the
	 * activities above it. The excluded restaurant id defaults to 0 when the arguments lack it.
	 */
	final void openHome() {

		Intent home = new Intent(act.getApplicationContext(),
				ZomatoOrderingHome.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		home.putExtra("searchRestaurants", true);

		home.putExtra("BUNDLE_KEY_EXCLUDED_RESID", getArguments().getInt(
				"BUNDLE_KEY_EXCLUDED_RESID", 0));

		startActivity(home);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// By default any dismissal, except one during a configuration change, finishes the host.
		// Hosts of other types are left open.
		if (finishOnDismiss && !(act != null && act.isChangingConfigurations())) {
			if (act instanceof ZFragmentContainerActivity)
				((ZFragmentContainerActivity) act)
						.finishWithOrderPlaced(false);
			else if (act instanceof DeliveryMenuActivity) {
				((DeliveryMenuActivity) act).finish();
			}
		}
	}

}
