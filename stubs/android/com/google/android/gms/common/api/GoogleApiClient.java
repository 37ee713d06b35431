// Stand-in for Google Play services' GoogleApiClient: a plain handle; nothing connects or fails.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /** The stand-in never fails to connect, so the listener is never called. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
