/*
 * Stand-in for Marker of Google Play services maps (play-services-maps): a marker GoogleMap has
 * added, made from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private final LatLng position;

    public Marker(MarkerOptions options) {
        title = options.getTitle();
        position = options.getPosition();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }
}
