package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Api (play-services-base, not served here): names an API added to a
 * GoogleApiClient.
 */
public final class Api<O> {

    public Api(String name) {
    }
}
