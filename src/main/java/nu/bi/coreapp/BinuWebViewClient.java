/*
 * Routes navigations in a BinuWebView. "binu-" links load as content pages, and domains on the
 * view's external list open in another app. Domains outside its ACL show the blocked message, and
 * everything else is loaded through the view's own loadUrl. Other WebViews get default handling.
 */
package nu.bi.coreapp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class BinuWebViewClient extends WebViewClient {

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The request-based callback delegates to the string form, so both callback paths share one
    // rule set.
    return shouldOverrideUrlLoading(view, request.getUrl().toString());
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning false lets the WebView load the URL itself.
    if (!(view instanceof BinuWebView)) {
      return false;
    }
    BinuWebView bwv = (BinuWebView) view;

    // Internal link, e.g. "binu-http://host/page.xml": open it as a content page
    if (url.startsWith("binu-")) {
      bwv.loadBinu(url.substring("binu-".length()));
      return true;
    }

    String domain = nu.bi.binuproxy.Util.getDomain(url);

    // External domain: open outside the app
    if (matchesAny(bwv.mExtDomains, domain)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is not an
      // activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      view.getContext().startActivity(intent);
      return true;
    }

    // Outside the ACL: not loaded
    if (bwv.mACL != null && !matchesAny(bwv.mACL, domain)) {
      // A null ACL skips this check and allows every domain. A non-null but empty ACL blocks every
      // domain not sent out above.
      view.loadDataWithBaseURL(null, bwv.blockedMessage, "text/html", "utf-8", null);
      return true;
    }

    // The rest goes through BinuWebView's proxy rules
    bwv.loadUrl(url);
    // Returning true stops the WebView's own load, so the URL loads once, through the view's
    // loadUrl.
    return true;
  }

  /**
   * Each pattern must match the whole domain, since it uses matches rather than find. A null list
   * matches nothing.
   */
  private static boolean matchesAny(ArrayList<Pattern> patterns, String domain) {
    if (patterns == null) {
      return false;
    }
    for (Pattern p : patterns) {
      if (p.matcher(domain).matches()) {
        return true;
      }
    }
    return false;
  }
}
