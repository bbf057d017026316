package com.library.zomato.ordering.http;

import android.app.Activity;

import com.library.zomato.ordering.utils.OrderUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

import java.util.List;

/**
 * Sends a form POST with the library's headers.
 */
public class RequestSender {

    public static HttpResponse sendPost(String url, List<? extends NameValuePair> params, Activity activity) throws Exception {
        HttpPost post = new HttpPost(url);
        OrderUtils.addHeaders(post, activity);
        if (params != null) {
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
        return HttpClientProvider.executePost(post);
    }
}
