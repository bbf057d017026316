/*
 * Holds one name and value pair and implements Apache HttpClient's NameValuePair, so instances can
 * go wherever that library takes form parameters. Both strings are set once in the constructor,
 * and the class has no setters.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import org.apache.http.NameValuePair;

/**
 * A form field of a request.
 */
public class RequestParam implements NameValuePair, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    /**
     * Each argument is stored as given, null included.
     */
    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }


}
