/*
 * Holds shared static state for order requests and starts order submissions. init must run first:
 * it stores the context and preferences that MakeOrderTask and postForm read. Listeners registered
 * here are notified by each MakeOrderTask when it starts and when it finishes, and postForm is the
 * form-POST helper that the task uses.
 */
package com.library.zomato.ordering.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;

import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.RequestParam;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

public class OrderRequests {
    public static Hashtable<Integer, AsyncTask> tasks =  new Hashtable<Integer, AsyncTask>();
    /**
     * MakeOrderTask reads this list on the UI thread; listeners are notified in the order they
     * registered.
     */
    static ArrayList<OrderListener> listeners= new ArrayList<OrderListener>();
    private static OrderSDK sdk;
    public static Context context;
    static SharedPreferences prefs;

    public static void init(Context context) {
        OrderRequests.context = context;
        OrderRequests.prefs= AppPreferences.getPreferences();
        sdk = OrderSDK.getInstance();
    }
    public static void addListener(OrderListener listener)
    {
        if(!listeners.contains(listener))
        {
            listeners.add(listener);
        }
        // free the SDK cache when native heap usage is high
        double  total= Debug.getNativeHeapAllocatedSize();
        double max = Runtime.getRuntime().maxMemory();
        double usage = total/max;
        if ( usage > 0.7 && sdk != null && sdk.cache != null)
            sdk.cache.clear();

    }

    public static void removeListener(OrderListener listener)
    {
        if(listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    public static void placeOrder(Activity activity, Bundle params){
        MakeOrderTask task = new MakeOrderTask(activity);
        // The pool executor lets this order run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        try{
            // The task has already started, so an analytics failure cannot stop the order.
            Analytics.trackEvent(activity, "Placed Order");
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    static HttpResponse postForm(String url, ArrayList<RequestParam> postParams, Context context) throws Exception {
        HttpResponse hr = null;

        // The shared query parameters are added to the URL; a null list sends the POST with no
        // body, and otherwise the fields are form-encoded as UTF-8.
        HttpPost hp = new HttpPost(url + OrderUtils.getUrlParams(context));
        OrderUtils.addHeaders(hp, context);
        if(postParams != null)
            hp.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

        hr = HttpClientProvider.executePost(hp);
        return hr;
    }
}
