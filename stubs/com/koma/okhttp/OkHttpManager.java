package com.koma.okhttp;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.koma.okhttp.cookie.store.PersistentCookieStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Stand-in for the koma okhttp wrapper, which no registry serves: one OkHttpClient for the app.
 * When the system property "pasar.server" names a server (http://127.0.0.1:8089), every request
 * goes to that server instead, with its path and body unchanged.
 */
public class OkHttpManager {
    private static OkHttpManager instance;
    private static Application context;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    public String debugTag;

    public static void init(Application application) {
        context = application;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    public OkHttpManager setConnectTimeout(long millis) {
        builder.connectTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpManager setReadTimeout(long millis) {
        builder.readTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpManager setWriteTimeout(long millis) {
        builder.writeTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public OkHttpManager setCookieStore(PersistentCookieStore cookieStore) {
        builder.cookieJar(cookieStore);
        return this;
    }

    /**
     * Logs each request under the given tag.
     */
    public OkHttpManager debug(String tag) {
        debugTag = tag;
        return this;
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            final String server = System.getProperty("pasar.server");
            if (server != null) {
                final HttpUrl target = HttpUrl.get(server);
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        HttpUrl url = chain.request().url().newBuilder()
                                .scheme(target.scheme()).host(target.host()).port(target.port()).build();
                        return chain.proceed(chain.request().newBuilder().url(url).build());
                    }
                });
            }
            client = builder.build();
        }
        return client;
    }

    public void post(Runnable runnable) {
        delivery.post(runnable);
    }
}
