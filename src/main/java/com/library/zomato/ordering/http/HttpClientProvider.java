package com.library.zomato.ordering.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Runs the library's POST requests over the platform's HttpURLConnection and hands back the
 * answer as an HttpResponse with the whole body read.
 */
class HttpClientProvider {

    static final int CONNECT_TIMEOUT = 30000;
    static final int READ_TIMEOUT = 60000;

    static HttpResponse executePost(HttpPost post) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) post.getURI().toURL().openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Header header : post.getAllHeaders()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            if (post.getEntity() != null) {
                if (post.getEntity().getContentType() != null) {
                    connection.setRequestProperty("Content-Type", post.getEntity().getContentType().getValue());
                }
                OutputStream out = connection.getOutputStream();
                post.getEntity().writeTo(out);
                out.close();
            } else {
                connection.setFixedLengthStreamingMode(0);
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
