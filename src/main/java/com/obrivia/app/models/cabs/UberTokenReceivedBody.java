package com.obrivia.app.models.cabs;

/**
 * Result of the Uber code exchange.
 */
public class UberTokenReceivedBody {
}
