package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient (play-services-base, not served here). connect() answers a
 * little later on the main thread, as Play services does: connected with the app's default account, else
 * SIGN_IN_REQUIRED with a resolution that lets the user pick or add a Google account. Once that resolution has been
 * started, the next connect takes the device's Google account as the default, kept for the app across clients while
 * it stays on the device and until clearAccountName (Plus.AccountApi.clearDefaultAccount).
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract boolean isConnecting();

    public abstract boolean isConnected();

    public abstract void connect();

    public abstract void disconnect();

    /** The account the client is connected with (read by Plus.AccountApi), null when not connected. */
    public abstract String getAccountName();

    /** Forgets the app's default account, as clearing the default account does. */
    public abstract void clearAccountName();

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new Client(mContext, mConnectionCallbacks, mFailedListeners);
        }
    }

    private static final class Client extends GoogleApiClient {

        /** The default account chosen through the sign-in resolution, for the whole app. */
        private static String sDefaultAccount;
        /** A sign-in resolution was started and the connect after it has not come yet. */
        private static boolean sResolutionStarted;

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks;
        private final List<OnConnectionFailedListener> mFailedListeners;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mConnecting;
        private boolean mConnected;

        Client(Context context, List<ConnectionCallbacks> connectionCallbacks,
               List<OnConnectionFailedListener> failedListeners) {
            mContext = context.getApplicationContext();
            mConnectionCallbacks = new ArrayList<>(connectionCallbacks);
            mFailedListeners = new ArrayList<>(failedListeners);
        }

        @Override
        public boolean isConnecting() {
            return mConnecting;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public void connect() {
            if (mConnecting || mConnected) {
                return;
            }
            mConnecting = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mConnecting) {
                        return;
                    }
                    mConnecting = false;
                    final Account[] accounts = AccountManager.get(mContext)
                            .getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                    boolean onDevice = false;
                    for (Account account : accounts) {
                        onDevice |= account.name.equals(sDefaultAccount);
                    }
                    if (sResolutionStarted && accounts.length > 0) {
                        sDefaultAccount = accounts[0].name;
                        onDevice = true;
                    }
                    sResolutionStarted = false;
                    if (onDevice) {
                        mConnected = true;
                        for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                            callbacks.onConnected(null);
                        }
                    } else {
                        final Intent pick = AccountManager.newChooseAccountIntent(null, null,
                                new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE}, true, null, null, null, null);
                        final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                                PendingIntent.getActivity(mContext, 0, pick, PendingIntent.FLAG_IMMUTABLE)) {
                            // The resolution is read only to be started.
                            @Override
                            public PendingIntent getResolution() {
                                sResolutionStarted = true;
                                return super.getResolution();
                            }
                        };
                        for (OnConnectionFailedListener listener : mFailedListeners) {
                            listener.onConnectionFailed(result);
                        }
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            mConnecting = false;
            mConnected = false;
        }

        @Override
        public String getAccountName() {
            return mConnected ? sDefaultAccount : null;
        }

        @Override
        public void clearAccountName() {
            sDefaultAccount = null;
        }
    }
}
