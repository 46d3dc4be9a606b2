package nu.bi.binuproxy.http;

import java.util.HashMap;
import java.util.Map;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.session.SessionManager;

/**
 * The headers that tell the platform which app asks; the caller may add to the map.
 */
public class BinuHeaders {

  public static Map<String, String> getHeaders(boolean withDeviceId) {
    Map<String, String> headers = new HashMap<>();
    headers.put("X-Binu-App-Id", Integer.toString(BinuProxy.getBinuAppId()));
    headers.put("X-Binu-Version", BinuProxy.getVersion());
    if (withDeviceId) {
      headers.put("X-Binu-Device-Id", SessionManager.getDeviceId());
    }
    return headers;
  }
}
