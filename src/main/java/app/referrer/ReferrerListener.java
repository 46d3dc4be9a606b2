/*
 * Handles the answer from the Play install referrer service. It puts the referrer, or a marker
 * string on failure, under "referral" in the shared proxy settings' extras, and writes a count
 * under "install_referrer" in the given preferences. A successful read stores 0 and ends the
 * connection. An unsupported service stores -1. Any other result stores one fewer than the
 * attempts passed in.
 */
package app.referrer;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.ProxySettings;

public final class ReferrerListener implements InstallReferrerStateListener
{
    public final int                   attempts;
    public final InstallReferrerClient client;
    public final SharedPreferences     preferences;

    public ReferrerListener( InstallReferrerClient client, SharedPreferences preferences, int attempts )
    {
        this.client      = client;
        this.preferences = preferences;
        this.attempts    = attempts;
    }

    /**
     * Disconnection is ignored, so the stored count keeps whatever value it already had.
     */
    @Override public final void onInstallReferrerServiceDisconnected()
    {
    }

    @Override public final void onInstallReferrerSetupFinished( int r )
    {
        ProxySettings s = BinuProxy.getSettings();

        switch( r )
        {
            case InstallReferrerClient.InstallReferrerResponse.OK: {
                try {
                    ReferrerDetails d = client.getInstallReferrer();

                    s.mExtras.put( "referral", d.getInstallReferrer() );
                    // Runs only if the fetch above did not throw, so a RemoteException leaves both
                    // the extras and the stored count unchanged.
                    preferences.edit().putInt( "install_referrer", 0 ).apply();
                }
                catch( RemoteException e ) {
                    Log.e( "Util", "onInstallReferrerSetupFinished: ", e );
                }

                // Reached whether or not the fetch threw.
                client.endConnection();
                break;
            }
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                s.mExtras.put( "referral", "UNSUPPORTED" );
                preferences.edit().putInt( "install_referrer", -1 ).apply();
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                s.mExtras.put( "referral", "SERVICE UNAVAILABLE" );
                preferences.edit().putInt( "install_referrer", attempts - 1 ).apply();
                break;

            // For example, an unknown code 3 with attempts 2 puts "ERROR 3" and stores 1.
            default:
                s.mExtras.put( "referral", "ERROR " + r );
                preferences.edit().putInt( "install_referrer", attempts - 1 ).apply();
        }
    }
}
