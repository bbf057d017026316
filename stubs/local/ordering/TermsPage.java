// Stand-in servers: the ordering terms page (www.ordering.example/terms_mobile.html).
package local.ordering;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * /www.ordering.example/terms_mobile.html: the terms of ordering, as shown by the payment page's
 * terms link.
 */
public class TermsPage implements HttpHandler {

    public static final String PREFIX = "/www.ordering.example/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/terms_mobile.html")) {
            OrderingServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        String html = "<html><head><title>Terms of service</title></head><body><h1>Terms of service</h1>"
                + "<p>Orders are prepared and delivered by the restaurant. Prices include VAT at "
                + Pricing.taxes().get(0).rate + "%. Online payments are charged when the order is placed.</p></body></html>";
        OrderingServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }
}
