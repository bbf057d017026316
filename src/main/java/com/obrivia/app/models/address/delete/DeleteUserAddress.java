package com.obrivia.app.models.address.delete;

/**
 * Result of deleting an address.
 */
public class DeleteUserAddress {
}
