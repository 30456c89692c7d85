package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's LoginManager (facebook-android-sdk 4.x, not served here). A login is granted
 * without a Facebook screen: a little later, on the main thread as with the SDK, a new current AccessToken holding
 * the asked permissions (plus those already granted) reaches the AccessTokenTrackers. logOut() clears the token.
 */
public class LoginManager {

    private static LoginManager sInstance;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final Set<String> granted = new HashSet<>(permissions);
                final AccessToken current = AccessToken.getCurrentAccessToken();
                if (current != null) {
                    granted.addAll(current.getPermissions());
                }
                final String token = "EAA" + UUID.randomUUID().toString().replace("-", "");
                AccessToken.setCurrentAccessToken(new AccessToken(token, granted));
            }
        });
    }
}
