/*
 * Checks that Constants builds every base URL from the two system properties named by
 * SERVER_URL_PROPERTY and MQTT_URL_PROPERTY, reading them on each call and falling back to fixed
 * localhost defaults when they are unset. getLocalUrl maps an outside URL onto the local server by
 * keeping the URL's host, port and path as a path under it.
 */
package com.obrivia.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConstantsTest {

    /**
     * Runs both before and after each test, so a property left set by this class or by another
     * class in the same JVM can't change the defaults asserted below.
     */
    @Before
    @After
    public void clearSettings() {
        System.clearProperty(Constants.SERVER_URL_PROPERTY);
        System.clearProperty(Constants.MQTT_URL_PROPERTY);
    }

    @Test
    public void baseUrlsComeFromTheSettingReadAtCallTime() {
        assertEquals("http://localhost:8765/user/", Constants.UserUrl.getUserBaseUrl());
        assertEquals("tcp://localhost:1883", Constants.MQTTUrl.getMQTTBaseUrl());

        // The properties are set after the first calls, so any cached value would fail these
        // asserts; the trailing slash of the server URL is not doubled.
        System.setProperty(Constants.SERVER_URL_PROPERTY, "http://127.0.0.1:41234/");
        System.setProperty(Constants.MQTT_URL_PROPERTY, "tcp://127.0.0.1:18830");
        assertEquals("http://127.0.0.1:41234/user/", Constants.UserUrl.getUserBaseUrl());
        assertEquals("http://127.0.0.1:41234/countrywiselocation/", Constants.CountryWiseLocationUrl.getCountryWiseLocationBaseUrl());
        assertEquals("http://127.0.0.1:41234/couponduniya/", Constants.CouponDuniyaUrl.getCouponDuniyaUrl());
        assertEquals("http://127.0.0.1:41234/dineout/", Constants.DineoutUrl.getDineoutUrl());
        assertEquals("http://127.0.0.1:41234/groupon/", Constants.GrouponUrl.getGrouponBaseUrl());
        assertEquals("http://127.0.0.1:41234/jugnoo/", Constants.JugnooUrl.getJugnooUrl());
        assertEquals("http://127.0.0.1:41234/placesearch/", Constants.PlaceSearchUrl.getPlaceSearchUrl());
        assertEquals("tcp://127.0.0.1:18830", Constants.MQTTUrl.getMQTTBaseUrl());
    }

    @Test
    public void outsideHostsKeepTheirPrefixOnTheLocalServer() {
        System.setProperty(Constants.SERVER_URL_PROPERTY, "http://127.0.0.1:41234");
        assertEquals("http://127.0.0.1:41234/developers.zomato.com/api/v2.1/",
                Constants.getLocalUrl("https://developers.zomato.com/api/v2.1/"));
        assertEquals("http://127.0.0.1:41234/api.service.example:91/v1/",
                Constants.getLocalUrl("https://api.service.example:91/v1/"));
        assertEquals("http://127.0.0.1:41234/ip-api.com/", Constants.getLocalUrl("http://ip-api.com"));
    }
}
