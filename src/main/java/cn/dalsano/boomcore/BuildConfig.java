package cn.dalsano.boomcore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "cn.dalsano.boomcore";
  public static final String BUILD_TYPE = "release";
  public static final boolean BC_SDK_RELEASE = true;
}
