/*
 * Robolectric tests for the shop screens that drive the app against the BackendServer's JSON data.
 * Before acting, a test edits that data to set up the case it needs. It then taps through the
 * views and compares the screen text with values worked out from the same records: vote counts,
 * distances, comment lists and remaining offer time. The static helpers at the end open a
 * category's shop list, get the GoogleMap behind a map fragment, find list rows by shop name and
 * compute expected votes, distances and seconds left. The config qualifier gives a 400dp by 2000dp
 * screen, tall enough for several list rows to be laid out together.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Shops: the list of a category's shops, a shop's page and comments, the shops map, the shop sign-up, special offers. */
@Config(qualifiers = "w400dp-h2000dp")
public class ShopJobsTest extends AppTestSupport {

    @Before
    public void permissions() {
        // Notification and both location permissions are granted before each test; the sign-up
        // test denies the location ones again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void shopsAreListedSearchedSortedByNearestVotedFavouredAndCommentsOpen() throws Exception {
        JSONArray shops = BackendServer.data().getJSONArray("shops");
        // Shops 1 and 2 are moved into category 1, and shop 2 also into city 1, so all three are
        // listed; per the note, shop 2 is closed for a holiday.
        shops.getJSONObject(1).put("catId", "1");
        shops.getJSONObject(2).put("catId", "1").put("cityId", "1");   // closed, on holiday
        Home home = logInFromSideMenu("09120000001", "123456");
        Shops screen = openShops(home);
        RecyclerView list = screen.findViewById(R.id.rc_shops);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(text(list.getChildAt(i), R.id.onvan));
        // Open shops must come first, so the holiday shop at index 2 is expected last.
        assertEquals(List.of(name(shops, 0), name(shops, 1), name(shops, 2)), names);   // open ones first
        assertTrue(visibleTexts(row(list, name(shops, 2))).contains("تعطیل"));   // on holiday
        assertTrue(row(list, name(shops, 2)).findViewById(R.id.img_tatil).isShown());
        assertFalse(visibleTexts(row(list, name(shops, 0))).contains("تعطیل"));
        assertFalse(row(list, name(shops, 0)).findViewById(R.id.img_tatil).isShown());

        EditText search = screen.findViewById(R.id.search_shop);
        // Per the note the first typed letter is let through without filtering, so the real query
        // follows it.
        search.setText("م");   // the first letter typed is let pass (Shops.setupSearch)
        search.setText("میوه");
        settle();
        assertTrue(row(list, name(shops, 1)).isShown());
        // row throws when no child carries the name, so shop 0 must still be a child of the list,
        // only hidden by the filter.
        assertFalse(row(list, name(shops, 0)).isShown());
        search.setText("");
        settle();

        LocationManager locations = (LocationManager) screen.getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled, choosing the first sort option (nearest) must show the
        // gaining-location toast until a fix arrives.
        screen.findViewById(R.id.sort).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.poslist)).performItemClick(0);   // nearest
        settle();
        assertEquals(screen.getString(R.string.gaining_location), ShadowToast.getTextOfLatestToast());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.759);
        here.setLongitude(51.411);
        here.setTime(System.currentTimeMillis());
        // The simulated fix is delivered next, and the positive button of the dialog that follows
        // confirms the sort.
        shadowOf(locations).simulateLocation(here);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String nearest = name(shops, 0), second = name(shops, 1);
        // The expected order comes from straight-line distances: if shop 1 is closer than shop 0
        // to the point, the two swap places.
        if (distance(shops.getJSONObject(1), here) < distance(shops.getJSONObject(0), here)) { nearest = second; second = name(shops, 0); }
        assertEquals(nearest, text(list.getChildAt(0), R.id.onvan));
        assertEquals(second, text(list.getChildAt(1), R.id.onvan));

        String id = shops.getJSONObject(1).getString("id");
        // A like on shop 1 must show the backend's count, which is its likes0 plus the like votes
        // stored for it.
        row(list, name(shops, 1)).findViewById(R.id.ln_like).performClick();
        settle();
        assertEquals(votes(id, "like"), text(row(list, name(shops, 1)), R.id.tv_likes));
        // Switching to dislike must turn user 1's vote record into disLike and update both
        // counters, so the earlier like no longer counts.
        row(list, name(shops, 1)).findViewById(R.id.ln_dis_like).performClick();
        settle();
        assertEquals("disLike", find("votes", "uid", "1").getString("what"));
        assertEquals(votes(id, "like"), text(row(list, name(shops, 1)), R.id.tv_likes));
        assertEquals(votes(id, "disLike"), text(row(list, name(shops, 1)), R.id.tv_dis_likes));

        // Shop 1 has no favourite record beforehand, so the one found afterwards must be user 1's
        // new like.
        assertEquals(0, where("shopFavs", "shop", "1").size());
        row(list, name(shops, 0)).findViewById(R.id.imglike).performClick();
        settle();
        assertEquals("1", find("shopFavs", "shop", "1").getString("uid"));

        row(list, name(shops, 1)).findViewById(R.id.ln_comment).performClick();
        Comments comments = follow(screen, Comments.class);
        settle();
        // The comments page must show every backend comment stored for that shop.
        for (JSONObject c : where("shopComments", "shop", id))
            assertTrue(visibleTexts(comments.findViewById(R.id.lv_comments)).contains(c.getString("msg")));
    }

    @Test
    public void aShopsPageShowsItsDetailsGalleryLinksAndMapAndTakesComments() throws Exception {
        JSONObject shop = BackendServer.data().getJSONArray("shops").getJSONObject(0);
        Home home = logInFromSideMenu("09120000001", "123456");
        Shops shops = openShops(home);
        row(shops.findViewById(R.id.rc_shops), shop.getString("name")).findViewById(R.id.img_shopitem_info).performClick();
        ShopInfo info = follow(shops, ShopInfo.class);
        settle();
        List<String> texts = visibleTexts(info.getWindow().getDecorView());
        // Each of these five fields of the shop record must appear verbatim somewhere on the info
        // page.
        for (String key : new String[]{"name", "address", "mobile", "tel", "more"}) assertTrue(key, texts.contains(shop.getString(key)));
        assertEquals(shop.getJSONArray("gallery").length(), ((ViewPager) info.findViewById(R.id.pager)).getAdapter().getCount());
        info.findViewById(R.id.img_shopinfo_instagram).performClick();
        // The Instagram icon must start an activity whose data is the shop's instagram value as
        // stored.
        assertEquals(shop.getString("instagram"), shadowOf(info).getNextStartedActivity().getDataString());
        // The info map's first marker must sit on the shop's lat and lon, which are stored as
        // strings and parsed here.
        Marker pin = mapOf((SupportMapFragment) info.getSupportFragmentManager().findFragmentById(R.id.map_shopinfo)).getMarkers().get(0);
        assertEquals(Double.parseDouble(shop.getString("lat")), pin.getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(shop.getString("lon")), pin.getPosition().longitude, 1e-9);

        info.findViewById(R.id.tv_shopinfo_comments).performClick();
        Comments comments = follow(info, Comments.class);
        settle();
        ListView list = comments.findViewById(R.id.lv_comments);
        // The list starts with one item per comment record of shop 1.
        assertEquals(where("shopComments", "shop", "1").size(), list.getAdapter().getCount());
        int count = BackendServer.data().getJSONArray("shopComments").length();
        EditText input = comments.findViewById(R.id.et_comment);
        // A comment of only two spaces must be refused with the short-comment toast, and no record
        // is added.
        input.setText("  ");
        comments.findViewById(R.id.bt_comment_send).performClick();
        settle();
        assertEquals(comments.getString(R.string.short_comment_lenght), ShadowToast.getTextOfLatestToast());
        assertEquals(count, BackendServer.data().getJSONArray("shopComments").length());
        input.setText("بسته‌بندی عالی بود");
        comments.findViewById(R.id.bt_comment_send).performClick();
        settle();
        assertEquals(comments.getString(R.string.comment_submit_succ), ShadowToast.getTextOfLatestToast());
        assertEquals("بسته‌بندی عالی بود", last("shopComments").getString("msg"));
        // The new comment must be the adapter's first item, so a sent comment goes to the top of
        // the list.
        assertEquals("بسته‌بندی عالی بود", ((JSONObject) list.getAdapter().getItem(0)).getString("msg"));
        assertTrue(visibleTexts(list).contains("بسته‌بندی عالی بود"));
    }

    @Test
    public void theShopsMapHasAMarkerPerShopAndAMarkerOpensItsShop() throws Exception {
        JSONArray shops = BackendServer.data().getJSONArray("shops");
        Home home = startAppAndCloseThePopup();
        ShopsOnMapActivity screen = openFromSideMenu(home, R.string.show_shops_on_map, ShopsOnMapActivity.class);
        settle();
        GoogleMap map = mapOf((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map));
        // The shops map must have one marker per shop record.
        assertEquals(shops.length(), map.getMarkers().size());
        Marker second = null;
        // The marker for shop 1 is found by matching its title to the shop's name.
        for (Marker m : map.getMarkers()) if (m.getTitle().equals(name(shops, 1))) second = m;
        assertEquals(Double.parseDouble(shops.getJSONObject(1).getString("lat")), second.getPosition().latitude, 1e-9);
        // Clicking that marker must fill the details panel with the shop's name, and tapping the
        // panel opens that shop's ShopInfo.
        map.performMarkerClick(second);
        assertTrue(visibleTexts(screen.findViewById(R.id.fm_item_details)).contains(name(shops, 1)));
        screen.findViewById(R.id.ln_item_shops).performClick();
        ShopInfo info = follow(screen, ShopInfo.class);
        settle();
        assertEquals(name(shops, 1), text(info, R.id.tv_shopinfo_name));
    }

    @Test
    public void theShopsMapGetsTheUsersPlaceOnceLocationIsTurnedOnInTheSettings() throws Exception {
        Home home = startAppAndCloseThePopup();
        // With null as the class only the menu entry is tapped; the map activity is then built by
        // hand from the intent Home started, so both providers can be switched off before it is
        // created.
        openFromSideMenu(home, R.string.show_shops_on_map, null);
        ActivityController<ShopsOnMapActivity> map = Robolectric.buildActivity(ShopsOnMapActivity.class, shadowOf(home).getNextStartedActivity());
        LocationManager locations = (LocationManager) map.get().getSystemService(Activity.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        map.setup();
        settle();
        AlertDialog turnOn = null;   // shown under the shops' loading dialog
        // The location dialog is picked out by type among all shown dialogs because, per the note,
        // the loading dialog sits above it and would be the latest.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) turnOn = (AlertDialog) d;
        turnOn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map.get()).getNextStartedActivity().getAction());
        // Pausing and stopping stand in for leaving to the settings screen; GPS is then on when
        // the activity restarts and resumes.
        map.pause().stop();   // the location settings are shown
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.restart().resume();
        settle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // A fix far from every shop makes the nearby-shops action give the no_store_nearby toast.
        here.setLatitude(36.3);   // far from every shop
        here.setLongitude(59.6);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        settle();
        tap(withText(map.get().getWindow().getDecorView(), "فروشگاه‌های نزدیک من"));
        settle();
        assertEquals(map.get().getString(R.string.no_store_nearby), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aShopSignUpIsSentWithItsPointPickedOnTheMapWhileLocationIsNotAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Home home = startAppAndCloseThePopup();
        SabtForushgah form = openFromSideMenu(home, R.string.drawer_req_shop, SabtForushgah.class);
        settle();
        type(form, R.id.et_namefamil, "حسن محمدی");
        type(form, R.id.et_name, "قصابی نمونه");
        type(form, R.id.et_shahr, "تهران");
        type(form, R.id.et_address, "تهران، خیابان آزادی، پلاک ۵");
        type(form, R.id.et_tel, "02144556677");
        type(form, R.id.et_codemeli, "0012345678");
        // Spinner position 2 must show the category at index 1 among those with parrent_id 0.
        JSONObject category = where("categories", "parrent_id", "0").get(1);
        Spinner kind = form.findViewById(R.id.noe);
        kind.setSelection(2);
        assertEquals(category.getString("name"), kind.getSelectedItem().toString());

        // With location denied, the point is picked by clicking the map inside the picker dialog;
        // its OK button must fix the point, toast and close.
        form.findViewById(R.id.bt_sabtforushgah_choose_location_on_map).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        mapOf((MapFragment) form.getFragmentManager().findFragmentById(R.id.mapMabda)).performClick(new LatLng(35.71, 51.39));
        picker.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(form.getString(R.string.location_fixed), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isShowing());

        int requests = records("shopRequests").size();
        // Until the rules box is checked, submitting must give the accepting-orders toast and
        // store no request.
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals(form.getString(R.string.accepting_orders_is_crucial), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, records("shopRequests").size());
        form.findViewById(R.id.chk_sabtforushgah_rules).performClick();
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        // The sent request must carry the picked point as text ("35.71", "51.39") and the chosen
        // category id, and its tozihat must contain the national code that was typed.
        JSONObject sent = last("shopRequests");
        assertEquals("قصابی نمونه", sent.getString("name"));
        assertEquals(category.getString("id"), sent.getString("catId"));
        assertEquals("35.71", sent.getString("lat"));
        assertEquals("51.39", sent.getString("lon"));
        assertTrue(sent.getString("tozihat").contains("0012345678"));
        // Confirming the final dialog must lead back to Home.
        tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "تایید"));
        follow(form, Home.class);
    }

    @Test
    public void aShopSignUpWhoseKindsFailedToLoadIsNotSent() throws Exception {
        Home home = startAppAndCloseThePopup();
        int requests = records("shopRequests").size();
        // The backend is stopped only while the form opens, so the form's list of kinds fails to
        // load; finally restarts it even when opening throws, so the submit step has a server
        // again.
        BackendServer.stop();
        SabtForushgah form;
        try {
            form = openFromSideMenu(home, R.string.drawer_req_shop, SabtForushgah.class);
            settle();
        } finally {
            BackendServer.start();
        }
        type(form, R.id.et_namefamil, "حسن محمدی");
        type(form, R.id.et_name, "قصابی نمونه");
        type(form, R.id.et_tel, "02144556677");
        form.findViewById(R.id.chk_sabtforushgah_rules).performClick();
        // Even with the backend back, the submit must give the problemload toast and store no
        // request.
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals(form.getString(R.string.problemload), ShadowToast.getTextOfLatestToast());
        assertEquals(requests, records("shopRequests").size());
    }

    @Test
    public void theSpecialOffersCountDown() throws Exception {
        JSONArray offers = BackendServer.data().getJSONArray("offers");
        Home home = startAppAndCloseThePopup();
        RecyclerView list = home.findViewById(R.id.rc_offers);
        assertEquals(offers.length(), list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertTrue(visibleTexts(first).contains(offers.getJSONObject(0).getString("onvan")));
        // Right after start the first offer's time left must be at most its hours in seconds and
        // within 120 seconds of that.
        long left = secondsLeft(first);
        long hours = offers.getJSONObject(0).getLong("hours");
        assertTrue(left + " left", left <= hours * 3600 && left > hours * 3600 - 120);
        // Three seconds of main-looper time must take exactly three seconds off the shown timer.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(left - 3, secondsLeft(first));
        // An offer's timer must be shown exactly when its hours are zero or more, so an offer
        // without a limit must have negative hours.
        for (int i = 0; i < offers.length(); i++)   // an offer without a time limit shows no timer
            assertEquals(offers.getJSONObject(i).getInt("hours") >= 0, list.getChildAt(i).findViewById(R.id.ln_timer).isShown());
    }

    @Test
    public void scrolledOffersShowTheirOwnTimers() throws Exception {
        JSONArray offers = BackendServer.data().getJSONArray("offers");
        // Seven copies of the first offer are added with these hours; an hours value of 0 still
        // counts as timed, since 0 >= 0.
        int[] hours = {0, 3, 12, 0, 5, 1, 0};   // so rows scrolled away (the seed's third: no limit) show others; 0: ended
        for (int h : hours) offers.put(new JSONObject(offers.getJSONObject(0).toString()).put("hours", h));
        RecyclerView list = startAppAndCloseThePopup().findViewById(R.id.rc_offers);
        // The scroll direction is whichever way the list can scroll from its start, so the loop
        // works in either layout direction.
        int way = list.canScrollHorizontally(1) ? 1 : -1;
        while (list.canScrollHorizontally(way)) {
            list.scrollBy(way * 60, 0);
            frame();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // getChildAdapterPosition maps each shown row back to its offer, so a recycled row
                // is checked against the offer it now shows.
                long h = offers.getJSONObject(list.getChildAdapterPosition(row)).getLong("hours");
                assertEquals(h >= 0, row.findViewById(R.id.ln_timer).isShown());
                long left = secondsLeft(row);
                if (h >= 0) assertTrue(left + " left of " + h + " h", left <= h * 3600 && left > h * 3600 - 120);
            }
        }
    }

    @Test
    public void aGuestCannotLikeOrFavourAShop() throws Exception {
        // The vote count is taken before anything happens so the guest's like can be shown to add
        // no record.
        int votes = BackendServer.data().getJSONArray("votes").length();
        Home home = startAppAndCloseThePopup();
        Shops shops = openShops(home);
        View row = ((RecyclerView) shops.findViewById(R.id.rc_shops)).getChildAt(0);
        String likes = text(row, R.id.tv_likes);
        // A guest's like must give the users-only toast, with the counter and the backend votes
        // left unchanged.
        row.findViewById(R.id.ln_like).performClick();
        settle();
        assertEquals(shops.getString(R.string.only_users_can_do_that), ShadowToast.getTextOfLatestToast());
        assertEquals(likes, text(row, R.id.tv_likes));
        assertEquals(votes, BackendServer.data().getJSONArray("votes").length());
        // A guest's favourite icon must open a dialog asking them to log in first.
        row.findViewById(R.id.imglike).performClick();
        settle();
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(shops.getString(R.string.login_first_to_access)));
    }

    /** The categories tab, then the first category, whose shops list opens. */
    static Shops openShops(Home home) throws Exception {
        tab(home, CATEGORIES_TAB);
        tap(withText(home.findViewById(R.id.frame_fragments), find("categories", "id", "1").getString("name")));
        Shops shops = follow(home, Shops.class);
        settle();
        return shops;
    }

    /** The map a map fragment hands to its callers. */
    static GoogleMap mapOf(Object fragment) {
        // getMapAsync's callback fills a one-element array; settle runs before it is read, and the
        // array holds null if the callback has not run.
        GoogleMap[] map = new GoogleMap[1];
        if (fragment instanceof MapFragment) ((MapFragment) fragment).getMapAsync(m -> map[0] = m);
        else ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
        settle();
        return map[0];
    }

    /**
     * Only laid-out children are searched, so a shop scrolled off screen is not found and fails
     * the test.
     */
    static View row(RecyclerView list, String shopName) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.onvan).equals(shopName)) return list.getChildAt(i);
        throw new AssertionError("no row of " + shopName);
    }

    static String name(JSONArray shops, int i) throws Exception {
        return shops.getJSONObject(i).getString("name");
    }

    /** The shop's like (or dislike) count as the backend keeps it: its starting count plus the users' votes. */
    static String votes(String shop, String what) throws Exception {
        JSONObject s = find("shops", "id", shop);
        // Any kind other than "like" starts from dislikes0; for example, likes0 of 4 and two like
        // votes give "6".
        int n = s.getInt(what.equals("like") ? "likes0" : "dislikes0");
        for (JSONObject v : where("votes", "shop", shop)) if (v.getString("what").equals(what)) n++;
        return String.valueOf(n);
    }

    static double distance(JSONObject shop, Location from) throws Exception {
        float[] d = new float[1];
        // Location.distanceBetween gives the distance in metres; getDouble also accepts lat and
        // lon stored as numeric strings.
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), shop.getDouble("lat"), shop.getDouble("lon"), d);
        return d[0];
    }

    static long secondsLeft(View offer) {
        // The hour, minute and second fields are turned into seconds; for example, 2, 59 and 40
        // give 7200 + 3540 + 40 = 10780.
        return Long.parseLong(text(offer, R.id.tv_hour)) * 3600 + Long.parseLong(text(offer, R.id.tv_min)) * 60
                + Long.parseLong(text(offer, R.id.tv_secound));
    }
}
