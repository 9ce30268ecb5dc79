package com.dradenix.mobile;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dradenix.learn_english_now";
    public static final String BUILD_ENV = "release";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3233;
    public static final String VERSION_NAME = "2022.2";
}
