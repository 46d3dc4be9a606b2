package nu.bi.coreapp;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * The "binu" object that BinuWebView offers to the page's JavaScript.
 */
public class BinuJSInterface {
  protected BinuWebView mView;
  protected Context mContext;

  public BinuJSInterface(BinuWebView view, Context context) {
    mView = view;
    mContext = context;
  }

  /**
   * Opens link as a content page; JavaScript calls come on a background thread, so the load is
   * posted to the view's thread.
   */
  @JavascriptInterface
  public void loadBinu(final String link) {
    mView.post(() -> mView.loadBinu(link));
  }
}
