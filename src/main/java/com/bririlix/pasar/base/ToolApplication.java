/*
 * Sets up process-wide services at startup. It stores itself as a static context, creates the
 * database manager, configures the shared HTTP client and registers an activity lifecycle tracker.
 */
package com.bririlix.pasar.base;

import android.app.Application;
import android.content.Context;

import com.koma.okhttp.OkHttpManager;
import com.koma.okhttp.cookie.store.PersistentCookieStore;
import com.bririlix.pasar.ActivityLifecycleTracker;
import com.bririlix.pasar.db.DatabaseManager;

public class ToolApplication extends Application {

    private static Context appContext;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        appContext = this;

        // 初始化数据库
        DatabaseManager.getInstance();

        OkHttpManager.init(this);
        // All three timeouts are set to 30000, and the cookie store is built from this application
        // context.
        OkHttpManager.getInstance().setConnectTimeout(30000).setReadTimeout(30000).setWriteTimeout(30000).setCookieStore(new PersistentCookieStore(this)).debug("dsfhsu");

        // 注册activity生命周期监听
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }
}
