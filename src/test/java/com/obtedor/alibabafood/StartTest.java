/*
 * Drives the app from a first launch, with no choices saved yet, through the intro slides and the
 * city list to the home screen, and then calls startAgain(). Each screen is checked against the
 * records in BackendServer.data(): the number of intro slides, the section titles on the home
 * screen and the labels of the five tabs. waitFor holds each step until the app's requests have
 * returned, because the next screen opens only after that.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendServer;

public class StartTest extends AppTestSupport {

    @Test
    public void freshInstallShowsTheIntroThenHomeAndASecondStartGoesStraightHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts the intro only after its start-up request answers, so the test waits
        // until an activity start is pending before it follows it.
        waitFor("the start-up settings", () -> shadowOf(main).peekNextStartedActivity() != null);
        Act_AppIntro intro = follow(main, Act_AppIntro.class);
        ViewPager slides = firstOfType(intro.getWindow().getDecorView(), ViewPager.class);
        // The expected page count is the length of the backend's appintro contacts array, so the
        // pager must build exactly one page per entry.
        int introSlides = BackendServer.data().getJSONObject("appintro").getJSONArray("contacts").length();
        assertEquals(introSlides, slides.getAdapter().getCount());

        // button1 is clicked once per slide: with three slides, the third click leaves the last
        // slide, and the intro hands control back to MainActivity.
        for (int i = 0; i < introSlides; i++) intro.findViewById(android.R.id.button1).performClick();
        MainActivity afterIntro = follow(intro, MainActivity.class);
        RecyclerView cities = afterIntro.findViewById(R.id.rc_cities);
        waitFor("the city list", () -> cities.getChildCount() > 0);
        // The first city row is chosen; push tests in SupportJobsTest rely on the start having
        // picked the first city.
        cities.getChildAt(0).performClick();
        Home home = follow(afterIntro, Home.class);

        JSONArray sections = BackendServer.data().getJSONObject("home").getJSONArray("sections");
        String firstSection = sections.getJSONObject(0).getString("title");
        View screen = home.getWindow().getDecorView();
        waitFor("the home sections", () -> visibleTexts(screen).contains(firstSection));
        List<String> texts = visibleTexts(screen);
        for (int tab : new int[]{R.string.profile, R.string.sabad_kharid, R.string.cat, R.string.search, R.string.home})
            assertTrue(texts.contains(home.getString(tab)));
        for (int i = 0; i < sections.length(); i++) {
            String title = sections.getJSONObject(i).optString("title");
            // optString gives "" for a missing title, so sections without a heading are skipped
            // instead of failing the check.
            if (!title.isEmpty()) assertTrue(title, texts.contains(title));
        }

        startAgain();
    }
}
