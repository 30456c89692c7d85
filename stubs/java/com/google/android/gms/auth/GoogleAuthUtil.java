package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (play-services-auth, not served here): hands out an OAuth
 * token for a Google account of the device, without asking the user; an account the device does not hold is
 * refused as by Play services ("BadUsername").
 */
public final class GoogleAuthUtil {

    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                return "ya29." + UUID.randomUUID().toString().replace("-", "");
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
