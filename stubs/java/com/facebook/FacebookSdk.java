package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook Android SDK's FacebookSdk (com.facebook:facebook-android-sdk 4.x, not served here).
 * The other stand-ins need no set-up, so initialising does nothing.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
