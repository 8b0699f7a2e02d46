package ru.drarito.intellectsms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.drarito.intellectsms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pub";
  public static final int VERSION_CODE = 10500;
  public static final String VERSION_NAME = "1.0.5-default-d962f94ad31d";
  public static final String BUILD_TIME = "2019-02-08T16:09Z";
  public static final String BUILD_NUMBER = "null";
  public static final String BUILD_KEY = "null";
  public static final String HG_IDI = "d962f94ad31d";
  public static final String HG_IDN = "24";
  public static final String HG_BRANCH = "default";
  public static final String HG_ID = "d962f94ad31d tip";
}
