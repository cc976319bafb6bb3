/*
 * Stand-in for Google Maps' marker options: where the marker stands and its title.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng oPosition;
    private String cTitle = "";

    public MarkerOptions position(LatLng latLng) {
        oPosition = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        cTitle = title;
        return this;
    }

    @Override
    public String toString() {
        return cTitle + " at " + oPosition;
    }
}
