package com.brabenix.updater;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.brabenix.updater";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final int VERSION_CODE = 4;

  public static final String VERSION_NAME = "1.1.3";
}
