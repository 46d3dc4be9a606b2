package nu.bi.binuproxy;

import android.net.Uri;

import org.json.JSONObject;

import java.util.Map;

public class Util {

  /**
   * A JSON string literal, quotes included; null gives "".
   */
  public static String jsonEncode(String s) {
    return JSONObject.quote(s);
  }

  /**
   * The host of the URL, or the text itself when it has none.
   */
  public static String getDomain(String url) {
    String host = Uri.parse(url).getHost();
    return host == null ? url : host;
  }

  public static int getIntValue(String s, int defaultValue) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static String getOrDefault(Map<String, String> map, String key, String defaultValue) {
    String value = map.get(key);
    return value == null ? defaultValue : value;
  }
}
