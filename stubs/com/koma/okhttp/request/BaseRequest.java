package com.koma.okhttp.request;

import android.util.Log;

import com.koma.okhttp.OkHttpManager;
import com.koma.okhttp.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in (see OkHttpManager): a POST of a JSON body, answered through an AbsCallback.
 */
public class BaseRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String url;
    private String body = "";

    public BaseRequest(String url) {
        this.url = url;
    }

    public BaseRequest body(String json) {
        body = json;
        return this;
    }

    public <T> void execute(final AbsCallback<T> callback) {
        final OkHttpManager manager = OkHttpManager.getInstance();
        final Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        if (manager.debugTag != null) {
            Log.d(manager.debugTag, url + " " + body);
        }
        callback.onBefore(this);
        manager.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(manager, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final T result;
                try {
                    result = callback.convertResponse(response);
                } catch (Exception e) {
                    fail(manager, callback, call, response, e);
                    return;
                }
                manager.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(response.isSuccessful(), result, request, response);
                        callback.onAfter(false, result, call, response, null);
                    }
                });
            }
        });
    }

    private static <T> void fail(OkHttpManager manager, final AbsCallback<T> callback, final Call call,
                                 final Response response, final Exception e) {
        manager.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(false, call, response, e);
                callback.onAfter(false, null, call, response, e);
            }
        });
    }
}
