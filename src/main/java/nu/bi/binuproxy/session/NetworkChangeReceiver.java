/*
 * One shared receiver. On each broadcast it takes a fresh network snapshot, reduces it to OFFLINE,
 * WIFI or ONLINE, and passes that to BinuProxy as a connectivity change.
 */
package nu.bi.binuproxy.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.telemetry.NetworkSnapshot;
import nu.bi.binuproxy.BinuProxy;

/**
 * On a connectivity change it captures the network and reports OFFLINE, WIFI or ONLINE.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

  /**
   * getInstance returns this same object every time, so registering and unregistering can use one
   * reference.
   */
  private static final NetworkChangeReceiver sInstance = new NetworkChangeReceiver();

  public static NetworkChangeReceiver getInstance() {
    return sInstance;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    NetworkInfo n = NetworkSnapshot.capture(context).networkInfo;
    // No network info, or a network that is not connected, gives OFFLINE. Connected Wi-Fi gives
    // WIFI, and any other connected type, such as mobile, gives ONLINE.
    BinuProxy.NetStatus status = (n == null || !n.isConnected()) ? BinuProxy.NetStatus.OFFLINE
        : n.getType() == ConnectivityManager.TYPE_WIFI ? BinuProxy.NetStatus.WIFI : BinuProxy.NetStatus.ONLINE;
    BinuProxy.onNetworkChange(BinuProxy.NETWORK_CONNECTIVITY_CHANGE, status);
  }
}
