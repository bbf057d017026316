/*
 * Shows a dialog with a delivery-closed message. newInstance stores a subzone id, an excluded
 * restaurant id and a message in the arguments. onCreateDialog inflates the layout and shows the
 * given message, or a default one. The positive button goes to OpenOnlineOrderingClickListener and
 * the negative one to DismissClickListener. On dismissal, while returnOnDismiss is true, the host
 * activity is closed in a way that depends on its type.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.ClientType;
import com.library.zomato.ordering.common.OrderSDK;

public class DeliveryClosedDialogFragment extends DialogFragment {
  private Activity activity;
  LayoutInflater layoutInflater;
  int screenWidth,screenHeight;
  AlertDialog dialog = null;
  boolean returnOnDismiss = true;

  public static DeliveryClosedDialogFragment newInstance(int subzoneId, int excludedResId, String message) {

    DeliveryClosedDialogFragment f = new DeliveryClosedDialogFragment();

    Bundle args = new Bundle();
    args.putInt("subzoneId", subzoneId);
    args.putInt("BUNDLE_KEY_EXCLUDED_RESID", excludedResId);
    args.putString("message", message);
    f.setArguments(args);

    return f;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    activity = this.getActivity();
    layoutInflater = activity.getLayoutInflater();
    screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = layoutInflater.inflate(R.layout.ordering_delivery_closed_layout, null);

    TextView error_message = (TextView)view.findViewById(R.id.error_message);
    String message = getArguments().getString("message", "");
    // A null, empty or whitespace-only message, such as "  ", falls back to the default
    // delivery_closed_message string.
    if(message==null || message.trim().length()<1)
    {
      message = activity.getResources().getString(R.string.delivery_closed_message);
    }
    error_message.setText(message);

    TextView positiveButton = (TextView)view.findViewById(R.id.positive_button);
    TextView negativeButton = (TextView)view.findViewById(R.id.negetive_button);

    // Both buttons are 15% of screen width tall, for example 162 px on a 1080 px screen.
    positiveButton.getLayoutParams().height = screenWidth*3/20;
    negativeButton.getLayoutParams().height = screenWidth*3/20;

    // For single-restaurant clients this replaces any message from the arguments and changes the
    // positive label to "ok".
    if (OrderSDK.getInstance().getClientType() == ClientType.TYPE_SINGLE_RESTAURANT) {
      error_message.setText(activity.getResources().getString(R.string.delivery_closed_message_bake));
      positiveButton.setText(activity.getResources().getString(R.string.ok));
    }

    positiveButton.setOnClickListener(new OpenOnlineOrderingClickListener(this));
    negativeButton.setOnClickListener(new DismissClickListener(this));

    builder.setView(view);
    dialog = builder.create();
    // Touches outside the dialog do not dismiss it; it closes through its buttons or a back-key
    // cancel.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  final void openOnlineOrdering() {
    // Uses the activity captured in onCreateDialog, so it relies on the dialog having been created
    // first.
    OrderSDK.startOnlineOrdering(activity);
  }

  @Override public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);

    // With the default true, a ZFragmentContainerActivity host finishes with
    // finishWithOrderPlaced(false) and a DeliveryMenuActivity host simply finishes; any other host
    // stays open.
    if (this.returnOnDismiss) {
      if (activity instanceof ZFragmentContainerActivity) {
        ((ZFragmentContainerActivity) activity).finishWithOrderPlaced(false);
      } else if (activity instanceof DeliveryMenuActivity) {
        activity.finish();
      }
    }
  }
}
