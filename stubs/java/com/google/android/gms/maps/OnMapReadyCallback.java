/*
 * Stand-in for OnMapReadyCallback of Google Play services maps (play-services-maps):
 * SupportMapFragment.getMapAsync calls it with the map once the fragment's view exists.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
