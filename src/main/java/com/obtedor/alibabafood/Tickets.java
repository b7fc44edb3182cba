/*
 * Shows the signed-in user's support tickets and lets them open a new one. onStart calls
 * fetchTickets, which GETs the list and passes the body to showTickets; that method installs a
 * fresh adapter and toggles the list and status views. newTicket opens a dialog whose valid input
 * goes to submitTicket, and a successful POST resets page and the adapter before fetching again.
 * initViews must run in onCreate before any fetch, because the response callbacks use the views it
 * looks up.
 */
package com.obtedor.alibabafood;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.TicketAdapter;
import app.adapters.TicketSummary;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.List;

public class Tickets extends AppCompatActivity {
    private Typeface typeface;
    /**
     * Within this class it is only ever set to 0, so fetchTickets always shows loadingView rather
     * than loadMoreView.
     */
    private int page = 0;
    private TextView loadMoreView;
    private TextView loadingView;
    private RecyclerView recyclerView;
    private TicketAdapter ticketsAdapter;
    private LinearLayoutManager layoutManager;
    private Boolean loadingFlag;

    /**
     * Both a null parse result and an empty list end at the status message. The adapter is
     * replaced before the size check, so an empty list also clears any rows shown before.
     */
    private void showTickets(String response) {

        List<TicketSummary> ticketList = AppUtils.parseTickets(response);

        if (ticketList != null) {
            ticketsAdapter = new TicketAdapter(this, ticketList);
            recyclerView.setAdapter(ticketsAdapter);

            if (ticketList.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                loadMoreView.setVisibility(View.GONE);
                return;
            }
        }

        // Reached when parsing gave null or an empty list.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setText(getString(R.string.support_message_not_recorded));
    }

    /**
     * Expects setContentView to have run, since it looks up views from the activity layout.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getString(R.string.message_box));

        AppUtils.updateCartBadge(this);

        // These views are hidden after updateCartBadge has run, so hidden is the last state this
        // screen gives them.
        ImageView cartIcon = findViewById(R.id.img_sabad);
        cartIcon.setVisibility(View.GONE);

        TextView cartCount = findViewById(R.id.text_numkharid);
        cartCount.setVisibility(View.GONE);

    }

    /**
     * Must run before fetchTickets, whose callbacks use loadingView, loadMoreView and
     * recyclerView.
     */
    private void initViews() {
        typeface = AppUtils.getAppTypeface(this);

        loadingView = findViewById(R.id.loading);
        loadingView.setTypeface(typeface);
        loadMoreView = findViewById(R.id.loadmoretv);
        loadMoreView.setTypeface(typeface);

        recyclerView = findViewById(R.id.rc_Tickets);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);

    }

    private void fetchTickets() {
        // The first page uses the full loading view, and later pages use the smaller load-more
        // view.
        View v = page > 0 ? loadMoreView : loadingView;
        v.setVisibility(View.VISIBLE);

        // floor(random * 9e9) lies between 0 and 8,999,999,999, and adding 1e9 always gives a
        // ten-digit value; for example, 0.25 gives 2,250,000,000 + 1,000,000,000 = 3,250,000,000.
        // This makes each request URL differ.
        long nonce = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        new HttpGetTask(new TextSubmitListener(){
            @Override
            public void onSubmit(String response) {
                // Hidden on both outcomes, so a failed load leaves no spinner behind.
                loadingView.setVisibility(View.GONE);

                // This exact sentinel body marks a failed request: only a toast is shown and the
                // current list stays.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(Tickets.this, getString(R.string.problem));
                } else {
                    showTickets(response);
                    loadingFlag = Boolean.FALSE;
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getTickets.php?uid=" + AppUtils.getUserId(this)
                + "&n=" + nonce + "&page=0" + page);
    }

    /**
     * Sends the ticket as a form-encoded POST. A reply containing the "@@" marker is shown as a
     * server message, and any other non-error reply counts as success.
     */
    private void submitTicket(String title, String body) {
        long nonce = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        Uri.Builder builder = new Uri.Builder().appendQueryParameter("submit", "true")
                .appendQueryParameter("title", title)
                .appendQueryParameter("tozih", body)
                .appendQueryParameter("app", title)
                .appendQueryParameter("uid", AppUtils.getUserId(this));

        // getEncodedQuery yields the percent-encoded "key=value&key=value" text that serves as the
        // POST body.
        String postData = builder.build().getEncodedQuery();
        new HttpPostTask(new TextSubmitListener(){
            @Override
            public void onSubmit(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else {
                    // The marker is stripped and the remaining text is shown to the user as is.
                    if (response.contains("@@")) {
                        ToastHelper.showToast(Tickets.this, response.replace("@@", ""));
                    } else {
                       ToastHelper.showToast(Tickets.this, getString(R.string.ticked_created));
                       // clear existing tickets list and reload
                       page = 0;
                       ticketsAdapter = null;
                       recyclerView.setAdapter(null);
                       fetchTickets();
                    }
                }
            }
        }, true, this, "" , postData).execute(getString(R.string.url) + "/newTicket.php?n=" + nonce);

    }

    /**
     * Takes a View so it can serve as a click handler. The title is trimmed before the length
     * check, so "  ab " becomes "ab" (2 characters) and is rejected. The body may be empty.
     */
    public void newTicket(View v) {
        final Dialog dialog = new Dialog(this, R.style.DialogStyler);
        dialog.setContentView(R.layout.ticket_new);

        final EditText titleInput = dialog.findViewById(R.id.et_onvan);
        final EditText bodyInput = dialog.findViewById(R.id.et_message);

        Button submitButton = dialog.findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = titleInput.getText().toString().trim();
                String body = bodyInput.getText().toString().trim();

                if (title.length() < 3) {

                    ToastHelper.showToast(Tickets.this, getString(R.string.enter_title));
                } else {
                    submitTicket(title, body);
                    dialog.dismiss();
                }

            }
        });

        // The copied attributes are applied after show(), so the dialog spans the screen width and
        // keeps its other window settings.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar is styled before super.onCreate.
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tickets);

        initViews();
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible again, so returning to this screen reloads
        // the list.
        fetchTickets();
    }
}
