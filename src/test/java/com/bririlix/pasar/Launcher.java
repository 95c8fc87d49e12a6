/*
 * Runs the app once outside the test suite. main stores the arguments in a system property, runs
 * Host as a single JUnit test, prints any failures and exits with 1 if there were some. Host keeps
 * its own back stack of activity controllers and alternates between running the looper and
 * applying scripted steps, printing the screen after each. At the end it destroys every activity
 * and runs two more seconds for the last reports before saving the data. answerPermission and
 * pickDay are shared with AppTest.
 */
package com.bririlix.pasar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import java.time.Instant;
import java.time.ZoneId;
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
 * Starts the app under Robolectric as Android would and plays the host's part: the Application
 * from the manifest, then the launcher activity; answers the READ_PHONE_STATE request, runs the
 * main looper, starts the activities the app asks for, prints the screen and closes the app as the
 * system would. The app's data stays in target/app-data between starts. Not a test.
 * Arguments: SECONDS grant|refuse, then steps (README).
 */
public class Launcher {

    public static void main(String[] args) {
        // Joined with newlines because JUnit's runner takes no arguments; run splits them again.
        System.setProperty("launcher.args", String.join("\n", args));
        List<Failure> failures = JUnitCore.runClasses(Host.class).getFailures();
        failures.forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @LazyApplication(LazyLoad.ON)
    public static class Host {
        /**
         * The top of the stack is the activity on screen; start pushes onto it, and finished
         * activities are popped.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        private Application app;
        /**
         * True after an activity outside the app was started; the next back then returns to the
         * top activity instead of pressing back on it.
         */
        private boolean outside;
        /**
         * Counts the toasts already printed, so each print shows only new ones.
         */
        private int toasts;

        @Test
        public void run() throws Exception {
            String[] args = System.getProperty("launcher.args").split("\n");
            Path kept = Paths.get("target", "app-data");
            // Saved data is copied in before the Application is first fetched, which
            // LazyApplication delays until this point.
            Path data = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.bririlix.pasar-dataDir");
            copy(kept, data);
            app = RuntimeEnvironment.getApplication();
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c1e9a3d4b60");
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Any second argument other than refuse grants the permission, and so does a missing
            // one.
            answerPermission(stack.peek(), args.length < 2 || !args[1].equals("refuse"));
            loop(Integer.parseInt(args[0]) * 1000L);
            print("after " + args[0] + " s");
            // Steps stop early once the app has closed itself.
            for (int i = 2; i < args.length && !stack.isEmpty(); i++) {
                step(args[i]);
                print("after " + args[i]);
            }
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
            // Two seconds after the last destroy let final reports, such as the duration report,
            // reach the server before the data is saved.
            loop(2000);
            copy(data, kept);
        }

        private void step(String step) throws Exception {
            Activity top = stack.peek().get();
            if (step.startsWith("wait:")) {
                // wait:N runs N seconds less the 500 ms that every step ends with, so wait:3
                // advances 3 s in total.
                loop(Integer.parseInt(step.substring(5)) * 1000L - 500);
            } else if (step.equals("back") && outside) {
                outside = false;
                stack.peek().restart().resume();
            } else if (step.equals("grant")) {
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            } else if (step.equals("back")) {
                top.onBackPressed();
            } else if (step.startsWith("day:")) {
                pickDay(top, Integer.parseInt(step.substring(4)));
            } else if (step.contains("=")) {
                ((TextView) find(step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            } else {
                find(step).performClick();
            }
            loop(500);
        }

        /** Runs the main looper in step with the real clock, so that answers from the network come in. */
        private void loop(long millis) throws Exception {
            // Sleeps real time and idles the same span in 100 ms slices, so looper time keeps pace
            // with the network threads.
            for (long passed = 0; passed < millis; passed += 100) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next;
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    // Each start pauses and stops the top activity, as Android does when another
                    // activity covers it.
                    stack.peek().pause().stop();
                    // Only activities of this package are built; anything else, such as a view
                    // intent with no component, is printed and marked outside.
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                        start(next);
                    } else {
                        outside = true;
                        System.out.println("opened outside the app: " + next);
                    }
                }
                // Destroys finished activities and restarts the one underneath, repeating while
                // the top is finishing.
                while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                    stack.pop().pause().stop().destroy();
                    if (!stack.isEmpty()) {
                        stack.peek().restart().resume();
                    }
                }
            }
        }

        private void start(Intent intent) throws ClassNotFoundException {
            // Needs an explicit component, which both the launch intent and in-package starts
            // carry.
            stack.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        }

        private View find(String name) {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // With a dialog open, views are searched there, falling back to android's ids such
                // as button1 for dialog buttons.
                return dialog.findViewById(id != 0 ? id : app.getResources().getIdentifier(name, "id", "android"));
            }
            return stack.peek().get().findViewById(id);
        }

        private void print(String when) {
            if (stack.isEmpty()) {
                System.out.println("--- app closed " + when);
                return;
            }
            Activity top = stack.peek().get();
            System.out.println("--- screen " + when + ": " + (outside ? "outside the app, over " : "") + top.getLocalClassName());
            print(top.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView());
            }
            // Prints one line for each toast shown since the last print.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private void print(View view) {
            // Hidden views and everything under them are skipped.
            if (!view.isShown()) {
                return;
            }
            // A view prints only when it has an id or something to show; its children are walked
            // either way.
            String line = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
                line += " (image)";
            } else if (view instanceof WebView) {
                line += " " + ((WebView) view).getUrl();
            } else if (view instanceof CalendarView) {
                line += " " + Instant.ofEpochMilli(((CalendarView) view).getDate()).atZone(ZoneId.systemDefault()).toLocalDate();
            }
            if (!line.isEmpty()) {
                System.out.println("  " + line + " " + view.getWidth() + "x" + view.getHeight());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** As the system's permission dialog does: pauses the activity, answers, resumes it. */
    static void answerPermission(ActivityController<? extends Activity> controller, boolean grant) {
        // Discards one pending started intent so that it is not later read as a screen the app
        // opened.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller.pause();
        // Answers the last permission request; if the activity made none, request is null and the
        // next lines throw.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        if (grant) {
            // Granting comes before the callback, so a permission check inside it sees the new
            // state.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        controller.resume();
    }

    /** Taps day N of the calendar's shown month, through the month view's accessibility click. */
    static void pickDay(Activity activity, int day) {
        // The accessibility provider's virtual view id is the day number, so day 3 clicks the 3rd.
        shownMonth(activity.getWindow().getDecorView()).getAccessibilityNodeProvider()
                .performAction(day, AccessibilityNodeInfo.ACTION_CLICK, null);
    }

    private static View shownMonth(View view) {
        // The month view whose left edge equals its parent's scroll offset is the one on screen;
        // its neighbours sit to either side.
        if (view.getClass().getSimpleName().equals("SimpleMonthView") && view.getLeft() == ((View) view.getParent()).getScrollX()) {
            return view;
        }
        View found = null;
        // Depth-first, stopping at the first match; returns null if there is none.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shownMonth(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static void copy(Path from, Path to) throws Exception {
        // A missing source, as on the first run, copies nothing.
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path path : walk.collect(Collectors.toList())) {
                // Converting to a string lets the relative path join onto a target that may be on
                // another file system.
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    // walk lists each directory before its contents, so a file's folder exists by
                    // the time the file is copied.
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
