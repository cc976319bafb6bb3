/*
 * Stand-in for Google Play services' location settings request. The stand-in's settings check
 * only asks whether the GPS provider is on, so the requests are not kept.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
