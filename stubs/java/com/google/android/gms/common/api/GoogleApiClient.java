/*
 * Stand-in for GoogleApiClient of Google Play services (play-services-base), which the app only
 * builds for App Indexing. There is no indexing service here, so connect and disconnect do nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
