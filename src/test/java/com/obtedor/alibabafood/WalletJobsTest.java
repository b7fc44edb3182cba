/*
 * Checks the account screens on a tall screen: the wallet history with paging, top-up through an
 * external payment page, withdrawal requests and cancelling them, transfers between members, the
 * bank card, customer-club prizes and the points history, referrals with the invitation text, and
 * the message box. Each test logs in as user(0) from the profile tab and drives the profile menu
 * ListView or the side menu. It then compares the screen with the records in BackendServer.data(),
 * re-reading user(0) after each action to see the stored balance or points. The last test checks
 * that amounts above the balance or points are refused without changing any record. balanceText
 * and transfer are shared helpers for the balance line and the transfer dialog.
 */
package com.obtedor.alibabafood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** Issue 12, jobs 3 to 6: wallet, customer club, referrals, message box; and the too-little-balance rules. */
@Config(qualifiers = "w400dp-h3000dp")
public class WalletJobsTest extends AppTestSupport {

    @Test
    public void walletHistoryPagesTopUpAndWithdrawalRequest() throws Exception {
        JSONObject ali = user(0);
        long kif = ali.getLong("kif");
        JSONArray wallet = BackendServer.data().getJSONArray("wallet");
        // Fifty-five extra rows for this user guarantee a second page, because the first page is
        // asserted to hold 50; all counts every wallet row the user has.
        for (int i = 1; i <= 55; i++)
            wallet.put(new JSONObject().put("id", "x" + i).put("uid", ali.getString("id")).put("babat", "خرید " + i).put("dates", "1403/03/01").put("mablagh", "-" + i));
        int all = where("wallet", "uid", ali.optString("id")).size();
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        tab(home, PROFILE_TAB);
        ListView menu = home.findViewById(R.id.lv);

        tapRow(menu, home.getString(R.string.kifpul_history));
        KifPulHistory history = follow(home, KifPulHistory.class);
        settle();
        assertEquals(balanceText(history, kif), text(history, R.id.tv_kifmojudi).trim());
        RecyclerView rows = history.findViewById(R.id.rc_kifpul);
        assertEquals(50, rows.getAdapter().getItemCount());
        // The first row shows the last added entry, so the history lists the newest first.
        assertTrue(visibleTexts(rows.getChildAt(0)).contains("خرید 55"));
        BackendServer.stop();   // the next page fails: a message, and scrolling again loads it
        try {
            // Reaching row 49 with the backend down makes the next page fail with the problem
            // toast; start() in finally restores the backend for the retry.
            rows.scrollToPosition(49);
            settle();
            assertEquals(history.getString(R.string.problem), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start();
        }
        // A small scroll after the failure retries the page, which then brings the list to all
        // rows.
        rows.scrollBy(0, -10);
        settle();
        assertEquals(all, rows.getAdapter().getItemCount());

        // top-up: the payment page opens outside the app and answers unpaid until the test marks it paid
        withText(history.getWindow().getDecorView(), "شارژ کیف پول").performClick();
        // kif_10 must start an ACTION_VIEW to the payment page, and the history screen finishes
        // itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.kif_10).performClick();
        Intent pay = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(history.isFinishing());
        // Until markPaid runs, the page reports the payment as unpaid and the stored balance stays
        // as it was.
        String page = fetch(pay.getDataString());
        assertTrue(page, page.contains("پرداخت نشده"));
        assertEquals(kif, user(0).getLong("kif"));
        // markPaid must find the last payment reference; afterwards the balance grows by 10000, so
        // a balance of 50000 would read 60,000.
        assertTrue(BackendServer.markPaid(BackendServer.lastPaymentRef()));

        // The history is opened again from the menu because the earlier screen finished when the
        // payment started.
        tapRow(menu, home.getString(R.string.kifpul_history));
        history = follow(home, KifPulHistory.class);
        settle();
        assertEquals(balanceText(history, kif + 10000), text(history, R.id.tv_kifmojudi).trim());

        withText(history.getWindow().getDecorView(), "برداشت از کیف پول").performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        firstOfType(ask.getWindow().getDecorView(), EditText.class).setText("20000");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        JSONObject req = last("withdrawals");
        // The three fields are joined into one string, so a failure shows all of them at once: the
        // user id, price 20000 and stat_code 1.
        assertEquals(ali.getString("id") + " 20000 1", req.getString("uid") + " " + req.getString("price") + " " + req.getString("stat_code"));
    }

    @Test
    public void transferToAMemberListAndCancelWithdrawalsAndSaveTheBankCard() throws Exception {
        JSONObject ali = user(0), maryam = user(1);
        long aliKif = ali.getLong("kif"), maryamKif = maryam.getLong("kif");
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        tab(home, PROFILE_TAB);
        ListView menu = home.findViewById(R.id.lv);

        // A transfer of 20000 to user(1)'s mobile must move exactly that sum between the two
        // stored balances.
        transfer(home, menu, "20000", maryam.getString("mobile"));
        assertEquals(home.getString(R.string.waller_transfer_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(aliKif - 20000, user(0).getLong("kif"));
        assertEquals(maryamKif + 20000, user(1).getLong("kif"));

        // A second pending request of 15000 is added so the list holds two rows: the added one
        // first, then the seeded 40,000 request.
        BackendServer.data().getJSONArray("withdrawals").put(new JSONObject().put("id", "2").put("uid", ali.getString("id"))
                .put("dateReq", "1403/03/02").put("price", "15000").put("stat_code", "1"));
        tapRow(menu, "برداشت از کیف پول");
        Act_WithDrawKifPul withdraws = follow(home, Act_WithDrawKifPul.class);
        settle();
        RecyclerView rows = withdraws.findViewById(R.id.rc_withdraw);
        assertEquals(2, rows.getChildCount());
        assertEquals("مبلغ : 15,000 تومان", text(rows.getChildAt(0), R.id.tv_withdraw_price).trim());
        assertEquals("مبلغ : 40,000 تومان", text(rows.getChildAt(1), R.id.tv_withdraw_price).trim());
        // The seeded 40,000 row shows no delete button, while the added row offers one.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.bt_withdraw_del).getVisibility());
        rows.getChildAt(0).findViewById(R.id.bt_withdraw_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        settle();
        // Confirming the delete sets the added request, at index 1 of withdrawals, to stat_code
        // "3" rather than removing it.
        assertEquals("3", BackendServer.data().getJSONArray("withdrawals").getJSONObject(1).getString("stat_code"));

        tapRow(menu, home.getString(R.string.userprofile_shomarecart));
        Act_ShomareCart card = follow(home, Act_ShomareCart.class);
        settle();
        int[] parts = {R.id.et_shomarecart_1, R.id.et_shomarecart_2, R.id.et_shomarecart_3, R.id.et_shomarecart_4};
        // The four fields show the stored card array in order, and saving stores the new four
        // groups as a JSON array.
        for (int i = 0; i < 4; i++) assertEquals(ali.getJSONArray("card").getString(i), text(card, parts[i]).trim());
        String[] newCard = {"6219", "8610", "2233", "4455"};
        for (int i = 0; i < 4; i++) type(card, parts[i], newCard[i]);
        card.findViewById(R.id.bt_shomarecart_save).performClick();
        settle();
        assertEquals(new JSONArray(newCard).toString(), user(0).getJSONArray("card").toString());
        assertEquals(card.getString(R.string.cart_number_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerClubRedeemsAPrizeForPointsAndShowsThePointsHistory() throws Exception {
        JSONObject ali = user(0);
        long points = ali.getLong("emtiaz");
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        CustomerClub club = openFromSideMenu(home, R.string.customer_club, CustomerClub.class);
        settle();
        RecyclerView rows = club.findViewById(R.id.rc_customerclub);
        List<JSONObject> prizes = records("prizes");
        assertEquals(prizes.size(), rows.getChildCount());
        JSONObject prize = null;
        int at = 0;
        for (int i = 0; i < prizes.size(); i++) {
            // Each row's label is the prize title, a line break, and its point cost followed by a
            // fixed word.
            assertEquals(prizes.get(i).getString("onvan") + "\n" + prizes.get(i).getString("emtiaz") + " امتیاز", text(rows.getChildAt(i), R.id.tv_item_customerclub).trim());
            // The loop keeps the last prize the user can afford. If none is affordable, prize
            // stays null and prize.getLong below throws NullPointerException.
            if (prizes.get(i).getLong("emtiaz") <= points) { prize = prizes.get(i); at = i; }
        }
        assertEquals(club.getString(R.string.customer_club) + "\nامتیاز شما : " + points, text(club, R.id.tv_customerclub_mojudi).trim());

        rows.getChildAt(at).findViewById(R.id.bt_item_customerclub_reqprize).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
        settle();
        // Redeeming lowers the stored points by the prize cost, for example 500 − 300 leaves 200.
        long left = points - prize.getLong("emtiaz");
        assertEquals(left, user(0).getLong("emtiaz"));
        assertEquals("درخواست شما ثبت شد و پس از بررسی اطلاع رسانی میشود", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialognavid_tv_body).trim());

        withText(club.getWindow().getDecorView(), "تاریخچه امتیازها").performClick();
        Act_BashgahHistory history = follow(club, Act_BashgahHistory.class);
        settle();
        // The header groups thousands in the default locale, so 1500 points read "1,500" with an
        // English locale.
        assertEquals("امتیاز فعلی " + String.format("%,d", left), text(history, R.id.tv_kifmojudi).trim());
        RecyclerView items = history.findViewById(R.id.rc_kifpul);
        long mine = where("points", "uid", ali.optString("id")).size();
        assertEquals(mine, items.getAdapter().getItemCount());
        // The first history row names the prize just redeemed, so the newest entry comes first.
        assertEquals("دریافت جایزه: " + prize.getString("onvan"), text(items.getChildAt(0), R.id.tv_gardesh_babat).trim());
    }

    @Test
    public void referralsShowEarningsAndReferredUsersAndTheInvitationText() throws Exception {
        JSONObject ali = user(0);
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        tab(home, PROFILE_TAB);
        tapRow(home.findViewById(R.id.lv), home.getString(R.string.subsidiaries_and_commissions));
        MoarefHa moarefha = follow(home, MoarefHa.class);
        settle();
        JSONObject earning = BackendServer.data().getJSONArray("referrals").getJSONObject(0);
        RecyclerView earnings = moarefha.findViewById(R.id.rc_moarefha);
        assertEquals(1, earnings.getChildCount());
        assertEquals(earning.getString("name") + moarefha.getString(R.string.by_) + earning.getString("babate"), text(earnings.getChildAt(0), R.id.tv_gardesh_babat).trim());
        // from is taken as a one-based user index: a from of "1" reads user(0)'s moaref code.
        String code = user(Integer.parseInt(earning.getString("from")) - 1).getString("moaref");
        List<String> referred = new ArrayList<>(), shown = new ArrayList<>();
        // Every user whose moaref equals that code is collected in record order, and the screen
        // must list them in the same order.
        for (JSONObject u : records("users"))
            if (u.getString("moaref").equals(code)) referred.add(u.getString("name") + " " + u.getString("famil"));
        RecyclerView users = moarefha.findViewById(R.id.rc_moarefusers);
        for (int i = 0; i < users.getChildCount(); i++) shown.add(text(users.getChildAt(i), R.id.tv_maoref_name).trim());
        assertEquals(referred, shown);

        openFromSideMenu(home, R.string.invite_friends, null);
        settle();
        Dialog invite = ShadowDialog.getLatestDialog();
        // The invitation text turns each <br /> into a line break and fills in shopName, {code}
        // and {base}; the dialog and the shared text must both match it.
        String expected = BackendServer.data().getJSONObject("pages").getString("invite").replace("<br />", "\n")
                .replace("shopName", home.getString(R.string.app_name)).replace("{code}", code).replace("{base}", home.getString(R.string.url));
        assertEquals(expected, text(invite.getWindow().getDecorView(), R.id.dialognavid_tv_body).trim());
        invite.findViewById(R.id.dialognavid_bt_ok).performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(expected, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageBoxListsTheMessagesAndDeletesOneAfterConfirmation() throws Exception {
        JSONObject ali = user(0);
        // A copy of the user's first message with id "4" and a new title gives the user two own
        // messages to delete.
        BackendServer.data().getJSONArray("messages").put(new JSONObject(find("messages", "uid", ali.getString("id")).toString())
                .put("id", "4").put("onvan", "سفارش شما ارسال شد"));
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        openFromSideMenu(home, R.string.msgbox, null);
        settle();
        RecyclerView rows = firstOfType(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        List<JSONObject> mine = new ArrayList<>();
        // Messages for everyone (uid "0") and the user's own are inserted at the front, giving
        // reverse record order, which is the order the list shows.
        for (JSONObject m : records("messages"))
            if (m.getString("uid").equals("0") || m.getString("uid").equals(ali.getString("id"))) mine.add(0, m);
        assertEquals(mine.size(), rows.getChildCount());
        List<JSONObject> own = new ArrayList<>();
        for (int i = 0; i < mine.size(); i++) {
            assertEquals(mine.get(i).getString("onvan"), text(rows.getChildAt(i), R.id.tv_onvan).trim());
            // Only messages with a uid other than "0" show a delete icon.
            boolean deletable = !mine.get(i).getString("uid").equals("0");
            assertEquals(deletable, rows.getChildAt(i).findViewById(R.id.img_del).getVisibility() == View.VISIBLE);
            if (deletable) {   // both own messages are deleted before the first reply
                own.add(mine.get(i));
                rows.getChildAt(i).findViewById(R.id.img_del).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.dialognavid_bt_ok).performClick();
            }
        }
        settle();
        assertEquals(2, own.size());
        mine.removeAll(own);
        // After the two deletes, the adapter holds only the messages for everyone; frame() is
        // needed before the remaining rows are read again.
        assertEquals(mine.size(), rows.getAdapter().getItemCount());
        frame();
        for (int i = 0; i < mine.size(); i++) assertEquals(mine.get(i).getString("onvan"), text(rows.getChildAt(i), R.id.tv_onvan).trim());
        for (JSONObject m : records("messages")) assertTrue(!own.contains(m));
    }

    @Test
    public void tooLittleBalanceRefusesTheTransferTheWithdrawalAndThePrize() throws Exception {
        JSONObject ali = user(0);
        long kif = ali.getLong("kif");
        int withdrawals = BackendServer.data().getJSONArray("withdrawals").length();
        Home home = logInFromProfileTab(ali.getString("mobile"), ali.getString("p"));
        tab(home, PROFILE_TAB);
        ListView menu = home.findViewById(R.id.lv);

        // Asking to move 1000 more than the balance shows not_enough_balance and leaves the stored
        // balance unchanged.
        transfer(home, menu, String.valueOf(kif + 1000), user(1).getString("mobile"));
        assertEquals(home.getString(R.string.not_enough_balance), ShadowToast.getTextOfLatestToast());
        assertEquals(kif, user(0).getLong("kif"));

        tapRow(menu, "برداشت از کیف پول");
        Act_WithDrawKifPul withdraw = follow(home, Act_WithDrawKifPul.class);
        settle();
        withdraw.findViewById(R.id.cv_withdraw).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // A withdrawal above the balance is refused with a toast, and no withdrawal record is
        // added.
        firstOfType(ask.getWindow().getDecorView(), EditText.class).setText(String.valueOf(kif + 1000));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("موجودی کیف پول شما برای این برداشت کافی نیست", ShadowToast.getTextOfLatestToast());
        assertEquals(withdrawals, BackendServer.data().getJSONArray("withdrawals").length());

        CustomerClub club = openFromSideMenu(home, R.string.customer_club, CustomerClub.class);
        settle();
        List<JSONObject> prizes = records("prizes");
        int dear = 0;
        // The strict comparison keeps the first of equally priced prizes; that prize must cost
        // more than the user's points.
        for (int i = 0; i < prizes.size(); i++) if (prizes.get(i).getLong("emtiaz") > prizes.get(dear).getLong("emtiaz")) dear = i;
        assertTrue(prizes.get(dear).getLong("emtiaz") > ali.getLong("emtiaz"));
        ((RecyclerView) club.findViewById(R.id.rc_customerclub)).getChildAt(dear).findViewById(R.id.bt_item_customerclub_reqprize).performClick();
        assertEquals("امتیاز شما کمتر از حد نصاب برای دریافت این جایزه میباشد",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialognavid_tv_body).trim());
        assertEquals(ali.getLong("emtiaz"), user(0).getLong("emtiaz"));
        // The refusal dialog appears, the points stay the same, and prizeRequests must still be
        // empty.
        assertEquals(0, BackendServer.data().getJSONArray("prizeRequests").length());
    }

    // ------------------------------------------------------------------ helpers

    static String balanceText(Activity a, long amount) {
        // The balance line is kif_pul_etebar, the amount with thousands grouped in the default
        // locale and toman, trimmed; an English locale turns 60000 into 60,000.
        return (a.getString(R.string.kif_pul_etebar) + String.format("%,d", amount) + a.getString(R.string.toman)).trim();
    }

    /** The wallet transfer row of the profile menu: types the amount and the other member's mobile and sends. */
    static void transfer(Home home, ListView menu, String amount, String mobile) {
        // The transfer dialog takes the amount in dg_field1 and the recipient's mobile in
        // dg_field2; settle() lets the request finish before the caller checks the toast.
        tapRow(menu, home.getString(R.string.kifpul_transfer));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dg_field1, amount);
        type(dialog, R.id.dg_field2, mobile);
        dialog.findViewById(R.id.dg_tv_submit).performClick();
        settle();
    }
}
