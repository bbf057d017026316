/*
 * Data has no fields of its own. Its static helpers turn a Delivered into JSON and back, and each
 * call builds a new Gson. The TypeToken resolves to plain Delivered, the same as Delivered.class.
 */
package com.obrivia.app.models.mqtt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.models.mqtt.category.Delivered;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Data implements Serializable {

    public static String deliveredToString (Delivered delivered) {
        Gson gson = new Gson();
        String res = gson.toJson(delivered);
        return res;
    }

    public static Delivered stringToDelivered(String data) {

        Type type = new TypeToken<Delivered>() {}.getType();
        Gson gson = new Gson();
        Delivered value = gson.fromJson(data, type);
        return value;

    }
}
