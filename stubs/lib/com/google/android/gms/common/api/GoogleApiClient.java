/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services (needs
 * the Google Play services app, which these machines lack): connect() always succeeds and calls
 * back onConnected on the main thread, as a real client answers asynchronously; disconnect()
 * stops what was started through it (LocationServices.FusedLocationApi updates). It never
 * reports a suspension or a failure. Written from its caller, services.TrackerService.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;

        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * Not kept: the stand-in never fails to connect.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Every API is there in the stand-in; the name is not kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context mContext;

    private final List<ConnectionCallbacks> mConnectionCallbacks;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** What disconnect() undoes, added by the APIs used through this client. */
    private final List<Runnable> mDisconnectActions = new ArrayList<>();

    private boolean mConnecting;

    private boolean mConnected;

    private final Runnable mReportConnected = new Runnable() {
        @Override
        public void run() {
            mConnecting = false;
            mConnected = true;
            for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mConnectionCallbacks = new ArrayList<>(builder.mConnectionCallbacks);
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mMainHandler.post(mReportConnected);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void disconnect() {
        mMainHandler.removeCallbacks(mReportConnected);
        mConnecting = false;
        mConnected = false;
        for (Runnable action : mDisconnectActions) {
            action.run();
        }
        mDisconnectActions.clear();
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        mConnectionCallbacks.remove(callbacks);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        // none is kept
    }

    /**
     * Stand-in only: the application context the APIs work with.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Stand-in only: an API registers here what disconnect() must stop.
     */
    public void addDisconnectAction(Runnable action) {
        mDisconnectActions.add(action);
    }
}
