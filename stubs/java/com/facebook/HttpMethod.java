package com.facebook;

/**
 * Stand-in for the Facebook SDK's HttpMethod (facebook-android-sdk 4.x, not served here).
 */
public enum HttpMethod {
    GET, POST, DELETE
}
