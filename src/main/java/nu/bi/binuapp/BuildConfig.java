package nu.bi.binuapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "wsb.wrap.client.dbg";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "standard";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5.dbg";
  public static final long BUILD_TIMESTAMP = 1789374365841L;
  public static final String VERSION_TAG = "4.0.23";
  public static final String PROXY_NAME = "production";
  public static final String CONFIG_URL = "http://localhost:8471/config.json";
}
