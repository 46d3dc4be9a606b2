/*
 * Carries a deployment, a map of string extras and tuning values for caching, timeouts, tracking
 * dispatch and debug flags; BinuProxy and ImageOptimizer read the deployment and extras through
 * BinuProxy.getSettings. The constructor requires the extras to hold an app id, a token and a
 * config URL. The cache setters clamp their input to the matching *_MIN constants.
 */
package nu.bi.binuproxy;

import android.content.Context;

import java.util.Map;

public class ProxySettings {

  /**
   * These are the keys into mExtras; the constructor requires only the app id, token and config
   * URL.
   */
  public static final String
    BINU_KEY_APP_ID = "binuAppId",
    BINU_KEY_CHANNEL = "channel",
    BINU_KEY_BUILD_ID = "buildId",
    BINU_KEY_VERSION_TAG = "versionTag",
    BINU_KEY_REFERRAL = "referral",
    BINU_KEY_PROXY_PROTOCOL = "proxyProtocol",
    BINU_KEY_CONFIG_URL = "binuConfigUrl",
    BINU_KEY_IMAGE_SERVER_PROTOCOL = "imageServerProtocol",
    BINU_KEY_TOKEN = "binuToken",
    BINU_KEY_PRODUCT_CODE = "productCode";

  final public static int
    LOG_PERIOD_MIN = 60000,
    CACHE_SIZE_BYTE_MIN = 1024,
    CACHE_MAX_AGE_SECONDS_MIN = 10,
    CACHE_MAX_STALE_HOURS_MIN = 2,
    CONNECT_TIMEOUT_SECS_MIN = 3,
    READ_TIMEOUT_SECS_MIN = 3;

  public final Deployment mDeployment;
  /**
   * Stored by reference, so later writes to the caller's map, such as those BinuProxy.getInstance
   * makes, show up here.
   */
  public final Map<String, String> mExtras;
  /**
   * The defaults are a 10 MiB (10485760-byte) cache, 10 s connect and read timeouts, 120 s max
   * age, 48 h max stale and a 10000 ms dispatch interval.
   */
  public long cacheSize = 10 * 1024 * 1024;
  public int connectTimeout = 10, readTimeout = 10;
  public boolean httpInterceptor = false;
  public int cacheMaxAgeSeconds = 2 * 60;
  public int cacheMaxStaleHours = 48;
  public long piwikDispatchInterval = 10 * 1000;
  public boolean showImageCache = false;
  public boolean useOptTrace = false;
  public boolean retryOnConnectionFailure = true;

  public ProxySettings(Deployment deployment, Map<String, String> extras) throws IllegalArgumentException {

    // Only the presence of each key is checked, so null values pass; a null extras map throws
    // NullPointerException rather than IllegalArgumentException.
    if (!(extras.containsKey(ProxySettings.BINU_KEY_APP_ID)
      && extras.containsKey(ProxySettings.BINU_KEY_TOKEN)
      && extras.containsKey(ProxySettings.BINU_KEY_CONFIG_URL))) {

      throw new IllegalArgumentException("" +
        "BINU_APP_ID, BINU_TOKEN and BINU_CONFIG_URL must " +
          "be specified in extras.\nExtras=" + extras);
    }

    mDeployment = deployment;
    mExtras = extras;
  }

  @Deprecated
  public static ProxySettings getInstance(Deployment deployment) {
    return null;
  }

  @Deprecated
  public static ProxySettings getInstance(Deployment deployment, Map<String, String> extras)
    throws IllegalArgumentException {
    return null;
  }

  public void enableTracking(Context context, int trackingType, String nodeId) {
    enableTracking(context, trackingType, nodeId, true);
  }

  public void enableTracking(Context context, int trackingType,
    String nodeId, boolean withHierarchy) {
  }

  @Deprecated
  public void enableNotification(Context context, int trackingType, String nodeId) {}

  @Deprecated
  public void disableNotification(Context context) {}

  public long getLogInterval() { return 2 * 60 * 1000; }

  public boolean isAlwaysFree() { return false; }

  public void setAlwaysFree(boolean free) {}

  public long getCacheSize() { return cacheSize; }

  public int getConnectTimeout() { return connectTimeout; }

  public int getCacheMaxAgeSeconds() { return cacheMaxAgeSeconds; }

  public int getCacheMaxStaleHours() { return cacheMaxStaleHours; }

  public long getPiwikDispatchInterval() {
    return piwikDispatchInterval;
  }

  public int getReadTimeout() { return readTimeout; }

  /**
   * The int millis widens to the long field.
   */
  public void setPiwikDispatchInterval(int millis) {
    this.piwikDispatchInterval = millis;
  }

  public void setCacheSize(long n) {
    // Clamped to at least 1024 bytes, so setCacheSize(500) stores 1024.
    cacheSize = Math.max(n, CACHE_SIZE_BYTE_MIN);
  }

  /**
   * The timeout is in seconds and is stored as given, as is the read timeout.
   */
  public void setConnectTimeout(int seconds) { connectTimeout = seconds; }

  public void setReadTimeout(int seconds) { readTimeout = seconds; }

  public void setCacheMaxAgeSeconds(int n) {
    // Clamped to at least 10 seconds, so 5 becomes 10.
    cacheMaxAgeSeconds = Math.max(n, CACHE_MAX_AGE_SECONDS_MIN);
  }

  public void setCacheMaxStaleHours(int n) {
    // Clamped to at least 2 hours, so 0 becomes 2.
    cacheMaxStaleHours = Math.max(n, CACHE_MAX_STALE_HOURS_MIN);
  }

  public void setUseHttpInterceptor(boolean use) { httpInterceptor = use; }

  public boolean useHttpInterceptor() { return httpInterceptor; }

  public void setShowImageCacheIndicator(boolean show) { showImageCache = show; }

  public boolean showImageCacheIndicator() { return showImageCache; }

  public void setUseOptTrace(boolean useTrace) { useOptTrace = useTrace; }

  public boolean useOptTrace() { return useOptTrace; }

  public void setRetryOnConnectionFailure(boolean retry) {
    retryOnConnectionFailure = retry;
  }

  public boolean getRetryOnConnectionFailure() {
    return retryOnConnectionFailure;
  }
}
