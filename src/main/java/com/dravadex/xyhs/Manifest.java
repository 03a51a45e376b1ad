package com.dravadex.xyhs;

public final class Manifest {
  public static final class permission {
    /**
     * The value is the application id com.dravadex.xyhs plus a permission suffix.
     */
    public static final String JPUSH_MESSAGE = "com.dravadex.xyhs.permission.JPUSH_MESSAGE";
  }
}
