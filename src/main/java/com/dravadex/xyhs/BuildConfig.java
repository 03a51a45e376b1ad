package com.dravadex.xyhs;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dravadex.xyhs";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xysj";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.4";
}
