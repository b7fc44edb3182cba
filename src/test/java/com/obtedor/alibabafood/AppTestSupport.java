package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.ui.UserSession;
import backend.BackendServer;

/** Runs the app under Robolectric against the backend stand-in of stubs/backend, started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void freshState() {
        BackendServer.reset();
        UserSession.uid = "0";
        UserSession.password = "";
        UserSession.mobile = "";
    }

    /** Runs the main looper until cond holds: the app's network replies arrive from background threads. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the app's network requests (AsyncTasks) are all answered and handled. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the app at its launcher as a user does on a fresh install: the intro is skipped and the first city of
     * the list is chosen. Returns Home.
     */
    public static Home startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the start-up settings", () -> shadowOf(main).peekNextStartedActivity() != null);
        Act_AppIntro intro = follow(main, Act_AppIntro.class);
        intro.findViewById(android.R.id.button2).performClick();
        MainActivity second = follow(intro, MainActivity.class);
        RecyclerView cities = second.findViewById(R.id.rc_cities);
        waitFor("the city list", () -> cities.getChildCount() > 0);
        cities.getChildAt(0).performClick();
        return follow(second, Home.class);
    }

    /** Waits for the next screen that {@code from} starts, then creates and resumes it, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = {null};
        waitFor("a screen started by " + from.getClass().getSimpleName(), () -> {
            while (next[0] == null && shadowOf(from).peekNextStartedActivity() != null) {
                Intent started = shadowOf(from).getNextStartedActivity();
                if (started.getComponent() != null) next[0] = started; // others are another app's (permissions)
            }
            return next[0] != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The texts of the shown TextViews under root (also those scrolled out of sight), top to bottom. */
    public static List<String> visibleTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pb[0], pa[0]);
        });
        List<String> texts = new ArrayList<>();
        for (TextView v : views) texts.add(v.getText().toString().trim());
        return texts;
    }

    private static void collect(View v, List<TextView> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) out.add((TextView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The first shown view under root whose text is text. */
    public static TextView withText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView v : views) if (v.getText().toString().trim().equals(text)) return v;
        throw new AssertionError("no view shows \"" + text + "\" among " + visibleTexts(root));
    }
}
