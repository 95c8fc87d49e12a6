/*
 * Shows a calendar for choosing a day, hands the chosen day to a writing screen from a floating
 * button, and runs a three-slot advertisement banner that rotates over time. Startup asks for
 * phone-state permission. The permission result, or a recheck flagged over the event bus and
 * picked up in onRestart, leads to checkPhoneStatePermission, which fetches the ad configuration
 * and may report a one-time activation. loadAds sorts the returned slots into top, center and
 * bottom and starts adHandler, whose messages 1, 2 and 3 toggle those slots in turn. Impressions
 * and clicks go through reportAdEvent, which sends only between onResume and onStop.
 */
package com.bririlix.pasar.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koma.okhttp.HttpRequests;
import com.bririlix.pasar.LinkOpener;
import com.bririlix.pasar.R;
import com.bririlix.pasar.base.ImageLoader;
import com.bririlix.pasar.base.JsonResponseCallback;
import com.bririlix.pasar.model.ADModel;
import com.bririlix.pasar.model.HttpResponse;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.wdjk.jrweidlib.event.EventBusUtils;
import com.wdjk.jrweidlib.event.PermissionEvent;
import com.wdjk.jrweidlib.params.ParamsBuilder;
import com.wdjk.jrweidlib.utils.DeviceUtils;
import com.wdjk.jrweidlib.utils.PermissionUtils;
import com.wdjk.jrweidlib.utils.PreferenceUtils;
import com.wdjk.jrweidlib.utils.ToastUtil;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.threeten.bp.LocalDate;

/**
 * Serves as the single click listener for the three ad images, their three close buttons and the
 * floating button, and onClick dispatches by view id.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    MaterialCalendarView calendarView;

    private FloatingActionButton floatingButton;
    private ImageView centerImage, bottomImage, topImage, centerCloseButton, bottomCloseButton, topCloseButton;
    private RelativeLayout centerLayout, bottomLayout, topLayout;
    /**
     * These stay null until loadAds receives a response. Throughout the class, a slot counts as
     * present only when it is non-null and has a non-empty image URL.
     */
    private ADModel.Ad_slots topAd, centerAd, bottomAd;
    /**
     * Holds the calendar's current selection as LocalDate.toString text in ISO yyyy-MM-dd form. It
     * starts as today and is forwarded to WriteActivity.
     */
    private String selectedDate;
    /**
     * adDuration and adInterval are seconds taken from the server and multiplied by 1000 for
     * handler delays; both stay 0 until loadAds sets them. screenWidth scales the top and bottom
     * banner heights.
     */
    private int screenWidth, screenHeight, adDuration, adInterval;
    /**
     * resumed gates reportAdEvent. pendingPermissionCheck is set by onPermissionEvent and consumed
     * once in onRestart.
     */
    private boolean resumed, pendingPermissionCheck;

    /**
     * Drives the rotation on the thread that builds the activity. For example, with adDuration 5
     * and adInterval 10, top is shown at 0 s and hidden at 5 s, center is shown at 15 s and hidden
     * at 20 s, and bottom is shown at 30 s, and so on.
     */
    Handler adHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what selects the slot: 1 is top, 2 is center, 3 is bottom. A visible slot is hidden;
            // a hidden slot is shown.
            switch (msg.what) {
                case 1:
                    // After hiding, the next present slot is queued after adInterval, in the order
                    // top, center, bottom, wrapping around and skipping absent slots.
                    if (topLayout.getVisibility() == View.VISIBLE) {
                        topLayout.setVisibility(View.GONE);

                        if (centerAd != null && !TextUtils.isEmpty(centerAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                        } else if (bottomAd != null && !TextUtils.isEmpty(bottomAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                        } else {
                            // When neither other slot is present, the same slot comes back after
                            // the interval.
                            adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                        }
                    } else {
                        // The impression is reported before the slot is shown, and the same
                        // message is queued to hide it after adDuration.
                        reportAdEvent(topAd, "1");
                        topLayout.setVisibility(View.VISIBLE);
                        adHandler.sendEmptyMessageDelayed(1, adDuration * 1000);
                    }
                    break;
                case 2:
                    if (centerLayout.getVisibility() == View.VISIBLE) {
                        centerLayout.setVisibility(View.GONE);
                        if (bottomAd != null && !TextUtils.isEmpty(bottomAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                        } else if (topAd != null && !TextUtils.isEmpty(topAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                        } else
                            adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                    } else {
                        reportAdEvent(centerAd, "1");
                        centerLayout.setVisibility(View.VISIBLE);
                        adHandler.sendEmptyMessageDelayed(2, adDuration * 1000);
                    }
                    break;
                case 3:
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                        if (topAd != null && !TextUtils.isEmpty(topAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                        } else if (centerAd != null && !TextUtils.isEmpty(centerAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                        } else
                            adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                    } else {
                        reportAdEvent(bottomAd, "1");
                        bottomLayout.setVisibility(View.VISIBLE);
                        adHandler.sendEmptyMessageDelayed(3, adDuration * 1000);
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well; it is not overridden
            // here.
            return false;
        }
    });


    /**
     * Posts an ad event, "1" for an impression or "2" for a click, carrying the slot's ad, slot
     * and image ids. It reads those fields from ad, so it needs a loaded slot. Outside onResume to
     * onStop, nothing is sent.
     */
    private void reportAdEvent(ADModel.Ad_slots ad, String event) {
        if (resumed) {
            String params = new ParamsBuilder().put("app_id", getPackageName())
                    .put("ad_id", ad.getAd_id())
                    .put("ad_slot_id", ad.getId())
                    .put("ad_image_id", ad.getAd_image_id())
                    .put("event", event)
                    .build();
            // The response is ignored, so a failed report has no effect on the UI.
            HttpRequests.request("https://ads-api.example/api/tool/up/ad-events").body(params).execute(new JsonResponseCallback<HttpResponse>(HttpResponse.class) {
                @Override
                public void onResult(boolean success, HttpResponse httpResponse, Request request, Response response) {
                }
            });
        }
    }

    /**
     * Sends device details and receives the tool timing plus the ad slots. It must run after
     * onCreate has looked up the image views and screenWidth, because the callback resizes those
     * views.
     */
    private void loadAds() {
        String params = new ParamsBuilder().put("app_id", getPackageName())
                .put("device_id", DeviceUtils.getDeviceId(HomeActivity.this))
                .put("device_platform", "android")
                .put("device_brand", DeviceUtils.getBrand())
                .put("device_os_ver", DeviceUtils.getOsVersion())
                .put("device_os", "android")
                .put("device_network", DeviceUtils.getNetworkType(HomeActivity.this))
                .build();

        HttpRequests.request("https://ads-api.example/api/tool/ads").body(params).execute(new JsonResponseCallback<ADModel>(ADModel.class) {
            @Override
            public void onResult(boolean success, ADModel adModel, Request request, Response response) {
                // With a null model, no slot is assigned and no rotation starts.
                if (adModel != null) {
                    adDuration = adModel.getTool().getAd_duration();
                    adInterval = adModel.getTool().getAd_interval();

                    List<ADModel.Ad_slots> ads = adModel.getAd_slots();
                    // Null entries are skipped. A later entry of the same group replaces an
                    // earlier one, so the last one wins.
                    for (int i = 0; i < ads.size(); i++) {
                        if (ads.get(i) != null) {
                            ADModel.Ad_slots ad = ads.get(i);
                            // Types 1 and 3 go to the top slot, types 2 and 4 to the bottom slot,
                            // and every other type to the center.
                            if (ad.getType() == 1 || ad.getType() == 3) {
                                topAd = ad;
                                // The image height is the screen width divided by the ad's
                                // width-to-height ratio. For example, a 720×360 ad gives a ratio
                                // of 2, so on a 1080-pixel-wide screen the height becomes 540.
                                double aspectRatio = topAd.getWidth() / topAd.getHeight();
                                topImage.getLayoutParams().height = (int) (screenWidth / aspectRatio);
                                topImage.setLayoutParams(topImage.getLayoutParams());
                                ImageLoader.getInstance().loadImage(HomeActivity.this, topAd.getAd_image_url(), topImage, false);
                            } else if (ad.getType() == 2 || ad.getType() == 4) {
                                bottomAd = ad;
                                double aspectRatio = bottomAd.getWidth() / bottomAd.getHeight();
                                bottomImage.getLayoutParams().height = (int) (screenWidth / aspectRatio);
                                bottomImage.setLayoutParams(bottomImage.getLayoutParams());

                                // The bottom container gets the same height so that its box fits
                                // the scaled image.
                                bottomLayout.getLayoutParams().height = (int) (screenWidth / aspectRatio);
                                bottomLayout.setLayoutParams(bottomLayout.getLayoutParams());

                                ImageLoader.getInstance().loadImage(HomeActivity.this, bottomAd.getAd_image_url(), bottomImage, false);
                            } else {
                                centerAd = ad;
                                // The center image keeps its layout size and is loaded through the
                                // loader's shorter overload.
                                ImageLoader.getInstance().loadImage(HomeActivity.this, centerAd.getAd_image_url(), centerImage);
                            }
                        }
                    }

                    // Only one slot is started, chosen in the priority top, center, bottom. Its
                    // hide message is queued for adDuration, and the handler takes over from
                    // there.
                    if (ads.size() > 0) {
                        if (topAd != null && !TextUtils.isEmpty(topAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(1, adDuration * 1000);
                            topLayout.setVisibility(View.VISIBLE);
                            reportAdEvent(topAd, "1");
                        } else if (centerAd != null && !TextUtils.isEmpty(centerAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(2, adDuration * 1000);
                            centerLayout.setVisibility(View.VISIBLE);
                            reportAdEvent(centerAd, "1");
                        } else if (bottomAd != null && !TextUtils.isEmpty(bottomAd.getAd_image_url())) {
                            adHandler.sendEmptyMessageDelayed(3, adDuration * 1000);
                            bottomLayout.setVisibility(View.VISIBLE);
                            reportAdEvent(bottomAd, "1");
                        }
                        // Logs the interval and the duration the server sent.
                        Log.d("timeservice", "停留间隔 :" + adInterval + "    " + "停留时长:" + adDuration);

                    }
                }
            }
        });
    }

    /**
     * Once permission is granted, ads are loaded on each call. Activation is reported only while
     * the stored flag is still true.
     */
    private void checkPhoneStatePermission() {
        if (PermissionUtils.hasPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE)) {
            loadAds();

            // The flag defaults to true, so a missing value counts as not yet reported.
            if (PreferenceUtils.getBoolean(this, "isFirstImei", true)) {
                reportActivation();
            }
        } else {
            PermissionUtils.showPermissionTip(HomeActivity.this, getString(R.string.app_need_phone_state_permission));
        }
    }

    private void reportActivation() {
        String params = new ParamsBuilder().put("app_id", getPackageName())
                .put("device_id", DeviceUtils.getDeviceId(this))
                .build();
        HttpRequests.request("https://ads-api.example/api/tool/up/activation").body(params).execute(new JsonResponseCallback<HttpResponse>(HttpResponse.class) {
            @Override
            public void onResult(boolean success, HttpResponse httpResponse, Request request, Response response) {
                // The flag is cleared on any result, successful or not, so activation is attempted
                // until a response arrives.
                PreferenceUtils.putBoolean(HomeActivity.this, "isFirstImei", false);
            }
        });
    }


    /**
     * Delivered on the main thread. It only records the request; the actual recheck waits for
     * onRestart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionEvent(PermissionEvent event) {
        if (event.needRecheck) {
            pendingPermissionCheck = true;
        }
    }

    /**
     * Starts at 0, so the first press is always more than a second after it and shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // A second press within 1000 ms closes the screen. For example, a press 800 ms after the
        // previous one finishes; a press after 1200 ms shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() - lastBackPressTime < 1000) {
            finish();
        } else {
            ToastUtil.show(this, R.string.reclicl_exit);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top:
                reportAdEvent(topAd, "2");
                // Open mode 2 hands the link to LinkOpener; any other mode opens it in
                // WebViewActivity under the extra "loadUrl". The center and bottom cases follow
                // the same rule.
                if (topAd.getOpen_mode() == 2) {
                    LinkOpener.openLink(this, topAd.getAd_link());
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("loadUrl", topAd.getAd_link());
                    startActivity(intent);
                }
                break;

            case R.id.iv_bottom:
                reportAdEvent(bottomAd, "2");
                if (bottomAd.getOpen_mode() == 2) {
                    LinkOpener.openLink(this, bottomAd.getAd_link());
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("loadUrl", bottomAd.getAd_link());
                    startActivity(intent);
                }
                break;

            case R.id.iv_center:
                reportAdEvent(centerAd, "2");
                if (centerAd.getOpen_mode() == 2) {
                    LinkOpener.openLink(this, centerAd.getAd_link());
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("loadUrl", centerAd.getAd_link());
                    startActivity(intent);
                }
                break;

            case R.id.floatingActionButton:
                // Passes the selected day under the extra "date".
                Intent intent = new Intent(this, WriteActivity.class).putExtra("date",selectedDate);
                startActivity(intent);
                break;

            case R.id.close_top:
                // The slot's pending message is dropped first. Otherwise its hide timer would
                // later arrive while the layout is GONE and re-show the closed ad at once. The
                // next slot is then queued just as after a timed hide.
                adHandler.removeMessages(1);
                if (centerAd != null && !TextUtils.isEmpty(centerAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                } else if (bottomAd != null && !TextUtils.isEmpty(bottomAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                } else adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                topLayout.setVisibility(View.GONE);
                break;
            case R.id.close_center:
                adHandler.removeMessages(2);
                if (bottomAd != null && !TextUtils.isEmpty(bottomAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                } else if (topAd != null && !TextUtils.isEmpty(topAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                } else adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                centerLayout.setVisibility(View.GONE);
                break;
            case R.id.close_bottom:
                adHandler.removeMessages(3);
                if (topAd != null && !TextUtils.isEmpty(topAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(1, adInterval * 1000);
                } else if (centerAd != null && !TextUtils.isEmpty(centerAd.getAd_image_url())) {
                    adHandler.sendEmptyMessageDelayed(2, adInterval * 1000);
                } else adHandler.sendEmptyMessageDelayed(3, adInterval * 1000);
                bottomLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Registers for PermissionEvent; onDestroy unregisters.
        EventBusUtils.register(this);

        calendarView = findViewById(R.id.materialCalendarView);
        // Selects today on the calendar and mirrors it in selectedDate, so the floating button has
        // a date before any tap.
        calendarView.setSelectedDate(LocalDate.now());
        selectedDate = LocalDate.now().toString();
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Updates selectedDate on every selection change.
                selectedDate = date.getDate().toString();
            }
        });
        floatingButton = findViewById(R.id.floatingActionButton);

        topImage = findViewById(R.id.iv_top);
        centerImage = findViewById(R.id.iv_center);
        bottomImage = findViewById(R.id.iv_bottom);

        bottomCloseButton = findViewById(R.id.close_bottom);
        centerCloseButton = findViewById(R.id.close_center);
        topCloseButton = findViewById(R.id.close_top);

        topLayout = findViewById(R.id.rl_top);
        centerLayout = findViewById(R.id.rl_center);
        bottomLayout = findViewById(R.id.rl_bottom);

        topCloseButton.setOnClickListener(this);
        centerCloseButton.setOnClickListener(this);
        bottomCloseButton.setOnClickListener(this);

        bottomImage.setOnClickListener(this);
        centerImage.setOnClickListener(this);
        topImage.setOnClickListener(this);
        floatingButton.setOnClickListener(this);

        // Reads the pixel size of the default display; the width is used later to size the
        // banners.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.d("width_height", "width: " + screenWidth + "  " + "height:" + screenHeight);

        // Request code 0x1 is matched in onRequestPermissionsResult.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 0x1);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        // Drops every queued rotation message so none touches views after destruction.
        adHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks whatever the user answered; checkPhoneStatePermission decides between loading
        // ads and showing the tip.
        if (requestCode == 0x1) {
            checkPhoneStatePermission();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag is cleared after the recheck, so one event leads to one recheck on the next
        // restart.
        if (pendingPermissionCheck) {
            checkPhoneStatePermission();
            pendingPermissionCheck = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets reportAdEvent send while the screen is in the foreground.
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, so rotation messages that fire in the background do not report
        // impressions.
        resumed = false;
    }



}
