package com.obrivia.app.models.jugnoo.farelisting;

/**
 * One surcharge of a fare.
 */
public class Surcharge {
}
