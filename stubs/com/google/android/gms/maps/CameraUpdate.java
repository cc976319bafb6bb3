/*
 * Stand-in for Google Maps' camera move: a position and a zoom level.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng oTarget;
    private final float nZoom;

    CameraUpdate(LatLng oTarget, float nZoom) {
        this.oTarget = oTarget;
        this.nZoom = nZoom;
    }

    @Override
    public String toString() {
        return oTarget + " zoom " + nZoom;
    }
}
