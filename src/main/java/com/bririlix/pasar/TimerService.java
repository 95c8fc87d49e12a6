package com.bririlix.pasar;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

/**
 * Started-only service: counts down once per start request and broadcasts endAction when the time
 * runs out.
 */
public class TimerService extends Service {

    public static String endAction = "end";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("timeservice", "onCreate: TimerService");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("timeservice", "onStartCommand: TimerService");

        // A sticky restart after the process was killed brings no intent; its timers are gone.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        final long remainingTime = bundle.getLong("time", 0);
        final boolean showOnFinish = bundle.getBoolean("isShow", false);
        final int position = bundle.getInt("position", 0);

        // The time is in milliseconds; 90000 logs as 90.
        Log.d("timeservice", "倒计时时间: " + (remainingTime / 1000));

        // Ticks every 1000 ms; a time of 0 or less finishes at once. Each timer sends its own
        // request's values and stops the service only if no later request has arrived.
        new CountDownTimer(remainingTime, 1000) {
            //计时器完成
            @Override
            public void onFinish() {
                sendTimerBroadcast(endAction, remainingTime, showOnFinish, position);
                stopSelf(startId);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

        }.start();

        return super.onStartCommand(intent, flags, startId);
    }


    // 倒计时计时器完成
    private void sendTimerBroadcast(String action, long time, boolean isShow, int position) {
        Intent intent = new Intent(action);
        intent.putExtra("time", time);
        intent.putExtra("isShow", isShow);
        intent.putExtra("position", position);

        sendBroadcast(intent);
    }
}
