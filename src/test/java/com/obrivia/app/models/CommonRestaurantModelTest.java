/*
 * Parses a Zomato listing and a Dineout listing with Gson and checks how CommonRestaurantModel
 * maps each into one common row. The Zomato checks cover numeric ids and costs arriving as strings
 * or numbers. The Dineout checks cover a joined cuisine list, a lat_lng pair split in two, and
 * image lists.
 */
package com.obrivia.app.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class CommonRestaurantModelTest {

    private final Gson gson = new Gson();

    @Test
    public void zomatoListingBecomesAZomatoRow() {
        // The listing is wrapped under "restaurant", and getRestaurant() below unwraps it before
        // it is mapped.
        Restaurant restaurant = gson.fromJson("{\"restaurant\":{\"id\":\"16774318\",\"name\":\"Cafe\","
                + "\"location\":{\"locality\":\"Bandra\",\"city\":\"Mumbai\",\"latitude\":\"19.05\",\"longitude\":\"72.83\"},"
                + "\"average_cost_for_two\":800,\"currency\":\"Rs.\",\"featured_image\":\"http://img/f.jpg\","
                + "\"user_rating\":{\"aggregate_rating\":\"4.1\"},\"has_table_booking\":1,\"all_reviews_count\":12}}",
                Restaurant.class);

        CommonRestaurantModel model = new CommonRestaurantModel(restaurant.getRestaurant());

        assertEquals("TYPE_ZOMATO", model.getType());
        // The JSON id is the string "16774318", but the model exposes it as the int 16774318.
        assertEquals(16774318, model.getId());
        assertEquals("Bandra", model.getLocality());
        assertEquals("Mumbai", model.getCityName());
        // average_cost_for_two is the number 800 in JSON and comes back as the string "800".
        assertEquals("800", model.getCostForTwo());
        assertEquals("4.1", model.getRating());
        assertEquals(1, model.getHasBookTable());
        assertEquals(12, model.getNoOfReviews());
        // Without photos the featured image is the only image.
        assertEquals(Collections.singletonList("http://img/f.jpg"), model.getImageUrls());
    }

    @Test
    public void dineoutListingBecomesADineoutRow() {
        // lat_lng "28.61, 77.20" is split at the comma, with the space dropped, into "28.61" and
        // "77.20".
        OutputParam restaurant = gson.fromJson("{\"r_id\":42,\"profile_name\":\"Grill\",\"city_name\":\"Delhi\","
                + "\"cuisine\":[\"North Indian\",\"Chinese\"],\"lat_lng\":\"28.61, 77.20\",\"costFor2\":1500,"
                + "\"avg_rating\":4.5,\"booking_enable\":\"1\",\"img\":[\"http://img/1.jpg\",\"http://img/2.jpg\"]}",
                OutputParam.class);

        CommonRestaurantModel model = new CommonRestaurantModel(restaurant);

        assertEquals("TYPE_DINEOUT", model.getType());
        assertEquals(42, model.getId());
        // The cuisine array is joined with ", ".
        assertEquals("North Indian, Chinese", model.getCuisines());
        assertEquals("28.61", model.getLatitude());
        assertEquals("77.20", model.getLongitude());
        assertEquals("1500", model.getCostForTwo());
        assertEquals("4.5", model.getRating());
        assertEquals(1, model.getHasBookTable());
        // The listing has no delivery field, so the value defaults to 0.
        assertEquals(0, model.getHasOnlineDelivery());
        // The thumbnail is the first entry of img.
        assertEquals("http://img/1.jpg", model.getThumbUrl());
        assertEquals(Arrays.asList("http://img/1.jpg", "http://img/2.jpg"), model.getImageUrls());
        assertNull(model.getPhoneNo());
    }
}
