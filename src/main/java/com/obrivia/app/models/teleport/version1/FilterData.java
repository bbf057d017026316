package com.obrivia.app.models.teleport.version1;

/**
 * Teleport filters (first version).
 */
public class FilterData {
}
