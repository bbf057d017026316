/*
 * Turns an Order into a JSON string by converting its dishes, taxes and charges lists into arrays
 * of objects that share one fixed set of keys. toString rebuilds the object from the wrapped order
 * on every call, so changes made to the order later show up in the next string. A null order or a
 * null list gives an empty array under its key.
 */
package com.library.zomato.ordering.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The JSON form of an order that requests carry in their "order" field: the dishes with their
 * quantities and prices, and the taxes and charges the menu gave.
 */
public class OrderJson {

    private final Order order;

    public OrderJson(Order order) {
        this.order = order;
    }

    /**
     * Builds one JSON object per item, in list order; a null list yields an empty array.
     */
    private static JSONArray items(ArrayList<OrderItem> list) throws JSONException {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (OrderItem item : list) {
            JSONObject o = new JSONObject();
            // Falls back to the public id when item_id is not positive; for example, item_id 0
            // with id 7 sends 7.
            o.put("item_id", item.getItem_id() > 0 ? item.getItem_id() : item.id);
            o.put("item_name", item.getItem_name() != null ? item.getItem_name() : item.name);
            o.put("quantity", item.getQuantity());
            o.put("unit_cost", item.getUnit_cost());
            o.put("total_cost", item.getTotal_cost());
            o.put("amount", item.amount);
            o.put("rate", item.rate);
            // Null strings go out as empty strings, so every key is present in each object.
            o.put("type", item.type == null ? "" : item.type);
            o.put("choice_text", item.getChoice_text() == null ? "" : item.getChoice_text());
            o.put("tag_ids", item.getTag_ids() == null ? "" : item.getTag_ids());
            array.put(o);
        }
        return array;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A null order still produces all three keys, each with an empty array.
            json.put("dishes", items(order == null ? null : order.getDishes()));
            json.put("taxes", items(order == null ? null : order.getTaxes()));
            json.put("charges", items(order == null ? null : order.getCharges()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
