package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ui.CartDatabase;
import app.util.AppUtils;
import backend.BackendServer;

/**
 * Issue 11, cart and checkout: the product rows and dialog fill the local cart, which the badges and cart tabs show,
 * and the checkout (guest or member, cash, online or cheque) that the backend records.
 */
@Config(qualifiers = "w400dp-h2000dp")
public class CartJobsTest extends AppTestSupport {

    @Before
    public void buySound() {
        // the buy sound (R.raw.buy) plays through Robolectric's media player, which needs to know the source
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /**
     * Fills the cart from both entry points. The row gives add, plus and a typed 4. The dialog
     * gives add, plus and a cleared count. Then the cart badges, the shop list and the per-shop
     * lines are checked, and every line is deleted until the cart tab shows no item.
     */
    @Test
    public void rowButtonsTypedCountAndProductDialogFillTheCartThatTheBadgesAndCartTabsShow() throws Exception {
        // Set before startAppAndCloseThePopup, because the app reads its settings at start-up.
        BackendServer.data().getJSONObject("settings").put("app_cat_like_digi", 0);   // categories open as CatsProds
        Home home = startAppAndCloseThePopup();
        settle();
        View screen = home.getWindow().getDecorView();
        JSONObject milk = product("101"), herbs = product("206");
        // The row is the RecyclerView child that holds the product's name. row is looked up again
        // after each change, since list rows can be rebound.
        View milkRow = row(screen, milk);
        milkRow.findViewById(R.id.tv_addsabad).performClick();
        milkRow.findViewById(R.id.plus).performClick();
        // count returns a float, so a delta of 0 asks for an exact 2: add gave 1 and plus raised
        // it to 2.
        assertEquals(2, count(screen, milk), 0);
        typeCount(screen, milk, "4");
        assertEquals(4, count(screen, milk), 0);

        // goin opens the product's large dialog, which is the latest dialog shown.
        row(screen, herbs).findViewById(R.id.goin).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        big.findViewById(R.id.addsabad).performClick();
        big.findViewById(R.id.plus).performClick();
        assertEquals("2", text(big, R.id.numitems));
        typeCount(big.findViewById(R.id.numitems), "");   // a cleared count changes nothing
        assertEquals("2", text(big, R.id.numitems));
        big.dismiss();
        frame();
        ViewGroup tabs = home.findViewById(R.id.ln_bottom_menu);
        // Child 1 of the bottom bar is CART_TAB. Its badge reads 2 while the counts add up to 6 (4
        // milk, 2 herbs), so it does not sum the counts.
        assertTrue(visibleTexts(tabs.getChildAt(1)).contains("2"));

        // a category page (CatsProds, opened from a home section's "show all") shows the cart's badge
        tap(withText(screen, "مشاهده همه"));
        // follow waits for Home to start CatsProds, then creates and resumes it.
        CatsProds category = follow(home, CatsProds.class);
        settle();
        assertEquals("2", text(category, R.id.tvjamsabad));
        category.findViewById(R.id.ln_sabad_bottom).performClick();
        // The for extra is 1, which equals CART_TAB, so the category page's cart bar asks Home to
        // open its cart tab. The started Home is only read, not created.
        assertEquals(1, shadowOf(category).getNextStartedActivity().getIntExtra("for", 0));

        tab(home, CART_TAB);
        RecyclerView shops = home.findViewById(R.id.rc_sabad_s2);
        // The products come from two shops, so the cart tab lists two shop rows.
        assertEquals(2, shops.getChildCount());
        View shop1 = item(shops, shop("1").getString("name")), shop2 = item(shops, shop("2").getString("name"));
        // shows joins the row's texts with spaces, so "1\n" and the sum must sit in one TextView.
        // For shop 1 the sum is 4 times the milk price, from the typed count of 4.
        assertTrue(shows(shop1, "1\n" + AppUtils.formatThousands("" + 4 * milk.getInt("price"))));
        assertTrue(shows(shop2, "1\n" + AppUtils.formatThousands("" + 2 * herbs.getInt("price"))));

        // tv_joziyat opens that shop's lines in list_sabad, in place of the shop list.
        shop2.findViewById(R.id.tv_joziyat).performClick();
        settle();
        ListView lines = home.findViewById(R.id.list_sabad);
        assertEquals(1, lines.getChildCount());
        View line = lines.getChildAt(0);
        assertTrue(visibleTexts(line).contains(herbs.getString("name")));
        // mines lowers herbs from 2 to 1. frame lets the ListView rebind before num is read.
        line.findViewById(R.id.mines).performClick();
        frame();
        assertEquals("1", text(lines.getChildAt(0), R.id.num));
        // With one unit left, the shop's sum equals one herbs price.
        assertTrue(text(home, R.id.tv_sabad_sum).contains(AppUtils.formatThousands(herbs.getString("price"))));
        lines.getChildAt(0).findViewById(R.id.delete).performClick();
        frame();
        assertTrue(home.findViewById(R.id.tv_sabad_empty).isShown());
        // After herbs is deleted, only milk remains, so the badge falls from 2 to 1.
        assertTrue(visibleTexts(tabs.getChildAt(1)).contains("1"));
        home.findViewById(R.id.tv_sabad_taied).performClick();
        // Confirming an empty shop only shows the basket-empty toast.
        assertEquals(home.getString(R.string.basket_is_empty), ShadowToast.getTextOfLatestToast());

        // Back returns from the lines to the shop list, which now holds only shop 1.
        home.onBackPressed();
        settle();
        assertEquals(1, shops.getChildCount());
        assertTrue(visibleTexts(shops.getChildAt(0)).contains(shop("1").getString("name")));
        shops.getChildAt(0).findViewById(R.id.tv_joziyat).performClick();
        settle();
        lines.getChildAt(0).findViewById(R.id.delete).performClick();
        home.onBackPressed();
        settle();
        // With milk deleted too, the empty cart view shows and no shop row remains.
        assertTrue(home.findViewById(R.id.noitem).isShown());
        assertEquals(0, shops.getChildCount());
    }

    /**
     * Checks each limit the count obeys, in this order. The maxCount cap shows a toast and keeps
     * the count. Stock and min_order are checked on typed counts. The bulk price applies from
     * omde_num. A half-step product counts in 0.5.
     */
    @Test
    public void countsStayWithinTheProductsLimitsAndTheBulkPriceHoldsFromItsMinimum() throws Exception {
        // JSONObject.put returns the same object, so milk and yogurt are the backend records
        // themselves. Bulk pricing starts at 3 units for 25000 each, and yogurt's stock is cut to
        // 2. These are set before the app starts so its requests get them.
        JSONObject milk = product("101").put("omde_num", 3).put("omde_price", 25000), yogurt = product("102").put("num", 2);
        Home home = startAppAndCloseThePopup();
        settle();
        View screen = home.getWindow().getDecorView();
        row(screen, milk).findViewById(R.id.tv_addsabad).performClick();
        row(screen, milk).findViewById(R.id.plus).performClick();
        frame();
        TextView price = row(screen, milk).findViewById(R.id.tvprice);
        // At count 2, below omde_num 3, the row still shows the normal price.
        assertTrue(price.getText().toString().startsWith(AppUtils.formatThousands(milk.getString("price"))));
        int max = milk.getInt("maxCount");   // below the stock, so it is the limit
        // Starting from 2, max - 2 taps reach max. With maxCount 5, three taps give 3, 4 and 5.
        for (int i = 2; i < max; i++) row(screen, milk).findViewById(R.id.plus).performClick();
        frame();
        price = row(screen, milk).findViewById(R.id.tvprice);
        // At max the row shows omde_price; the test relies on max being at least omde_num, 3.
        assertTrue(price.getText().toString().startsWith(AppUtils.formatThousands(milk.getString("omde_price"))));
        row(screen, milk).findViewById(R.id.plus).performClick();
        // One more plus past max is refused with the max-order toast, and the count stays at max.
        assertEquals(home.getString(R.string.max_order_of_prod) + max + home.getString(R.string.is_count), ShadowToast.getTextOfLatestToast());
        assertEquals(max, count(screen, milk), 0);
        // A typed count of stock + 1 is refused with the not-available toast.
        typeCount(screen, milk, "" + (milk.getInt("num") + 1));
        assertEquals(home.getString(R.string.prod_count_not_available_with_your_desire), ShadowToast.getTextOfLatestToast());
        // A typed 0 is below min_order, so the min-order toast names that minimum.
        typeCount(screen, milk, "0");
        assertEquals("حداقل تعداد سفارش این محصول " + milk.getInt("min_order") + " عدد میباشد", ShadowToast.getTextOfLatestToast());
        typeCount(screen, milk, "");   // a cleared count changes nothing
        assertEquals(max, count(screen, milk), 0);

        row(screen, yogurt).findViewById(R.id.tv_addsabad).performClick();
        // Add gives 1 and the first plus gives 2. The second plus would exceed yogurt's stock of
        // 2, so it shows the notmojud toast and the count stays 2.
        for (int i = 0; i < 2; i++) row(screen, yogurt).findViewById(R.id.plus).performClick();
        assertEquals(home.getString(R.string.notmojud), ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(screen, yogurt), 0);

        JSONObject banana = product("202");   // sold in 0.5 steps
        row(screen, banana).findViewById(R.id.goin).performClick();
        Dialog big = ShadowDialog.getLatestDialog();
        big.findViewById(R.id.addsabad).performClick();
        big.findViewById(R.id.plus).performClick();
        big.findViewById(R.id.plus).performClick();
        big.findViewById(R.id.mines).performClick();
        // If add puts one unit, the steps run 1, 1.5, 2 and back to 1.5.
        assertEquals("1.5", text(big, R.id.numitems));
        big.dismiss();

        tab(home, CART_TAB);
        // Milk and yogurt share a shop row. Milk at max is priced in bulk, so with maxCount 5 and
        // yogurt at p the sum is 125000 + 2p, shown after "2\n" for two products.
        long total = max * milk.getLong("omde_price") + 2 * yogurt.getLong("price");
        assertTrue(shows(home.findViewById(R.id.rc_sabad_s2), "2\n" + AppUtils.formatThousands("" + total)));
        item(home.findViewById(R.id.rc_sabad_s2), shop("2").getString("name")).findViewById(R.id.tv_joziyat).performClick();
        settle();
        // The half-step count reaches the cart's lines unrounded.
        assertEquals("1.5", text(((ListView) home.findViewById(R.id.list_sabad)).getChildAt(0), R.id.num));
    }

    /**
     * A guest confirming is sent to Login. After logging in, the same shop is refused twice. First
     * its sum is below minimum_order_amount. Then milk's stock drops under the cart's count.
     */
    @Test
    public void aGuestIsAskedToLogInAndTheBackendChecksTheMinimumOrderAndTheStock() throws Exception {
        JSONObject milk = product("101"), shop = shop("1");
        Home home = startAppAndCloseThePopup();
        settle();
        row(home.getWindow().getDecorView(), milk).findViewById(R.id.tv_addsabad).performClick();
        tab(home, CART_TAB);
        RecyclerView shops = home.findViewById(R.id.rc_sabad_s2);
        // tv_nahaie confirms a shop's order. For a guest it shows a dialog asking to log in.
        shops.getChildAt(0).findViewById(R.id.tv_nahaie).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask, R.id.dialognavid_tv_body).contains("ابتدا وارد شوید"));
        ask.findViewById(R.id.dialognavid_bt_ok).performClick();
        // ready runs Home's delayed start, so the cart tab named by for is the one shown.
        home = ready(logInAsUserOne(follow(home, Login.class)));   // Home opens the tab "for" names
        shops = home.findViewById(R.id.rc_sabad_s2);
        assertTrue(shops.isShown());
        while (shadowOf(home).getNextStartedActivity() != null) ;   // the notification permission Home asks
        shops.getChildAt(0).findViewById(R.id.tv_nahaie).performClick();
        settle();
        // The cart holds one milk, under the shop's minimum, so the dialog names the minimum
        // amount and no screen starts.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialognavid_tv_body).contains(AppUtils.formatThousands(shop.getString("minimum_order_amount"))));
        assertNull(shadowOf(home).peekNextStartedActivity());

        shops.getChildAt(0).findViewById(R.id.tv_joziyat).performClick();
        settle();
        ListView lines = home.findViewById(R.id.list_sabad);
        // Two pluses raise milk from 1 to 3. frame after each lets the list rebind before the next
        // tap reads row 0.
        for (int i = 0; i < 2; i++) {
            lines.getChildAt(0).findViewById(R.id.plus).performClick();
            frame();
        }
        milk.put("num", 2);   // sold meanwhile
        home.findViewById(R.id.tv_sabad_taied).performClick();
        settle();
        // The backend's check names the product it lacks stock for. The line is then set to the
        // new stock, 2.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dialognavid_tv_body).contains(milk.getString("name")));
        frame();
        assertEquals("2", text(lines.getChildAt(0), R.id.num));
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    /**
     * A logged-in member adds an address, picking its point on the map. The member chooses it,
     * adds a note, a replacement choice and cash payment. The order record must carry each of
     * these.
     */
    @Test
    public void aMemberAddsAnAddressPickedOnTheMapAndOrdersWithTimeNoteAndReplacement() throws Exception {
        startAppAndCloseThePopup();
        // logInAsUserOne needs the app already started, hence startAppAndCloseThePopup before it.
        Home home = logInAsUserOne();
        JSONObject yogurt = product("102");
        RecyclerView shops = cartWith(home, yogurt, 2);
        shops.getChildAt(0).findViewById(R.id.tv_nahaie).performClick();
        settle();
        SabadAddress addresses = follow(home, SabadAddress.class);
        settle();
        LinearLayout list = addresses.findViewById(R.id.ln_addresses);
        // The address list starts with one row per saved address of user 1.
        int saved = where("addresses", "uid", "1").size();
        assertEquals(saved, list.getChildCount());
        // Granted before the form opens, so the map dialog may ask for GPS updates.
        shadowOf(addresses.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        addresses.findViewById(R.id.bt_add_address).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.bt_location).performClick();
        settle();
        Dialog map = ShadowDialog.getLatestDialog();
        MapFragment mapFragment = (MapFragment) addresses.getFragmentManager().findFragmentById(R.id.mapMabda);
        // The map click picks the point whose latitude is checked on the saved record below.
        mapFragment.getMapAsync(googleMap -> googleMap.performClick(new LatLng(35.7123, 51.4046)));
        settle();
        LocationManager gps = (LocationManager) addresses.getSystemService(Activity.LOCATION_SERVICE);
        // While the map dialog is open, exactly one GPS listener is registered.
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners().size());
        map.findViewById(R.id.bt_dialogmap_ok).performClick();
        assertEquals(addresses.getString(R.string.location_fixed), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue("the closed map stops asking for GPS", shadowOf(gps).getLocationUpdateListeners().isEmpty());
        String address = "تهران، خیابان آزادی، پلاک ۵";
        type(form, R.id.et_onvan, "خانه مادر");
        type(form, R.id.et_name, "علی رضایی");
        type(form, R.id.et_tel, "09120000001");
        type(form, R.id.et_address, address);
        form.findViewById(R.id.bt_submit).performClick();
        settle();
        // last returns the record the submit just added.
        JSONObject added = last("addresses");
        assertEquals(address, added.getString("address"));
        assertEquals(35.7123, added.getDouble("lat"), 1e-9);
        assertEquals(saved + 1, list.getChildCount());
        // Choosing the new address by its title makes it the one the order carries.
        tap(withText(list, "خانه مادر"));
        addresses.findViewById(R.id.bt_next).performClick();

        Sabad_Takmil takmil = follow(addresses, Sabad_Takmil.class);
        settle();
        View ts = takmil.getWindow().getDecorView();
        JSONArray times = BackendServer.data().getJSONArray("deliveryTimes");
        // The first delivery time is shown, and with no tap it becomes the order's date_tahvil.
        assertTrue(visibleTexts(ts).contains(times.getString(0)));
        takmil.findViewById(R.id.tv_takmil_tozihat).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        type(note, R.id.et_dialogtihat_tozihat, "زنگ دوم را بزنید");
        note.findViewById(R.id.bt_dialogtizhat_submit).performClick();
        takmil.findViewById(R.id.tv_takmil_replacement).performClick();
        Dialog replace = ShadowDialog.getLatestDialog();
        // The replacement text is kept to compare with the order's replacement field.
        String call = text(replace, R.id.tv_replace_call);
        replace.findViewById(R.id.ln_replace_call).performClick();
        // payName turns the payTypes id into the name the screen shows.
        tap(withText(ts, payName("cash")));
        takmil.findViewById(R.id.bt_takmil_submit).performClick();
        settle();

        JSONObject order = last("orders");
        assertEquals("1", order.getString("uid"));
        assertEquals(address, order.getString("address"));
        assertEquals(times.getString(0), order.getString("date_tahvil"));
        assertEquals("زنگ دوم را بزنید", order.getString("tozihat"));
        assertEquals(call, order.getString("replacement"));
        assertEquals("cash", order.getString("payType"));
        assertEquals(2, order.getJSONArray("items").getJSONObject(0).getDouble("tedad"), 0);
        Dialog done = ShadowDialog.getLatestDialog();
        // The first text of the confirmation dialog carries the order's tracking code, rahgiri.
        assertTrue(visibleTexts(done.getWindow().getDecorView()).get(0).contains(order.getString("rahgiri")));
        // After the order the local cart's count for "0" is 0.
        assertEquals(0, new CartDatabase(home).getCount("0"));
        withText(done.getWindow().getDecorView(), home.getString(R.string.back_home)).performClick();
        // Back-home starts Home and finishes Sabad_Takmil.
        started(takmil, Home.class);
        assertTrue(takmil.isFinishing());
    }

    /**
     * A guest, allowed to buy, orders online. The payment page first answers unpaid; after
     * markPaid, its status link opens Home with the success dialog.
     */
    @Test
    public void aGuestPaysOnlineAndHomeShowsThePaymentsResult() throws Exception {
        BackendServer.data().getJSONObject("settings").put("kharid_ba_sabtenam", 0);   // guests may buy
        Home home = startAppAndCloseThePopup();
        JSONObject yogurt = product("102");
        cartWith(home, yogurt, 2).getChildAt(0).findViewById(R.id.tv_nahaie).performClick();
        settle();
        SabadKharid_s1 guest = follow(home, SabadKharid_s1.class);
        type(guest, R.id.et_name, "مهمان");
        type(guest, R.id.et_mobile, "09351234567");
        guest.findViewById(R.id.bt_next).performClick();
        // Name and mobile alone are refused until an address is typed.
        assertEquals("آدرس را کامل وارد کنید", ShadowToast.getTextOfLatestToast());
        type(guest, R.id.et_address, "تهران، میدان انقلاب، پلاک ۱");
        guest.findViewById(R.id.bt_next).performClick();
        Sabad_Takmil takmil = follow(guest, Sabad_Takmil.class);
        settle();
        View ts = takmil.getWindow().getDecorView();
        assertFalse(visibleTexts(ts).contains(payName("kif")));   // no wallet for a guest
        tap(withText(ts, payName("online")));
        takmil.findViewById(R.id.bt_takmil_submit).performClick();
        settle();
        JSONObject order = last("orders");
        assertEquals("0", order.getString("uid"));
        // An online order is recorded with stat_code 30 before payment, and becomes 1 once paid.
        assertEquals("30", order.getString("stat_code"));
        assertTrue(takmil.isFinishing());

        // the payment page (the browser's) answers unpaid; its link back opens Home
        String page = fetch(shadowOf(takmil).getNextStartedActivity().getDataString());
        // (?s) lets . cross line ends, so the whole page is replaced by the back link's href. A
        // page holding id="back" href="X" yields X.
        Home back = openLink(home, page.replaceAll("(?s).*id=\"back\" href=\"([^\"]*)\".*", "$1"));
        assertTrue(dialogShowing(back.getString(R.string.payment_wasnt_successfull)));
        // Unpaid, the cart keeps its one entry.
        assertEquals(1, new CartDatabase(home).getCount("0"));

        String ref = BackendServer.lastPaymentRef();
        assertTrue(BackendServer.markPaid(ref));
        // payStatus.php answers JSON whose link field is opened like the browser's link back.
        back = openLink(home, new JSONObject(fetch(home.getString(R.string.url) + "payStatus.php?ref=" + ref)).getString("link"));
        assertTrue(dialogShowing(back.getString(R.string.successfully_payed) + order.getString("rahgiri")));
        assertEquals("1", last("orders").getString("stat_code"));
        assertEquals(0, new CartDatabase(home).getCount("0"));
    }

    /**
     * A cheque order needs at least one picture. One picked from the gallery is uploaded with the
     * order, and the flow ends with back-home.
     */
    @Test
    public void aChequeOrderUploadsThePicturesAndEndsInHome() throws Exception {
        startAppAndCloseThePopup();
        Home home = logInAsUserOne();
        cartWith(home, product("102"), 2).getChildAt(0).findViewById(R.id.tv_nahaie).performClick();
        settle();
        SabadAddress addresses = follow(home, SabadAddress.class);
        settle();
        ((LinearLayout) addresses.findViewById(R.id.ln_addresses)).getChildAt(0).performClick();
        addresses.findViewById(R.id.bt_next).performClick();
        Sabad_Takmil takmil = follow(addresses, Sabad_Takmil.class);
        settle();
        tap(withText(takmil.getWindow().getDecorView(), payName("cheque")));
        takmil.findViewById(R.id.bt_takmil_submit).performClick();
        settle();
        // Granted before SabadCheckPics is created, so the camera option is allowed.
        shadowOf(takmil.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        SabadCheckPics cheque = follow(takmil, SabadCheckPics.class);
        cheque.findViewById(R.id.bt_next).performClick();
        assertEquals("حداقل یک عکس برای چک خود انتخاب کنید", ShadowToast.getTextOfLatestToast());
        cheque.findViewById(R.id.img_addimage).performClick();
        // The gallery choice starts a picker, whose result is fed back below.
        ShadowDialog.getLatestDialog().findViewById(R.id.ln_customdialogcamera_gallery).performClick();
        Uri picture = Uri.fromFile(new File("stubs/backend/images/ph0.png").getAbsoluteFile());
        // receiveResult answers the picker's intent with the file's Uri, as a gallery would.
        shadowOf(cheque).receiveResult(shadowOf(cheque).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        // Each picked picture adds one view to ln_dynamic.
        assertEquals(1, ((LinearLayout) cheque.findViewById(R.id.ln_dynamic)).getChildCount());
        cheque.findViewById(R.id.bt_next).performClick();
        settle();
        // The one picked picture reaches the order record as one checkImages entry.
        assertEquals(1, last("orders").getJSONArray("checkImages").length());
        assertTrue(takmil.isFinishing());
        assertEquals(0, new CartDatabase(home).getCount("0"));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.back_home)).performClick();
        started(cheque, Home.class);
        assertTrue(cheque.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    static JSONObject product(String id) {
        // find throws an AssertionError when no product has that id.
        return find("products", "id", id);
    }

    static JSONObject shop(String id) {
        return find("shops", "id", id);
    }

    /** The shown product row (card of a home section) of that product. */
    static View row(View screen, JSONObject product) throws Exception {
        // listRow climbs from the name's TextView to the RecyclerView's child. withText takes the
        // first shown match, so a name shown twice yields the upper row.
        return listRow(withText(screen, product.getString("name")));
    }

    static boolean shows(View v, String text) {
        // Texts are joined with spaces, so a sought text with a line break must lie in one
        // TextView.
        return String.join(" ", visibleTexts(v)).contains(text);
    }

    /** Adds count of product from Home's rows and opens the cart tab; returns its list of shops. */
    static RecyclerView cartWith(Home home, JSONObject product, int count) throws Exception {
        // settle first, so Home's section rows are laid out before the product's row is looked up.
        settle();
        View screen = home.getWindow().getDecorView();
        row(screen, product).findViewById(R.id.tv_addsabad).performClick();
        // Add gives 1, so count - 1 pluses follow; a count of 2 means one plus.
        for (int i = 1; i < count; i++) row(screen, product).findViewById(R.id.plus).performClick();
        tab(home, CART_TAB);
        return home.findViewById(R.id.rc_sabad_s2);
    }

    static String payName(String id) throws Exception {
        // payTypes rows map an id such as cash, online, kif or cheque to its shown name.
        return find("payTypes", "id", id).getString("name");
    }

    /** Opens a link as Android does: the activity that handles it (the manifest's filter) is started with it. */
    static Home openLink(Activity from, String link) {
        // Resolving through the package manager uses the manifest's filters. The assertion ensures
        // Home is the handler, and setClassName makes the intent explicit for buildActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo handler = from.getPackageManager().resolveActivity(view, 0);
        assertEquals(Home.class.getName(), handler.activityInfo.name);
        Home home = Robolectric.buildActivity(Home.class, view.setClassName(from, handler.activityInfo.name)).setup().get();
        settle();
        return home;
    }

    static boolean dialogShowing(String text) {
        // getShownDialogs also returns dialogs since dismissed, hence the isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return true;
        return false;
    }

    /** The count a product's row shows. */
    static float count(View screen, JSONObject product) throws Exception {
        // frame lets the row rebind first. parseFloat allows half-step counts such as 1.5.
        frame();
        return Float.parseFloat(text(row(screen, product), R.id.tedad));
    }

    /** Types a count in the dialog the row's count opens. */
    static void typeCount(View screen, JSONObject product, String count) throws Exception {
        typeCount(row(screen, product).findViewById(R.id.tedad), count);
    }

    /** Types a count in the dialog that a tap on the count view opens. */
    static void typeCount(View countView, String count) {
        // Tapping the count view opens an AlertDialog, the latest dialog shown.
        countView.performClick();
        AlertDialog typed = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's first EditText takes the count; an empty string tests the cleared case.
        firstOfType(typed.getWindow().getDecorView(), EditText.class).setText(count);
        // The positive button applies the typed count. frame then lets the rows show the result.
        typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
    }
}
