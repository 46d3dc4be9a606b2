package nu.bi.binuproxy.session;

import org.json.JSONObject;

import nu.bi.binuproxy.BinuProxy;

/**
 * The platform's config for this app. Each text falls back to the given one when the config has
 * none.
 */
public class AppConfig {

  private final JSONObject mConfig;

  public AppConfig(JSONObject config) {
    mConfig = config;
  }

  public String getCCLExitText(String fallback) {
    return mConfig.optString("cclExitText", fallback);
  }

  public String getCCLBlockedText(String fallback) {
    return mConfig.optString("cclBlockedText", fallback);
  }

  public String getErrorText(String fallback) {
    return mConfig.optString("errorText", fallback);
  }

  /**
   * Whether this network is free, as the config tells; UNKNOWN when it doesn't.
   */
  public BinuProxy.FreeStatus getFreeStatus() {
    return BinuProxy.FreeStatus.valueOf(mConfig.optString("freeStatus", "UNKNOWN"));
  }
}
