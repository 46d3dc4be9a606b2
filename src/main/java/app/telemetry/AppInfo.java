/*
 * Reads this app's package name, version name and version code once, at construction, and renders
 * them as a JSON array of three strings. When the package manager cannot find the package, the
 * version name becomes "" and the code becomes 0, so construction does not fail.
 */
package app.telemetry;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

import nu.bi.binuproxy.Util;

/**
 * The app's package and version, rendered like NetworkSnapshot.
 */
public final class AppInfo
{
    public final String packageName;
    public final String versionName;
    public final long   versionCode;

    public AppInfo( Context context )
    {
        PackageInfo p = null;

        try {
            p = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
        }
        catch( PackageManager.NameNotFoundException ignored ) {
        }

        this.packageName = context.getPackageName();
        this.versionName = p == null ? "" : p.versionName;
        this.versionCode = p == null ? 0 : p.getLongVersionCode();
    }

    @Override public final String toString()
    {
        // Every value is JSON-quoted, the numeric code too. Code 42 renders as "42", giving for
        // example ["a.b", "1.2", "42"].
        return String.format( Locale.US, "[%s, %s, %s]",
            Util.jsonEncode( packageName ),
            Util.jsonEncode( versionName ),
            Util.jsonEncode( Long.toString( versionCode ) ) );
    }
}
