/*
 * Holds one public, mutable static key string shared across the SDK.
 */
package com.ixtelin.androidsdk;

public class ConfigKeys {
    public static String key = "YOUR_SECRET_KEY";
}
