/*
 * Stand-in for Google Play services' fused location client: it asks the platform's
 * LocationManager for GPS fixes and hands each one to the LocationCallback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager oManager;
    private final Map<LocationCallback, LocationListener> aListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        oManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener oListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        aListeners.put(callback, oListener);
        // Only the GPS provider is asked, at the shorter interval with no minimum distance, unlike
        // Google Play services, which fuses several location sources.
        oManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getMinTime(), 0,
                oListener, looper == null ? Looper.myLooper() : looper);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener oListener = aListeners.remove(callback);
        if (oListener != null) {
            oManager.removeUpdates(oListener);
        }
        return Tasks.forResult(null);
    }
}
