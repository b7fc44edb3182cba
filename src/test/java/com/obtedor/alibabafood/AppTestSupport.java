package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
        awaitRequests(true);
    }

    /** Waits until the app's network requests are all answered; with handle, the main looper handles their replies. */
    public static void awaitRequests(boolean handle) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            if (handle) shadowOf(Looper.getMainLooper()).idle();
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

    /** Starts the app again at its launcher, as after a first start: it goes straight to Home. */
    public static Home startAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the second start", () -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, Home.class);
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

    // ------------------------------------------------------------------ Home: its start, tabs and side menu

    /** Runs Home's delayed start (the home tab, then the tab of the "for" extra) and its requests. */
    public static Home ready(Home home) {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        return home;
    }

    /** The pop-up ad Home shows once, 2 s after its start (null if none was shown). */
    public static Dialog popup() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img_dialogpupup) != null) return d;
        return null;
    }

    /** startApp(), then Home's delayed start, and its one-time pop-up ad closed as a user does, once it shows. */
    public static Home startAppAndCloseThePopup() {
        Home home = ready(startApp());
        for (int i = 0; i < 10 && popup() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            settle();
        }
        Dialog ad = popup();
        if (ad != null && ad.isShowing()) ad.findViewById(R.id.img_dialogpupup_close).performClick();
        return home;
    }

    /** Swipes Home's slider to the backend's first slide of that link type and taps it, as a user does. */
    public static void tapSlide(Home home, String linkType) {
        tab(home, HOME_TAB);
        JSONArray slides = BackendServer.data().optJSONObject("home").optJSONArray("slider");
        int i = 0;
        while (!slides.optJSONObject(i).optString("link_type").equals(linkType)) i++;
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(i, false);
        frame();
        for (int c = 0; c < pager.getChildCount(); c++)
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                pager.getChildAt(c).performClick();
                return;
            }
        fail("slide " + i + " is not shown");
    }

    /** The bottom bar's tabs, by index. */
    public static final int PROFILE_TAB = 0, CART_TAB = 1, CATEGORIES_TAB = 2, SEARCH_TAB = 3, HOME_TAB = 4;

    /** Taps the bottom bar's tab at index (one of the *_TAB above). */
    public static void tab(Home home, int index) {
        ((ViewGroup) home.findViewById(R.id.ln_bottom_menu)).getChildAt(index).performClick();
        settle();
    }

    /** Taps the bottom tab titled title once Home's delayed start has run (else it would switch back home). */
    public static void openTab(Home home, int title) {
        tap(withText(ready(home).findViewById(R.id.ln_bottom_menu), home.getString(title)));
        settle();
    }

    /** Opens the categories tab and waits for its list; returns the list. */
    public static RecyclerView openCategoriesTab(Home home) {
        openTab(home, R.string.cat);
        RecyclerView cats = home.findViewById(R.id.rc_cats);
        waitFor("the categories", () -> cats.getChildCount() > 0);
        return cats;
    }

    /**
     * Opens the side menu with the home tab's menu button and taps the row titled title; follows the screen it
     * starts when one is expected (null: none).
     */
    public static <T extends Activity> T openFromSideMenu(Home home, int title, Class<T> expected) {
        tab(home, HOME_TAB);
        shown(home.getWindow().getDecorView(), R.id.drawer).performClick();
        settle();
        tap(withText(home.findViewById(R.id.rc_drawer), home.getString(title)));
        settle();
        return expected == null ? null : follow(home, expected);
    }

    // ------------------------------------------------------------------ logging in through the Login screen

    /** Types mobile and password into the Login screen and taps its button. */
    public static void submitLogin(Login login, String mobile, String password) {
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_pass, password);
        login.findViewById(R.id.bt_login).performClick();
    }

    /** Logs in on the Login screen; returns the Home it starts. */
    public static Home logIn(Login login, String mobile, String password) {
        submitLogin(login, mobile, password);
        return follow(login, Home.class);
    }

    /** Logs user 1 (the backend's first user) in on the Login screen, for jobs that are not about logging in. */
    public static Home logInAsUserOne(Login login) {
        return logIn(login, user(0).optString("mobile"), user(0).optString("p"));
    }

    /** Logs user 1 in on a Login screen of its own; the app must have been started. */
    public static Home logInAsUserOne() {
        return logInAsUserOne(Robolectric.buildActivity(Login.class).setup().get());
    }

    /** Starts the app and logs in through the Login screen of the profile tab; it must close, and Home opens. */
    public static Home logInFromProfileTab(String mobile, String password) {
        Home home = startAppAndCloseThePopup();
        tab(home, PROFILE_TAB);
        home.findViewById(R.id.bt_userprofile_login).performClick();
        Login login = follow(home, Login.class);
        submitLogin(login, mobile, password);
        waitFor("the login", login::isFinishing);
        return follow(login, Home.class);
    }

    /** Starts the app, closes its pop-up ad and logs in through the Login screen of the side menu's header. */
    public static Home logInFromSideMenu(String mobile, String password) {
        Home home = logIn(openFromSideMenu(startAppAndCloseThePopup(), R.string.login_reg, Login.class), mobile, password);
        settle();
        return home;
    }

    // ------------------------------------------------------------------ views

    /** The view with that id in a View, an Activity or a Dialog. */
    public static View view(Object in, int id) {
        return in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
    }

    /** The text of the TextView with that id in a View, an Activity or a Dialog. */
    public static String text(Object in, int id) {
        return ((TextView) view(in, id)).getText().toString();
    }

    /** Types text into the EditText with that id in a View, an Activity or a Dialog. */
    public static void type(Object in, int id, String text) {
        ((EditText) view(in, id)).setText(text);
    }

    /** The shown view under v with that id (each tab's toolbar has its own), or null. */
    public static View shown(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The first view under root of that type, or null. */
    public static <T extends View> T firstOfType(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = firstOfType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps v where it listens, as a finger does: itself or the nearest parent that takes clicks. */
    public static void tap(View v) {
        while (!v.hasOnClickListeners() && !v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** The item (child) of a list that shows text. */
    public static View item(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no item " + text + " among " + visibleTexts(list));
    }

    /** The row of a RecyclerView that holds v. */
    public static View listRow(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The home page's section row (dynamic_row) that holds v. */
    public static View sectionRow(View v) {
        while (((View) v.getParent()).getId() != R.id.ln_dynamic && ((View) v.getParent()).getId() != R.id.ln_dynamic_search)
            v = (View) v.getParent();
        return v;
    }

    /** The rows of a ListView as its adapter has them (also those scrolled out of sight). */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(String.valueOf(list.getAdapter().getItem(i)));
        return rows;
    }

    /** Taps the row of a ListView that shows text, as a user does, and lets the app answer. */
    public static void tapRow(ListView list, String text) {
        int i = rowTexts(list).indexOf(text);
        assertTrue("no row \"" + text + "\"", i >= 0);
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        list.performItemClick(row != null ? row : list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** Lets the lists lay out what changed (frames, and a changed row's animation to its end). */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The screen from started last, not created (it is tested with its own jobs). */
    public static void started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ the backend's records

    /** The backend's records of that list, as they are now. */
    public static List<JSONObject> records(String list) {
        JSONArray all = BackendServer.data().optJSONArray(list);
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) found.add(all.optJSONObject(i));
        return found;
    }

    /** The backend's records of that list whose key has that value. */
    public static List<JSONObject> where(String list, String key, String value) {
        List<JSONObject> found = records(list);
        found.removeIf(r -> !r.optString(key).equals(value));
        return found;
    }

    /** The first of the backend's records of that list whose key has that value. */
    public static JSONObject find(String list, String key, String value) {
        List<JSONObject> found = where(list, key, value);
        if (found.isEmpty()) throw new AssertionError("no " + key + " " + value + " in " + list);
        return found.get(0);
    }

    /** The last record of that list: the one added last. */
    public static JSONObject last(String list) {
        List<JSONObject> all = records(list);
        return all.get(all.size() - 1);
    }

    /** The backend's user at index (0: user 1, 09120000001). */
    public static JSONObject user(int index) {
        return records("users").get(index);
    }

    /** Names of the products in category id or its sub-categories. */
    public static List<String> namesUnder(String id) {
        List<String> cats = new ArrayList<>(List.of(id)), names = new ArrayList<>();
        for (JSONObject c : where("categories", "parrent_id", id)) cats.add(c.optString("id"));
        for (JSONObject p : records("products")) if (cats.contains(p.optString("cat"))) names.add(p.optString("name"));
        return names;
    }

    /** What the browser gets at url. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
