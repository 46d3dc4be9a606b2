/*
 * Builds a telemetry report in its constructor from a network snapshot, a coarse last-known
 * location, and app and device info. buildPayload formats these as JSON members keyed did, aid,
 * ux, c, a, d, l and mid. The nested objects are inserted through their own toString, and toString
 * wraps the payload in braces.
 */
package app.telemetry;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

import nu.bi.binuproxy.Util;

public final class ReportBuilder
{
    public final String          appId;
    public final long            timestamp;
    public final NetworkSnapshot networkSnapshot;
    public final LocationInfo    locationInfo;
    public final AppInfo         appInfo;
    public final DeviceInfo      deviceInfo;

    public ReportBuilder( Context context, long timeStamp )
    {
        this.timestamp = timeStamp;
        this.networkSnapshot = NetworkSnapshot.capture( context );

        // The network's country code is passed to LocationInfo along with the location.
        String countryIso = networkSnapshot.countryIso;

        // Location
        LocationManager lm = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        Criteria c = new Criteria();

        c.setAccuracy( Criteria.ACCURACY_COARSE );

        String provider = lm.getBestProvider( c, true );
        // The conditions are checked left to right. A location is read only when an enabled coarse
        // provider exists, location is available and coarse permission is granted; otherwise
        // LocationInfo gets null.
        Location l      =

            provider != null
            && LocationInfo.isLocationAvailable( context, lm )
            && context.checkCallingOrSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION )
                == PackageManager.PERMISSION_GRANTED
                    ? lm.getLastKnownLocation( provider ) : null;

        this.locationInfo = new LocationInfo( context, l, countryIso );
        this.appInfo      = new AppInfo( context );
        this.deviceInfo   = new DeviceInfo( context );
        // appId is always empty, so "aid" is the encoded empty string.
        this.appId        = "";
    }

    public final String buildPayload()
    {
        // Returns the members without the outer braces, which toString adds.
        return String.format( Locale.US,
            "\"did\":%s,\"aid\":%s,\"ux\":%s,"
            + "\"c\":%s,"
            + "\"a\":%s,"
            + "\"d\":%s,"
            + "\"l\":%s,"
            + "\"mid\":%s",
            Util.jsonEncode( deviceInfo.deviceId ),
            Util.jsonEncode( appId ),
            Util.jsonEncode( "" ),

            networkSnapshot,
            appInfo,
            deviceInfo,
            locationInfo,
            Util.jsonEncode( "" )
        );
    }

    @Override public final String toString()
    {
        return "{" + buildPayload() + "}";
    }
}
