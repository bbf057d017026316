/*
 * Verifies a phone number with the server for a PhoneVerificationFragment and routes the user by
 * the answer. onPreExecute swaps the action button for a progress indicator and hides the login
 * prompt. The background step posts the phone, the country id and the fragment's resId, then
 * parses the XML reply into an output array and the task's fields, which onPostExecute reads. A
 * success status with code 1 saves the phone and finishes the activity, success with any other
 * code opens CheckPhoneVerificationFragment, and anything else shows an error.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.XmlResponseParser;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class PhoneVerificationTask extends AsyncTask<String, Void, String[]> {
	
	final PhoneVerificationFragment fragment;
	
	/**
	 * These fields are written by verifyPhone on the background thread and read by
	 * handleVerificationResult. A tag absent from the reply leaves its field at 0 or null, so a
	 * missing code counts as not 1.
	 */
	int requestId;
	int statusCode;
	int showLogin;
	String verificationCode;
	String phone = "";
	int countryId;

	PhoneVerificationTask(final PhoneVerificationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String[] doInBackground(final String... params) {
		return verifyPhone(params);
	}

	@Override
	public void onPostExecute(final String[] result) {
		handleVerificationResult(result);
	}

	@Override
	protected void onPreExecute() {
		(fragment.rootView.findViewById(R.id.action_button_text)).setVisibility(View.GONE);
		(fragment.rootView.findViewById(R.id.action_button_progress)).setVisibility(View.VISIBLE);
		(fragment.rootView.findViewById(R.id.login_container)).setVisibility(View.GONE);
		super.onPreExecute();
	}

	protected String[] verifyPhone(final String... params) {
		// Slot 0 holds the status and slot 1 the message; starting as failed means any exception
		// before the status is read leads to the error branch.
		String output[] = { "failed", "", "" };

		try {
			String url = OrderSDK.getInstance().getApi_server() + "order/number_verification/verify_phone.xml?"
					+ OrderUtils.getLocationParams(fragment.activity.getApplicationContext());
			OrderUtils.log("url", url);

			List<NameValuePair> netParams = new ArrayList<NameValuePair>();
			// params[0] is the phone and params[1] the country id as a decimal string; a
			// non-numeric id throws here, and the request is never sent.
			phone = params[0];
			countryId = Integer.parseInt(params[1]);
			netParams.add(new BasicNameValuePair("phone", params[0]));
			netParams.add(new BasicNameValuePair("country_id", params[1]));
			netParams.add(new BasicNameValuePair("res_id", String.valueOf(fragment.resId)));
			OrderUtils.log("param1", params[0]);
			OrderUtils.log("param2", params[1]);
			OrderUtils.log("param3", String.valueOf(fragment.resId));

			InputStream instream = OrderUtils.decodeStream(RequestSender.sendPost(url, netParams,
					fragment.getActivity()));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// The answers carry no document type; one is refused, so no entity is resolved or expanded.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Android's own parser knows no such feature and loads no external entity.
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(instream);
			XmlResponseParser.validateDocument(dom);
			Element docElement = dom.getDocumentElement();
			Element itemN = (Element) docElement.getElementsByTagName("status").item(0);
			// A reply without a status element or its text throws here, leaving the status as
			// failed.
			output[0] = itemN.getFirstChild().getNodeValue();
			itemN = (Element) docElement.getElementsByTagName("message").item(0);
			if (itemN != null && itemN.hasChildNodes()) {
				output[1] = itemN.getFirstChild().getNodeValue();
			}
			// getElementsByTagName gives an empty list for an absent tag, and item(0) is then
			// null, which the inner check handles.
			if (docElement.getElementsByTagName("request_id") != null) {
				Element zomatoRequestId = (Element) docElement.getElementsByTagName("request_id").item(0);
				// A non-numeric value throws and skips the remaining tags, so a success status can
				// still arrive with statusCode left at 0.
				if (zomatoRequestId != null && zomatoRequestId.hasChildNodes())
					requestId = Integer.parseInt(zomatoRequestId.getFirstChild().getNodeValue());
			}
			if (docElement.getElementsByTagName("verification_code") != null) {
				Element verificationCodeElement = (Element) docElement.getElementsByTagName("verification_code").item(
						0);
				if (verificationCodeElement != null && verificationCodeElement.hasChildNodes())
					verificationCode = verificationCodeElement.getFirstChild().getNodeValue();
			}
			if (docElement.getElementsByTagName("code") != null) {
				Element statusCodeElement = (Element) docElement.getElementsByTagName("code").item(0);
				if (statusCodeElement != null && statusCodeElement.hasChildNodes())
					statusCode = Integer.parseInt(statusCodeElement.getFirstChild().getNodeValue());
			}
			if (docElement.getElementsByTagName("show_login") != null) {
				Element showLoginElement = (Element) docElement.getElementsByTagName("show_login").item(0);
				if (showLoginElement != null && showLoginElement.hasChildNodes())
					showLogin = Integer.parseInt(showLoginElement.getFirstChild().getNodeValue());
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	public void handleVerificationResult(final String[] result) {
		// While the fragment is added and its activity is not finishing, the action button is
		// restored after every branch, even one that threw; otherwise nothing is touched and the
		// progress indicator stays.
		if (fragment.isAdded() && !fragment.activity.isFinishing()) {
			try {
				// Only the exact string success takes this branch.
				if (result[0].equals("success")) {
					if (statusCode == 1) {
						InputMethodManager imm = (InputMethodManager) fragment.activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(fragment.phoneNumberField.getRootView().getWindowToken(), 0);

						((PhoneVerificationActivity) fragment.activity).savePhoneAndFinish(phone, "" + countryId, null);

					} else {
						// The same arguments Bundle is handed to the new fragment, so these keys
						// join whatever it already held.
						fragment.arguments.putInt("verification_request_id", requestId);
						fragment.arguments.putString("verification_code", verificationCode);
						fragment.arguments.putString("verfication_phone", phone);
						fragment.arguments.putString("verification_country_id", "" + countryId);
						CheckPhoneVerificationFragment checkFragment = new CheckPhoneVerificationFragment();
						checkFragment.setArguments(fragment.arguments);
						// The current back stack entry is popped before the replace transaction is
						// committed in the fragment container.
						fragment.getFragmentManager().popBackStackImmediate();
						fragment.getFragmentManager().beginTransaction().replace(R.id.fragment, checkFragment)
								.commit();
					}
				} else {
					// The server message replaces this default only when it has non-blank text.
					String errorText = fragment.activity.getResources().getString(R.string.error_try_again);
					if (result[1] != null && result[1].trim().length() > 0) {
						errorText = result[1];
					}
					// The inline login prompt appears when the server asks for it (showLogin 1).
					// Otherwise a toast is shown.
					if (OrderUtils.isNetworkAvailable(fragment.activity) && showLogin == 1) {
						// Reached only when the network is up as well; with no network the toast
						// is shown even if showLogin is 1.
						fragment.hideKeyboard();
						fragment.rootView.findViewById(R.id.login_container).setVisibility(View.VISIBLE);
						((TextView) fragment.rootView.findViewById(R.id.number_already_used_message))
								.setText(errorText);
					} else {
						Toast.makeText(fragment.activity, errorText, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			(fragment.rootView.findViewById(R.id.action_button_text)).setVisibility(View.VISIBLE);
			(fragment.rootView.findViewById(R.id.action_button_progress)).setVisibility(View.GONE);
		}

	}
}
