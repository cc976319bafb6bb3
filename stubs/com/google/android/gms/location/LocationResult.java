/*
 * Stand-in for Google Play services' location result: the fix handed to a LocationCallback.
 */
package com.google.android.gms.location;

import android.location.Location;

public class LocationResult {
    private final Location oLocation;

    LocationResult(Location oLocation) {
        this.oLocation = oLocation;
    }

    public Location getLastLocation() {
        return oLocation;
    }
}
