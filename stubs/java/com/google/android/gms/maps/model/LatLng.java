/*
 * Stand-in for LatLng of Google Play services maps (play-services-maps): a latitude and a
 * longitude in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
