package app.telemetry;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import nu.bi.binuproxy.Util;
import nu.bi.binuproxy.session.SessionManager;

/**
 * The session's device id and the device's make, model and Android version, rendered like
 * NetworkSnapshot.
 */
public final class DeviceInfo
{
    public final String deviceId;

    public DeviceInfo( Context context )
    {
        this.deviceId = SessionManager.getDeviceId();
    }

    @Override public final String toString()
    {
        return String.format( Locale.US, "[%s, %s, %s, %s]",
            Util.jsonEncode( deviceId ),
            Util.jsonEncode( Build.MANUFACTURER ),
            Util.jsonEncode( Build.MODEL ),
            Util.jsonEncode( Build.VERSION.RELEASE ) );
    }
}
