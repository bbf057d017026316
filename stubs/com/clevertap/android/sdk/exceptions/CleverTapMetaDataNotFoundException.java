// Stand-in for com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException (CleverTap 3.x).
package com.clevertap.android.sdk.exceptions;

/**
 * The account id or token is missing from the manifest's meta-data.
 */
public class CleverTapMetaDataNotFoundException extends Exception {

    public CleverTapMetaDataNotFoundException(String message) {
        super(message);
    }
}
