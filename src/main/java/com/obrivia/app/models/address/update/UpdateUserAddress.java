package com.obrivia.app.models.address.update;

/**
 * Result of updating an address.
 */
public class UpdateUserAddress {
}
