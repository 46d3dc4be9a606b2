package nu.bi.binuproxy.http;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import nu.bi.binuproxy.BinuProxy;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The project's HTTP client, and Picasso over it. It goes direct (Proxy.NO_PROXY), whatever a web
 * view sets in http.proxyHost.
 */
public class Http {

  public static final OkHttpClient mClient = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();

  public static Picasso mPicasso;

  public static void init(Context context) {
    if (mPicasso == null) {
      mPicasso = new Picasso.Builder(context).downloader(new OkHttp3Downloader(mClient)).build();
    }
  }

  /**
   * The body of a GET; an answer other than 2xx throws.
   */
  public static String get(String url) throws IOException {
    Request request = new Request.Builder().url(url).build();
    try (Response response = mClient.newCall(request).execute()) {
      if (!response.isSuccessful()) {
        throw new IOException(response.code() + " for " + url);
      }
      return response.body().string();
    }
  }

  /**
   * The data-free proxy of the settings' deployment, unresolved.
   */
  public static InetSocketAddress getProxySocketAddress() {
    String[] hostPort = BinuProxy.getSettings().mDeployment.mProxyServer.split(":");
    return InetSocketAddress.createUnresolved(hostPort[0], Integer.parseInt(hostPort[1]));
  }
}
