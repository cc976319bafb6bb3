/*
 * Stand-in for Google Maps' map: it keeps the markers and the camera, and its fragment shows them
 * as text.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final SupportMapFragment oFragment;
    private final List<MarkerOptions> aMarkers = new ArrayList<>();
    private CameraUpdate oCamera;

    GoogleMap(SupportMapFragment oFragment) {
        this.oFragment = oFragment;
    }

    /**
     * Returns nothing, unlike Google Maps, whose addMarker returns the new Marker; here the
     * options are only kept and shown as text.
     */
    public void addMarker(MarkerOptions options) {
        aMarkers.add(options);
        oFragment.showMap();
    }

    public void moveCamera(CameraUpdate update) {
        oCamera = update;
        oFragment.showMap();
    }

    @Override
    public String toString() {
        StringBuilder cRet = new StringBuilder();
        for (MarkerOptions oMarker : aMarkers) {
            cRet.append("Marker: ").append(oMarker).append("\n");
        }
        if (oCamera != null) {
            cRet.append("Camera: ").append(oCamera).append("\n");
        }
        return cRet.toString();
    }
}
