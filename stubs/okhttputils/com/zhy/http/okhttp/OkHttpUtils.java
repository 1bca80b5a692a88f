/*
 * Stand-in for okhttputils (com.zhy.http.okhttp), which no registry serves: only the members that the app
 * calls, written from those callers. okhttp3 sends the requests; the callbacks run on the main thread.
 */
package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Null until initClient is called, unlike okhttputils, which falls back to a new OkHttpClient.
     */
    static OkHttpClient getClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
