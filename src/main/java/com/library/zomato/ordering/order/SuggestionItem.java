/*
 * Immutable suggestion entry that holds a type code, an id and the title to show. All three fields
 * are set once in the constructor.
 */
package com.library.zomato.ordering.order;

/**
 * A search suggestion of the restaurant list (a restaurant or a cuisine).
 */
class SuggestionItem {

    final int type;
    final int id;
    final String title;

    SuggestionItem(int type, int id, String title) {
        this.type = type;
        this.id = id;
        this.title = title;
    }
}
