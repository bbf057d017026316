/*
 * Asks the ordering server to confirm a pending phone verification and acts on the answer on the
 * main thread. onPreExecute may show a loader. doInBackground posts the fragment's
 * verificationPhone and verificationRequestId, then reads status and message from the XML reply.
 * onPostExecute hides the loader and either saves the phone through the hosting
 * PhoneVerificationActivity or shows the server's message. The three-slot result array is the only
 * value handed over from the background thread; everything else is read from fields on the
 * fragment.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;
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

class CheckVerificationTask extends AsyncTask<Void, Void, String[]> {
  final CheckPhoneVerificationFragment fragment;

  CheckVerificationTask(CheckPhoneVerificationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected String[] doInBackground(Void... voids) {
    // Starts as "failed" with the generic retry text, so any exception below, whether network,
    // parsing or a missing element, ends in that error toast. The third slot is never filled in
    // this class.
    String[] result = {"failed", fragment.activity.getResources().getString(R.string.error_try_again), ""};

    try {
      // The query string joins the configured API server, the check path and OrderUtils' common
      // request parameters; only the two values below go in the POST body.
      String url = OrderSDK.getInstance().getApi_server() + "order/number_verification/check_phone_verification.xml?" + OrderUtils.getRequestParams(fragment.activity.getApplicationContext());

      List<NameValuePair> postParams = new ArrayList<NameValuePair>();
      postParams.add(new BasicNameValuePair("verification_code", "" + fragment.verificationPhone));
      postParams.add(new BasicNameValuePair("request_id", "" + fragment.verificationRequestId));
      OrderUtils.log("url", url);
      InputStream is = OrderUtils.toInputStream(RequestSender.sendPost(url, postParams, fragment.getActivity()));
      DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
      try {
        // The answers carry no document type; one is refused, so no entity is resolved or expanded.
        docBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      } catch (ParserConfigurationException e) {
        // Android's own parser knows no such feature and loads no external entity.
      }
      DocumentBuilder docB = docBF.newDocumentBuilder();
      Document doc = docB.parse(is);
      XmlResponseParser.handleDocument(doc);
      Element docE = doc.getDocumentElement();
      // If there is no status element, item(0) is null and the cast chain throws a
      // NullPointerException, which the catch turns into the default failure.
      result[0] = ((Element) docE.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();

      Element messageElem = ((Element) docE.getElementsByTagName("message").item(0));
      // If the message is missing or has no text child, result[1] keeps the generic retry text.
      if (messageElem != null && messageElem.hasChildNodes()) {
        result[1] = messageElem.getFirstChild().getNodeValue();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public void onPostExecute(String[] result) {
    // The task can finish after the fragment has been detached; then neither its views nor its
    // activity are touched.
    if (fragment.isAdded()) {
      // Hides the loader whenever it is visible, although onPreExecute shows it only under the
      // condition tested there.
      if (fragment.rootView.findViewById(R.id.verification_code_loader).getVisibility() != View.GONE)
        fragment.rootView.findViewById(R.id.verification_code_loader).setVisibility(View.GONE);
      // Only the exact status "success" counts; any other value, including the default "failed",
      // shows result[1] as a toast.
      if (result[0].equals("success")) {
        // This is the same test onPreExecute uses for the loader: a blank verificationCode or a
        // set autoFilled flag.
        if (fragment.verificationCode == null || fragment.verificationCode.trim().length() < 1 || fragment.autoFilled) {
          String message;
          if (result.length > 0 && result[1].length() > 0) {
            message = result[1];
          } else {
            message = fragment.getResources().getString(R.string.phone_verified);
          }
          Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
        }
        ((PhoneVerificationActivity) fragment.activity).savePhoneAndFinish(fragment.arguments.getString("verfication_phone", ""),
            fragment.arguments.getString("verification_country_id", ""), null);
      } else {
        Toast.makeText(fragment.activity, result[1], Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // With a non-blank verificationCode and autoFilled false, the loader stays hidden for this
    // run.
    if (fragment.verificationCode == null || fragment.verificationCode.trim().length() < 1 || fragment.autoFilled)
      fragment.rootView.findViewById(R.id.verification_code_loader).setVisibility(View.VISIBLE);
  }
}
