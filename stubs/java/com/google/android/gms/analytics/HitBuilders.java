package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics, not served here): builds the parameters
 * of a screen-view hit.
 */
public class HitBuilders {

    public static class AppViewBuilder {

        public Map<String, String> build() {
            final Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}
