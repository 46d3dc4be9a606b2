package nu.bi.binuproxy;

/**
 * The platform's servers. Each deployment is one canonical instance, so settings compare them by
 * reference. PRODUCTION points at the platform stand-in on this machine (stubs/PlatformStub.java).
 */
public enum Deployment {
  PRODUCTION("localhost:8472", "localhost:8473");

  /** Host and port of the image optimizer. */
  public final String mImageServer;
  /** Host and port of the data-free proxy. */
  public final String mProxyServer;

  Deployment(String imageServer, String proxyServer) {
    mImageServer = imageServer;
    mProxyServer = proxyServer;
  }
}
