package com.welvirex.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.khinapp.rawtalk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "rawtalk";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.13-rawtalk";
  public static final String buildType = "release";
  public static final String Appflavor = "rawtalk";
}
