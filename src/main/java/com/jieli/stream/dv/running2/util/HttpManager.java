package com.jieli.stream.dv.running2.util;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * HTTP GETs to the device (it serves its files on port 8080); answers arrive on OkHttp's threads.
 */
public class HttpManager {
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** Fetches the url; the callback reads the body and closes the response. */
    public static void downloadFile(String url, Callback callback) {
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
