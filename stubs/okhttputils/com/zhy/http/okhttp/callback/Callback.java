/*
 * Part of the okhttputils stand-in (see OkHttpUtils): what a request hands its result to. parseNetworkResponse
 * runs on okhttp's worker thread; the other methods run on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    /**
     * No onAfter here, unlike okhttputils' Callback, which calls it after onResponse or onError.
     */
    public abstract void onResponse(T response, int id);
}
