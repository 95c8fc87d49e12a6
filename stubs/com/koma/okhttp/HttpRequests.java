package com.koma.okhttp;

import com.koma.okhttp.request.BaseRequest;

/**
 * Stand-in (see OkHttpManager): the entry point for a request.
 */
public class HttpRequests {

    public static BaseRequest request(String url) {
        return new BaseRequest(url);
    }
}
