/*
 * The app's main screen. setAppAttributes must run before onCreate, because onCreate reads the
 * stored bundle. onCreate applies bar colours and permission requests, initializes the stylesheet,
 * builds ProxySettings from the bundle and starts BinuProxy with this activity as init and network
 * listener. On a fresh start it then shows the home page in a ContentFragment. Connectivity
 * changes are copied into Util.netStatus, while init results and free status are only logged.
 */
package nu.bi.coreapp;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.Deployment;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.coreapp.styles.Stylesheet;

/**
 * The app's screen. Its settings are handed over with setAppAttributes before onCreate, which sets
 * up the proxy and shows the home page (appNodeUrl) in main_content.
 */
public class BinuActivity extends AppCompatActivity
    implements BinuProxy.OnInitFinishedListener, BinuProxy.OnNetworkChangeListener {

  private static final String TAG = "BinuActivity";

  /**
   * Static, so it outlives the activity. ContentFragment and MarkdownView read it through
   * getAppAttributes. It is null until setAppAttributes is called.
   */
  private static BinuAppAttributes sAppAttributes;

  public static BinuAppAttributes getAppAttributes() {
    return sAppAttributes;
  }

  public void setAppAttributes(Bundle attributes) {
    sAppAttributes = new BinuAppAttributes(attributes);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_binu);
    // sAppAttributes must already be set, or this dereference throws.
    Bundle b = sAppAttributes.bundle;
    applyAttributes(b);

    Stylesheet.init(this);

    String homeUrl = b.getString("appNodeUrl");
    Map<String, String> extras = new HashMap<>();
    // Bundle.getInt returns 0 for a missing key, so a missing binuAppId or buildId becomes "0"
    // instead of failing.
    extras.put(ProxySettings.BINU_KEY_APP_ID, Integer.toString(b.getInt("binuAppId")));
    extras.put(ProxySettings.BINU_KEY_TOKEN, b.getString("binuToken"));
    extras.put(ProxySettings.BINU_KEY_CONFIG_URL, b.getString("configUrl"));
    extras.put(ProxySettings.BINU_KEY_BUILD_ID, Integer.toString(b.getInt("buildId")));
    extras.put(ProxySettings.BINU_KEY_PRODUCT_CODE, b.getString("productCode"));
    extras.put(ProxySettings.BINU_KEY_CHANNEL, b.getString("channel"));
    // The image optimizer is reached the way the pages are.
    extras.put(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL, Uri.parse(homeUrl).getScheme());
    // Upper-casing with Locale.ROOT lets "production" match PRODUCTION whatever the device locale
    // is. valueOf throws for a name that is not a Deployment constant.
    ProxySettings settings = new ProxySettings(
        Deployment.valueOf(b.getString("deployment").toUpperCase(Locale.ROOT)), extras);

    BinuProxy.setOnNetworkChangeListener(this);
    BinuProxy.getInstance(this, settings, this);

    // Only on a fresh start. After recreation the fragment manager restores the existing
    // ContentFragment, and replacing it would fetch the page again.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_content, ContentFragment.newInstance(homeUrl)).commit();
    }
  }

  /**
   * Bar colours and icons, and the permissions the app asks for.
   */
  private void applyAttributes(Bundle b) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null && b.getString("abColor") != null) {
      // Colours arrive as decimal strings of the packed ARGB int, e.g. "-16777216" for opaque
      // black. Integer.parseInt throws on hex text such as "#000000".
      actionBar.setBackgroundDrawable(new ColorDrawable(Integer.parseInt(b.getString("abColor"))));
    }
    if (b.getString("sbColor") != null) {
      getWindow().setStatusBarColor(Integer.parseInt(b.getString("sbColor")));
    }
    if (b.getBoolean("abDarkIcon")) {
      // This sets the whole system UI visibility to just the light-status-bar flag, which makes
      // the status bar icons dark.
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
    ArrayList<String> permissions = new ArrayList<>();
    if (b.getBoolean("useLocation")) {
      permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
    if (b.getBoolean("useStorage")) {
      permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (!permissions.isEmpty()) {
      // Both permissions go in one request with code 1. Nothing is requested when neither flag is
      // set.
      ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 1);
    }
  }

  @Override
  public void onSuccess() {
    Log.d(TAG, "proxy ready");
  }

  @Override
  public void onFailure() {
    Log.w(TAG, "proxy config could not be fetched");
  }

  @Override
  public void onConnectivityChange(BinuProxy.NetStatus n) {
    Util.netStatus = n;
  }

  @Override
  public void onFreeStatusChanged(BinuProxy.FreeStatus f) {
    Log.d(TAG, "free status " + f);
  }
}
