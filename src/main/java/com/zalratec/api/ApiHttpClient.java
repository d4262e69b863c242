package com.zalratec.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalratec.Constants;

/**
 * HTTP access to the app's server; urls are relative to Constants.SERVER_URL.
 */
public class ApiHttpClient {

    private static AsyncHttpClient mClient = new AsyncHttpClient();
    private static SyncHttpClient mSyncClient = new SyncHttpClient();

    public static String getAbsoluteApiUrl(String partUrl) {
        return Constants.SERVER_URL + partUrl;
    }

    public static void get(String partUrl, AsyncHttpResponseHandler handler) {
        mClient.get(getAbsoluteApiUrl(partUrl), handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        mClient.post(getAbsoluteApiUrl(partUrl), params, handler);
    }

    /**
     * Sends the request on the calling thread; the handler has run when this returns.
     */
    public static void postSync(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        mSyncClient.post(getAbsoluteApiUrl(partUrl), params, handler);
    }
}
