/*
 * Robolectric tests that drive the app's screens as a user would and check what it shows, stores
 * and sends. One MockWebServer, set up in the static block, answers every request. Image paths get
 * file bytes, the ads path gets the encrypted ads list (or a per-test answer, or a dropped
 * connection), and every other path gets a bare code-200 answer, each body passed through
 * DecodeUtil.encode. The dispatcher logs each request as path plus body into requests, which count
 * and sent search. reset clears that log and the switches before each test, and await and idle
 * advance the main looper so queued work and network answers are handled.
 */
package com.bririlix.pasar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.pasar.activity.HomeActivity;
import com.bririlix.pasar.activity.ListActivity;
import com.bririlix.pasar.activity.WebViewActivity;
import com.bririlix.pasar.activity.WriteActivity;
import com.bririlix.pasar.base.ToolApplication;
import com.bririlix.pasar.db.DatabaseManager;
import com.bririlix.pasar.db.Diary;
import com.bririlix.pasar.db.DiaryRepository;
import com.koma.okhttp.OkHttpManager;
import com.koma.okhttp.cookie.store.PersistentCookieStore;
import com.wdjk.jrweidlib.utils.AesUtil;
import com.wdjk.jrweidlib.utils.DecodeUtil;
import com.wdjk.jrweidlib.utils.PreferenceUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, each as a user meets it. The app's requests go (setting pasar.server) to a server
 * that answers as the ad and report servers do, with the ads of stubs/standin/ads.json.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Sent in the ads answer and used to encrypt it; one test also checks that it never appears in
     * the logs.
     */
    private static final String IV = "AAECAwQFBgcICQoLDA0ODw==";
    private static final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher appends from server threads while test code streams
     * over the list.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * volatile because tests set these on the test thread and the dispatcher reads them on a
     * server thread.
     */
    private static volatile String adsAnswer;
    private static volatile boolean disconnect;
    private static String ads;

    static {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is read before any branch, so dropped connections and image fetches are
                // logged too.
                requests.add(request.getPath() + " " + request.getBody().readUtf8());
                try {
                    if (disconnect) {
                        // Drops the socket after reading the request, so the app sees a failed
                        // call with no answer.
                        return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                    } else if (request.getPath().startsWith("/img/")) {
                        // substring(5) strips "/img/", so /img/a.png is read from
                        // stubs/standin/a.png.
                        return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/standin", request.getPath().substring(5)))));
                    }
                    // Three cases: other paths get code 200 with empty data; the ads path gets
                    // adsAnswer when a test set one, and otherwise the ads list encrypted with IV.
                    String answer = !request.getPath().equals("/api/tool/ads") ? "{\"code\":200,\"message\":\"ok\",\"data\":\"\"}"
                            : adsAnswer != null ? adsAnswer
                            : "{\"code\":200,\"message\":\"ok\",\"iv\":\"" + IV + "\",\"data\":\"" + AesUtil.encrypt(ads, IV) + "\"}";
                    // Every body, error answers included, is encoded, so the app's decoding step
                    // runs on each one.
                    return new MockResponse().setBody(DecodeUtil.encode(answer));
                } catch (Exception e) {
                    // Rethrown unchecked because dispatch cannot declare IOException; a missing
                    // image file surfaces here.
                    throw new IllegalStateException(e);
                }
            }
        });
        // Set in the static block, before any test builds the app, so the app's requests reach
        // this server's root.
        System.setProperty("pasar.server", server.url("/").toString());
        try {
            // The {server} placeholder becomes this server's host and port, so the image URLs in
            // the ads list come back here.
            ads = new String(Files.readAllBytes(Paths.get("stubs/standin/ads.json")), "UTF-8")
                    .replace("{server}", "http://" + server.getHostName() + ":" + server.getPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        requests.clear();
        adsAnswer = null;
        disconnect = false;
        // Fixes the device id, so request bodies can be matched against device-1.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void startOpensDatabaseAndClientAndShowsToday() {
        // Robolectric has already built the manifest's Application, so its startup work ran before
        // these checks.
        assertTrue(app instanceof ToolApplication);
        assertTrue(DatabaseManager.getInstance().getDaoSession().getDatabase().isOpen());
        OkHttpClient client = OkHttpManager.getInstance().getClient();
        assertEquals(30000, client.connectTimeoutMillis());
        assertEquals(30000, client.readTimeoutMillis());
        assertEquals(30000, client.writeTimeoutMillis());
        assertTrue(client.cookieJar() instanceof PersistentCookieStore);
        CalendarView calendar = Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.materialCalendarView);
        // getDate is in epoch milliseconds; converting it in the system zone gives the calendar's
        // local day.
        assertEquals(LocalDate.now(), Instant.ofEpochMilli(calendar.getDate()).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    @Test
    public void pickedDateOpensWriteScreenTitledWithItAndArrowClosesIt() {
        HomeActivity home = home(true).get();
        // Avoids today's own day so the pick changes the date; when today is the 3rd, the 4th is
        // picked.
        int day = LocalDate.now().getDayOfMonth() == 3 ? 4 : 3;
        Launcher.pickDay(home, day);
        home.findViewById(R.id.floatingActionButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WriteActivity.class.getName(), intent.getComponent().getClassName());
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, intent).setup().get();
        Toolbar toolbar = write.findViewById(R.id.toolbar);
        assertEquals(LocalDate.now().withDayOfMonth(day).toString(), toolbar.getTitle());
        // Clicks every ImageButton child of the toolbar, which is how the navigation arrow is
        // reached without an id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(write.isFinishing());
    }

    @Test
    public void submitNeedsTitleThenContentAndSavesTrimmedWithSeconds() {
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class, new Intent().putExtra("date", "2026-01-02")).setup().get();
        EditText title = write.findViewById(R.id.et_title);
        EditText content = write.findViewById(R.id.et_content);
        // A whitespace-only title counts as empty, so the title check fires first.
        title.setText("  ");
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals(write.getString(R.string.please_input_title), ShadowToast.getTextOfLatestToast());
        title.setText(" Walk ");
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals(write.getString(R.string.please_input_content), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        // A failed check leaves the typed text in the field untrimmed.
        assertEquals(" Walk ", title.getText().toString());

        content.setText(" Rain\n");
        // Timestamps are stored in whole seconds, so the bounds on both sides of the click are
        // taken in seconds.
        long before = System.currentTimeMillis() / 1000;
        write.findViewById(R.id.tv_submit).performClick();
        assertTrue(write.isFinishing());
        List<Diary> all = DiaryRepository.getAll();
        Diary saved = all.get(all.size() - 1);
        // Title and content are stored trimmed: " Walk " and " Rain\n" become Walk and Rain.
        assertEquals("Walk|Rain|2026-01-02", saved.getTitle() + "|" + saved.getContent() + "|" + saved.getDate());
        assertTrue(saved.getTimestamp() >= before && saved.getTimestamp() <= System.currentTimeMillis() / 1000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seeAllListsEveryDiaryWithTitleDateAndContent() {
        // Rows are compared with getAll's size and checked with contains, not matched as an exact
        // list.
        DiaryRepository.insert(new Diary(null, "First", "One", "2026-01-01", 1L));
        DiaryRepository.insert(new Diary(null, "Second", "Two", "2026-01-03", 2L));
        WriteActivity write = Robolectric.buildActivity(WriteActivity.class).setup().get();
        write.findViewById(R.id.tv_see_all).performClick();
        ListActivity list = Robolectric.buildActivity(ListActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a holder for each position by hand to read that row's texts.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(text(holder.itemView, R.id.tv_title) + "|" + text(holder.itemView, R.id.tv_date) + "|" + text(holder.itemView, R.id.tv_content));
        }
        assertEquals(DiaryRepository.getAll().size(), rows.size());
        assertTrue(rows.contains("First|2026-01-01|One") && rows.contains("Second|2026-01-03|Two"));
    }

    @Test
    public void grantedPermissionLoadsAdsSizedToScreenAndRotatesThem() {
        ActivityController<HomeActivity> controller = home(true);
        HomeActivity home = controller.get();
        String params = sent("/api/tool/ads");
        // The ads request must carry these device fields; the message shows the actual body on
        // failure.
        assertTrue(params, params.contains("\"device_id\":\"device-1\",\"device_platform\":\"android\",\"device_brand\":\"robolectric\",\"device_os_ver\":\"15\",\"device_os\":\"android\",\"device_network\":\"MOBILE\""));
        // Event 1 for slot 11 with image 1001 is the report sent when the top slot appears.
        await(() -> visible(home, R.id.rl_top) && count("\"ad_slot_id\":11,\"ad_image_id\":1001,\"event\":\"1\"") == 1);
        int width = home.getResources().getDisplayMetrics().widthPixels;
        // Ad height is screen width divided by 6.4 and truncated, so a 320 px wide screen gives 50
        // px.
        assertEquals((int) (width / 6.4), home.findViewById(R.id.iv_top).getLayoutParams().height);
        assertEquals((int) (width / 6.4), home.findViewById(R.id.rl_bottom).getLayoutParams().height);

        // Timeline: top hides by 6 s, center appears 3 s later, bottom replaces center 8 s after
        // that, and top replaces bottom 8 s later.
        idle(6);
        assertFalse(visible(home, R.id.rl_top));
        idle(3);
        assertTrue(visible(home, R.id.rl_center));
        idle(8);
        assertTrue(visible(home, R.id.rl_bottom) && !visible(home, R.id.rl_center));
        idle(8);
        assertTrue(visible(home, R.id.rl_top) && !visible(home, R.id.rl_bottom));
        // Four show reports in all, one for each appearance, including one for slot 12.
        await(() -> count("\"event\":\"1\"") == 4 && count("\"ad_slot_id\":12,\"ad_image_id\":1002,\"event\":\"1\"") == 1);
        await(() -> ((ImageView) home.findViewById(R.id.iv_center)).getDrawable() != null);
        // Neither the ad links' host nor the IV may appear in the log output.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("shop.example") || log.msg.contains(IV)));

        // After destroy the same views are still checked, and the top slot is showing 9 s later.
        controller.pause().stop().destroy();
        idle(9);
        assertTrue(visible(home, R.id.rl_top));
    }

    @Test
    public void adClickReportsThenOpensBrowserOrWebView() {
        HomeActivity home = home(true).get();
        await(() -> visible(home, R.id.rl_top));
        // A click sends event 2 for the slot and opens its link; the top slot's link goes out of
        // the app as a view intent.
        home.findViewById(R.id.iv_top).performClick();
        await(() -> count("\"ad_slot_id\":11,\"ad_image_id\":1001,\"event\":\"2\"") == 1);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://shop.example/top", browser.getAction() + " " + browser.getDataString());

        // The center slot's link opens in WebViewActivity instead, with the page loaded in its
        // content view.
        home.findViewById(R.id.iv_center).performClick();
        await(() -> count("\"ad_slot_id\":12,\"ad_image_id\":1002,\"event\":\"2\"") == 1);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(WebViewActivity.class, page).setup().get().findViewById(android.R.id.content);
        assertEquals("https://shop.example/center", ((WebView) content.getChildAt(0)).getUrl());
    }

    @Test
    public void closeHidesSlotAndQueuesTheNextAfterInterval() {
        HomeActivity home = home(true).get();
        await(() -> visible(home, R.id.rl_top));
        // Closing hides the slot at once; center shows 4 s later, and top does not return within
        // the next 3 s.
        home.findViewById(R.id.close_top).performClick();
        assertFalse(visible(home, R.id.rl_top));
        idle(4);
        assertTrue(visible(home, R.id.rl_center));
        idle(3);
        assertFalse(visible(home, R.id.rl_top));
    }

    @Test
    public void refusedPermissionShowsTipAndCheckRunsAgainAfterSettings() {
        ActivityController<HomeActivity> home = home(false);
        // Refusing makes the app show an AlertDialog saying it needs the phone-state permission.
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_need_phone_state_permission), text(tip.getWindow().getDecorView(), android.R.id.message));
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets queued main-thread work run before the started intent is read.
        idle(1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home.get()).getNextStartedActivity().getAction());
        // No ads request is sent while the permission is refused.
        assertEquals(0, count("/api/tool/ads"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Coming back through restart and resume makes the app check again, and it now sends the
        // ads request.
        home.pause().stop().restart().resume();
        sent("/api/tool/ads");
    }

    @Test
    public void activationIsSentOnceAnAnswerHasArrived() {
        // isFirstImei turns false once the first answer arrives, so the second start must not send
        // the activation again, even after both ads requests.
        home(true);
        await(() -> !PreferenceUtils.getBoolean(app, "isFirstImei", true));
        home(true);
        await(() -> count("/api/tool/ads") == 2);
        idle(1);
        assertEquals(1, count("/api/tool/up/activation {\"app_id\":\"com.bririlix.pasar\",\"device_id\":\"device-1\"}"));
    }

    @Test
    public void otherCodeShowsServerMessageAndNoConnectionShowsServerUnconnect() {
        // A code other than 200 shows the answer's message in a toast and leaves all three ad
        // slots hidden.
        adsAnswer = "{\"code\":404,\"message\":\"No ads here\"}";
        HomeActivity home = home(true).get();
        await(() -> "No ads here".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(visible(home, R.id.rl_top) || visible(home, R.id.rl_center) || visible(home, R.id.rl_bottom));
        await(() -> !PreferenceUtils.getBoolean(app, "isFirstImei", true));

        // With the connection dropped the app toasts server_unconnect, and isFirstImei, set back
        // to true just below, stays true because no answer came.
        disconnect = true;
        PreferenceUtils.putBoolean(app, "isFirstImei", true);
        home(true);
        await(() -> app.getString(R.string.server_unconnect).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PreferenceUtils.getBoolean(app, "isFirstImei", false));
    }

    @Test
    public void secondBackWithinASecondClosesHome() {
        // The first back press toasts the exit hint; a second press within a second finishes the
        // activity.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertEquals(app.getString(R.string.reclicl_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void lastDestroyedActivityReportsSessionSecondsAndScreensArePortrait() throws Exception {
        // Two activities stay open for about a second; a duration report is sent only once the
        // last one, home, is destroyed.
        long start = System.currentTimeMillis();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<WriteActivity> write = Robolectric.buildActivity(WriteActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, write.get().getRequestedOrientation());
        Thread.sleep(1000);
        write.pause().stop().destroy();
        home.pause().stop().destroy();
        long seconds = (System.currentTimeMillis() - start) / 1000;
        String report = sent("/api/tool/up/tool-duration");
        // Duration is whole seconds as a string, from 1 up to the measured count; the class [1-N]
        // works for a single-digit N, for example [1-2] after about 2 s.
        assertTrue(report, report.matches("\\{\"duration\":\"[1-" + seconds + "]\",\"app_id\":\"com.bririlix.pasar\"}"));
        idle(1);
        // Confirms that no second report follows.
        assertEquals(1, count("tool-duration"));
    }

    @Test
    public void timerBroadcastsEndWithItsExtrasWhenTimeRunsOut() {
        Bundle bundle = new Bundle();
        // The timer runs for time milliseconds and then broadcasts end carrying time, isShow and
        // position.
        bundle.putLong("time", 3000);
        bundle.putBoolean("isShow", true);
        bundle.putInt("position", 2);
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class, new Intent().putExtra("bundle", bundle)).create().startCommand(0, 1);
        Bundle second = new Bundle();
        second.putLong("time", 5000);
        second.putInt("position", 1);
        // A second start of 5000 ms runs alongside the first; each ends on its own and stops with
        // its own start id, and a missing isShow reads as false.
        timer.withIntent(new Intent().putExtra("bundle", second)).startCommand(0, 2);
        idle(2);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        idle(2);
        assertEquals("end 3000 true 2", end(0));
        assertEquals(1, shadowOf(timer.get()).getStopSelfId());
        idle(2);
        assertEquals("end 5000 false 1", end(1));
        assertEquals(2, shadowOf(timer.get()).getStopSelfId());

        // A null intent stops the service at once with its start id.
        timer.get().onStartCommand(null, 0, 3);
        assertEquals(3, shadowOf(timer.get()).getStopSelfId());
    }

    /**
     * Formats the broadcast at index as action, time, isShow and position; defaults fill in any
     * missing extra.
     */
    private String end(int index) {
        Intent end = shadowOf(app).getBroadcastIntents().get(index);
        return end.getAction() + " " + end.getLongExtra("time", 0) + " " + end.getBooleanExtra("isShow", false) + " " + end.getIntExtra("position", 0);
    }

    /**
     * Builds home and answers its permission request; grant decides whether the ads flow starts.
     */
    private ActivityController<HomeActivity> home(boolean grant) {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Launcher.answerPermission(home, grant);
        return home;
    }

    private static boolean visible(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Counts logged requests that contain text anywhere in their path or body.
     */
    private static long count(String text) {
        return requests.stream().filter(request -> request.contains(text)).count();
    }

    /**
     * Waits for a request to path and returns the first one's body; the trailing space keeps a
     * path from matching longer ones.
     */
    private static String sent(String path) {
        await(() -> count(path + " ") > 0);
        return requests.stream().filter(request -> request.startsWith(path + " ")).findFirst().get().substring(path.length() + 1);
    }

    private static void idle(int seconds) {
        // Advances the looper's clock without any real wait, so timers due within the span fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the network's answers make the condition true. */
    private static void await(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about 10 s; the real sleep lets network threads deliver
        // before each idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the wait.
        assertTrue(condition.getAsBoolean());
    }
}
