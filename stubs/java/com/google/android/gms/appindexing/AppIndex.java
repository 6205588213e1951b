/*
 * Stand-in for AppIndex of Google Play services App Indexing (play-services-appindexing), which
 * no registry here serves. API only names the indexing service for GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    public static final Object API = new Object();

    private AppIndex() {
    }
}
