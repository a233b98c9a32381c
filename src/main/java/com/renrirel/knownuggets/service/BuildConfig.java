package com.renrirel.knownuggets.service;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.renrirel.knownuggets.service";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "knowApp";
    public static final int VERSION_CODE = 131;
    public static final String VERSION_NAME = "5.43.3";
    public static final boolean USE_LIGHT_AUTH = true;
    public static final boolean IS_HUAWEI = false;

}
