package com.obrivia.app.models.jugnoo.ridebooking;

/**
 * One surcharge of a fare.
 */
public class Surcharge {
}
