/*
 * Checks that the client built from ZomatoRequests.ZomatoApiEndPoints, given a base URL from
 * Constants.getLocalUrl, sends the city lookup to a local HttpServer under a path that repeats the
 * public host and API path. The @Before method starts the server on a free port and puts its
 * address in the system property that getLocalUrl reads. The test then builds a Retrofit client
 * and blocks on one call. The @After method stops the server and clears the property, so later
 * tests get the usual URL.
 */
package com.obrivia.app.api;

import static org.junit.Assert.assertEquals;

import com.obrivia.app.models.zomato.citydetails.CityDetails;
import com.obrivia.app.utils.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class ZomatoRequestsTest {

    private HttpServer server;
    /**
     * Holds the request URI the handler last saw. The server's thread writes it, and the test
     * reads it only after the blocking call has returned.
     */
    private String requested;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back when the property is set
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/developers.zomato.com/api/v2.1/", exchange -> {
            requested = exchange.getRequestURI().toString();
            String query = exchange.getRequestURI().getQuery();
            // The city id is computed from the latitude sent, so the test sees its own request.
            int id = (int) Double.parseDouble(query.split("lat=")[1].split("&")[0]);
            byte[] body = ("{\"location_suggestions\":[{\"id\":" + id + "}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // This has to be set before the test calls getLocalUrl, or the client would get the public
        // base URL.
        System.setProperty(Constants.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty(Constants.SERVER_URL_PROPERTY);
    }

    @Test
    public void cityLookupGoesToTheZomatoPrefixOfTheLocalServer() {
        ZomatoRequests.ZomatoApiEndPoints api = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl("https://developers.zomato.com/api/v2.1/"))
                .build()
                .create(ZomatoRequests.ZomatoApiEndPoints.class);

        // toBlocking().single() waits for exactly one emission, so by the time it returns the
        // handler has already stored requested.
        CityDetails details = api.cityDetailsApi("19.07", "72.87").toBlocking().single();

        assertEquals("/developers.zomato.com/api/v2.1/cities?lat=19.07&lon=72.87", requested);
        assertEquals(19, details.getLocationSuggestions().get(0).getId());
    }
}
