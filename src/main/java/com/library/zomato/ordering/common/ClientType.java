/*
 * Mode the host sets on OrderSDK.
 */
package com.library.zomato.ordering.common;

/**
 * How the host uses the library: a list of many restaurants, or a single restaurant's own app.
 */
public enum ClientType {
    TYPE_MULTI_RESTAURANT,
    TYPE_SINGLE_RESTAURANT
}
