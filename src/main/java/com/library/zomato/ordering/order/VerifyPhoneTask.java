/*
 * Asks the ordering server to start verifying a phone number for a country and the fragment's
 * resId, and records what the reply returns. doInBackground posts the request and fills the status
 * and message slots of its result. It writes request_id and verification_code into the fragment,
 * where CheckVerificationTask reads them later. code, phone and countryId stay on the task for
 * onPostExecute. The fragment's resendDisabled flag stays set from onPreExecute until
 * onPostExecute. A success with code 1 saves the phone through PhoneVerificationActivity straight
 * away; a failure shows a toast.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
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

class VerifyPhoneTask extends AsyncTask<String, Void, String[]> {
  final CheckPhoneVerificationFragment fragment;
  /**
   * Stays empty until doInBackground reads its arguments, and is read only on the success path.
   */
  String phone = "";
  String countryId = "";
  /**
   * Stays 0 unless the reply carries a numeric code element; only the value 1 makes onPostExecute
   * finish.
   */
  int code;

  VerifyPhoneTask(CheckPhoneVerificationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected String[] doInBackground(String... params) {
    // Starts as failure with an empty message, which onPostExecute replaces with the generic retry
    // text.
    String[] result = {"failed", "", ""};


    try {
      String url = OrderSDK.getInstance().getApi_server() + "order/number_verification/verify_phone.xml?" + OrderUtils.getRequestParams(fragment.activity.getApplicationContext());
      List<NameValuePair> postParams = new ArrayList<>();
      // execute must get the phone and then the country id; with fewer arguments, params[1] throws
      // and the caught exception leaves the failure default.
      postParams.add(new BasicNameValuePair("phone", params[0]));
      postParams.add(new BasicNameValuePair("country_id", params[1]));
      postParams.add(new BasicNameValuePair("res_id", String.valueOf(fragment.resId)));
      phone = params[0];
      countryId = params[1];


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
      // If there is no status element, a NullPointerException is thrown here, caught, and the
      // result stays a failure.
      result[0] = ((Element) docE.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();
      Element messageElem = ((Element) docE.getElementsByTagName("message").item(0));
      if (messageElem != null && messageElem.hasChildNodes()) {
        result[1] = messageElem.getFirstChild().getNodeValue();
      }

      // Each optional element is read only when it is present and has text. A non-numeric
      // request_id throws NumberFormatException, which skips the fields after it but keeps the
      // status already stored, so a "success" can arrive with code still 0.
      if (docE.getElementsByTagName("request_id") != null) {
        Element element = (Element) docE.getElementsByTagName("request_id").item(0);
        // Written into the fragment from the background thread; it is the value
        // CheckVerificationTask posts as request_id.
        if (element != null && element.hasChildNodes())
          fragment.verificationRequestId = Integer.parseInt(element.getFirstChild().getNodeValue());
      }
      if (docE.getElementsByTagName("verification_code") != null) {
        Element element = (Element) docE.getElementsByTagName("verification_code").item(0);
        // CheckVerificationTask tests this value to decide on its loader and its success toast.
        if (element != null && element.hasChildNodes())
          fragment.verificationCode = element.getFirstChild().getNodeValue();
      }
      if (docE.getElementsByTagName("code") != null) {
        Element element = (Element) docE.getElementsByTagName("code").item(0);
        if (element != null && element.hasChildNodes())
          code = Integer.parseInt(element.getFirstChild().getNodeValue());
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public void onPostExecute(String[] result) {
    // Cleared before the isAdded check, so the flag resets even when the fragment has gone.
    fragment.resendDisabled = false;
    if (fragment.isAdded()) {
      if (result[0].equals("success")) {
        // A success with any other code leaves the user on the fragment with no message.
        if (code == 1) {
          ((PhoneVerificationActivity) fragment.activity).savePhoneAndFinish(phone, countryId, null);
        }
      } else {
        String defaultMessage = fragment.activity.getResources().getString(R.string.error_try_again);
        // A missing or blank server message falls back to the retry text; for example, status
        // "failed" with message "" shows error_try_again.
        String message = (result[1] == null || result[1].trim().length() <= 0) ? defaultMessage : result[1];
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void onPreExecute() {
    // Set before the request starts and kept until onPostExecute, so the fragment can see that a
    // request is in flight.
    fragment.resendDisabled = true;
    super.onPreExecute();
  }
}
