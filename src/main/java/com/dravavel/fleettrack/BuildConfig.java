package com.dravavel.fleettrack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravavel.fleettrack";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 69;
  public static final String VERSION_NAME = "2.3.6.l.69.121121";
}
