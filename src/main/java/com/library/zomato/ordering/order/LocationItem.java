/*
 * Row model that pairs a row type with its object; TYPE_ADDRESS or TYPE_LOCALITY tells the reader
 * how to cast item.
 */
package com.library.zomato.ordering.order;

/**
 * A row of the locality picker: a saved address or a delivery area.
 */
class LocationItem {

    static final int TYPE_ADDRESS = 1;
    static final int TYPE_LOCALITY = 2;

    final int type;
    final Object item;

    LocationItem(int type, Object item) {
        this.type = type;
        this.item = item;
    }
}
