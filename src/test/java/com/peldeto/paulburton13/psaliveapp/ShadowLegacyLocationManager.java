package com.peldeto.paulburton13.psaliveapp;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;

/**
 * The host's LocationManager as Android gives it to an app that targets SDK 28, like this one.
 * Android refuses the GpsStatus listener only to apps targeting SDK 31 and up; Robolectric refuses
 * it by the device's API level, so Main could neither start nor be destroyed on SDK 35. Registered in
 * robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowLegacyLocationManager extends ShadowLocationManager {

    private final HashSet<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        listeners.add(listener);
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        listeners.remove(listener);
    }
}
