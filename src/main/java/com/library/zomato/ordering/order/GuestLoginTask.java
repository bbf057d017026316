package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.ApiConfig;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.xml.XmlParser;

/**
 * Requests a guest access uuid. startLogin must be used so that the context is set before the
 * background work runs.
 */
public abstract class GuestLoginTask extends AsyncTask<Void, Void, Void>
{
  private Context context;
  /**
   * Both values start empty, so an unparsed response falls through to onLoginFailed.
   */
  private String status = "";
  private String uuid = "";

  protected abstract void onLoginFailed();

  protected abstract void onLoginStarted();

  protected abstract void onLoginSuccess(String paramString);

  public void startLogin(Context paramContext)
  {
    this.context = paramContext;
    executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  protected Void doInBackground(Void[] paramArrayOfVoid)
  {
    return requestGuestLogin(paramArrayOfVoid);
  }

  @Override
  protected void onPostExecute(Void paramVoid)
  {
    handleLoginResult(paramVoid);
  }

  /**
   * Runs on the UI thread. Success requires status "success" and a non-blank uuid.
   */
  protected void handleLoginResult(Void paramVoid)
  {
    super.onPostExecute(paramVoid);
    try
    {
      if (("success".equals(this.status)) && (this.uuid != null) && (this.uuid.trim().length() > 0) && (OrderSDK.getInstance().getSharedPreferences() != null))
      {
        SharedPreferences localSharedPreferences = OrderSDK.getInstance().getSharedPreferences();
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        // The uuid is written synchronously with commit, then set on the SDK and passed to the
        // host callback before onLoginSuccess runs.
        localEditor.putString("access_uuid", this.uuid);
        localEditor.commit();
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
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Only "status" and "uuid" entries are read, with names compared case-insensitively. Other
   * entries are ignored.
   */
  protected Void requestGuestLogin(Void[] paramArrayOfVoid)
  {
    // The URL is built from ApiConfig.apiUrl, not the SDK's api server.
    String str3 = ApiConfig.apiUrl + "guest_login.xml?" + OrderUtils.getUrlParameters(this.context);
    OrderUtils.log("url", str3);
    try
    {
      XmlParser localXmlParser = OrderUtils.getParser(RequestWrapper.fetchHttp(str3));
      // Reads the status and uuid values of the response
      if (localXmlParser.advance(XmlParser.START_TAG))
      {
        do
        {
          String str6 = localXmlParser.getString(localXmlParser.getName());
          if (str6.equalsIgnoreCase("status"))
            this.status = localXmlParser.getString(localXmlParser.getText());
          else if (str6.equalsIgnoreCase("uuid"))
            this.uuid = localXmlParser.getString(localXmlParser.getText());
        }
        while (localXmlParser.advance(XmlParser.TEXT));
        localXmlParser.advance(XmlParser.END_DOCUMENT);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    // Results go through the status and uuid fields, not the return value.
    return null;
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    onLoginStarted();
  }
}
