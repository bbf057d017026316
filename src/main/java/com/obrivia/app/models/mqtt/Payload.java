/*
 * A message envelope made of public fields: a category, sender and receiver ids, a name, a Data
 * body, a time, a location, v and a country. Each of the four constructors fills a different
 * subset. Fields a constructor skips keep Java defaults: null for object fields and 0 for lat, lon
 * and v. The static helpers serialize a Payload or Data with a new Gson on each call.
 */
package com.obrivia.app.models.mqtt;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class Payload implements Serializable{
    public int category;
    public String senderId;
    public String memberId; // receiver id
    public String name;
    public Data data;
    public Long time;
    /**
     * These are primitives, so when a constructor skips them they are 0. Gson drops null fields by
     * default but still writes primitives. A Payload from the five-argument constructor therefore
     * serializes with "lat":0.0,"lon":0.0,"v":0 and no memberId key.
     */
    public float lat;
    public float lon;
    public int v;
    public String country;

    public Payload(int category, String senderId, String name, Data data,
                   Long time) {
        this.category = category;
        this.senderId = senderId;
        this.name = name;
        this.data = data;
        this.time = time;
    }

    public Payload(int category, String senderId, String memberId,
                   String name, Data data, Long time) {
        this.category = category;
        this.senderId = senderId;
        this.memberId = memberId;
        this.name = name;
        this.data = data;
        this.time = time;
    }

    public Payload(int category, String senderId, float lat, float lon, int v, String name,
                   Data data, Long time, String country) {

        this.category = category;
        this.senderId = senderId;
        this.lat = lat;
        this.lon = lon;
        this.v = v;
        this.name = name;
        this.data = data;
        this.time = time;
        this.country = country;
    }

    /**
     * This leaves name, memberId, time and country null, so payloadToString omits those keys.
     */
    public Payload(int category, String senderId, Data data) {
        this.category = category;
        this.senderId = senderId;
        this.data = data;
    }

    public static String payloadToString (Payload payload) {

        Gson gson = new Gson();
        String res = gson.toJson(payload);
        return res;
    }

    public static String dataToString (Data data) {
        Gson gson = new Gson();
        String res = gson.toJson(data);
        return res;
    }

    /**
     * This overload is chosen when the argument's static type is List<Data>, and it yields a JSON
     * array.
     */
    public static String dataToString (List<Data> data) {
        Gson gson = new Gson();
        String res = gson.toJson(data);
        return res;
    }

    /**
     * lat, lon and v have no getters or setters below, so read them as the public fields.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
