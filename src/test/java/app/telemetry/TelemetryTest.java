/*
 * Checks under Robolectric that NetworkSnapshot.capture reads the active network. A roaming LTE
 * mobile network gives type "MOBILE-LTE" and roaming 1, and the snapshot becomes SessionManager's
 * current network. A ReportBuilder report then has keys did, c, a, d and l, with the type at c[2]
 * and the session's device id. With no active network, capture gives "" and -1.
 */
package app.telemetry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import nu.bi.binuproxy.session.SessionManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

  @Test public void captureAndReport() throws Exception {
    Context ctx = RuntimeEnvironment.getApplication();
    NetworkInfo n = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
    // The shadow factory takes only numeric type codes, so the names are set by reflection;
    // capture joins them with a hyphen.
    ReflectionHelpers.setField(n, "mTypeName", "MOBILE");
    ReflectionHelpers.setField(n, "mSubtypeName", "LTE");
    n.setRoaming(true);
    ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
    shadowOf(cm).setActiveNetworkInfo(n);
    NetworkSnapshot s = NetworkSnapshot.capture(ctx);
    assertEquals("MOBILE-LTE", s.networkType);
    assertEquals(1, s.roaming);
    assertSame(s, SessionManager.getNetwork());

    JSONObject j = new JSONObject(new ReportBuilder(ctx, 0).toString());
    for (String k : new String[] {"did", "c", "a", "d", "l"}) assertTrue(k, j.has(k));
    assertEquals("MOBILE-LTE", j.getJSONArray("c").getString(2));
    assertEquals(SessionManager.getDeviceId(), j.getString("did"));

    // Removing the active network tests the no-network case.
    shadowOf(cm).setActiveNetworkInfo(null);
    s = NetworkSnapshot.capture(ctx);
    assertEquals("", s.networkType);
    assertEquals(-1, s.roaming);
  }
}
