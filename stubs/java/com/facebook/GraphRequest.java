/*
 * Runs one Graph call per executeAsync on a pool thread, sending the parameters plus access_token,
 * and posts the raw body to the main thread.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the Facebook SDK's GraphRequest (facebook-android-sdk 4.x, not served here): one HTTP call to
 * https://graph.facebook.com/&lt;path&gt; with the parameters and the access token, made off the main thread; the
 * callback gets the answer on the main thread, as the SDK does.
 */
public class GraphRequest {

    private static final String GRAPH_URL = "https://graph.facebook.com";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        mCallback = callback;
    }

    /**
     * Returns nothing, unlike the SDK's executeAsync, which returns a GraphRequestAsyncTask, so a
     * call here cannot be cancelled.
     */
    public void executeAsync() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(request());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onCompleted(response);
                        }
                    }
                });
            }
        });
    }

    private String query() throws IOException {
        final StringBuilder query = new StringBuilder();
        for (String key : mParameters.keySet()) {
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(mParameters.get(key)), "UTF-8"));
        }
        if (mAccessToken != null) {
            query.append(query.length() == 0 ? "" : "&").append("access_token=")
                    .append(URLEncoder.encode(mAccessToken.getToken(), "UTF-8"));
        }
        return query.toString();
    }

    private String request() {
        HttpURLConnection connection = null;
        try {
            final String path = mGraphPath.startsWith("/") ? mGraphPath : "/" + mGraphPath;
            final String query = query();
            final boolean post = mHttpMethod == HttpMethod.POST;
            final URL url = new URL(GRAPH_URL + path + (post || query.isEmpty() ? "" : "?" + query));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(mHttpMethod.name());
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                final OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // An error status still yields its body as a plain raw response, with no error object
            // as the SDK's GraphResponse gives; an IOException yields null.
            final InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in == null) {
                return null;
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.w("GraphRequest", "Graph request " + mGraphPath + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
