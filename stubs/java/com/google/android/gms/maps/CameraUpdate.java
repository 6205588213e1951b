/*
 * Stand-in for CameraUpdate of Google Play services maps (play-services-maps): the bounds and
 * padding a GoogleMap.moveCamera call moves the camera to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
