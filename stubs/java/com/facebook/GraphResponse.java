package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (facebook-android-sdk 4.x, not served here): the body the Graph
 * server answered (null when the request did not get an answer).
 */
public class GraphResponse {

    private final String mRawResponse;

    GraphResponse(String rawResponse) {
        mRawResponse = rawResponse;
    }

    public String getRawResponse() {
        return mRawResponse;
    }
}
