/*
 * Requests a guest login in the background, stores the returned uuid and reports the outcome
 * through three abstract hooks that subclasses implement. startLogin keeps the context and runs
 * the task on the thread pool. onPreExecute calls onLoginStarted, and doInBackground fetches the
 * XML response and parses it into the status and uuid fields. onPostExecute then chooses success
 * or failure on the UI thread. startLogin has to be the entry point, because requestGuestLogin
 * builds its URL from the context that startLogin sets.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.ApiConfig;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.xml.XmlParser;

public abstract class GuestLoginTask extends AsyncTask<Void, Void, Void>
{
  private Context context;
  private String status = "";
  private String uuid = "";

  protected abstract void onLoginFailed();

  protected abstract void onLoginStarted();

  protected abstract void onLoginSuccess(String uuid);

  /**
   * An AsyncTask can run only once, so each login attempt needs a new instance.
   */
  public void startLogin(Context context)
  {
    this.context = context;
    executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  protected Void doInBackground(Void[] params)
  {
    return requestGuestLogin(params);
  }

  @Override
  protected void onPostExecute(Void result)
  {
    handleLoginResult(result);
  }

  protected void handleLoginResult(Void result)
  {
    super.onPostExecute(result);
    try
    {
      // Success needs a status of exactly "success", a non-blank uuid and available shared
      // preferences. Every other case, including a failed request that left status empty, calls
      // onLoginFailed.
      if (("success".equals(this.status)) && (this.uuid != null) && (this.uuid.trim().length() > 0) && (OrderSDK.getInstance().getSharedPreferences() != null))
      {
        SharedPreferences prefs = OrderSDK.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // The uuid is saved under access_uuid, set on OrderSDK and passed to the host callback if
        // one is registered, all before onLoginSuccess runs.
        editor.putString("access_uuid", this.uuid);
        editor.commit();
        OrderSDK.getInstance().setAccess_uuid(this.uuid);
        if (OrderSDK.getInstance().getMainApplicationCallback() != null)
          OrderSDK.getInstance().getMainApplicationCallback().zomatoUserToken(this.uuid);
        onLoginSuccess(this.uuid);
      }
      else
      {
        onLoginFailed();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  protected Void requestGuestLogin(Void[] params)
  {
    String url = ApiConfig.apiUrl + "guest_login.xml?" + OrderUtils.getUrlParameters(this.context);
    OrderUtils.log("url", url);
    try
    {
      XmlParser parser = OrderUtils.getParser(RequestWrapper.fetchHttp(url));
      // Reads the status and uuid values of the response
      if (parser.advance(XmlParser.START_TAG))
      {
        do
        {
          String name = parser.getString(parser.getName());
          // Names match case-insensitively, and the text of any other element is skipped.
          if (name.equalsIgnoreCase("status"))
            this.status = parser.getString(parser.getText());
          else if (name.equalsIgnoreCase("uuid"))
            this.uuid = parser.getString(parser.getText());
        }
        while (parser.advance(XmlParser.TEXT));
        parser.advance(XmlParser.END_DOCUMENT);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // The result is always null; the outcome travels in the status and uuid fields.
    return null;
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    onLoginStarted();
  }
}
