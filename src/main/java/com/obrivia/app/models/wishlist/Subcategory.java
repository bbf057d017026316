package com.obrivia.app.models.wishlist;

/**
 * One wish-list sub-category.
 */
public class Subcategory {
}
