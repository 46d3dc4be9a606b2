package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import java.util.Map;

/**
 * The exit dialog's "Continue": drops the proxy and loads the URL directly.
 */
public class ContinueLoadListener implements DialogInterface.OnClickListener {
  protected BinuWebView mView;
  protected boolean mRestoreProxyAllowed;
  protected Context mContext;
  protected String mUrl;
  protected Map<String, String> mHeaders;

  /**
   * @param restoreProxyAllowed whether the view's proxyAllowed is set back to true after the load
   */
  public ContinueLoadListener(BinuWebView view, boolean restoreProxyAllowed, Context context, String url, Map<String, String> headers) {
    mView = view;
    mRestoreProxyAllowed = restoreProxyAllowed;
    mContext = context;
    mUrl = url;
    mHeaders = headers;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    BinuWebView.resetProxy(ContextCompat.getMainExecutor(mContext));
    BinuWebView.loadUrlDirect(mView, mUrl, mHeaders);
    if (mRestoreProxyAllowed) mView.proxyAllowed = true;
  }
}
