package com.obrivia.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obrivia.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "prodFlavour";
    public static final int VERSION_CODE = 193;
    public static final String VERSION_NAME = "2.0.169";
}
