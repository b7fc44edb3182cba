/*
 * Robolectric tests of the order screens and the request forms, run as user one against
 * BackendServer. Expected values are worked out from the server's JSON, such as the orders
 * filtered by uid, the nazarsanji questions and the orderStates names, and are compared with what
 * the screens show. Writes are checked by reading back order records, or the last entry of lists
 * such as feedback, listRequests and peykRequests. allOrders reaches the full orders list through
 * the profile tab and starts several tests. order and codes translate between the codes on screen
 * and the order records.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.util.AppUtils;
import backend.BackendServer;

/** Issue 11, orders (OrderMain, Order, its row actions, OrderDetails) and the shopping list and requests. */
@Config(qualifiers = "w400dp-h2000dp")
public class OrderJobsTest extends AppTestSupport {

    /**
     * Counts the user's orders by stat_code: 1 to 4 are in process, 9 delivered, 10 cancelled and
     * 11 returned. For example, codes 1, 3 and 9 give 2 in process, 0 cancelled and 1 delivered.
     * The returned count only decides whether its view is visible.
     */
    @Test
    public void orderTrackingShowsTheCountsByStateAndOpensTheOrdersOfAState() throws Exception {
        startAppAndCloseThePopup();
        Home home = logInAsUserOne();
        settle();
        BackendServer.stop();   // the counts fail to load: a message, and the loader goes
        try {
            OrderMain failed = openFromSideMenu(home, R.string.peygiri, OrderMain.class);
            settle();
            assertEquals(failed.getString(R.string.problemload), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Started again even when an assertion fails, so the second opening below loads the
            // counts.
            BackendServer.start();
        }
        OrderMain main = openFromSideMenu(home, R.string.peygiri, OrderMain.class);
        settle();
        int inProcess = 0, cancelled = 0, delivered = 0, returned = 0;
        List<String> processing = new ArrayList<>();
        for (JSONObject o : where("orders", "uid", "1")) {
            String s = o.getString("stat_code");
            if (Set.of("1", "2", "3", "4").contains(s)) {
                inProcess++;
                processing.add(0, o.getString("rahgiri"));   // the list is newest first
            }
            cancelled += s.equals("10") ? 1 : 0;
            delivered += s.equals("9") ? 1 : 0;
            returned += s.equals("11") ? 1 : 0;
        }
        assertEquals("" + inProcess, text(main, R.id.tv_orders_packing));
        assertEquals("" + cancelled, text(main, R.id.tv_orders_laghv));
        assertEquals("" + delivered, text(main, R.id.tv_orders_tahvilshode));
        assertEquals(returned == 0 ? View.GONE : View.VISIBLE, main.findViewById(R.id.tv_orders_marjoo).getVisibility());
        assertTrue(text(main, R.id.tv_ordermains_user).contains(user(0).getString("mobile")));

        // The tile tapped by its text must open an Order list whose codes equal processing, in the
        // same newest-first order.
        tap(withText(main.getWindow().getDecorView(), "آماده‌سازی و ارسال"));
        Order list = follow(main, Order.class);
        settle();
        assertEquals(processing, codes(list.findViewById(R.id.rc_orders)));
    }

    /**
     * Cancels 1007 through its confirm dialog, which sets stat_code to 10 and removes the order
     * from the list. Then confirms 1002 through the survey, which records the feedback, sets
     * delivered to "1" and hides the row's confirm button.
     */
    @Test
    public void anOrderIsCancelledAndAnotherConfirmedWithTheSurvey() throws Exception {
        Order list = allOrders();
        RecyclerView rows = list.findViewById(R.id.rc_orders);
        View row = item(rows, "1007");   // registered: it can be cancelled
        row.findViewById(R.id.bt_cancelorder).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(text(sure, R.id.dialognavid_tv_body).contains("لغو سفارش"));
        sure.findViewById(R.id.dialognavid_bt_ok).performClick();
        settle();
        frame();
        assertEquals("10", order("1007").getString("stat_code"));
        assertFalse(codes(rows).contains("1007"));

        item(rows, "1002").findViewById(R.id.confirm).performClick();
        settle();
        Dialog survey = ShadowDialog.getLatestDialog();
        JSONObject questions = BackendServer.data().getJSONObject("nazarsanji");
        JSONObject weak = questions.getJSONArray("zaf").getJSONObject(1), strong = questions.getJSONArray("ghovat").getJSONObject(0);
        // weak is the second zaf entry and strong the first ghovat entry; the feedback record must
        // keep their ids, not their labels.
        survey.findViewById(R.id.e_happy).performClick();
        ((CheckBox) withText(survey.findViewById(R.id.zafLn), weak.getString("val"))).setChecked(true);
        ((CheckBox) withText(survey.findViewById(R.id.ghovatLn), strong.getString("val"))).setChecked(true);
        EditText comment = survey.findViewById(R.id.nazarman);
        comment.setText("عالی");
        // This first comment is rejected with a toast; only the second text below is recorded.
        survey.findViewById(R.id.submit).performClick();
        assertEquals("لطفا نظر خود را بنویسید", ShadowToast.getTextOfLatestToast());
        comment.setText("ارسال سریع و سالم");
        survey.findViewById(R.id.submit).performClick();
        settle();
        frame();
        JSONObject recorded = last("feedback");
        assertEquals("1002", recorded.getString("rahgiri"));
        assertEquals("خوشحال", recorded.getString("emoji"));
        assertEquals("ارسال سریع و سالم", recorded.getString("text"));
        assertEquals(weak.getString("id"), recorded.getJSONArray("zaf").getString(0));
        assertEquals(strong.getString("id"), recorded.getJSONArray("ghovat").getString(0));
        assertEquals("1", order("1002").getString("delivered"));
        assertFalse(survey.isShowing());
        assertFalse(item(rows, "1002").findViewById(R.id.confirm).isShown());
    }

    @Test
    public void scrolledOrdersShowOnlyTheirOwnDownloads() throws Exception {
        // Adds twelve copies of order 1002 with codes 2000 to 2011, each with one download file
        // stored as a JSON string, so the list is longer than the screen and scrolled rows get
        // reused.
        JSONArray orders = BackendServer.data().getJSONArray("orders");
        for (int i = 0; i < 12; i++)   // a longer list, so rows scrolled away are shown again for other orders
            orders.put(new JSONObject(order("1002").toString()).put("rahgiri", "" + (2000 + i)).put("downloadFile",
                    new JSONArray().put(new JSONObject().put("fileDlName", "راهنمای سفارش " + i).put("dllink", "http://127.0.0.1/f" + i)).toString()));
        RecyclerView rows = allOrders().findViewById(R.id.rc_orders);
        // Scrolls 150 pixels at a time to the end. Each shown row must list exactly as many
        // download entries as its own order's downloadFile array, or none when the file area is
        // hidden, so a reused row that kept another order's files fails.
        while (rows.canScrollVertically(1)) {
            rows.scrollBy(0, 150);
            frame();
            for (int i = 0; i < rows.getChildCount(); i++) {
                ViewGroup files = rows.getChildAt(i).findViewById(R.id.ln_orders_dls);
                JSONObject o = order(text(rows.getChildAt(i), R.id.tv_order_code));
                // Orders without downloadFile count as an empty array through the "[]" default.
                assertEquals(new JSONArray(o.optString("downloadFile", "[]")).length(), files.isShown() ? files.getChildCount() : 0);
            }
        }
    }

    @Test
    public void theInvoiceAndTheDetailsShowTheOrdersItemsAndSteps() throws Exception {
        Order list = allOrders();
        JSONObject order = order("1007");
        JSONArray items = order.getJSONArray("items");
        // Total is peykprice plus packing_price minus off, plus tak times tedad for each item. For
        // example, 20000 + 5000 - 3000 with items 2 x 40000 and 1 x 15000 gives 117000.
        long total = order.getLong("peykprice") + order.getLong("packing_price") - order.getLong("off");
        for (int i = 0; i < items.length(); i++) total += items.getJSONObject(i).getLong("tak") * items.getJSONObject(i).getLong("tedad");
        View row = item(list.findViewById(R.id.rc_orders), "1007");
        row.findViewById(R.id.show_factor).performClick();
        settle();
        // The invoice dialog must show the tracking line, the unformatted total and each item's
        // onvan.
        List<String> invoice = visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(invoice.contains("کدرهگیری : 1007"));
        assertTrue(invoice.contains("" + total));
        for (int i = 0; i < items.length(); i++) assertTrue(invoice.contains(items.getJSONObject(i).getString("onvan")));
        ShadowDialog.getLatestDialog().dismiss();

        row.findViewById(R.id.ln_order_details).performClick();
        OrderDetails details = follow(list, OrderDetails.class);
        settle();
        RecyclerView lines = details.findViewById(R.id.rc_OrderDetails);
        // Every item must have its own line, and each line must show that item's tedad.
        assertEquals(items.length(), lines.getChildCount());
        for (int i = 0; i < items.length(); i++) {
            List<String> line = visibleTexts(item(lines, items.getJSONObject(i).getString("onvan")));
            assertTrue(line.contains(items.getJSONObject(i).getString("tedad")));
        }
        JSONObject names = BackendServer.data().getJSONObject("orderStates");
        LinearLayout steps = details.findViewById(R.id.ln_orderdetails_states);
        // The steps view has five entries, including the names of states "1" and "9"; the status
        // text shows the name of the order's current stat_code, and the total line starts with the
        // formatted total.
        assertEquals(5, steps.getChildCount());
        assertTrue(visibleTexts(steps).containsAll(List.of(names.getString("1"), names.getString("9"))));
        assertEquals(names.getString(order.getString("stat_code")), text(details, R.id.tv_orderdetails_stat));
        assertTrue(text(details, R.id.tv_lsabad_jamkol).startsWith(AppUtils.formatThousands("" + total)));
    }

    /**
     * Each form is first submitted incomplete, which must give its warning toast, and then
     * complete. The shopping list, courier and product requests each add a record whose fields are
     * read back, and each ends with its thank-you dialog or toast.
     */
    @Test
    public void theShoppingListTheCourierAndTheProductRequestsAreSent() throws Exception {
        startAppAndCloseThePopup();   // else the one-time ad, due as the looper's clock runs on, may cover a dialog
        Home home = logInAsUserOne();
        settle();
        JSONObject user = user(0);
        tab(home, PROFILE_TAB);
        tapRow(home.findViewById(R.id.lv), home.getString(R.string.listkharid));
        ListKharid shoppingList = follow(home, ListKharid.class);
        // The shopping list's phone field is pre-filled with the logged-in user's mobile.
        assertEquals(user.getString("mobile"), text(shoppingList, R.id.et_tel));
        shoppingList.findViewById(R.id.bt_submit).performClick();
        assertEquals(home.getString(R.string.enter_full_description), ShadowToast.getTextOfLatestToast());
        type(shoppingList, R.id.et_text, "دو کیلو برنج و یک شیشه روغن");
        shoppingList.findViewById(R.id.bt_submit).performClick();
        settle();
        assertEquals("دو کیلو برنج و یک شیشه روغن", last("listRequests").getString("text"));
        assertEquals(home.getString(R.string.req_submitted_will_be_checked_in_48_hours), text(ShadowDialog.getLatestDialog(), R.id.dialognavid_tv_body));

        // the courier request: the categories tab's tile with id "0" opens it
        tap(withText(openCategoriesTab(home), BackendServer.data().getJSONObject("courierTile").getString("name")));
        PeykReq courier = follow(home, PeykReq.class);
        type(courier, R.id.et_mabda, "تهران، ونک");
        courier.findViewById(R.id.bt_submit).performClick();
        assertEquals("آدرس مبدا و مقصد را کامل وارد کنید", ShadowToast.getTextOfLatestToast());
        type(courier, R.id.et_mabda, "تهران، میدان ونک، پلاک ۳");
        type(courier, R.id.et_maghsad, "تهران، میدان آزادی، پلاک ۹");
        courier.findViewById(R.id.bt_submit).performClick();
        settle();
        JSONObject peyk = last("peykRequests");
        assertEquals("تهران، میدان آزادی، پلاک ۹", peyk.getString("maghsad"));
        // The courier request carries the user's mobile as tel even though no phone was typed on
        // this screen.
        assertEquals(user.getString("mobile"), peyk.getString("tel"));
        assertEquals(home.getString(R.string.thanks_for_your_req), text(ShadowDialog.getLatestDialog(), R.id.dialognavid_tv_body));

        // req_kala opens a dialog rather than an activity, so no activity class is passed.
        openFromSideMenu(home, R.string.req_kala, null);
        Dialog request = ShadowDialog.getLatestDialog();
        request.findViewById(R.id.bt_req_submit).performClick();
        assertEquals(home.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());
        type(request, R.id.et_reqkala_name, "قهوه اسپرسو");
        type(request, R.id.et_reqkala_tel, user.getString("mobile"));
        type(request, R.id.et_reqkala_tozihat, "بسته ۲۵۰ گرمی دانه کامل");
        request.findViewById(R.id.bt_req_submit).performClick();
        settle();
        assertEquals("قهوه اسپرسو", last("kalaRequests").getString("name"));
        // A successful product request shows both messages in one toast, joined by a newline, and
        // closes the dialog.
        assertEquals(home.getString(R.string.prod_req_added) + "\n" + home.getString(R.string.thanks_for_your_req), ShadowToast.getTextOfLatestToast());
        assertFalse(request.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** User 1's orders list, all states, from the profile tab's "my orders" row. */
    static Order allOrders() throws Exception {
        startAppAndCloseThePopup();   // else the one-time ad may cover the dialogs the tests open
        Home home = logInAsUserOne();
        settle();
        tab(home, PROFILE_TAB);
        // The "my orders" row is found by its shown text in the profile tab's list.
        tapRow(home.findViewById(R.id.lv), "سفارش های من");
        Order list = follow(home, Order.class);
        settle();
        return list;
    }

    static JSONObject order(String code) throws Exception {
        // Looks an order up by its rahgiri, the code the list shows.
        return find("orders", "rahgiri", code);
    }

    /** The order codes the list shows, top to bottom. */
    static List<String> codes(RecyclerView rows) {
        List<String> codes = new ArrayList<>();
        // Only the rows currently laid out are read, so a long list gives just the visible codes.
        for (int i = 0; i < rows.getChildCount(); i++) codes.add(text(rows.getChildAt(i), R.id.tv_order_code));
        return codes;
    }
}
