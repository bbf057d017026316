package com.obrivia.app.models.stitch;

/**
 * Border of a filter.
 */
public class Border {
}
