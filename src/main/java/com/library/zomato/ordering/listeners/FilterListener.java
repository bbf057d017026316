/*
 * A callback that receives the chosen filters as a string-to-string map together with an integer
 * id.
 */
package com.library.zomato.ordering.listeners;

import java.util.HashMap;

/**
 * Hears the filters applied on the filter page (and the cuisine or locality they name).
 */
public interface FilterListener {

    void onFiltersApplied(HashMap<String, String> filters, int id);
}
