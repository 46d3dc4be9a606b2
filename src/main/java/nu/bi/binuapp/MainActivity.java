/*
 * Starts the standalone app by packing its deployment, ids, URLs, colours and feature switches
 * from resources and BuildConfig into a Bundle, handing it to setAppAttributes, and only then
 * letting the base activity's onCreate run.
 */
package nu.bi.binuapp;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import nu.bi.coreapp.BinuActivity;
import nu.bi.coreapp.BinuAppAttributes;

final public class MainActivity extends BinuActivity {

    private static final String TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "onCreate: " + this);

        Resources res = getResources();
        // Colours go in as the decimal string of the resource's packed ARGB int, so opaque white
        // becomes "-1"; showVideoAd is fixed to false, and deployment and configUrl come from
        // BuildConfig rather than from resources.
        Bundle b = new Bundle();
        b.putString("deployment", BuildConfig.PROXY_NAME);
        b.putInt("binuAppId", res.getInteger(R.integer.binuAppId));
        b.putString("appNodeUrl", getString(R.string.homeUrl));
        b.putString("mode", BinuAppAttributes.DeployMode.STANDALONE.name());
        b.putInt("buildId", res.getInteger(R.integer.buildId));
        b.putString("productCode", getString(R.string.productCode));
        b.putString("channel", getString(R.string.channel));
        b.putBoolean("showVideoAd", false);
        b.putString("abColor", Integer.toString(res.getColor(R.color.actionBarColor)));
        b.putString("sbColor", Integer.toString(res.getColor(R.color.statusBarColor)));
        b.putBoolean("abDarkIcon", res.getBoolean(R.bool.useDarkActionBarIcons));
        b.putBoolean("showSplash", res.getBoolean(R.bool.useSplashScreen));
        b.putBoolean("useLocation", res.getBoolean(R.bool.locationPermission));
        b.putBoolean("useStorage", res.getBoolean(R.bool.storagePermission));
        b.putString("configUrl", BuildConfig.CONFIG_URL);
        // The attributes are set before super.onCreate, so they already exist when the base
        // class's onCreate runs.
        setAppAttributes(b);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
