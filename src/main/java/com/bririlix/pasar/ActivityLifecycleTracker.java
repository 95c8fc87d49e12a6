/*
 * Tracks how long the app keeps any activity alive and reports it. Each activity creation raises a
 * shared counter and each destruction lowers it; the creation that lifts it from zero stamps a
 * start time. The destruction that brings it back to zero sends the elapsed seconds along with the
 * package name. Activities are also added to and removed from ActivityStack, and each is set to
 * portrait whenever it resumes.
 */
package com.bririlix.pasar;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.koma.okhttp.HttpRequests;
import com.bririlix.pasar.base.JsonResponseCallback;
import com.bririlix.pasar.base.ToolApplication;
import com.bririlix.pasar.model.HttpResponse;
import com.wdjk.jrweidlib.util.ActivityStack;
import com.wdjk.jrweidlib.params.ParamsBuilder;

import okhttp3.Request;
import okhttp3.Response;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Activities created and not yet destroyed; a stopped activity stays counted, so only a
     * destruction can end a session.
     */
    private int activityCount;
    /**
     * Wall-clock millis of the creation that raised the count from zero; read only when the count
     * drops back to zero.
     */
    private long startTime;
    private String logTag = "ToolActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        ActivityStack.addActivity(activity);

        if (activityCount == 0) {
            startTime = System.currentTimeMillis();
        }
        activityCount++;
        Log.d(logTag, activity.getLocalClassName() + "-------onActivityCreated--------" + activityCount);

    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(logTag, activity.getLocalClassName() + "-------onActivityStopped--------" + activityCount);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        Log.d(logTag, activity.getLocalClassName() + "-------onActivityDestroyed-------" + activityCount);

        // Integer division truncates, so a session of 90,700 ms is sent as duration "90".
        if (activityCount == 0) {
            // Report how long the app stayed open, in seconds
            String params = new ParamsBuilder()
                    .put("duration", String.valueOf((System.currentTimeMillis() - startTime) / 1000))
                    .put("app_id", ToolApplication.getAppContext().getPackageName())
                    .build();

            HttpRequests.request("https://api.example/api/tool/up/tool-duration")
                    .body(params)
                    .execute(new JsonResponseCallback<HttpResponse>(HttpResponse.class) {
                        // The reply is ignored and the report is not retried.
                        @Override
                        public void onResult(boolean success, HttpResponse httpResponse, Request request, Response response) {

                        }
                    });
        }

        // Runs for every destroyed activity, after any report, whether or not this one ended the
        // session.
        ActivityStack.removeActivity(activity);
    }


}
