/*
 * Robolectric tests walk the catalog screens: the home sections, slider and pop-up, the categories
 * tab, the category pages, and the product list with its paging, sorting, filtering and layout
 * switch. Expected names, counts and prices are read from BackendServer.data(), so the assertions
 * follow whatever records it holds; secondPageForTheSupermarket adds records to that data before
 * the app is started. Every test that stops the BackendServer starts it again in a finally block,
 * so the tests after it find it running. The helpers at the end work out expected values from the
 * same data, read the main looper's queue and count the pop-up dialogs on screen.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import app.ui.PopupAd;
import backend.BackendServer;

/** Issue 10, jobs 1-3: the home page, the categories and the product lists. */
public class CatalogJobsTest extends AppTestSupport {

    /**
     * Covers the home page end to end: category 1's section shows that category's products, the
     * slider has one page per slider record, one pop-up appears, and the section's header and
     * "show all" each open that category.
     */
    @Test
    public void homeShowsSectionRowsAndSliderThePopupOnceAndASectionOpensItsList() throws Exception {
        Home home = startApp();
        View screen = home.getWindow().getDecorView();
        JSONObject cat = find("categories", "id", "1");
        String title = cat.getString("name");
        // The sections come from requests that finish after the activity starts, so the title is
        // waited for before any row is looked up.
        waitFor("the home sections", () -> visibleTexts(screen).contains(title));
        View row = sectionRow(withText(screen, title));
        RecyclerView products = row.findViewById(R.id.product_recycle);
        waitFor("the section's products", () -> products.getChildCount() > 0);
        // The first product's name is kept so it can be found again in the list that "show all"
        // opens. The assertion's message is the name, so a failure shows which name was missing.
        String first = text(products.getChildAt(0), R.id.tvname);
        assertTrue(first, namesUnder("1").contains(first));

        ViewPager pager = screen.findViewById(R.id.pager);
        // The pager's page count must equal the length of the home record's slider array.
        assertEquals(BackendServer.data().getJSONObject("home").getJSONArray("slider").length(), pager.getAdapter().getCount());
        waitFor("a slide's image", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        // The pop-up is checked only after the main looper's clock has moved on two seconds, and
        // exactly one must be on screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, popups());
        popup().findViewById(R.id.img_dialogpupup_close).performClick();

        row.findViewById(R.id.tv_dynamic_showall).performClick();
        Products list = follow(home, Products.class);
        settle();
        assertTrue(visibleTexts(list.getWindow().getDecorView()).contains(first));
        assertEquals(title, text(list, R.id.title_toolbar));
        ((ViewGroup) row.findViewById(R.id.ln_dynamicrow_header)).getChildAt(0).performClick();
        assertEquals("1", shadowOf(home).getNextStartedActivity().getStringExtra("catId"));

        // A fresh start shows the pop-up again, and again only once.
        startAgain();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, popups());
        // the pop-up's countdown ends once its time on screen is up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BackendServer.data().getJSONObject("home").getJSONObject("popup").getInt("popDuration")));
        // Zero means no runnable of PopupAd or its inner classes is still queued on the main
        // looper.
        assertEquals(0, waiting(PopupAd.class));
    }

    /**
     * The tab must list categories 4 and 1 and leave out category 11; each tapped category opens a
     * different screen depending on what it holds.
     */
    @Test
    public void categoriesTabListsTheCategoriesAndEachOpensItsScreen() throws Exception {
        Home home = startAppAndCloseThePopup();
        RecyclerView cats = openCategoriesTab(home);
        String kitchen = find("categories", "id", "4").getString("name"), market = find("categories", "id", "1").getString("name");
        List<String> shown = visibleTexts(cats);
        assertTrue(shown.toString(), shown.contains(kitchen) && shown.contains(market));
        assertFalse(shown.contains(find("categories", "id", "11").getString("name")));

        tap(withText(cats, kitchen));   // one without sellers and without sub-categories: its products
        Subcats subcats = follow(home, Subcats.class);
        // Subcats starts the next screen itself once its data arrives, so the test waits for that
        // start before following it to Productha.
        waitFor("the sub-categories", () -> shadowOf(subcats).peekNextStartedActivity() != null);
        Productha productha = follow(subcats, Productha.class);
        settle();
        assertTrue(visibleTexts(productha.getWindow().getDecorView()).containsAll(namesUnder("4")));
        tap(withText(cats, market));    // a category that lists its sellers; a seller lists its products
        Shops shops = follow(home, Shops.class);
        settle();
        tap(withText(shops.getWindow().getDecorView(), find("shops", "id", "1").getString("name")));
        Products shopList = follow(shops, Products.class);
        settle();
        // Shop 1's list must hold as many items as there are products named under category 1.
        assertEquals(namesUnder("1").size(), shopList.<RecyclerView>findViewById(R.id.RecyclerView).getAdapter().getItemCount());

        // the pop-up ad links to a category: its page has the sub-category strip and a row per sub-category
        popup().findViewById(R.id.img_dialogpupup).performClick();
        CatsProds page = follow(home, CatsProds.class);
        settle();
        // Categories 21 and 22 are the sub-categories expected on the page that the pop-up links
        // to.
        JSONObject fruit = find("categories", "id", "21"), veg = find("categories", "id", "22");
        RecyclerView strip = page.findViewById(R.id.rc_catprods_topcats);
        assertTrue(visibleTexts(strip).containsAll(List.of(fruit.getString("name"), veg.getString("name"))));
        View vegRow = sectionRow(withText(page.findViewById(R.id.ln_dynamic), veg.getString("name")));
        // The first product shown in the vegetables row must be one of category 22's products.
        assertTrue(namesUnder("22").contains(visibleTexts(vegRow.findViewById(R.id.product_recycle)).get(0)));
        tap(withText(strip, veg.getString("name")));
        Products vegList = follow(page, Products.class);
        settle();
        List<String> listed = visibleTexts(vegList.findViewById(R.id.RecyclerView));
        // Tapping a sub-category in the strip opens a list holding every product of 22 but not all
        // of 21's.
        assertTrue(listed.toString(), listed.containsAll(namesUnder("22")) && !listed.containsAll(namesUnder("21")));
    }

    /**
     * Home is created while the server is stopped. Its replies fail and are handled only after the
     * activity is destroyed, and the error toast must still be shown.
     */
    @Test
    public void homeLeftWhileOfflineBeforeItsCategoriesFailShowsTheError() throws Exception {
        startAppAndCloseThePopup();
        BackendServer.stop();
        try {
            ActivityController<Home> home = Robolectric.buildActivity(Home.class).create().start().resume();
            awaitRequests(false);   // the requests fail; their replies wait for the screen
            home.pause().stop().destroy();   // the user leaves before they are handled
            settle();
            assertTrue(ShadowToast.showedToast(home.get().getString(R.string.error_dade)));
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void productListPagesSortsFiltersAndSwitchesItsLayout() throws Exception {
        // The 15 extra products must be in the data before the app starts, so that category 1's
        // list needs a second page.
        secondPageForTheSupermarket();
        Home home = startAppAndCloseThePopup();
        View screen = home.getWindow().getDecorView();
        String title = find("categories", "id", "1").getString("name");
        waitFor("the home sections", () -> visibleTexts(screen).contains(title));
        RecyclerView section = sectionRow(withText(screen, title)).findViewById(R.id.product_recycle);
        int tile = section.getAdapter().getItemCount() - 1;   // a full row ends in a "show all" tile
        section.scrollToPosition(tile);
        // scrollToPosition lays the row out later, so the holder is waited for before it is
        // clicked.
        waitFor("the tile", () -> section.findViewHolderForAdapterPosition(tile) != null);
        section.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Products list = follow(home, Products.class);
        settle();
        assertEquals(title, text(list, R.id.title_toolbar));
        RecyclerView rows = list.findViewById(R.id.RecyclerView);
        // The first page holds 20 items.
        assertEquals(20, rows.getAdapter().getItemCount());
        EditText search = list.findViewById(R.id.search_et2);
        // The text watchers are counted before the cart changes. Setting the toolbar up again must
        // not add another watcher to the search field.
        int watchers = shadowOf(search).getWatchers().size();
        rows.getChildAt(0).findViewById(R.id.tv_addsabad).performClick();   // the cart changes: the toolbar is set up again
        assertEquals(watchers, shadowOf(search).getWatchers().size());
        NestedScrollView scroll = list.findViewById(R.id.nested);
        // Scrolling to a y far past the content reaches the bottom, which loads the next page.
        // After one load the list holds all of category 1's products.
        scroll.scrollTo(0, 100000);
        settle();
        int total = namesUnder("1").size();
        assertEquals(total, rows.getAdapter().getItemCount());
        // Scrolling back to the top and down again must not append any further rows.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        settle();
        assertEquals("the last page ends the list", total, rows.getAdapter().getItemCount());

        list.findViewById(R.id.ln_sort).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);   // cheapest
        settle();
        // After sorting by cheapest, row 0 must be the product that cheapestUnder finds.
        assertEquals(cheapestUnder("1"), nameAt(rows, 0));

        list.findViewById(R.id.ln_filter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The price section is opened but nothing is chosen, so submitting must leave the filter
        // tick hidden.
        tap(withText(sheet.getWindow().getDecorView(), list.getString(R.string.price)));   // looked at, nothing picked
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.bt_filter_submit).performClick();
        settle();
        assertFalse("no filter is applied", list.findViewById(R.id.img_filter_tick).isShown());
        // The same sheet object is used after reopening, so the test relies on the filter dialog
        // being shown again rather than rebuilt.
        list.findViewById(R.id.ln_filter).performClick();
        tap(withText(sheet.getWindow().getDecorView(), find("filterOptions", "id", "50").getString("name")));
        withText(sheet.getWindow().getDecorView(), find("filterOptions", "id", "51").getString("name")).performClick();
        sheet.findViewById(R.id.bt_filter_submit).performClick();
        settle();
        // The expected count covers category 1's products whose options array, as JSON text, holds
        // the quoted id "51".
        assertEquals(count(p -> p.getJSONArray("options").toString().contains("\"51\"")), rows.getAdapter().getItemCount());
        list.findViewById(R.id.ln_filter).performClick();
        tap(withText(sheet.getWindow().getDecorView(), list.getString(R.string.price)));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner from = sheet.findViewById(R.id.sp_filter_pricefrom);
        // The third price-from entry is chosen. Its label has its commas stripped before parsing,
        // so "20,000" becomes 20000.
        from.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        long min = Long.parseLong(from.getSelectedItem().toString().replace(",", ""));
        // With the switch on, the expected result also needs num > 0. Each row must cost at least
        // min and be in stock.
        sheet.findViewById(R.id.switch_mojud).performClick();
        sheet.findViewById(R.id.bt_filter_submit).performClick();
        settle();
        assertEquals(count(p -> p.getLong("price") >= min && p.getInt("num") > 0),
                rows.getAdapter().getItemCount());

        // The list starts as a grid. One click switches it to a list and stores viewType 1 in the
        // "settings" preferences, and two more clicks bring the grid back.
        assertTrue(rows.getLayoutManager() instanceof GridLayoutManager);
        list.findViewById(R.id.view_type).performClick();
        assertFalse(rows.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(1, list.getSharedPreferences("settings", 0).getInt("viewType", 0));
        list.findViewById(R.id.view_type).performClick();
        list.findViewById(R.id.view_type).performClick();
        assertTrue(rows.getLayoutManager() instanceof GridLayoutManager);
    }

    /**
     * Groups 1, 2 and 3 are opened in turn. After each tap, every child category (parrent_id not
     * "0") must be shown exactly when its parent is the group just tapped, so opening one group
     * closes the one opened before.
     */
    @Test
    public void theProductListsCategoryBoxOpensTheTappedGroupBelowAnOpenOne() throws Exception {
        Products list = openFromSideMenu(startAppAndCloseThePopup(), R.string.drawer_porforush, Products.class);
        settle();
        RecyclerView cats = list.findViewById(R.id.recycleCats);
        for (String group : new String[]{"1", "2", "3"}) {
            tap(withText(cats, find("categories", "id", group).getString("name")));
            // One frame is let through so the expanded rows are laid out before they are read.
            frame();
            List<String> shown = visibleTexts(cats);
            for (JSONObject c : records("categories"))
                if (!c.getString("parrent_id").equals("0"))
                    assertEquals(group + ": " + shown, c.getString("parrent_id").equals(group), shown.contains(c.getString("name")));
        }
    }

    @Test
    public void productListShowsItsOfflineCopyEmptyListAndAFailedRequestsMessage() throws Exception {
        Home home = startAppAndCloseThePopup();
        // The online list is opened first, and it provides the copy that the offline open must
        // show again.
        Products online = openSection(home, "1");
        List<String> shown = visibleTexts(online.findViewById(R.id.RecyclerView));
        network(home, false);
        Products offline = openSection(home, "1");
        assertEquals(shown, visibleTexts(offline.findViewById(R.id.RecyclerView)));
        // The offline open must also show the no-internet snackbar.
        assertEquals(home.getString(R.string.nointernet), text(offline, R.id.snackbar_text));
        network(home, true);

        // a filter that leaves nothing: an empty list
        online.findViewById(R.id.ln_filter).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(withText(sheet.getWindow().getDecorView(), online.getString(R.string.price)));
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) sheet.findViewById(R.id.sp_filter_pricefrom)).setSelection(((Spinner) sheet.findViewById(R.id.sp_filter_pricefrom)).getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.bt_filter_submit).performClick();
        settle();
        assertEquals(0, online.<RecyclerView>findViewById(R.id.RecyclerView).getAdapter().getItemCount());

        BackendServer.stop();
        try {
            // With the server stopped, picking a sort order sends a request that fails, so the
            // error toast must follow.
            online.findViewById(R.id.ln_sort).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            settle();
            assertEquals(home.getString(R.string.error_dade), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start();
        }
    }

    /**
     * A first open that fails must show the error and take down its ProgressDialog. The next open
     * with the server running then pages fully, and the offline copy must equal its first page.
     */
    @Test
    public void productListKeepsItsFirstPageOfflineAndHidesItsLoaderWhenItFails() throws Exception {
        secondPageForTheSupermarket();
        Home home = startAppAndCloseThePopup();
        BackendServer.stop();
        try {
            // Opening the section while the server is stopped must end with the error toast and no
            // ProgressDialog still showing.
            openSection(home, "1");
            assertEquals(home.getString(R.string.error_dade), ShadowToast.getTextOfLatestToast());
            for (Dialog d : ShadowDialog.getShownDialogs())
                assertFalse("the loader is left up", d instanceof ProgressDialog && d.isShowing());
        } finally {
            BackendServer.start();
        }
        Products list = openSection(home, "1");
        RecyclerView rows = list.findViewById(R.id.RecyclerView);
        List<String> firstPage = visibleTexts(rows);
        NestedScrollView scroll = list.findViewById(R.id.nested);
        scroll.scrollTo(0, 100000);
        settle();
        int total = namesUnder("1").size();
        assertEquals(total, rows.getAdapter().getItemCount());

        network(home, false);   // offline, scrolling on adds nothing
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        settle();
        assertEquals(total, rows.getAdapter().getItemCount());
        // the offline copy is the first page: not the failed reply, nor the second page
        assertEquals(firstPage, visibleTexts(openSection(home, "1").findViewById(R.id.RecyclerView)));
    }

    /**
     * Cats and Cats_digi are started straight from an Intent carrying catId and onvan, without
     * going through Home.
     */
    @Test
    public void theCategoryPagesOfBuildsWithOtherFlagsListTheSubCategories() throws Exception {
        startAppAndCloseThePopup();
        String market = find("categories", "id", "1").getString("name"), drinks = find("categories", "id", "12").getString("name");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Cats.class).putExtra("catId", "1").putExtra("onvan", market);
        Cats cats = Robolectric.buildActivity(Cats.class, start).setup().get();
        settle();
        // Category 1's page must list its children 11 and 12.
        assertTrue(visibleTexts(cats.findViewById(R.id.rc_cats)).containsAll(List.of(find("categories", "id", "11").getString("name"), drinks)));
        BackendServer.stop();   // the list fails to load: a message, and the loader goes
        try {
            // A second Cats is started while the server is down. Its failure must show the error
            // toast and leave its latest dialog hidden.
            Robolectric.buildActivity(Cats.class, start).setup();
            settle();
            assertEquals(cats.getString(R.string.error_dade), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.start();
        }
        // For category 12 the page starts Products itself and passes catId "12" on.
        Cats leaf = Robolectric.buildActivity(Cats.class, new Intent(start).putExtra("catId", "12")).setup().get();
        settle();
        assertEquals("12", follow(leaf, Products.class).getIntent().getStringExtra("catId"));

        // Cats_digi gets the same extras. Tapping drinks in its main list must leave drinks as the
        // only entry in rc_cats.
        Cats_digi digi = Robolectric.buildActivity(Cats_digi.class, new Intent(start).setClass(cats, Cats_digi.class)).setup().get();
        settle();
        tap(withText(digi.findViewById(R.id.rc_catsdigi_main), drinks));
        waitFor("the chosen category", () -> visibleTexts(digi.findViewById(R.id.rc_cats)).contains(drinks));
        assertEquals(List.of(drinks), visibleTexts(digi.findViewById(R.id.rc_cats)));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the list of the home section of category id by its "show all". */
    static Products openSection(Home home, String id) throws Exception {
        View screen = home.getWindow().getDecorView();
        String title = find("categories", "id", id).getString("name");
        // The sections arrive by request, so the title is waited for before its row is looked up.
        waitFor("the home sections", () -> visibleTexts(screen).contains(title));
        sectionRow(withText(screen, title)).findViewById(R.id.tv_dynamic_showall).performClick();
        Products list = follow(home, Products.class);
        settle();
        return list;
    }

    /** Adds 15 products to the supermarket (category 1), so that its list has a second page. */
    static void secondPageForTheSupermarket() throws Exception {
        // The array is changed in place, so an app started afterwards is served the new records.
        JSONArray all = BackendServer.data().getJSONArray("products");
        // Product 101 is copied through its JSON text, so each new record is its own object and
        // keeps every field of 101 that is not overwritten.
        String milk = find("products", "id", "101").toString();
        // The copies get ids 900 to 914 and prices from 10000 (i = 0) up to 38000 (i = 14). Even i
        // gets num 5 and odd i gets num 0, so 8 copies are in stock and 7 are not.
        for (int i = 0; i < 15; i++)
            all.put(new JSONObject(milk).put("id", String.valueOf(900 + i)).put("name", "شیر نمونه " + i)
                    .put("price", 10000 + 2000 * i).put("num", i % 2 == 0 ? 5 : 0).put("barcode", "x" + i));
    }

    /** The device's network is on or off. */
    static void network(Home home, boolean on) {
        // Off sets the active network info to null. On sets it to a connected Wi-Fi NetworkInfo.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(!on ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The row must already be laid out, because findViewHolderForAdapterPosition returns null for
     * a position with no view.
     */
    static String nameAt(RecyclerView rows, int position) {
        return text(rows.findViewHolderForAdapterPosition(position).itemView, R.id.tvname);
    }

    /**
     * Unlike java.util.function.Predicate, this test may throw, so JSONObject getters can be
     * called inside a lambda.
     */
    interface ProductCheck { boolean test(JSONObject p) throws Exception; }

    /** How many products of the supermarket (category 1) pass the test. */
    static int count(ProductCheck test) throws Exception {
        // Products are matched to category 1 by name through namesUnder, and then the check is
        // applied to the matching records.
        int n = 0;
        List<String> names = namesUnder("1");
        for (JSONObject p : records("products")) if (names.contains(p.getString("name")) && test.test(p)) n++;
        return n;
    }

    /**
     * Prices are compared with a strict <, so on a tie the earlier record wins. If no product
     * matches, best stays null and the final getString throws a NullPointerException.
     */
    static String cheapestUnder(String id) throws Exception {
        List<String> names = namesUnder(id);
        JSONObject best = null;
        for (JSONObject p : records("products"))
            if (names.contains(p.getString("name")) && (best == null || p.getLong("price") < best.getLong("price"))) best = p;
        return best.getString("name");
    }

    /** The runnables of that class (and its inner classes) waiting on the main looper. */
    static int waiting(Class<?> of) {
        // The main looper's MessageQueue is read as a linked list through its mMessages and next
        // fields, using reflection.
        int n = 0;
        // A message counts when its callback's class name starts with the given name. This covers
        // inner classes such as those named PopupAd$1.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(of.getName())) n++;
        return n;
    }

    /**
     * A shown dialog counts as a pop-up when its views include img_dialogpupup.
     */
    static int popups() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.img_dialogpupup) != null) n++;
        return n;
    }
}
