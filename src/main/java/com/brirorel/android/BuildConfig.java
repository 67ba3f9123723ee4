package com.brirorel.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brirorel.android";
  public static final String BUILD_TYPE = "release";
  public static final String ADJUST = "production";
  public static final String END_POINT = "https://api.booking.example";
  public static final String SELECT_CITY_END_POINT = "https://api.booking.example:1024";
  public static final String Payfort = "https://checkout.payfort.com";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 121;
  public static final String VERSION_NAME = "121";
}
