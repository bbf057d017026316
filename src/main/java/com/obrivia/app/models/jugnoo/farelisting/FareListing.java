package com.obrivia.app.models.jugnoo.farelisting;

/**
 * The Jugnoo fare list.
 */
public class FareListing {
}
