/*
 * Immutable section marker for the cart list; getType returns the TYPE_ constant given at
 * construction.
 */
package com.library.zomato.ordering.order;

/**
 * A section of the cart list: 0 = the dishes, 1 = the special instructions.
 */
class MenuSection {

    static final int TYPE_ITEMS = 0;
    static final int TYPE_INSTRUCTIONS = 1;

    private final int type;

    MenuSection(int type) {
        this.type = type;
    }

    int getType() {
        return type;
    }
}
