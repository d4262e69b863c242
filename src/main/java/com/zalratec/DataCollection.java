package com.zalratec;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalratec.api.ReadApi;

import org.apache.http.Header;

/**
 * Reports what the user does to the server's usage log (userlog.action).
 */
public class DataCollection {

    private static final String TAG = "DataCollection";

    public static void uploadGoToMarket() {
        upload("market", "", "");
    }

    public static void uploadOpenBook(String bookId) {
        upload("openbook", bookId, "");
    }

    public static void uploadClickBanner(String bannerId, String param) {
        upload("banner", bannerId, param);
    }

    private static void upload(final String type, String ext1, String ext2) {
        ReadApi.userLog(type, ext1, ext2, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, type + ": " + new String(responseBody).trim());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.w(TAG, type + " not reported", error);
            }
        });
    }
}
