/*
 * Stand-in for Google Play services' answer to a location settings check that passed.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
