package com.obrivia.app.models.wishlist;

/**
 * One wish-list category.
 */
public class CategoryObject {
}
