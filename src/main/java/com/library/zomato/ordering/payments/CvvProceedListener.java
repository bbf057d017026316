/*
 * Handles the proceed tap on a CVV entry screen by hiding the keyboard and, if the fragment's CVV
 * field holds text, starting a RecacheCardTask on the shared thread pool; otherwise it shows a
 * toast asking for the CVV.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.OrderUtils;

class CvvProceedListener implements View.OnClickListener {
		final CardCVVFragment fragment;

		CvvProceedListener(CardCVVFragment cardCvvFragment) {
			fragment = cardCvvFragment;
		}

		@Override
		public void onClick(View v) {
			OrderUtils.hideKeyboard(fragment.activity, fragment.fragmentView);
			// Whitespace-only input counts as empty, yet the task receives the untrimmed text.
			if (fragment.cvvField.getText() != null && fragment.cvvField.getText().toString().trim().length() > 0) {
				new RecacheCardTask(fragment, fragment.cvvField.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.enter_cvv_to_proceed), Toast.LENGTH_SHORT).show();
			}
		}
	}
