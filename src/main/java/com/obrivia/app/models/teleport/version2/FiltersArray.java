package com.obrivia.app.models.teleport.version2;

/**
 * One teleport filter.
 */
public class FiltersArray {
}
