/*
 * Stand-in for Google Play services' location API, whose real client only talks to the Google Play
 * services app, which is not here. It hands on to the platform's LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
