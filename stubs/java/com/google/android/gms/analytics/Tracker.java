package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics, not served here): keeps the screen name and
 * only logs the hits, nothing leaves the device.
 */
public class Tracker {

    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", "hit " + params + " screen " + mScreenName);
    }
}
