/*
 * Unpacks the attribute bundle into typed final fields once, and keeps the bundle for keys read
 * elsewhere. Missing keys fall back to defaults: mode STANDALONE, overrideTitle true, the other
 * booleans false, and the strings "".
 */
package nu.bi.coreapp;

import android.os.Bundle;

/**
 * The app's settings as MainActivity hands them to BinuActivity.
 */
public class BinuAppAttributes {

  public enum DeployMode {
    STANDALONE
  }

  public final Bundle bundle;
  public final DeployMode mode;
  public final boolean webDebugEnabled;
  public final boolean addGaid;
  public final boolean addDeviceId;
  public final String gaid;
  public final String deviceId;
  public final boolean overrideTitle;

  public BinuAppAttributes(Bundle b) {
    bundle = b;
    // valueOf throws for a mode string that is not a DeployMode name, and STANDALONE is the only
    // one.
    mode = DeployMode.valueOf(b.getString("mode", DeployMode.STANDALONE.name()));
    webDebugEnabled = b.getBoolean("webDebugEnabled");
    addGaid = b.getBoolean("addGaid");
    addDeviceId = b.getBoolean("addDeviceId");
    gaid = b.getString("gaid", "");
    deviceId = b.getString("deviceId", "");
    overrideTitle = b.getBoolean("overrideTitle", true);
  }
}
