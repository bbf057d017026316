// Stand-in for com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied (CleverTap 3.x).
package com.clevertap.android.sdk.exceptions;

/**
 * A permission the SDK needs is not granted to the app.
 */
public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
