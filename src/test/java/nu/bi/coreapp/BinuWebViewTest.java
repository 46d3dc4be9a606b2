/*
 * Tests BinuWebView and BinuWebViewClient on a running MainActivity: applying a webview node, the
 * exit-zone dialog, browser targets, ACL blocking, external domains and binu- links that open
 * content pages. BinuProxy's instance, receiver and FREE_STATUS are static, so setUp and tearDown
 * save, clear and restore them. setUp also waits for the start's config fetch before every test
 * begins. node and setPage build the view's settings from webview XML parsed by TreeBuilder.
 */
package nu.bi.coreapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentManager;
import java.io.StringReader;
import nu.bi.binuapp.MainActivity;
import nu.bi.binuproxy.BinuProxy;
import nu.bi.coreapp.layoutnodes.WebviewNode;
import nu.bi.coreapp.styles.ExternalURLSpan;
import nu.bi.coreapp.styles.InternalURLSpan;
import nu.bi.coreapp.treebuilder.TagNode;
import nu.bi.coreapp.treebuilder.TreeBuilder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class BinuWebViewTest {
  static final String PAGE = "http://localhost:8471/pages/web.html";
  MainActivity activity;
  BinuWebView view;
  /**
   * FREE_STATUS as found before the test, put back in tearDown.
   */
  BinuProxy.FreeStatus saved;

  // Each test has a new Application: the receiver registered with the last one can't be unregistered
  static void resetProxy() {
    BinuProxy.instance = null;
    BinuProxy.networkReceiver = null;
  }

  @Before public void setUp() throws Exception {
    saved = BinuProxy.FREE_STATUS;
    BinuProxy.FREE_STATUS = BinuProxy.FreeStatus.UNKNOWN;
    resetProxy();
    PlatformStub.start(8471, 8472);
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The start fetches a FREE config: it lands before each test sets the status that it needs
    AppTest.settle(() -> BinuProxy.FREE_STATUS == BinuProxy.FreeStatus.FREE);
    BinuProxy.FREE_STATUS = BinuProxy.FreeStatus.UNKNOWN;
    view = new BinuWebView(activity);
  }

  @After public void tearDown() {
    BinuProxy.FREE_STATUS = saved;
    // externalMode is static, so it is turned off for the next test.
    BinuWebView.externalMode = false;
    resetProxy();
  }

  /**
   * Parses one self-closed webview tag, attributes single-quoted, and wraps the TagNode in a
   * WebviewNode.
   */
  static WebviewNode node(String attrs) throws Exception {
    return new WebviewNode((TagNode) new TreeBuilder().parseXML(new StringReader("<webview " + attrs + "/>")));
  }

  void setPage() throws Exception {
    // The Java "\\." becomes the regex "\." in the ext attribute, so it matches a literal dot.
    view.setData(node("url='" + PAGE + "' proxy='DIRECT' js='false' acl='localhost' ext='example\\.org'"));
  }

  static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

  @Test public void setDataAppliesTheNode() throws Exception {
    setPage();
    assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
    assertEquals(BinuWebView.ProxyMode.DIRECT, view.getProxyMode());
    assertFalse(view.getSettings().getJavaScriptEnabled());
    // The pattern built from 'localhost' also matches upper case.
    assertTrue(view.mACL.get(0).matcher("LOCALHOST").matches());
    assertTrue(view.mExtDomains.get(0).matcher("example.org").matches());
    // The platform's headers go with each load, and the caller's with them
    assertEquals("1234", shadowOf(view).getLastAdditionalHttpHeaders().get("X-Binu-App-Id"));
    view.loadUrl(PAGE, java.util.Map.of("X-Extra", "1"));
    assertEquals("1", shadowOf(view).getLastAdditionalHttpHeaders().get("X-Extra"));
  }

  @Test public void leavingTheFreeZoneAsksFirst() throws Exception {
    // FREE plus a URL outside the allowed hosts opens the exit dialog. The negative button leaves
    // nothing loaded.
    BinuProxy.FREE_STATUS = BinuProxy.FreeStatus.FREE;
    String out = "http://example.org/";
    view.setData(node("url='" + out + "' proxy='DIRECT'"));
    AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(view.exitMessage, ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
    assertFalse(view.exitMessage.isEmpty());
    exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    idle();
    assertNull(shadowOf(view).getLastLoadedUrl());

    // Even with proxyAllowed set, loadUrl asks again with a new dialog, and only the positive
    // button loads the URL.
    view.proxyAllowed = true;
    view.loadUrl(out);
    AlertDialog go = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotSame(exit, go);
    go.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals(out, shadowOf(view).getLastLoadedUrl());
  }

  @Test public void browserTargetOpensCustomTab() throws Exception {
    // A browser target starts an ACTION_VIEW intent with a Custom Tabs session extra, and the web
    // view itself loads nothing.
    view.setData(node("url='http://example.org/' target='browser'"));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.org/", intent.getDataString());
    assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    assertNull(shadowOf(view).getLastLoadedUrl());
  }

  @Test public void clientBlocksOutsideAclAndSendsExtOut() throws Exception {
    setPage();
    BinuWebViewClient client = new BinuWebViewClient();
    // A host outside the ACL is consumed and replaced by blockedMessage, passed to
    // loadDataWithBaseURL.
    assertTrue(client.shouldOverrideUrlLoading(view, "http://other.host/x"));
    assertEquals(view.blockedMessage, shadowOf(view).getLastLoadDataWithBaseURL().data);
    // A host matching ext is also consumed and sent out as ACTION_VIEW.
    assertTrue(client.shouldOverrideUrlLoading(view, "http://example.org/a"));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.org/a", intent.getDataString());
    // An allowed URL still returns true, because the view loads it itself through loadUrl.
    assertTrue(client.shouldOverrideUrlLoading(view, "http://localhost:8471/pages/other.html"));
    assertEquals("http://localhost:8471/pages/other.html", shadowOf(view).getLastLoadedUrl());
  }

  /**
   * Reads the url argument of the fragment now in main_content.
   */
  String shownUrl() {
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_content)
        .requireArguments().getString("url");
  }

  @Test public void linksOpenContentPagesOrOutside() throws Exception {
    FragmentManager fm = activity.getSupportFragmentManager();
    String second = "http://localhost:8471/pages/second.xml";
    // The binu- prefix opens the rest of the URL as a content page, adding one back stack entry.
    assertTrue(new BinuWebViewClient().shouldOverrideUrlLoading(view, "binu-" + second));
    idle();
    assertEquals(second, shownUrl());
    assertEquals(1, fm.getBackStackEntryCount());

    // InternalURLSpan takes the same route, so a second page adds a second entry.
    new InternalURLSpan("binu-http://localhost:8471/pages/home.xml").onClick(view);
    idle();
    assertEquals("http://localhost:8471/pages/home.xml", shownUrl());
    assertEquals(2, fm.getBackStackEntryCount());

    new ExternalURLSpan("http://example.org/").onClick(view);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://example.org/", intent.getDataString());
  }
}
