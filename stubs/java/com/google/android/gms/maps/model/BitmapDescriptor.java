/*
 * Stand-in for BitmapDescriptor of Google Play services maps (play-services-maps): a marker icon,
 * here only the hue of a default marker (the stand-in map draws every marker alike).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
