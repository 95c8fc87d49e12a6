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

    private long remainingTime;
    private boolean showOnFinish;
    private int position;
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

        Bundle bundle = intent.getBundleExtra("bundle");
        remainingTime = bundle.getLong("time", 0);
        showOnFinish = bundle.getBoolean("isShow", false);
        position = bundle.getInt("position", 0);

        // The time is in milliseconds; 90000 logs as 90.
        Log.d("timeservice", "倒计时时间: " + (remainingTime / 1000));

        // Ticks every 1000 ms; a time of 0 or less finishes at once. The timer reads the fields
        // when it finishes, so a later start overwrites the values an earlier timer sends.
        new CountDownTimer(remainingTime, 1000) {
            //计时器完成
            @Override
            public void onFinish() {
                sendTimerBroadcast(endAction, showOnFinish, position);
                stopSelf();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

        }.start();

        return super.onStartCommand(intent, flags, startId);
    }


    // 倒计时计时器完成
    private void sendTimerBroadcast(String action, boolean isShow, int position) {
        Intent intent = new Intent(action);
        intent.putExtra("time", remainingTime);
        intent.putExtra("isShow", isShow);
        intent.putExtra("position", position);

        sendBroadcast(intent);
    }
}
