/*
 * A WebView that sets up its settings and a JavaScript bridge when built, then loads content from
 * a WebviewNode according to a ProxyMode. setData derives the click URL and the mode, calls
 * setProxyMode, and then either renders the node's inline HTML or calls the overridden loadUrl.
 * setProxyMode writes or clears the JVM proxy system properties and turns them into a ProxyConfig.
 * Where proxy override is unsupported, it instead passes a proxy-change intent by reflection to a
 * receiver registered for the app. loadUrl then chooses between an exit dialog, a custom tab, or a
 * load with added headers under that ProxyConfig, and it clears proxyAllowed after a dialog so the
 * next call goes through.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.Intent;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.webkit.ProxyConfig;
import androidx.webkit.ProxyController;
import androidx.webkit.WebViewFeature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.http.BinuHeaders;
import nu.bi.binuproxy.http.Http;
import nu.bi.binuproxy.session.AppConfig;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.WebviewNode;

public class BinuWebView extends WebView {

  /**
   * Static, so every instance shares it; setData sets it only when it loads a URL, to true when
   * the mode is EXTERNAL.
   */
  public static boolean externalMode = false;

  protected AppConfig mAppConfig;
  protected String mTargetUrl;
  protected String mUrl;
  protected ArrayList<Pattern> mACL;
  protected boolean mIsBinuInternal = false;
  /**
   * Stays false until setBinuInternal is called, which tells an unset flag apart from an explicit
   * false.
   */
  protected boolean mIsBinuInternalDefined = false;
  protected boolean mReload = false;
  protected Context mContext;
  /**
   * NATIVE after configureWebView; setData replaces it from the node, and setProxyMode stores
   * whatever mode it is given.
   */
  protected ProxyMode mProxyMode;
  protected ContentMode mContentMode;
  protected ArrayList<Pattern> mExtDomains;
  /**
   * Built by setProxyMode only when proxy override is supported, and applied through
   * ProxyController on each proxied loadUrl.
   */
  public ProxyConfig proxyConfig;
  /**
   * Shown by loadUrl in the exit dialog; read from AppConfig, with the raw ccl_exit_msg resource
   * passed as the argument.
   */
  public String exitMessage;
  public String blockedMessage;
  /**
   * Gate for the exit dialog: loadUrl shows the dialog only while this is true and then clears it,
   * so the following call loads without asking.
   */
  public boolean proxyAllowed = true;
  public boolean clearHistory = false;
  /**
   * Set by setProxyMode when a config was built or a receiver was updated; while it is true, a
   * NATIVE loadUrl skips the exit dialog.
   */
  public boolean proxyApplied = false;
  public boolean proxyOverrideSupported = false;

  public enum ProxyMode {
    NATIVE,     // use system proxy
    /**
     * In setData this mode makes the click URL itself the base URL for inline HTML.
     */
    URLPROXY,
    DIRECT, // bypass proxy server
    /**
     * No branch here checks for this mode; loadUrl treats it like any mode that is neither NATIVE
     * nor EXTERNAL and loads it with headers.
     */
    INAPP,
    EXTERNAL, // open in external browser
  }

  public enum ContentMode {
    FULL,
    LIMITED,
  }

  public void setProgressBar(ProgressBar progressBar) {

  }

  /**
   * Declared final because both constructors call it; mContext must already be assigned, since the
   * JavaScript bridge is built with it.
   */
  public final void configureWebView(Context ctx) {
    mProxyMode = ProxyMode.NATIVE;
    mContentMode = ContentMode.LIMITED;
    mAppConfig = SessionManager.getAppConfig();
    WebSettings webSettings = this.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    String defaultUa = webSettings.getUserAgentString();
    // Appends the app id and device id, so a default agent X becomes "X binu/<app id> (<device
    // id>)"; Locale.US keeps the format independent of the device locale.
    webSettings.setUserAgentString(String.format(Locale.US, "%s binu/%s (%s)", defaultUa, BinuProxy.getBinuAppId(), SessionManager.getDeviceId()));
    webSettings.setDatabaseEnabled(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setAllowContentAccess(true);
    webSettings.setMediaPlaybackRequiresUserGesture(false);
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    // File access is switched off only up to API 29; later levels keep the platform default.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
      webSettings.setAllowFileAccess(false);
    }

    BinuAppAttributes attrs = BinuActivity.getAppAttributes();
    if (attrs != null && attrs.webDebugEnabled) {
      // This switch is process-wide, so it affects every WebView in the app once any BinuWebView
      // is configured with web debugging on.
      WebView.setWebContentsDebuggingEnabled(true);
    }

    BinuJSInterface binuJSInterface = new BinuJSInterface(this, mContext);
    // Pages loaded here can reach the bridge object as window.binu.
    this.addJavascriptInterface(binuJSInterface, "binu");
    this.setWebViewClient(new BinuWebViewClient());

    exitMessage = mAppConfig.getCCLExitText(
        Util.readRawFile(ctx, R.raw.ccl_exit_msg)
    );
    blockedMessage = mAppConfig.getCCLBlockedText(
        Util.readRawFile(ctx, R.raw.ccl_blocked_msg)
    );
    mAppConfig.getErrorText(
        ""
    );
  }

  public void setContentMode(ContentMode mode) {
    mContentMode = mode;
  }

  public void setBinuInternal(boolean internal) {
    mIsBinuInternal = internal;
    mIsBinuInternalDefined = true;
  }


  public BinuWebView(Context context) {
    super(context);

    mContext = context;
    mACL = null;

    // In the layout editor preview, configuration is skipped, which leaves mProxyMode and
    // mAppConfig null.
    if (!isInEditMode()) {

      configureWebView(context);

    }

  }

  public BinuWebView(Context context, AttributeSet attrs) {
    super(context, attrs);

    mContext = context;
    mACL = null;

    if (!isInEditMode()) {

      configureWebView(context);

    }

  }

  public void clearHistoryOnLoad(boolean clearHistory) {
    this.clearHistory = clearHistory;
  }

  public ProxyMode getProxyMode() {
    return mProxyMode;
  }

  public void setData(WebviewNode attributes) {
    WebSettings webSettings = this.getSettings();
    webSettings.setJavaScriptEnabled(attributes.IsEnableJS());

    // A node that targets the BROWSER view forces EXTERNAL, whatever its own proxy mode says.
    mProxyMode = attributes.getTargetView() == WebviewNode.TargetView.BROWSER ? ProxyMode.EXTERNAL : attributes.getProxyMode();

    Uri clickUri = Uri.parse(attributes.getClickUrl());

    // Append advertising id and device id query parameters
    BinuAppAttributes appAttr = BinuActivity.getAppAttributes();

    if (appAttr != null && (appAttr.addGaid || appAttr.addDeviceId)) {
      Uri.Builder ub = clickUri.buildUpon();
      if (appAttr.addGaid && !appAttr.gaid.isEmpty()) {
        ub.appendQueryParameter("x-binu-gaid", appAttr.gaid);
      }
      if (appAttr.addDeviceId && !appAttr.deviceId.isEmpty()) {
        ub.appendQueryParameter("x-binu-did", appAttr.deviceId);
      }
      clickUri = ub.build();
    }

    this.mUrl = clickUri.toString();

    // Base and history URL for inline HTML: the click URL itself under URLPROXY, otherwise the
    // node's base URL.
    String destHost = (mProxyMode == ProxyMode.URLPROXY) ? this.mUrl : attributes.getBaseUrl();

    this.mTargetUrl = this.mUrl;

    String text = attributes.getText();

    mACL = attributes.getACL();
    mExtDomains = attributes.getExtDomains();

    setContentMode(attributes.getContentMode());

    // Configure proxy
    boolean ok = setProxyMode(mProxyMode, null);
    // A failed proxy setup is only printed; loading still goes ahead below.
    if (!ok) {
      System.out.println("Failed to set proxy to mode " + attributes.getProxyMode());
    }

    this.setBinuInternal(attributes.isInternalSite());

    // Inline text takes precedence over the URL and is rendered directly, without passing through
    // the routing in the overridden loadUrl.
    if ((text != null) && !(text.isEmpty())) {
      this.loadDataWithBaseURL(destHost, text, "text/html", null, destHost);
    } else {
      externalMode = mProxyMode == ProxyMode.EXTERNAL;
      mReload = true;
      // Goes through the overridden loadUrl, so the mode set above decides between the dialog, a
      // custom tab and a proxied load.
      this.loadUrl(this.mUrl, null);
    }

  }

  /**
   * Returns true when a ProxyConfig was built or a proxy receiver was called, and false when no
   * receiver matched or reflection threw.
   */
  public boolean setProxyMode(ProxyMode mode, String noProxyHosts) {
    this.mProxyMode = mode;

    if (mode == ProxyMode.NATIVE) {
      InetSocketAddress isa = Http.getProxySocketAddress();
      // The proxy host is the app id joined to the proxy socket's host name, so app id A and host
      // H give A.H, always on port 80.
      String phost = BinuProxy.getBinuAppId() + "." + isa.getHostName();
      int pport = 80;

      System.setProperty("http.proxyHost", phost);
      System.setProperty("http.proxyPort", Integer.toString(pport));
      // Non-proxy hosts are written only when given; a null argument leaves any earlier value in
      // place.
      if (noProxyHosts != null) {
        System.setProperty("http.nonProxyHosts", noProxyHosts);
        System.setProperty("https.nonProxyHosts", noProxyHosts);
      }

    } else {
      // Every mode other than NATIVE clears the properties, so proxyHost below reads null.
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
    String proxyHost = System.getProperty("http.proxyHost");
    // Falls back to 80 when the port property is absent, as in every mode other than NATIVE.
    int proxyPort = nu.bi.binuproxy.Util.getIntValue(System.getProperty("http.proxyPort"), 80);
    proxyOverrideSupported = WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE);

    proxyApplied = false;
    // With override support the config is only built here, and loadUrl applies it through
    // ProxyController before each load; proxyApplied is already set to true at this point.
    if (proxyOverrideSupported) {

      // Without a proxy host (any mode but NATIVE) the web view goes direct
      proxyConfig = proxyHost == null ? new ProxyConfig.Builder().addDirect().build()
          : new ProxyConfig.Builder()
          .addProxyRule(proxyHost + ":" + proxyPort)
          .build();

      proxyApplied = true;
      return true;

    } else {
      // Fallback when proxy override is not supported
      try {

        // Walks the broadcast receivers registered for the application's LoadedApk and calls the
        // first one whose class name ends in ProxyChangeListener$ProxyReceiver, passing a
        // PROXY_CHANGE intent that carries the new ProxyInfo, without sending a system broadcast.
        Context appCtx = getContext().getApplicationContext();

        // Get a ref to the LoadedApk object
        Field apkField = Class.forName("android.app.Application").getField("mLoadedApk");
        apkField.setAccessible(true);
        Object apk = apkField.get(appCtx);

        // Update the ProxyChangeListener(s) for this context
        Field proxyInfoField = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
        proxyInfoField.setAccessible(true);
        ArrayMap<Object, ArrayMap<?, ?>> mReceivers = (ArrayMap<Object, ArrayMap<?, ?>>) proxyInfoField.get(apk);
        for (ArrayMap<?, ?> arr : mReceivers.values()) {
          for (Object o : arr.keySet()) {
            Class<?> clazz = o.getClass();
            if (clazz.getName().endsWith("ProxyChangeListener$ProxyReceiver")) {
              Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", new Class[]{Context.class, Intent.class});
              Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
              Bundle bundle = new Bundle();
              ArrayList<String> noProxyHostArr = new ArrayList<>();
              if (noProxyHosts != null) {
                // The whole non-proxy string becomes a single list entry.
                noProxyHostArr.add(noProxyHosts);
              }
              ProxyInfo pInfo = ProxyInfo.buildDirectProxy(proxyHost, proxyPort, noProxyHostArr);
              bundle.putParcelable("android.intent.extra.PROXY_INFO", pInfo);
              intent.putExtras(bundle);
              onReceiveMethod.invoke(o, appCtx, intent);
              proxyApplied = true;
              // Only the first matching receiver is called.
              return true;
            }
          }
        }
      } catch (final Exception e) {
        Log.e("BinuWebView", "setWebviewProxy: ", e);
      }
    }
    return false;
  }

  /**
   * Clears all four proxy properties and, where supported, removes any WebView proxy override on
   * the given executor; instance fields such as proxyConfig and proxyApplied keep their values.
   */
  public static void resetProxy(Executor e) {
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    System.clearProperty("https.proxyHost");
    System.clearProperty("https.proxyPort");

    if (WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
      // Use ProxyController.clearProxyOverride() to initiate removal and provide
      // a callback to let you know it's done.
      ProxyController.getInstance().clearProxyOverride(e, () -> { });
    }
  }


  /**
   * Pops the top back-stack entry, if there is one, before adding the new fragment, so repeated
   * calls replace the latest entry instead of growing the stack; for example, depth 3 goes to 2
   * and then back to 3. The context must be an AppCompatActivity.
   */
  public void loadBinu(String link) {
    Fragment fragment = ContentFragment.newInstance(link);
    FragmentManager fragmentManager = ((AppCompatActivity) this.getContext()).getSupportFragmentManager();
    FragmentTransaction ft;
    if (fragmentManager.getBackStackEntryCount() > 0){
      fragmentManager.popBackStack();
    }
    ft = fragmentManager.beginTransaction();
    ft.replace(R.id.main_content, fragment).addToBackStack(null).commit();
  }

  public void loadUrl(String src) {
    this.loadUrl(src, null);
  }

  // Loads through WebView's own loadUrl, bypassing the proxy handling below
  public static void loadUrlDirect(BinuWebView view, String src, Map<String, String> headers) {
    view.superLoadUrl(src, headers);
  }

  /**
   * Private bridge so the static loadUrlDirect can reach WebView.loadUrl, because a static method
   * cannot call through super.
   */
  private void superLoadUrl(String src, Map<String, String> headers) {
    super.loadUrl(src, headers);
  }

  public void loadUrl(String src, Map<String, String> headers) {
    // First branch: a DIRECT or EXTERNAL load of a URL that is not a data-free site, made while
    // the free status is FREE or the settings say always free, asks the user through the exit
    // dialog.
    if ((mProxyMode == ProxyMode.DIRECT || mProxyMode == ProxyMode.EXTERNAL) &&
        (BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE || BinuProxy.getSettings().isAlwaysFree()) &&
        !BinuProxy.isDatafreeSite(src) && proxyAllowed) {
      Context ctx = this.getContext();
      ContinueLoadListener onContinue = new ContinueLoadListener(this, false, ctx, src, headers);
      ExitLoadListener onExit = new ExitLoadListener(this);
      Util.showExitDialog(ctx, exitMessage, onContinue, onExit);
      proxyAllowed = false;
      return;
    } else if ((this.mProxyMode != ProxyMode.NATIVE) || proxyApplied || !proxyAllowed || (BinuProxy.FREE_STATUS != BinuProxy.FreeStatus.FREE)) {

      if (this.mProxyMode == ProxyMode.EXTERNAL) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
            .addDefaultShareMenuItem()
            .enableUrlBarHiding()
            .setShowTitle(true)
            .build();
        customTabsIntent.launchUrl(this.getContext(), Uri.parse(src));
        return;
      } else {

        // Caller headers are merged after the binu headers, so a caller value replaces one with
        // the same name.
        Map<String, String> allHeaders = BinuHeaders.getHeaders(true);
        if (headers != null) {
          allHeaders.putAll(headers);
        }
        if (proxyConfig != null && proxyOverrideSupported) {
          Executor e = ContextCompat.getMainExecutor(getContext().getApplicationContext());
          // The load waits until the override is in place; the callback runs on the main executor.
          ProxyController.getInstance().setProxyOverride(proxyConfig, e, () -> super.loadUrl(src, allHeaders));
        } else {
          super.loadUrl(src, allHeaders);
        }
      }
    } else {
      // Remaining case: NATIVE with no proxy applied, the dialog not yet shown, and status FREE,
      // so the user is asked before loading.
      Context ctx = this.getContext();
      ContinueLoadListener onContinue = new ContinueLoadListener(this, false, ctx, src, headers);
      ExitLoadListener onExit = new ExitLoadListener(this);
      Util.showExitDialog(ctx, exitMessage, onContinue, onExit);
      proxyAllowed = false;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // Back steps through page history first and consumes the key; the default handling runs only
    // when there is no history.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (canGoBack()) {
        goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  public void setACL(ArrayList<Pattern> acl) {
    mACL = acl;
  }

}
