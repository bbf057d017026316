package com.obrivia.app.utils;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Route between two points from the directions service (XML answer), turned into the list of
 * points a map polyline is drawn through. Blocking: callers run it off the main thread.
 */
public class MapsPathMaker {

    private static final String TAG = "MapsPathMaker";

    public MapsPathMaker() {
    }

    /**
     * The directions service, reached on this machine's stand-in server (setting
     * local.server.url, read at each call).
     */
    private static String getDirectionsUrl() {
        return System.getProperty("local.server.url", "http://localhost:8765")
                + "/maps.googleapis.com/maps/api/directions/xml?";
    }

    /**
     * Fetches the route for one travel mode ("driving", "walking", ...). Null when the service
     * can't be reached or answers with something that isn't XML.
     */
    public Document getDocument(LatLng start, LatLng end, String mode) {
        String url = getDirectionsUrl()
                + "origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&sensor=false&units=metric&mode=" + mode;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // The answers carry no document type; one is refused, so no entity is resolved or expanded.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // Android's own parser knows no such feature and loads no external entity.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(in);
            in.close();
            return doc;
        } catch (Exception e) {
            Log.e(TAG, "directions", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Every step's start point, the points of its encoded polyline and its end point, in route
     * order. Empty when the document holds no steps.
     */
    public ArrayList<LatLng> getDirection(Document doc) {
        ArrayList<LatLng> points = new ArrayList<>();
        NodeList steps = doc.getElementsByTagName("step");
        for (int i = 0; i < steps.getLength(); i++) {
            Element step = (Element) steps.item(i);
            LatLng startPoint = readLatLng(firstChild(step, "start_location"));
            if (startPoint != null) {
                points.add(startPoint);
            }
            Element polyline = firstChild(step, "polyline");
            if (polyline != null) {
                Element encoded = firstChild(polyline, "points");
                if (encoded != null) {
                    points.addAll(decodePoly(encoded.getTextContent()));
                }
            }
            LatLng endPoint = readLatLng(firstChild(step, "end_location"));
            if (endPoint != null) {
                points.add(endPoint);
            }
        }
        return points;
    }

    private static Element firstChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private static LatLng readLatLng(Element location) {
        Element lat = firstChild(location, "lat");
        Element lng = firstChild(location, "lng");
        if (lat == null || lng == null) {
            return null;
        }
        try {
            return new LatLng(Double.parseDouble(lat.getTextContent().trim()),
                    Double.parseDouble(lng.getTextContent().trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Decodes the encoded polyline format: each value is a zig-zag signed delta of 1e-5 degrees,
     * written in 5-bit chunks offset by 63, low chunk first, 0x20 marking "more chunks follow".
     */
    private static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                if (index >= len) {
                    return poly;
                }
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
