package com.android.zlxfy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.zlxfy.utils.UrlTools;

import house.HouseApiServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a run under Robolectric: what the device and its launcher do for the app.
 * It mounts external storage, starts the house API stand-in with the seed data and points
 * UrlTools.BASE_URL at it, starts the activities the app asks for, and runs the main looper
 * while replies come.
 */
public class Host {

    public final HouseApiServer server;

    public Host() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = HouseApiServer.start(0, new File("stubs/house/seed.json"));
        UrlTools.BASE_URL = server.url();
    }

    /** The launcher's tap: starts the activity that the manifest declares MAIN/LAUNCHER. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity that an intent names, as the system does. */
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that the app asked for, or gives null when it asked for none. */
    public Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Lets the app run for ms of its clock, starting each activity it asks for; gives the newest. */
    public Activity run(Activity current, long ms) throws Exception {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Activity next = next();
            if (next != null) {
                current = next;
            }
        }
        return current;
    }

    /**
     * Lets the app run, its clock in 100 ms steps, starting each activity it asks for, until it
     * starts one of the given types (10 s at most), and gives that one.
     */
    public Activity await(Class<?>... types) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Activity next = next();
            for (Class<?> type : types) {
                if (type.isInstance(next)) {
                    return next;
                }
            }
        }
        throw new AssertionError("the app did not start the screen in 10 s");
    }

    /** Runs the main looper until the condition holds, while replies come (10 s at most). */
    public void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in 10 s");
            }
            Thread.sleep(10);
        }
    }

    /** What a screen shows: the text of each shown text view, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && view instanceof EditText
                    ? "[" + text.getHint() + "]" : text.getText().toString();
            if (shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
