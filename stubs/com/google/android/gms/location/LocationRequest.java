/*
 * Stand-in for Google Play services' location request: how often fixes are wanted. The stand-in
 * always asks the GPS provider, at the shorter of the two intervals.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long nInterval = 3600000L;
    private long nFastestInterval = 3600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long nInterval) {
        this.nInterval = nInterval;
        return this;
    }

    public LocationRequest setFastestInterval(long nFastestInterval) {
        this.nFastestInterval = nFastestInterval;
        return this;
    }

    public LocationRequest setPriority(int nPriority) {
        return this;
    }

    long getMinTime() {
        return Math.min(nInterval, nFastestInterval);
    }
}
