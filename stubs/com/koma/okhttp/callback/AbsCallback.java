package com.koma.okhttp.callback;

import com.koma.okhttp.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in (see OkHttpManager). Order of calls: onBefore on the main thread; convertResponse on
 * the network thread; then on the main thread onResult, or onError when the call or the
 * conversion fails; onAfter last.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onResult(boolean success, T result, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception exception) {
    }

    public void onAfter(boolean isFromCache, T result, Call call, Response response, Exception exception) {
    }
}
