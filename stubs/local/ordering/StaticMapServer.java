// Stand-in servers: the static map images of maps.googleapis.com (as the ordering library's pickup page asks for them).
package local.ordering;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * /maps.googleapis.com/maps/api/staticmap: a plain map image of the size asked for (size=WxH,
 * scale), with a marker in its middle.
 */
public class StaticMapServer implements HttpHandler {

    public static final String PREFIX = "/maps.googleapis.com/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/maps/api/staticmap")) {
            OrderingServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        Map<String, String> q = OrderingServer.params(exchange.getRequestURI().getRawQuery());
        int width = 320;
        int height = 160;
        String[] size = OrderingServer.param(q, "size").split("x");
        // Accepts up to 9999 per side; the Static Maps API caps standard sizes at 640.
        if (size.length == 2 && size[0].matches("[0-9]{1,4}") && size[1].matches("[0-9]{1,4}")) {
            width = Integer.parseInt(size[0]);
            height = Integer.parseInt(size[1]);
        }
        int scale = Math.max(1, Math.min(2, OrderingServer.intParam(q, "scale", 1)));
        BufferedImage image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE8E4D8));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0xCB202D));
        // Only a centred dot on plain fill; the real API renders a map from center, zoom and
        // markers.
        g.fillOval(image.getWidth() / 2 - 6 * scale, image.getHeight() / 2 - 6 * scale, 12 * scale, 12 * scale);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        OrderingServer.send(exchange, 200, "image/png", out.toByteArray());
    }
}
