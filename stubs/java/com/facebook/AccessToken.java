package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken (facebook-android-sdk 4.x, not served here): the token string, its
 * granted permissions, and the current token whose changes reach every started AccessTokenTracker.
 */
public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Set<String> mPermissions;

    public AccessToken(String token, Collection<String> permissions) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /** Replaces the current token and, when it changed, tells the trackers (on the calling, main, thread). */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        final AccessToken old = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        if (old != accessToken) {
            final List<AccessTokenTracker> trackers;
            synchronized (AccessTokenTracker.TRACKERS) {
                trackers = new ArrayList<>(AccessTokenTracker.TRACKERS);
            }
            for (AccessTokenTracker tracker : trackers) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }
}
