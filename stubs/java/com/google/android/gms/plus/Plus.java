package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play services' Plus entry point (play-services-plus, not served here): the API and scope
 * to add to a GoogleApiClient, and the account the client is connected with.
 */
public final class Plus {

    public static final Api<Object> API = new Api<>("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient googleApiClient) {
            googleApiClient.clearAccountName();
        }

        @Override
        public String getAccountName(GoogleApiClient googleApiClient) {
            return googleApiClient.getAccountName();
        }
    };

    private Plus() {
    }
}
