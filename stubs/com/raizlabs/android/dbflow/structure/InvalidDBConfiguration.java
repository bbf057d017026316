// Stand-in for com.raizlabs.android.dbflow.structure.InvalidDBConfiguration (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure;

/**
 * A table, database or adapter that is asked for but not set up.
 */
public class InvalidDBConfiguration extends RuntimeException {

    public InvalidDBConfiguration(String message) {
        super(message);
    }
}
