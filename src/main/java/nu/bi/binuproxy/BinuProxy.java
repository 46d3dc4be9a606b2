/*
 * Holds process-wide proxy state in static fields and sets it up per app id: getInstance either
 * builds a new instance, whose constructor does all the setup, or reuses the current one and only
 * swaps the settings and listener. Setup installs Conscrypt as the first security provider,
 * registers lifecycle and connectivity receivers, may start an install-referrer query, configures
 * ImageOptimizer, compiles the datafree domain patterns and last starts a config fetch. Later,
 * connectivity and datafree status arrive through onNetworkChange, which updates NET_STATUS or
 * FREE_STATUS and forwards the value to the single registered listener.
 */
package nu.bi.binuproxy;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.android.installreferrer.api.InstallReferrerClient;

import java.security.Security;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.referrer.ReferrerListener;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.session.NetworkChangeReceiver;

import org.conscrypt.Conscrypt;

public class BinuProxy {

  public enum Event {
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY
  }

  public enum NetStatus {
    OFFLINE,
    ONLINE,
    WIFI,
    UNKNOWN
  }

  public enum FreeStatus {
    FREE,
    PAID,
    WIFI,
    UNKNOWN
  }

  public interface OnNetworkChangeListener {

    void onConnectivityChange(NetStatus n);

    void onFreeStatusChanged(FreeStatus f);

  }

  public interface OnInitFinishedListener {
    void onSuccess();

    void onFailure();
  }

  public static final int NETWORK_CONNECTIVITY_CHANGE = 1;
  public static final int NETWORK_STATUS_CHANGE = 2;

  /**
   * Null until the constructor runs; isDatafreeSite iterates over it, so it must not be called
   * before then.
   */
  public static ArrayList<Pattern> datafreePatterns;

  public static BinuProxy instance;

  public final static String BINU_PREF_NAME = "BinuProxy";

  public static FreeStatus FREE_STATUS = FreeStatus.UNKNOWN;
  public static NetStatus NET_STATUS = NetStatus.UNKNOWN;

  public static boolean isInitialised = false;

  public static ProxySettings settings;

  @Deprecated
  public static synchronized BinuProxy getInstance(Context context,
                                            int binuAppId, String binuToken, ProxySettings settings,
                                            OnInitFinishedListener initFinishedListener) {
    // Writes the id and token into the caller's extras map, so the settings object passed in
    // carries them afterwards.
    settings.mExtras.put(ProxySettings.BINU_KEY_APP_ID, Integer.toString(binuAppId));
    settings.mExtras.put(ProxySettings.BINU_KEY_TOKEN, binuToken);

    // The reuse path registers another lifecycle tracker and calls onSuccess synchronously before
    // binuAppId and settings are updated, so inside onSuccess getSettings still returns the
    // previous settings.
    if (instance != null && BinuProxy.binuAppId == binuAppId) {
      BinuProxy.initFinishedListener = initFinishedListener;

      ((Activity)context).getApplication().registerActivityLifecycleCallbacks(
        new ActivityLifecycleTracker(context));

      BinuProxy.initFinishedListener.onSuccess();

      BinuProxy.binuAppId = binuAppId;
      BinuProxy.settings = settings;
    } else {
      instance = new BinuProxy(context, binuAppId, settings, initFinishedListener);
    }

    return instance;
  }

  public static volatile int binuAppId = -1;

  public static OnInitFinishedListener initFinishedListener;

  public static int getBinuAppId() {
    return binuAppId;
  }

  public static ProxySettings getSettings() {
    return settings;
  }

  public static String getVersion() {
    return "1.2.12";
  }

  public static NetworkChangeReceiver networkReceiver;
  public static OnNetworkChangeListener networkChangeListener;

  /**
   * Returns <code>true</code> if the domain of the given URL matches one of the datafree domain patterns.
   */
  public static boolean isDatafreeSite(String url) {
    // matches() needs the whole domain to match, so "*.a.b", compiled as ".*\.a\.b", accepts
    // "x.a.b" but not "a.b".
    String domain = Util.getDomain(url);
    boolean b = false;

    for (Pattern p : datafreePatterns) {
      Matcher m = p.matcher(domain);

      if (m.matches()) {
        b = true;
        break;
      }
    }

    System.out.printf("isDatafreeSite: %s (%s)\n", b, domain);

    return b;
  }

  public static void onNetworkChange(int type, Object obj) {
    switch (type) {
      case NETWORK_CONNECTIVITY_CHANGE:

        System.out.printf("net status change %s->%s\n", NET_STATUS, obj);

        // obj must be a NetStatus here, or the cast throws ClassCastException.
        NET_STATUS = (NetStatus)obj;

        // The field is copied to a local once, so the null check and the call both use the same
        // listener even if the field is replaced in between.
        OnNetworkChangeListener networkChangeListener = BinuProxy.networkChangeListener;

        if (networkChangeListener != null) {
          networkChangeListener.onConnectivityChange(NET_STATUS);
        }

        break;

      case NETWORK_STATUS_CHANGE:

        // A null obj keeps the previous FREE_STATUS but still notifies the listener with that
        // value.
        if (obj != null) {
          System.out.printf("datafree status change %s->%s\n", FREE_STATUS, obj);

          FREE_STATUS = (FreeStatus)obj;
        }

        // This reuses the local declared in the first case, because a switch shares one scope; it
        // is reassigned so that this case reads the current field.
        networkChangeListener = BinuProxy.networkChangeListener;

        if (networkChangeListener != null) {
          networkChangeListener.onFreeStatusChanged(FREE_STATUS);
        }

        break;

      default:
        break;
    }
  }

  public static synchronized BinuProxy getInstance(Context context,
                                            ProxySettings settings, OnInitFinishedListener initFinishedListener) {

    int requestedAppId = Util.getIntValue(settings.mExtras.get(ProxySettings.BINU_KEY_APP_ID), -1);
    String binuToken = Util.getOrDefault(settings.mExtras, ProxySettings.BINU_KEY_TOKEN, "X");

    // A new instance is built when none exists, when the requested id differs from the current one,
    // or when the deployment differs by reference. Otherwise only the settings and listener are
    // swapped. BinuProxy.settings is read only when an instance exists.
    if (instance == null || binuAppId != requestedAppId || settings.mDeployment != BinuProxy.settings.mDeployment) {
      instance = new BinuProxy(context, requestedAppId, settings, initFinishedListener);
    } else {
      // As in the deprecated overload, onSuccess runs before binuAppId and settings are replaced.
      BinuProxy.initFinishedListener = initFinishedListener;

      ((Activity)context).getApplication().registerActivityLifecycleCallbacks(
        new ActivityLifecycleTracker(context));

      BinuProxy.initFinishedListener.onSuccess();

      binuAppId = requestedAppId;
      BinuProxy.settings = settings;
    }

    return instance;
  }

  public static void setOnNetworkChangeListener(OnNetworkChangeListener listener) {
    networkChangeListener = listener;
  }

  /**
   * context must be an Activity, since it is cast to one; the static id, settings and listener are
   * set first because the later steps read getSettings().
   */
  public BinuProxy(Context context, int binuAppId, ProxySettings settings, OnInitFinishedListener initFinishedListener) {

    BinuProxy.binuAppId = binuAppId;

    BinuProxy.settings = settings;

    BinuProxy.initFinishedListener = initFinishedListener;

    System.out.printf("BinuProxy: version=%s %d\n", getVersion(), BinuProxy.binuAppId);

    // Position 1 makes Conscrypt the most preferred security provider for the whole process.
    Security.insertProviderAt(Conscrypt.newProvider(), 1);

    Activity activity = (Activity) context;

    activity.getApplication().registerActivityLifecycleCallbacks(
      new ActivityLifecycleTracker(context));

    Context appContext = context.getApplicationContext();

    // Connectivity changes
    if (networkReceiver != null) {
      // Unregistering the receiver left by an earlier instance keeps repeated construction from
      // stacking registrations on the application context.
      appContext.unregisterReceiver(networkReceiver);
    }

    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

    appContext.registerReceiver(networkReceiver = NetworkChangeReceiver.getInstance(), intentFilter);

    // Referrer
    SharedPreferences sp = context.getSharedPreferences(BINU_PREF_NAME, Context.MODE_PRIVATE);
    // The remaining referrer attempts are kept in the "install_referrer" preference, which
    // defaults to 3; at 0 or below no connection is made.
    int retries = sp.getInt("install_referrer", 3);

    if (retries > 0) {

      InstallReferrerClient ir = InstallReferrerClient.newBuilder(context).build();

      ir.startConnection(new ReferrerListener(ir, sp, retries));
    }

    // Image optimiser
    String protocol = getSettings().mExtras.get(ProxySettings.BINU_KEY_IMAGE_SERVER_PROTOCOL);

    // ImageOptimizer.optimize reads displayMetrics.density and imageServerUrl, so both must be set
    // here before any image is optimised.
    ImageOptimizer.displayMetrics = context.getResources().getDisplayMetrics();

    Http.init(appContext);

    // Built from the protocol extra, "://", the deployment's image server and a string resource;
    // optimize appends "<options>/<image url>" to it.
    ImageOptimizer.imageServerUrl = protocol + "://" +
    getSettings().mDeployment.mImageServer + activity.getResources().getString(R.string.binu_img_optimizer_str);

    String [] ddp = activity.getResources().getStringArray(R.array.datafree_domain);
    ArrayList<Pattern> patterns = new ArrayList<Pattern>();

    if (ddp.length > 0) {
      for (String s : ddp) {
        try {
          // Dots are escaped before '*' becomes ".*"; in the other order the dot inside ".*" would
          // be escaped too, and the wildcard would be lost.
          s = s.replace(".", "\\.").replace("*", ".*");

          // An entry that still fails to compile is skipped, so the remaining entries are kept.
          patterns.add(Pattern.compile(s, Pattern.CASE_INSENSITIVE));
        } catch (PatternSyntaxException e) {
          // Do nothing
        } catch (Exception e) {
          // Do nothing
        }
      }
    }

    // Replaces the pattern list built by any earlier instance.
    datafreePatterns = patterns;

    new ConfigFetchTask().execute(context);
  }
}
