/*
 * Robolectric tests that drive the start screen and Home against the local BackendServer, then
 * read the server's JSON data to work out what the screens should show. Most tests start the app
 * through the shared support class, open the side menu or a bottom tab, tap rows, and check which
 * activity, dialog or toast follows. The helpers at the end find menu rows by title prefix, read
 * the cart badge, and find the highlighted tab by its text colour. Child zero of the menu
 * RecyclerView is the header, so row lookups skip it. A test that stops the server starts it again
 * in a finally block, because the server is static and later tests use it too.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.UserSession;
import app.util.AppUtils;
import backend.BackendServer;

/** Issue 9: the start, Home's tabs and side menu, the choice of city and shop. A tall screen lays out every menu row. */
@Config(qualifiers = "w400dp-h2000dp")
public class HomeJobsTest extends AppTestSupport {

    /**
     * Logs in through the menu, then acts out a process restart: the user's server record changes,
     * the in-memory session fields go back to guest values, and Application.onCreate runs again.
     * The uid must then come back as the logged-in user's id, and the header must show the wallet
     * value fetched after the restart.
     */
    @Test
    public void theSavedSessionIsRestoredAtTheNextStartAndTheMenuShowsTheMembersRows() throws Exception {
        Home home = startAppAndCloseThePopup();
        RecyclerView menu = openMenu(home);
        withText(menu, home.getString(R.string.login_reg)).performClick();
        Login login = follow(home, Login.class);
        submitLogin(login, "09120000001", "123456");
        settle();
        started(login, Home.class);

        // meanwhile the wallet changes on the server; the app's process ends and starts again
        JSONObject user = user(0);
        // 777000 is expected in the header only as AppUtils.formatThousands formats it.
        user.put("kif", 777000);
        // Clearing uid to "0" and the password to empty wipes the in-memory session; "0" is also
        // the guest uid that the logout check at the end expects.
        UserSession.uid = "0";
        UserSession.password = "";
        // Drops the activities queued by the first run, so the started checks below see only what
        // the restarted app opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(user.getString("id"), UserSession.uid);
        home = ready(startAgain());

        menu = openMenu(home);
        // The header's name view carries the user's name, the formatted wallet and the points text
        // together, so each part is checked with contains.
        String header = text(menu.getChildAt(0), R.id.name);
        assertTrue(header, header.contains(user.getString("name")));
        assertTrue(header, header.contains(AppUtils.formatThousands("777000")));
        assertTrue(header, header.contains(home.getString(R.string.yours_points) + user.getString("emtiaz")));
        List<String> rows = rowTitles(menu);
        for (int row : new int[]{R.string.kifpul_addfund, R.string.kifpul_history, R.string.tickets, R.string.drawer_logout})
            assertTrue(rows.contains(home.getString(row)));

        // the member's rows open their screens without asking to log in
        tapRow(home, R.string.sabeghe);
        started(home, Order.class);
        tapRow(home, R.string.tickets);
        started(home, Tickets.class);
        // For a member, the header's profile button closes the drawer and selects the profile tab
        // instead of showing the guest toast.
        menu.getChildAt(0).findViewById(R.id.bt_drawer_profile).performClick();
        assertFalse(home.sideMenu.isOpen());
        assertEquals(home.getString(R.string.profile), selected(home));
        // Logging out starts MainActivity, finishes Home and sets uid back to "0".
        tapRow(home, R.string.drawer_logout);
        started(home, MainActivity.class);
        assertTrue(home.isFinishing());
        assertEquals("0", UserSession.uid);
    }

    /**
     * With the backend stopped, MainActivity must show its retry view and the no-internet toast
     * and start nothing. Once the server is running again, retry must lead to Act_AppIntro. The
     * finally block starts the server even when an assertion fails.
     */
    @Test
    public void aStartWithoutTheBackendOffersToTryAgain() {
        BackendServer.stop();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("the failed request", () -> main.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
            // A null next activity shows that the failed start-up navigated nowhere.
            assertEquals(null, shadowOf(main).peekNextStartedActivity());
            BackendServer.start();
            main.findViewById(R.id.retry).performClick();
            // Waits until some activity is queued instead of settling once, then follow checks
            // that it is the intro.
            waitFor("the start-up settings", () -> shadowOf(main).peekNextStartedActivity() != null);
            follow(main, Act_AppIntro.class);
        } finally {
            BackendServer.start();
        }
    }

    /**
     * Taps the first add-to-cart button twice. Both taps must count, so the badge on the bottom
     * bar and the side menu's cart row both read "2".
     */
    @Test
    public void theBottomTabsSwitchScreensAndTheCartTabCountsTheCart() throws Exception {
        Home home = startAppAndCloseThePopup();
        View frame = home.findViewById(R.id.frame_fragments);
        String addToCart = "افزودن به سبد";   // the button of a product row (layouts sabadrow_*)
        withText(frame, addToCart).performClick();
        settle();
        withText(frame, addToCart).performClick();
        settle();
        assertEquals("2", badge(home));
        TextView rowBadge = row(home, home.getString(R.string.sabadkhrid)).findViewById(R.id.tv_drawer_sabad_num);
        assertEquals("2", rowBadge.getText().toString());
        // row() opened the drawer to read the cart row's badge, so it is closed again before the
        // tabs are switched.
        home.sideMenu.close();

        // Each tab is recognised by a text only it shows: the first category name, the guest
        // profile's login label, the search field, a shop name in the cart, and the first home
        // section title.
        tab(home, CATEGORIES_TAB);
        String firstCategory = records("categories").get(0).getString("name");
        assertTrue(visibleTexts(frame).contains(firstCategory));
        tab(home, PROFILE_TAB);
        assertTrue(visibleTexts(frame).contains(home.getString(R.string.login)));
        tab(home, SEARCH_TAB);
        assertNotNull(shown(frame, R.id.search_et2));
        tab(home, CART_TAB);
        List<String> cart = visibleTexts(frame);
        boolean listsAShop = false;
        // Passes when any shop's name appears, because the owner of the added product is not
        // looked up here.
        for (JSONObject shop : records("shops")) listsAShop |= cart.contains(shop.getString("name"));
        assertTrue(cart.toString(), listsAShop);
        tab(home, HOME_TAB);
        assertTrue(visibleTexts(frame).contains(firstSection()));
    }

    /**
     * Products' cart icon must return to Home with the cart tab selected. Back presses then go
     * from the cart tab to the home tab, from an open drawer to a closed one, and then to a first
     * press that only shows the exit toast. After three idle seconds that press no longer counts,
     * so the next press is again only a first press, and two quick presses finish Home.
     */
    @Test
    public void homeOpensTheTabItsStarterNamesAndBackTwiceExits() throws Exception {
        Home home = startAppAndCloseThePopup();
        tapRow(home, R.string.drawer_forushvije);
        Products products = follow(home, Products.class);
        settle();
        shown(products.getWindow().getDecorView(), R.id.img_sabad).performClick();
        home = ready(follow(products, Home.class));
        assertEquals(selected(home), home.getString(R.string.sabad_kharid));

        back(home);
        assertEquals(selected(home), home.getString(R.string.home));
        openMenu(home);
        back(home);
        assertFalse(home.sideMenu.isOpen());
        back(home);
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    /**
     * dis_help is set to 0 before the start, and the help row must then be missing from the shown
     * rows, along with the member-only rows, for a guest.
     */
    @Test
    public void theSideMenuShowsTheRowsTheSettingsSwitchOnAndEachRowOpensItsScreen() throws Exception {
        JSONObject settings = BackendServer.data().getJSONObject("settings");
        settings.put("dis_help", 0);
        Home home = startAppAndCloseThePopup();
        RecyclerView menu = openMenu(home);
        List<String> rows = rowTitles(menu);
        String city = records("cities").get(0).getString("name");
        // The city row's title is choose_city, a space, an opening parenthesis, the first city's
        // name, a space and a closing parenthesis.
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.choose_city) + " (" + city + " )"));
        for (int off : new int[]{R.string.help_drawer, R.string.kifpul_addfund, R.string.tickets, R.string.drawer_logout})
            assertFalse(rows.contains(home.getString(off)));
        // a guest's header offers to log in; its profile button asks for that first
        assertEquals(home.getString(R.string.login_reg), text(menu.getChildAt(0), R.id.name));
        menu.getChildAt(0).findViewById(R.id.bt_drawer_profile).performClick();
        assertEquals(home.getString(R.string.login_first_to_access), ShadowToast.getTextOfLatestToast());

        // Maps each expected row title to its outcome: an activity class, a link string compared
        // with the started intent's data, Login.class for rows that ask a guest to log in,
        // Dialog.class for rows that open a dialog, or a tab title for the cart row. Any shown row
        // that is missing from the map fails the test, so a new menu row needs an entry here.
        Map<String, Object> targets = new HashMap<>();
        for (int row : new int[]{R.string.drawer_forushvije, R.string.drawer_porforush, R.string.drawer_jadidtarinha})
            targets.put(home.getString(row), Products.class);
        for (int row : new int[]{R.string.rules, R.string.aboutus, R.string.contactus_drawer})
            targets.put(home.getString(row), PageTextView.class);
        targets.put(home.getString(R.string.drawer_favs), Act_Fav.class);
        targets.put(home.getString(R.string.blog), BlogCats.class);
        targets.put(home.getString(R.string.faq), FaqAct.class);
        targets.put(home.getString(R.string.show_shops_on_map), ShopsOnMapActivity.class);
        targets.put(home.getString(R.string.drawer_req_shop), SabtForushgah.class);
        targets.put(home.getString(R.string.instagram), settings.getString("instagram"));
        targets.put(home.getString(R.string.telegram), settings.getString("telegram"));
        for (int row : new int[]{R.string.sabeghe, R.string.peygiri, R.string.customer_club})
            targets.put(home.getString(row), Login.class);
        for (int row : new int[]{R.string.msgbox, R.string.invite_friends, R.string.req_kala})
            targets.put(home.getString(row), Dialog.class);
        targets.put(home.getString(R.string.choose_city) + " (" + city + " )", Dialog.class);
        targets.put(home.getString(R.string.sabadkhrid), home.getString(R.string.sabad_kharid));

        for (String row : rows) {
            Object target = targets.get(row);
            // The dialog from before the tap is kept, so a Dialog row must show a new dialog
            // rather than the last one still reported.
            Dialog before = ShadowDialog.getLatestDialog();
            tapRow(home, row);
            assertFalse(row, home.sideMenu.isOpen());
            if (target == null) {
                fail("a row with no known screen: " + row);
            } else if (target == Login.class) {
                // a guest is asked to log in first
                Dialog ask = ShadowDialog.getLatestDialog();
                assertTrue(row, visibleTexts(ask.getWindow().getDecorView()).contains(home.getString(R.string.login_first_to_access)));
                // button1 is the positive button of the log-in prompt, and it must lead on to
                // Login.
                ask.findViewById(android.R.id.button1).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                started(home, Login.class);
            } else if (target == Dialog.class) {
                Dialog shownDialog = ShadowDialog.getLatestDialog();
                assertNotSame(row, before, shownDialog);
                assertTrue(row, shownDialog.isShowing());
                shownDialog.dismiss();
            } else if (target instanceof Class) {
                started(home, (Class<?>) target);
            } else if (row.equals(home.getString(R.string.sabadkhrid))) {
                assertEquals(target, selected(home));
                tab(home, HOME_TAB);
            } else {
                // Only the instagram and telegram rows reach this branch; each must start an
                // activity whose data string is the settings value.
                Intent view = shadowOf(home).getNextStartedActivity();
                assertEquals(row, target, view.getDataString());
            }
        }
    }

    /**
     * The city dialog filters its list as the search text changes: the second city's name leaves
     * one entry, and an empty text brings back all of them. Tapping the filtered entry closes the
     * dialog, saves the city id in SettingsStore, and starts a new Home whose products and city
     * row belong to that city.
     */
    @Test
    public void choosingACityFromTheSideMenuSavesItAndReloadsHomeForIt() throws Exception {
        Home home = startAppAndCloseThePopup();
        JSONArray cities = BackendServer.data().getJSONArray("cities");
        tapRow(home, R.string.choose_city);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv);
        EditText search = dialog.findViewById(R.id.et_search);
        assertEquals(cities.length(), list.getAdapter().getCount());
        JSONObject city = cities.getJSONObject(1);
        search.setText(city.getString("name"));
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(cities.length(), list.getAdapter().getCount());
        search.setText(city.getString("name"));
        shadowOf(list).performItemClick(0);
        assertFalse(dialog.isShowing());

        assertEquals(city.getString("id"), new app.ui.SettingsStore(home).cityId);
        Home reloaded = ready(follow(home, Home.class));
        List<String> texts = visibleTexts(reloaded.findViewById(R.id.frame_fragments));
        assertProductsOnlyOf(texts, "cityId", city.getString("id"));
        assertTrue(visibleTexts(openMenu(reloaded)).contains(reloaded.getString(R.string.choose_city) + " (" + city.getString("name") + " )"));
    }

    /**
     * A home slide opens Forushgahha, whose grid must list exactly the shops of the saved city.
     * The last of those shops is chosen; its id must be saved as shopId, and the new Home must
     * open on the home tab showing only that shop's products.
     */
    @Test
    public void theShopListOfTheCityOpensHomeForTheChosenShop() throws Exception {
        Home home = startAppAndCloseThePopup();
        tapSlide(home, "activity");   // the home slide that links to the shop list
        Forushgahha shops = follow(home, Forushgahha.class);
        settle();

        String cityId = new app.ui.SettingsStore(home).cityId;
        List<JSONObject> cityShops = where("shops", "cityId", cityId);
        RecyclerView grid = shops.findViewById(R.id.rc_Forushgahha);
        List<String> names = visibleTexts(grid);
        assertEquals(cityShops.size(), names.size());
        for (JSONObject s : cityShops) assertTrue(names.contains(s.getString("name")));

        JSONObject chosen = cityShops.get(cityShops.size() - 1);
        item(grid, chosen.getString("name")).performClick();
        assertEquals(chosen.getString("id"), new app.ui.SettingsStore(shops).shopId);
        Home shopHome = ready(follow(shops, Home.class));
        assertEquals(shopHome.getString(R.string.home), selected(shopHome));
        assertProductsOnlyOf(visibleTexts(shopHome.findViewById(R.id.frame_fragments)), "id", chosen.getString("id"));
    }

    // ------------------------------------------------------------------ helpers

    static void back(Home home) {
        // Idles the main looper so the work posted by the back press, such as closing the drawer
        // or showing the exit toast, runs before the next assertion.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the drawer only when it is closed, so callers can call this again before each row
     * lookup.
     */
    static RecyclerView openMenu(Home home) {
        if (!home.sideMenu.isOpen()) shown(home.getWindow().getDecorView(), R.id.drawer).performClick();
        assertTrue(home.sideMenu.isOpen());
        return home.findViewById(R.id.rc_drawer);
    }

    static void tapRow(Home home, int title) {
        tapRow(home, home.getString(title));
    }

    /**
     * Settling after the click lets the started activity or dialog be queued before the caller
     * checks for it.
     */
    static void tapRow(Home home, String title) {
        row(home, title).performClick();
        settle();
    }

    /** The side menu's row whose title starts with title; the menu is opened. */
    static View row(Home home, String title) {
        RecyclerView menu = openMenu(home);
        // Starts at child 1 to skip the header. Matching by prefix lets the city row, whose title
        // ends with the city name, be found by choose_city alone; the first matching child is
        // returned.
        for (int i = 1; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.rowText);
            if (text != null && text.getText().toString().startsWith(title)) return menu.getChildAt(i).findViewById(R.id.row);
        }
        throw new AssertionError("no row " + title);
    }

    /** The titles of the rows shown (a hidden row has no height). */
    static List<String> rowTitles(RecyclerView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.rowText);
            // A row the settings switch off is still a child but has zero height, so it is left
            // out here.
            if (text != null && menu.getChildAt(i).getHeight() > 0) titles.add(text.getText().toString());
        }
        return titles;
    }

    static String badge(Home home) {
        ViewGroup bar = home.findViewById(R.id.ln_bottom_menu);
        // Child 1 of the bottom bar is the cart tab, and its count view holds the badge.
        return text(bar.getChildAt(1), R.id.tv_navigation_num);
    }

    /** The title of the highlighted bottom tab. */
    static String selected(Home home) {
        ViewGroup bar = home.findViewById(R.id.ln_bottom_menu);
        String found = null;
        // At most one tab title may have the selected colour; a second match fails the
        // assertEquals(null, found). Returns null when no tab is highlighted.
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView title = bar.getChildAt(i).findViewById(R.id.tv_navigation_item);
            if (title.getCurrentTextColor() == ContextCompat.getColor(home, R.color.tab_selected_color)) {
                assertEquals(null, found);
                found = title.getText().toString();
            }
        }
        return found;
    }

    static String firstSection() throws Exception {
        return BackendServer.data().getJSONObject("home").getJSONArray("sections").getJSONObject(0).getString("title");
    }

    /** Home shows products, and only those of the shops whose key is value. */
    static void assertProductsOnlyOf(List<String> texts, String key, String value) throws Exception {
        // Collects the ids of the shops whose key field equals value, then requires every product
        // whose name is on screen to have one of those ids as admins_id. At least one such product
        // must appear, so an empty screen fails. For example, with key cityId, a shown product
        // whose admins_id is a shop in another city fails the test.
        List<String> inScope = new ArrayList<>();
        for (JSONObject shop : where("shops", key, value)) inScope.add(shop.getString("id"));
        int shown = 0;
        for (JSONObject p : records("products")) {
            if (!texts.contains(p.getString("name"))) continue;
            assertTrue(p.getString("name"), inScope.contains(p.getString("admins_id")));
            shown++;
        }
        assertTrue(texts.toString(), shown > 0);
    }
}
