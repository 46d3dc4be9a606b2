/*
 * Tests BinuProxy setup and config fetch, connectivity and free-status callbacks, datafree host
 * matching, ProxySettings limits, install referrer outcomes and ImageOptimizer URL building under
 * Robolectric. BinuProxy, SessionManager and ImageOptimizer keep static state, so reset clears it
 * around every test. init builds an activity, calls getInstance with a listener that writes to
 * log, then pumps the main looper until that log ends in ok or fail. Later assertions read the
 * whole log as one event sequence.
 */
package nu.bi.binuproxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import app.referrer.ReferrerListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import java.util.*;
import nu.bi.binuproxy.session.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class BinuProxyTest {
  static final String C = "http://localhost:8471/";
  /**
   * Each listener callback appends one word and a trailing space, so a test can compare the whole
   * order of events as a single string.
   */
  final StringBuilder log = new StringBuilder();

  class L implements BinuProxy.OnInitFinishedListener, BinuProxy.OnNetworkChangeListener {
    public void onSuccess() { log.append("ok "); }
    public void onFailure() { log.append("fail "); }
    public void onConnectivityChange(BinuProxy.NetStatus n) { log.append("net:" + n + " "); }
    public void onFreeStatusChanged(BinuProxy.FreeStatus f) { log.append("free:" + f + " "); }
  }

  static Map<String, String> extras(String config) {
    Map<String, String> m = new HashMap<>();
    m.put("binuAppId", "7");
    m.put("binuToken", "t");
    m.put("binuConfigUrl", config);
    m.put("imageServerProtocol", "http");
    return m;
  }

  /**
   * Statics outlive a single test in the same JVM, so the proxy instance, its receiver, the free
   * status and the app config are cleared. The ports passed to PlatformStub.start are the ones
   * that C and the image URLs below use.
   */
  @Before @After public void reset() throws Exception { // after too: the next test class gets a new application
    PlatformStub.start(8471, 8472);
    BinuProxy.instance = null;
    BinuProxy.networkReceiver = null;
    BinuProxy.FREE_STATUS = BinuProxy.FreeStatus.UNKNOWN;
    SessionManager.setAppConfig(new AppConfig(new JSONObject()));
  }

  void init(String config) throws Exception {
    init(extras(config));
  }

  void init(Map<String, String> extras) throws Exception {
    L l = new L();
    BinuProxy.setOnNetworkChangeListener(l);
    Activity a = Robolectric.buildActivity(Activity.class).setup().get();
    // Cleared after the activity is built, so the log holds only what getInstance and the config
    // fetch produce.
    log.setLength(0);
    BinuProxy.getInstance(a, new ProxySettings(Deployment.PRODUCTION, extras), l);
    // Polls at most 200 times with a 50 ms sleep, about 10 s, idling the main looper each turn so
    // posted callbacks run. The regex needs the whole log to end with "ok " or "fail ".
    for (int i = 0; i < 200 && !log.toString().matches(".*(ok|fail) "); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test public void proxySettingsRules() {
    for (String k : new String[] {"binuAppId", "binuToken", "binuConfigUrl"}) {
      Map<String, String> m = extras(null);
      m.remove(k);
      assertThrows(IllegalArgumentException.class, () -> new ProxySettings(Deployment.PRODUCTION, m));
    }
    ProxySettings s = new ProxySettings(Deployment.PRODUCTION, extras(null));
    s.setCacheSize(512);
    s.setCacheMaxAgeSeconds(1);
    s.setCacheMaxStaleHours(0);
    s.setConnectTimeout(0);
    s.setReadTimeout(-1);
    // The setters raise values below their floors: 512 becomes 1024, 1 second becomes 10, 0 stale
    // hours becomes 2. The two timeouts keep 0 and -1 as given.
    assertEquals(1024, s.getCacheSize());
    assertEquals(10, s.getCacheMaxAgeSeconds());
    assertEquals(2, s.getCacheMaxStaleHours());
    assertEquals(0, s.getConnectTimeout());
    assertEquals(-1, s.getReadTimeout());
    // A size above the 1024 floor is kept unchanged.
    s.setCacheSize(5000);
    assertEquals(5000, s.getCacheSize());
  }

  @Test public void getInstanceSetsUpAndFetchesConfig() throws Exception {
    init(C + "config.json");
    // The first fetch logs the FREE status before ok.
    assertEquals("free:FREE ok ", log.toString());
    assertEquals("http://localhost:8472/img/", ImageOptimizer.imageServerUrl);
    // The datafree host patterns come from the fetched config.
    assertEquals("[localhost, .*\\.bi\\.nu]", BinuProxy.datafreePatterns.toString());
    boolean registered = false;
    // Looks through every receiver registered on the application for a NetworkChangeReceiver whose
    // filter has CONNECTIVITY_ACTION.
    for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
      registered |= w.broadcastReceiver instanceof NetworkChangeReceiver
          && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }
    assertTrue(registered);
    assertEquals("You are leaving the free zone. Data charges may apply.",
        SessionManager.getAppConfig().getCCLExitText("x"));
    assertEquals(BinuProxy.FreeStatus.FREE, BinuProxy.FREE_STATUS);
    // The same app again keeps the proxy; another app sets it up anew
    BinuProxy first = BinuProxy.instance;
    init(C + "config.json");
    assertSame(first, BinuProxy.instance);
    assertEquals("ok ", log.toString());
    Map<String, String> other = extras(C + "config.json");
    other.put("binuAppId", "8");
    other.put("imageServerProtocol", "https");
    init(other);
    assertNotSame(first, BinuProxy.instance);
    assertEquals("free:FREE ok ", log.toString());
    assertEquals("https://localhost:8472/img/", ImageOptimizer.imageServerUrl);
  }

  @Test public void failedConfigFetchCallsOnFailure() throws Exception {
    init(C + "missing.json");
    assertEquals("fail ", log.toString());
  }

  @Test public void isDatafreeSite() throws Exception {
    init(C + "config.json");
    // Patterns are matched against the whole host. cdn.bi.nu matches .*\.bi\.nu, while evilbi.nu
    // lacks the dot before bi and localhost.example.org is more than "localhost".
    assertTrue(BinuProxy.isDatafreeSite(C + "x"));
    assertTrue(BinuProxy.isDatafreeSite("http://cdn.bi.nu/a"));
    assertFalse(BinuProxy.isDatafreeSite("http://localhost.example.org/"));
    assertFalse(BinuProxy.isDatafreeSite("http://evilbi.nu/"));
  }

  /**
   * Builds a NetworkInfo of the given type with subtype 0 and available true, its detailed state
   * following s: CONNECTED for CONNECTED, DISCONNECTED otherwise.
   */
  static NetworkInfo net(int type, NetworkInfo.State s) {
    return ShadowNetworkInfo.newInstance(s == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
        : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, s);
  }

  @Test public void connectivityBroadcastReachesListener() throws Exception {
    init(C + "config.json");
    Application app = RuntimeEnvironment.getApplication();
    ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
    NetworkInfo.State up = NetworkInfo.State.CONNECTED, down = NetworkInfo.State.DISCONNECTED;
    // Wi-Fi up logs WIFI, mobile up logs ONLINE, Wi-Fi down logs OFFLINE, and no active network at
    // all also logs OFFLINE. endsWith is used because the log starts with init's own events.
    NetworkInfo[] nets = {net(ConnectivityManager.TYPE_WIFI, up), net(ConnectivityManager.TYPE_MOBILE, up),
        net(ConnectivityManager.TYPE_WIFI, down), null};
    for (NetworkInfo n : nets) {
      cm.setActiveNetworkInfo(n);
      app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(log.toString(), log.toString().endsWith("ok net:WIFI net:ONLINE net:OFFLINE net:OFFLINE "));
  }

  @Test public void referrerOutcomes() {
    // Settings are set directly, so the referrer can write its extra without getInstance.
    BinuProxy.settings = new ProxySettings(Deployment.PRODUCTION, extras(null));
    SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0);
    Bundle b = new Bundle();
    b.putString("install_referrer", "utm_source=x");
    // A client that reports ready and always returns the bundle's referrer, so only the response
    // code passed in differs between cases.
    InstallReferrerClient c = new InstallReferrerClient() {
      public boolean isReady() { return true; }
      public void startConnection(InstallReferrerStateListener l) {}
      public void endConnection() {}
      public ReferrerDetails getInstallReferrer() { return new ReferrerDetails(b); }
    };
    // Each row is a response code, the expected "referral" extra and the expected stored int.
    // Install referrer codes 0, 1 and 2 are OK, SERVICE_UNAVAILABLE and FEATURE_NOT_SUPPORTED; any
    // other code gives "ERROR n".
    Object[][] cases = {{0, "utm_source=x", 0}, {2, "UNSUPPORTED", -1}, {1, "SERVICE UNAVAILABLE", 2}, {9, "ERROR 9", 2}};
    for (Object[] k : cases) {
      sp.edit().clear().commit();
      new ReferrerListener(c, sp, 3).onInstallReferrerSetupFinished((Integer) k[0]);
      assertEquals(k[1], BinuProxy.settings.mExtras.get("referral"));
      // Preferences are cleared per case, and 99 is the default, so the asserted int is the one
      // the listener wrote.
      assertEquals(k[2], sp.getInt("install_referrer", 99));
    }
  }

  /**
   * Cuts the image server prefix, asserts that what follows the first slash is the original URL,
   * and returns the comma-separated options before it as a set, so their order does not matter.
   */
  static Set<String> opts(String url, String rest) {
    String p = url.substring("http://localhost:8472/img/".length());
    assertEquals(rest, p.substring(p.indexOf('/') + 1));
    return new HashSet<>(Arrays.asList(p.substring(0, p.indexOf('/')).split(",")));
  }

  @Test public void optimize() {
    BinuProxy.settings = new ProxySettings(Deployment.PRODUCTION, extras(null));
    ImageOptimizer.imageServerUrl = "http://localhost:8472/img/";
    ImageOptimizer.displayMetrics = new DisplayMetrics();
    ImageOptimizer.displayMetrics.density = 2;
    HashMap<String, Integer> out = new HashMap<>();
    String u = "http://x/a.png";
    // With density 2, 300x200 pixels become w_150,h_100, and out receives the pixel sizes 300 and
    // 200.
    assertEquals(Set.of("w_150", "h_100"), opts(ImageOptimizer.optimize(300, 200, u, out), u));
    assertEquals(Map.of("dw", 300, "dh", 200), out);
    // c_crop and g_face pass through and w_400 is halved to w_200. dw_120 and dh_80 go to out
    // instead of the URL. The full URL, query included, stays after the options.
    u = "http://x/a.png?binuImgOpt=c_crop,g_face,w_400,dw_120,dh_80";
    assertEquals(Set.of("c_crop", "g_face", "w_200"), opts(ImageOptimizer.optimize(300, 200, u, out), u));
    assertEquals(Map.of("dw", 120, "dh", 80), out);
    u = "http://x/a.png?binuImgOpt=dw_0.5";
    // dw_0.5 is a fraction of 300, giving dw 150, while dh keeps 200. The URL options are the same
    // as with no query.
    assertEquals(Set.of("w_150", "h_100"), opts(ImageOptimizer.optimize(300, 200, u, out), u));
    assertEquals(Map.of("dw", 150, "dh", 200), out);
    u = "http://x/a.png?binuImgOpt=g_face,h_90";
    // With an explicit h_90 only h_45 is emitted, and a null out map is accepted.
    assertEquals(Set.of("h_45"), opts(ImageOptimizer.optimize(300, 200, u, null), u));
    u = "http://x/a.png?binuImgOpt=false";
    // binuImgOpt=false, and a URL already on the image server, are both returned unchanged.
    assertEquals(u, ImageOptimizer.optimize(300, 200, u, null));
    u = "http://localhost:8472/img/w_1/http://x/a.png";
    assertEquals(u, ImageOptimizer.optimize(300, 200, u, null));
  }
}
