package com.bririlix.pasar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android would, and plays the host's part: the Application
 * from the manifest, then the launcher activity; it answers the READ_PHONE_STATE request, runs the
 * main looper, starts the activities the app asks for, prints what the screen shows and closes the
 * app as the system would. The app's data is kept in target/app-data between starts. Not a test.
 * <p>
 * Arguments: SECONDS grant|refuse, then steps, each followed by a second of the looper: a view id
 * to tap, ID=TEXT to type into a view, back, day:N to pick day N of the calendar's month, wait:S.
 */
public class Launcher {
    private static final Path KEPT = Paths.get("target", "app-data");

    public static void main(String[] args) {
        System.setProperty("launcher.args", String.join("\n", args));
        List<Failure> failures = JUnitCore.runClasses(Host.class).getFailures();
        failures.forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyLoad.ON)
    public static class Host {
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;
        private boolean outside;
        private int toasts;

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty("launcher.args").split("\n");
            Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bririlix.pasar-dataDir");
            copy(KEPT, data);
            app = RuntimeEnvironment.getApplication();
            Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c1e9a3d4b60");
            start(main);

            // The system's permission dialog pauses the activity and answers before it resumes.
            shadowOf(app).getNextStartedActivity();
            stack.peek().pause();
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            boolean grant = args.length < 2 || !args[1].equals("refuse");
            if (grant) {
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            stack.peek().resume();
            loop(Integer.parseInt(args[0]) * 1000L);
            print("after " + args[0] + " s");

            for (int i = 2; i < args.length; i++) {
                step(args[i]);
                print("after " + args[i]);
            }

            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
            loop(2000);
            copy(data, KEPT);
        }

        private void step(String step) throws Exception {
            if (step.startsWith("wait:")) {
                loop(Integer.parseInt(step.substring(5)) * 1000L);
                return;
            }
            if (step.equals("back") && outside) {
                outside = false;
                stack.peek().restart().resume();
            } else if (step.equals("back")) {
                top().onBackPressed();
            } else if (step.startsWith("day:")) {
                pickDay(top(), Integer.parseInt(step.substring(4)));
            } else if (step.contains("=")) {
                ((TextView) find(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            } else {
                find(step).performClick();
            }
            loop(1000);
        }

        /** Runs the main looper in step with the real clock, so background answers come in. */
        private void loop(long millis) throws Exception {
            for (long passed = 0; passed < millis; passed += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
            }
        }

        /** Starts the activities the app asked for and closes those that finished. */
        private void follow() {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                }
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    outside = true;
                    System.out.println("opened outside the app: " + next);
                }
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
        }

        private void start(Intent intent) {
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private Activity top() {
            return stack.peek().get();
        }

        private View find(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(name, "id", "android");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            return view != null ? view : top().findViewById(id);
        }

        private void print(String when) {
            System.out.println("--- screen " + when + ": " + (outside ? "outside the app, then " : "")
                    + top().getLocalClassName() + " \"" + top().getTitle() + "\"");
            print(top().getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private void print(View view, String indent) {
            if (!view.isShown()) {
                return;
            }
            String line = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                line += " (image)";
            } else if (view instanceof WebView) {
                line += " " + ((WebView) view).getUrl();
            } else if (view instanceof CalendarView) {
                line += " date " + java.time.Instant.ofEpochMilli(((CalendarView) view).getDate()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
            }
            if (!line.isEmpty()) {
                System.out.println(indent + line + " " + view.getWidth() + "x" + view.getHeight());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i), indent);
                }
            }
        }
    }

    /**
     * Taps day N of the month the calendar shows, as a user would, through the month view's
     * accessibility click.
     */
    static void pickDay(Activity activity, int day) {
        View month = shownMonth(activity.getWindow().getDecorView());
        month.getAccessibilityNodeProvider().performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
    }

    /** The month view on screen: the pager's child that lies where the pager has scrolled. */
    private static View shownMonth(View view) {
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.getLeft() == ((View) view.getParent()).getScrollX()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) {
            return;
        }
        List<Path> paths;
        try (Stream<Path> walk = Files.walk(from)) {
            paths = walk.collect(Collectors.toList());
        }
        for (Path path : paths) {
            Path target = to.resolve(from.relativize(path).toString());
            if (Files.isDirectory(path)) {
                Files.createDirectories(target);
            } else {
                Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
