/*
 * Captures a fixed record of carrier and active-network state from TelephonyManager and
 * ConnectivityManager. It passes each capture to SessionManager.updateNetwork and renders the
 * record as a JSON-style array. The operator strings are read first, then the active NetworkInfo,
 * which is read once more if it reports BLOCKED. The network type and roaming flag are derived
 * from that NetworkInfo. toString leaves out networkInfo and countryIso.
 */
package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Locale;

import nu.bi.binuproxy.Util;
import nu.bi.binuproxy.session.SessionManager;

public final class NetworkSnapshot
{
    public final String      operatorName;
    public final String      simOperatorName;
    public final String      networkType;
    public final NetworkInfo networkInfo;
    public final String      networkOperator;
    public final String      countryIso;
    public final String      simOperator;
    /**
     * 1 when roaming, 0 when not, and -1 when there was no active network.
     */
    public final int         roaming;
    public final int         phoneCount;

    public NetworkSnapshot( String operatorName, String simOperatorName, String networkType,
        NetworkInfo networkInfo, String networkOperator, String countryIso,
        String simOperator, int roaming, int phoneCount )
    {
        this.operatorName    = operatorName;
        this.simOperatorName = simOperatorName;
        this.networkType     = networkType;
        this.networkInfo     = networkInfo;
        this.networkOperator = networkOperator;
        this.countryIso      = countryIso;
        this.simOperator     = simOperator;
        this.roaming         = roaming;
        this.phoneCount      = phoneCount;
    }

    @SuppressWarnings( "MissingPermission" )
    public static NetworkSnapshot capture( Context context )
    {
        TelephonyManager t = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
        String operatorName    = t.getNetworkOperatorName();
        String simOperatorName = t.getSimOperatorName();
        String networkOperator = t.getNetworkOperator();
        String countryIso      = t.getNetworkCountryIso();
        String simOperator     = t.getSimOperator();

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
            Context.CONNECTIVITY_SERVICE );
        NetworkInfo n = cm.getActiveNetworkInfo();

        if( n != null ) {
            NetworkInfo.DetailedState d = n.getDetailedState();

            // The second read replaces n and may itself be null, which the null check below
            // handles.
            if( d == NetworkInfo.DetailedState.BLOCKED ) {
                // Poll the active network once more when it reports as blocked.
                n = cm.getActiveNetworkInfo();
            }
        }

        // Compute network type, roaming, and phone count
        String  networkType = "";
        // These defaults stay in place when there is no active network: an empty type and a
        // roaming value of -1.
        int     roaming     = -1;
        int     phoneCount  = t.getPhoneCount();

        if( n != null ) {
            String networkTypeDesc    = n.getTypeName();
            String networkSubtypeDesc = n.getSubtypeName();

            // For example, type "MOBILE" with subtype "LTE" gives "MOBILE-LTE", while a null or
            // empty subtype leaves just "MOBILE".
            if( networkSubtypeDesc != null && !networkSubtypeDesc.isEmpty() ) {
                networkType = networkTypeDesc + '-' + networkSubtypeDesc;
            }
            else {
                networkType = networkTypeDesc;
            }

            roaming = n.isRoaming() ? 1 : 0;
        }

        NetworkSnapshot snapshot = new NetworkSnapshot( operatorName, simOperatorName, networkType,
            n, networkOperator, countryIso, simOperator, roaming, phoneCount );

        // Every capture updates the session manager before returning, so building a report also
        // refreshes the session's network state.
        SessionManager.updateNetwork( snapshot );

        return snapshot;
    }

    @Override public final String toString()
    {
        // Every value goes through Util.jsonEncode as a string, including the numbers, so a
        // roaming value of -1 is written as the encoded string "-1".
        return String.format( Locale.US,
            "["
            + "%s, %s, %s, "
            + "%s, %s, "
            + "%s, %s"
            + "]",

            Util.jsonEncode( operatorName ),
            Util.jsonEncode( simOperatorName ),
            Util.jsonEncode( networkType ),

            Util.jsonEncode( networkOperator ),
            Util.jsonEncode( simOperator ),

            Util.jsonEncode( Integer.toString( roaming ) ),
            Util.jsonEncode( Integer.toString( phoneCount ) )
        );
    }
}
