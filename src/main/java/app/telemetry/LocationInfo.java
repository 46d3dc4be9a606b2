/*
 * Holds a location fix, which may be null, and a country code, both supplied by the caller. It
 * renders them as a JSON array of four strings: latitude, longitude, accuracy and country. The
 * constructor only stores its arguments. isLocationAvailable is a separate check of whether the
 * network or GPS provider is enabled.
 */
package app.telemetry;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

import nu.bi.binuproxy.Util;

/**
 * The last known location, if any, and the network's country, rendered like NetworkSnapshot.
 */
public final class LocationInfo
{
    public final Location location;
    public final String   countryIso;

    public LocationInfo( Context context, Location location, String countryIso )
    {
        this.location   = location;
        this.countryIso = countryIso;
    }

    /**
     * True when either provider is enabled. This says nothing about whether a fix has been
     * obtained.
     */
    public static boolean isLocationAvailable( Context context, LocationManager lm )
    {
        return lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER )
            || lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }

    @Override public final String toString()
    {
        // With no location, the three coordinate slots become empty strings, so the array still
        // has four elements.
        boolean known = location != null;

        return String.format( Locale.US, "[%s, %s, %s, %s]",
            Util.jsonEncode( known ? Double.toString( location.getLatitude() ) : "" ),
            Util.jsonEncode( known ? Double.toString( location.getLongitude() ) : "" ),
            Util.jsonEncode( known ? Float.toString( location.getAccuracy() ) : "" ),
            Util.jsonEncode( countryIso ) );
    }
}
