package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope (play-services-base, not served here): an OAuth scope.
 */
public final class Scope {

    public Scope(String scopeUri) {
    }
}
