package nu.bi.binuproxy.session;

import org.json.JSONObject;

import java.util.UUID;

import app.telemetry.NetworkSnapshot;

/**
 * Session state: the config (an empty one until a config arrives), this session's device id and
 * the last network snapshot.
 */
public class SessionManager {

  private static AppConfig sAppConfig = new AppConfig(new JSONObject());
  private static final String sDeviceId = UUID.randomUUID().toString();
  private static NetworkSnapshot sNetwork;

  public static AppConfig getAppConfig() {
    return sAppConfig;
  }

  public static void setAppConfig(AppConfig config) {
    sAppConfig = config;
  }

  public static String getDeviceId() {
    return sDeviceId;
  }

  public static NetworkSnapshot getNetwork() {
    return sNetwork;
  }

  public static void updateNetwork(NetworkSnapshot snapshot) {
    sNetwork = snapshot;
  }
}
