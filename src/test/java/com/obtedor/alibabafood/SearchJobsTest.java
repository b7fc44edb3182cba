/*
 * Robolectric tests that drive the app's search, product-detail and favourites screens from start
 * to finish against the BackendServer's JSON data. Each test starts the app and taps through its
 * views, feeding in typed text, a spoken phrase, a scanned code or a faked keyboard layout. It
 * then checks what the screens show and what the backend data or the local CartDatabase hold.
 * Expected names and ids are read from the backend records with find rather than written into the
 * test, so the checks follow whatever that data says. The two helpers at the end fake the soft
 * keyboard through a layout pass and count stored search queries.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import app.ui.CartDatabase;
import backend.BackendServer;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Issue 10, jobs 4-6: search, product details, favourites. */
public class SearchJobsTest extends AppTestSupport {

    @Before
    public void sound() {
        // Gives every data source a default MediaInfo so the shadow media player can prepare the
        // sounds the app plays; without a provider, Robolectric's ShadowMediaPlayer fails on a
        // data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void searchTabFindsByTextKeepsAndClearsTheHistoryAndSearchesWhatIsSaid() throws Exception {
        Home home = startAppAndCloseThePopup();
        View screen = home.getWindow().getDecorView();
        openTab(home, R.string.search);
        EditText input = screen.findViewById(R.id.search_et2);
        View results = screen.findViewById(R.id.ln_dynamic_search);
        // Product 101 and shop 1 supply the expected names, so the assertions hold whatever those
        // records are called.
        String milk = find("products", "id", "101").getString("name"), shop = find("shops", "id", "1").getString("name");
        // One typed query is expected to list both a matching shop and a matching product in the
        // dynamic results area.
        input.setText("شیر");
        settle();
        assertTrue(visibleTexts(results).contains(shop));
        assertTrue(visibleTexts(results).contains(milk));
        // Raising and then lowering the fake keyboard ends the typing; per the inline note the
        // query is then kept, which the history chips checked below depend on.
        keyboard(home, true);
        keyboard(home, false);   // done typing: the query is kept

        // a seller's row leads to its list, whose sub-category strip filters it
        tap(withText(sectionRow(withText(results, shop)), home.getString(R.string.show_seller)));
        Productha seller = follow(home, Productha.class);
        settle();
        // Category 12 is tapped in the seller's sub-category strip; the listed texts are cut down
        // to names under category 1 so other row texts drop out, and what remains must equal
        // exactly the names under 12.
        tap(withText(seller.findViewById(R.id.rc_productha_tabs), find("categories", "id", "12").getString("name")));
        settle();
        Set<String> listed = new HashSet<>(visibleTexts(seller.findViewById(R.id.rc_productha)));
        listed.retainAll(namesUnder("1"));
        assertEquals(new HashSet<>(namesUnder("12")), listed);

        // A query that matches nothing must bring up the no_result text somewhere on the screen.
        input.setText("کلمه‌ای-که-نیست");
        settle();
        assertTrue(visibleTexts(screen).contains(home.getString(R.string.no_result)));
        input.setText("");
        // Clearing the field brings the history chips back, and tapping the kept query must refill
        // the field and run the search again.
        tap(withText(screen.findViewById(R.id.ln_search_chips), "شیر"));
        settle();
        assertEquals("شیر", input.getText().toString());
        assertTrue(visibleTexts(results).contains(milk));
        input.setText("");   // cleared again: each kept query shows once
        // After the second clear the chips are rebuilt, and the frequency count fails if the
        // rebuild listed the same query twice.
        assertEquals(1, Collections.frequency(visibleTexts(screen.findViewById(R.id.ln_search_chips)), "شیر"));
        // On this tab the clear action takes effect without a confirmation dialog, unlike the
        // SearchAct screen in a later test; the history view must hide and the stored history must
        // be empty.
        tap(withText(screen.findViewById(R.id.ln_search_history), "پاک کردن"));
        assertFalse(screen.findViewById(R.id.ln_search_history).isShown());
        assertEquals(0, history(home));

        // The voice button must start a speech-recognition activity for a result; handing back one
        // recognized phrase in EXTRA_RESULTS must put it in the field and search it.
        screen.findViewById(R.id.voicesearch).performClick();
        Intent voice = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        String yogurt = find("products", "id", "102").getString("name");
        ArrayList<String> said = new ArrayList<>(List.of("ماست"));
        shadowOf(home).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        settle();
        assertEquals("ماست", input.getText().toString());
        assertTrue(visibleTexts(results).contains(yogurt));
    }

    @Test
    public void aScannedBarcodeOpensItsProductAndAnUnknownOneIsNotFound() throws Exception {
        // Camera permission is granted before the app starts so the barcode button can open the
        // scanner view inside the window.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Home home = startAppAndCloseThePopup();
        openTab(home, R.string.search);
        EditText input = home.findViewById(R.id.search_et2);
        // The field's watcher count is taken now so that after the cart changes the test can see
        // the search was set up again without another watcher piling up.
        int watchers = shadowOf(input).getWatchers().size();
        home.findViewById(R.id.barcode).performClick();
        ZXingScannerView scanner = firstOfType(home.getWindow().getDecorView(), ZXingScannerView.class);
        JSONObject drink = find("products", "id", "105");
        // deliver hands the scanner a decoded result directly; product 105's barcode must open a
        // product dialog titled with its name.
        scanner.deliver(new Result(drink.getString("barcode"), null, null, BarcodeFormat.EAN_13));
        settle();
        Dialog product = ShadowDialog.getLatestDialog();
        assertEquals(drink.getString("name"), text(product, R.id.title));
        product.findViewById(R.id.addsabad).performClick();   // the cart changes: the search is set up again
        product.findViewById(R.id.plus).performClick();
        assertEquals(watchers, shadowOf(input).getWatchers().size());
        product.dismiss();
        // Two seconds of main-looper time pass before each later scan, the pause after which, per
        // the notes, the scanner is expected to read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the scanner looks again
        // A barcode found in no product must give the not-found toast and open no dialog for it.
        scanner.deliver(new Result("1234567890123", null, null, BarcodeFormat.EAN_13));
        settle();
        assertEquals(home.getString(R.string.prod_not_found_with_this_barcode), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // and again after an unknown one
        // After an unknown code the scanner must still take a known one and show its product
        // dialog again.
        scanner.deliver(new Result(drink.getString("barcode"), null, null, BarcodeFormat.EAN_13));
        settle();
        assertEquals(drink.getString("name"), text(ShadowDialog.getLatestDialog(), R.id.title));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSearchScreenFindsByTextShowsNothingFoundAndClearsItsHistoryOnConfirm() throws Exception {
        Home home = startAppAndCloseThePopup();
        // The SearchAct screen is reached through category 4's Subcats screen and its search icon.
        tap(withText(openCategoriesTab(home), find("categories", "id", "4").getString("name")));
        Subcats subcats = follow(home, Subcats.class);
        subcats.findViewById(R.id.imgsearch).performClick();
        SearchAct search = follow(subcats, SearchAct.class);
        EditText input = search.findViewById(R.id.search_et2);
        input.setText("پنیر");
        settle();
        String cheese = find("products", "id", "103").getString("name");
        assertTrue(visibleTexts(search.findViewById(R.id.ln_dynamic_search)).contains(cheese));
        int watchers = shadowOf(input).getWatchers().size();
        // Adding the found product to the cart from its result row changes the cart, and the
        // watcher count must stay the same afterwards.
        listRow(withText(search.findViewById(R.id.ln_dynamic_search), cheese)).findViewById(R.id.tv_addsabad).performClick();
        assertEquals("the cart changed: the search is set up again", watchers, shadowOf(input).getWatchers().size());
        keyboard(search, true);
        keyboard(search, false);
        input.setText("کلمه‌ای-که-نیست");
        settle();
        assertTrue(visibleTexts(search.getWindow().getDecorView()).contains(search.getString(R.string.no_result)));

        // Reopening the search must show the earlier query among the chips, which shows it was
        // stored when the keyboard went down.
        subcats.findViewById(R.id.imgsearch).performClick();   // the search screen opened again
        SearchAct again = follow(subcats, SearchAct.class);
        View chips = again.findViewById(R.id.ln_search_chips);
        assertTrue(visibleTexts(chips).contains("پنیر"));
        EditText field = again.findViewById(R.id.search_et2);
        // Typing and then clearing makes the chips rebuild; the frequency check fails if that
        // rebuild appended duplicates.
        field.setText("پن");
        field.setText("");   // cleared: each kept query shows once
        assertEquals(1, Collections.frequency(visibleTexts(chips), "پنیر"));
        // On this screen clearing asks first, and only the dialog's OK button empties the history.
        tap(withText(again.findViewById(R.id.ln_search_history), "پاک کردن"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        assertFalse(again.findViewById(R.id.ln_search_history).isShown());
        assertEquals(0, history(again));
    }

    @Test
    public void aProductRowOpensItsDetailsWithPicturesCartFieldsQuestionsAndAlerts() throws Exception {
        // Setting details_instead_dialog to 1 before the app starts makes a product tap open the
        // Detailss page; the favourites test below, without it, gets a dialog instead.
        BackendServer.data().getJSONObject("settings").put("details_instead_dialog", 1);   // the shop shows details pages
        Home home = startAppAndCloseThePopup();
        View screen = home.getWindow().getDecorView();
        JSONObject milk = find("products", "id", "101");
        String name = milk.getString("name");
        waitFor("the home sections", () -> visibleTexts(screen).contains(name));
        tap(withText(screen, name));
        Detailss details = follow(home, Detailss.class);
        settle();
        RecyclerView row = details.findViewById(R.id.rc_details_product);
        // Prices are formatted with %,d, which groups thousands in the default locale; under an
        // English locale 12500 becomes 12,500.
        assertTrue(visibleTexts(row).containsAll(List.of(name, String.format("%,d", milk.getLong("price")), String.format("%,d", milk.getLong("price2")))));
        details.findViewById(R.id.img_details).performClick();
        Dialog slides = ShadowDialog.getLatestDialog();
        // The slideshow dialog's pager must hold one page per entry of the product's images array.
        assertEquals(milk.getJSONArray("images").length(), ((ViewPager) slides.findViewById(R.id.vp_slideshow_navid)).getAdapter().getCount());
        slides.dismiss();
        row.findViewById(R.id.tv_addsabad).performClick();
        // The local CartDatabase is opened directly to read the count stored for product 101 after
        // a single add.
        CartDatabase cart = new CartDatabase(home);
        cart.open();
        assertEquals(1f, cart.getCartCount("101"), 0f);

        details.findViewById(R.id.bt_details_vijegi).performClick();
        Vijegi fields = follow(details, Vijegi.class);
        // The extra-fields page is a WebView whose URL is the app's url string plus
        // products_extFlds.php with the product id as pidd.
        assertEquals(home.getString(R.string.url) + "products_extFlds.php?pidd=101", shadowOf((WebView) fields.findViewById(R.id.tvvijegi)).getLastLoadedUrl());

        details.findViewById(R.id.bt_details_alert).performClick();   // a guest is asked to log in
        // Idling the main looper runs the posted snackbar work so its text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.for_req_login_first), text(details, R.id.snackbar_text));
        details.findViewById(R.id.bt_details_qa).performClick();
        Act_QuestionAnswer qa = follow(details, Act_QuestionAnswer.class);
        settle();
        RecyclerView questions = qa.findViewById(R.id.rc_QuestionAnswer);
        JSONObject asked = find("questions", "id", "1");
        assertTrue(visibleTexts(questions).containsAll(List.of(asked.getString("msg"), asked.getJSONArray("answers").getJSONObject(0).getString("msg"))));
        // Asking a question as a guest must open a dialog whose message asks the user to log in
        // first.
        tap(withText(qa.getWindow().getDecorView(), "ثبت پرسش"));
        assertEquals(home.getString(R.string.login_first_to_access), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // Once logged in as user one, the same button opens the ask dialog, and the submitted text
        // must become the newest backend question.
        logInAsUserOne();
        tap(withText(qa.getWindow().getDecorView(), "ثبت پرسش"));
        Dialog ask = ShadowDialog.getLatestDialog();
        type(ask, R.id.et_dlg_ask_question, "این شیر چند روز ماندگاری دارد؟");
        ask.findViewById(R.id.bt_dlg_ask_submit).performClick();
        settle();
        assertEquals("این شیر چند روز ماندگاری دارد؟", last("questions").getString("msg"));
        // A question row's answer button opens the same dialog layout; question 3's first answer
        // must become the typed text.
        listRow(withText(questions, find("questions", "id", "3").getString("msg"))).findViewById(R.id.bt_dlg_ask_submit).performClick();
        Dialog answer = ShadowDialog.getLatestDialog();
        type(answer, R.id.et_dlg_ask_question, "معمولا یک هفته پس از ارسال.");
        answer.findViewById(R.id.bt_dlg_ask_submit).performClick();
        settle();
        assertEquals("معمولا یک هفته پس از ارسال.", find("questions", "id", "3").getJSONArray("answers").getJSONObject(0).getString("msg"));
        // Twelve extra questions on product 101, each with one answer, make the list long enough
        // to scroll so rows are recycled and bound again.
        for (int i = 0; i < 12; i++)   // a longer list: rows scrolled away are shown again for other questions
            BackendServer.data().getJSONArray("questions").put(new JSONObject().put("id", "" + (50 + i)).put("pid", "101").put("msg", "پرسش شماره " + i)
                    .put("answers", new JSONArray().put(new JSONObject().put("name", "علی رضایی").put("msg", "پاسخ شماره " + i))));
        details.findViewById(R.id.bt_details_qa).performClick();
        RecyclerView longer = follow(details, Act_QuestionAnswer.class).findViewById(R.id.rc_QuestionAnswer);
        settle();
        // Scrolling 100 pixels per frame to the end, each visible row's answers container must
        // hold exactly as many children as its question has answers, so answer views left from an
        // earlier binding would change the count.
        while (longer.canScrollVertically(1)) {
            longer.scrollBy(0, 100);
            frame();
            for (int i = 0; i < longer.getChildCount(); i++) {
                View shown = longer.getChildAt(i);
                JSONObject q = find("questions", "msg", text(shown, R.id.tv_itemquestion_soal));
                assertEquals(q.getJSONArray("answers").length(), ((ViewGroup) shown.findViewById(R.id.ln_itemquestion_answers)).getChildCount());
            }
        }

        details.findViewById(R.id.bt_details_alert).performClick();
        settle();
        Dialog alerts = ShadowDialog.getLatestDialog();
        // Switching on the in-stock switch and saving must store an alert keyed "1/101" with mojud
        // 1 and takhfifdar 0.
        alerts.findViewById(R.id.switch_mojud).performClick();
        alerts.findViewById(R.id.bt_alerter_save).performClick();
        settle();
        JSONObject saved = last("alerts");
        assertEquals("1/101", saved.getString("key"));
        assertEquals(1, saved.getInt("mojud"));
        assertEquals(0, saved.getInt("takhfifdar"));
        details.findViewById(R.id.bt_details_alert).performClick();   // read back when opened again
        settle();
        assertTrue(((Switch) ShadowDialog.getLatestDialog().findViewById(R.id.switch_mojud)).isChecked());
    }

    @Test
    public void likingAProductOrAShopIsKeptAndTheFavouritesShowThemWithTheLastVisited() throws Exception {
        Home home = startAppAndCloseThePopup();
        View screen = home.getWindow().getDecorView();
        JSONObject milk = find("products", "id", "101");
        waitFor("the home sections", () -> visibleTexts(screen).contains(milk.optString("name")));
        tap(withText(screen, milk.getString("name")));
        // The product dialog's favourite button must ask a guest to log in instead of storing
        // anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.fav).performClick();   // a guest is asked to log in
        assertEquals(home.getString(R.string.login_first_to_access), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // logInAsUserOne returns a new Home, so the decor view is looked up again from it.
        home = logInAsUserOne();
        View frame = home.getWindow().getDecorView();
        waitFor("the home sections", () -> visibleTexts(frame).contains(milk.optString("name")));
        tap(withText(frame, milk.getString("name")));
        Dialog product = ShadowDialog.getLatestDialog();
        settle();
        ViewGroup pictures = product.findViewById(R.id.frm_slideshow);
        assertTrue(pictures.isShown());
        // When the user is logged in, the dialog's slideshow frame must be visible, and its first
        // child pager must have one page per image.
        assertEquals(milk.getJSONArray("images").length(), ((ViewPager) pictures.getChildAt(0)).getAdapter().getCount());
        product.findViewById(R.id.fav).performClick();
        settle();
        // A like must both store a favs record for product 101 on the backend and mark 101 as a
        // favourite in the local database.
        assertEquals("101", last("favs").getString("pid"));
        CartDatabase db = new CartDatabase(home);
        db.open();
        assertTrue(db.isFavorite(101));
        product.dismiss();

        tap(withText(openCategoriesTab(home), find("categories", "id", "1").getString("name")));
        Shops shops = follow(home, Shops.class);
        settle();
        JSONObject aftab = find("shops", "id", "1");
        // Shop 1's like icon on the Shops list must add a shopFavs record naming it.
        listRow(withText(shops.getWindow().getDecorView(), aftab.getString("name"))).findViewById(R.id.imglike).performClick();
        settle();
        assertEquals("1", last("shopFavs").getString("shop"));

        openTab(home, R.string.profile);
        tapRow(home.findViewById(R.id.lv), home.getString(R.string.drawer_favs));
        Act_Fav page = follow(home, Act_Fav.class);
        settle();
        List<String> liked = visibleTexts(page.findViewById(R.id.rc_fav_prods)), visited = visibleTexts(page.findViewById(R.id.rc_fav_lastvisit));
        // Product 103 is expected among the liked products alongside 101, though only 101 is liked
        // in this test.
        assertTrue(liked.toString(), liked.containsAll(List.of(milk.getString("name"), find("products", "id", "103").getString("name"))));
        assertTrue(visited.toString(), visited.contains(milk.getString("name")));
        RecyclerView shopRow = page.findViewById(R.id.rc_fav_shops);
        // The shop strip must hold one item per shopFavs record in the whole backend, not only the
        // one added here.
        assertEquals(BackendServer.data().getJSONArray("shopFavs").length(), shopRow.getAdapter().getItemCount());
        page.findViewById(R.id.tv_fav_showall).performClick();
        Products all = follow(page, Products.class);
        settle();
        // The show-all page must list as many products as the backend has favs records.
        assertEquals(BackendServer.data().getJSONArray("favs").length(), all.<RecyclerView>findViewById(R.id.RecyclerView).getAdapter().getItemCount());
        assertFalse(all.findViewById(R.id.cv_cats).isShown());   // its reply has no categories
        // User 1's favourite shop is found through shopFavs and then shops, and its name must
        // appear in the shop strip.
        assertTrue(visibleTexts(shopRow).contains(find("shops", "id", find("shopFavs", "uid", "1").getString("shop")).getString("name")));
    }

    // ---------------------------------------------------------------- helpers

    /** The soft keyboard comes up or goes away: the window grows taller than its visible frame, or back. */
    static void keyboard(Activity a, boolean shown) {
        View root = a.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // Laying the decor view out at twice the visible frame's bottom makes the window taller
        // than its visible area, and at the frame's bottom makes it match; for example, a bottom
        // of 800 gives a height of 1600 when shown.
        root.layout(0, 0, root.getWidth(), shown ? frame.bottom * 2 : frame.bottom);
        // Firing the global-layout listeners by hand is what lets the app see the new size, since
        // a manual layout call does not dispatch them itself.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    /**
     * Counts the rows of the local search history that a fresh CartDatabase returns.
     */
    static int history(Activity a) {
        CartDatabase db = new CartDatabase(a);
        db.open();
        return db.getSearchHistory().getCount();
    }
}
