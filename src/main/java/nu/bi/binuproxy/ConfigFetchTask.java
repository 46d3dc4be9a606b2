package nu.bi.binuproxy;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.session.AppConfig;
import nu.bi.binuproxy.session.SessionManager;

/**
 * Fetches the config at the settings' BINU_KEY_CONFIG_URL. On success it becomes the session's
 * AppConfig, its FreeStatus is reported and the init listener's onSuccess runs; otherwise
 * onFailure.
 */
public class ConfigFetchTask extends AsyncTask<Context, Void, AppConfig> {

  @Override
  protected AppConfig doInBackground(Context... contexts) {
    try {
      String url = BinuProxy.getSettings().mExtras.get(ProxySettings.BINU_KEY_CONFIG_URL);
      return new AppConfig(new JSONObject(Http.get(url)));
    } catch (Exception e) {
      System.out.printf("ConfigFetchTask: %s\n", e);
      return null;
    }
  }

  @Override
  protected void onPostExecute(AppConfig config) {
    if (config == null) {
      BinuProxy.initFinishedListener.onFailure();
      return;
    }
    SessionManager.setAppConfig(config);
    BinuProxy.onNetworkChange(BinuProxy.NETWORK_STATUS_CHANGE, config.getFreeStatus());
    BinuProxy.initFinishedListener.onSuccess();
  }
}
