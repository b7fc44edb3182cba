/*
 * Shows a wallet's balance and transaction history in a paged list, and lets the user ask for a
 * withdrawal or top up the wallet. onCreate wires the views, shows any payment result carried in
 * the launch Intent, then starts loadHistory for page 0. Each response goes to showHistory, which
 * sets the balance and either builds the adapter or appends to it. A scroll listener raises page
 * and calls loadHistory again while hasMore is true and no load is in flight. A successful
 * withdrawal resets page to 0 and reloads.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.TransactionAdapter;
import app.adapters.Transaction;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.UserSession;
import app.ui.ToastHelper;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KifPulHistory
  extends AppCompatActivity
{
  private TransactionAdapter adapter;
  private TextView balanceText;
  private int firstVisibleItem;
  /**
   * True only when the last response held at least 50 transactions; it gates further page loads.
   */
  private Boolean hasMore = false;
  /**
   * Stays null until the first loadHistory call, so the scroll listener checks for null before
   * unboxing it.
   */
  private Boolean isLoading;
  private LinearLayoutManager layoutManager;
  /**
   * Zero-based page index; it is raised before a load and lowered again if that load fails.
   */
  private int page = 0;
  private int previousTotal = 0;
  private ProgressBar progressBar;
  private RecyclerView recyclerView;
  private int totalItemCount;
  private Typeface typeface;
  private int visibleItemCount;
  /**
   * How many rows from the end of the list the next page is requested.
   */
  private int visibleThreshold = 5;

  private void initViews() {
    this.typeface = AppUtils.getAppTypeface(this);
    this.progressBar = findViewById(R.id.pg_kifpul);
    this.balanceText = findViewById(R.id.tv_kifmojudi);
    this.recyclerView = findViewById(R.id.rc_kifpul);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    this.recyclerView.setNestedScrollingEnabled(true);
    this.progressBar.bringToFront();
    findViewById(R.id.cardView2).bringToFront();
    findViewById(R.id.cv_addmojudi).bringToFront();
  }

  private void showEmptyState() {
    TextView emptyView = findViewById(R.id.tv_kifpul_stat);
    emptyView.setVisibility(View.VISIBLE);
    emptyView.setText(R.string.not_transaction_has_been_made);
    this.recyclerView.setVisibility(View.GONE);
  }

  /**
   * Page 0 drops the current adapter so showHistory builds a fresh list instead of appending to
   * the old one.
   */
  private void loadHistory() {
    if (this.page == 0) {
      this.adapter = null;
      this.recyclerView.setAdapter(null);
    }
    this.isLoading = true;
    // A random ten-digit number from 1000000000 to 9999999999, sent as the n parameter so each
    // request URL differs.
    long nonce = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
    new HttpGetTask(new TextSubmitListener() {
      @Override
      public void onSubmit(String result) {
        // The task reports failure with this sentinel string; the page counter is then rolled back
        // so the next scroll retries the same page.
        if (result.equals("errordade")) {
          ToastHelper.showToast(KifPulHistory.this, KifPulHistory.this.getString(R.string.problem));
          if (KifPulHistory.this.page > 0) KifPulHistory.this.page--;
          KifPulHistory.this.isLoading = false;
          KifPulHistory.this.progressBar.setVisibility(View.GONE);
        } else {
          KifPulHistory.this.showHistory(result);
          KifPulHistory.this.isLoading = false;
          KifPulHistory.this.progressBar.setVisibility(View.GONE);
        }
      }
    }, false, this, "")
      .execute(getString(R.string.url) + "/getKifPulHistory.php?uid=" + AppUtils.getUserId(this) + "&n=" + nonce + "&page=0" + this.page);
  }

  /**
   * Posts the amount with the session uid; an "ok" reply reloads the history from page 0 to show
   * the new entry, and any other text is shown to the user as it is.
   */
  private void sendWithdrawRequest(String amount) {
    long nonce = (long)Math.floor(Math.random() * 9E9) + 1000000000L;
    String postData = new Uri.Builder()
      .appendQueryParameter("mablagh", amount)
      .appendQueryParameter("uid", UserSession.uid)
      .appendQueryParameter("submitBarsasht", "true")
      .appendQueryParameter("app", "true")
      .build()
      .getEncodedQuery();

    new HttpPostTask(new TextSubmitListener() {
      @Override
      public void onSubmit(String result) {
        if (result.equals("errordade")) {
          ToastHelper.showToast(KifPulHistory.this.getApplicationContext(), "\u0627\u062a\u0635\u0627\u0644 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u06a9\u0646\u06cc\u062f");
        } else if (result.equals("ok")) {
          KifPulHistory.this.page = 0;
          KifPulHistory.this.loadHistory();
        } else {
          ToastHelper.showToast(KifPulHistory.this, result);
        }
      }
    }, true, this, "", postData)
      .execute(getString(R.string.url) + "/kifpul_req.php?n=" + nonce);
  }

  /**
   * Reads the value after the last '=' in the launch data URI, for example "...?status=12345"
   * gives "12345". With no '=' the whole string is used. "false" means the payment failed; any
   * other non-empty value is shown as the tracking code in a success dialog.
   */
  private void handlePaymentResult() {
    String dataString = getIntent().getDataString();
    if (dataString == null) return;
    try {
      String status = dataString.substring(dataString.lastIndexOf("=") + 1);
      if (status.equals("false")) {
        ToastHelper.showToast(this, getString(R.string.payment_unsuccessful));
      } else if (status.length() > 0) {
        this.page = 0;
        final MessageDialog dialog = new MessageDialog(this, getString(R.string.kifpul_sharj), getString(R.string.payment_success_rahgiri) + status + getString(R.string.ast));
        dialog.setType(MessageDialog.COLOR_SUCCESS);
        dialog.setListener(new ChoiceListener() {
          @Override
          public void onChoice(int choice)
          {
            if (choice == 1) dialog.dismiss();
          }
        });
        dialog.show();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A balance that fails to parse is only logged, and the transaction list is still processed.
   */
  private void showHistory(String response)
  {
    try {
      JSONObject json = new JSONObject(response);
      this.balanceText.setText(getString(R.string.kif_pul_etebar) + AppUtils.formatThousands(json.optString("mojudi")) + getString(R.string.toman) + " ");
      this.balanceText.bringToFront();
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    List<Transaction> transactions = AppUtils.parseTransactions(response);
    // A null list from the parser means the response could not be read as transactions, so the
    // empty message replaces the list.
    if (transactions == null) {
      showEmptyState();
      return;
    }

    // A full page is 50 entries: 50 allows another load, while 49 ends paging.
    this.hasMore = transactions.size() >= 50;

    // An existing adapter means this is a later page; it is appended and never switches to the
    // empty state, even if the page is empty.
    if (this.adapter != null) {
      if (transactions.size() > 0) this.adapter.appendItems(transactions);
      return;
    }

    this.adapter = new TransactionAdapter(this, transactions);
    this.recyclerView.setAdapter(this.adapter);

    if (transactions.size() == 0) {
      showEmptyState();
    } else {
      this.recyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features and flags must be set before the content view is created, so these come
    // before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_kifpul);

    initViews();
    // Runs before the first load so a payment dialog appears over the history as it fetches.
    handlePaymentResult();

    this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        KifPulHistory.this.visibleItemCount = KifPulHistory.this.recyclerView.getChildCount();
        KifPulHistory.this.totalItemCount = KifPulHistory.this.layoutManager.getItemCount();
        KifPulHistory.this.firstVisibleItem = KifPulHistory.this.layoutManager.findFirstVisibleItemPosition();

        if (KifPulHistory.this.hasMore && KifPulHistory.this.totalItemCount > KifPulHistory.this.previousTotal) {
          KifPulHistory.this.previousTotal = KifPulHistory.this.totalItemCount;
        }
        // Loads more once the rows left below the viewport are within the threshold. For example,
        // with 50 items, 8 visible and the first visible at 37: 50 - 8 = 42 and 37 + 5 = 42, so
        // the next page is requested.
        if (KifPulHistory.this.totalItemCount - KifPulHistory.this.visibleItemCount <= KifPulHistory.this.firstVisibleItem + KifPulHistory.this.visibleThreshold && KifPulHistory.this.isLoading != null && !KifPulHistory.this.isLoading && KifPulHistory.this.hasMore) {
          KifPulHistory.this.page = KifPulHistory.this.page + 1;
          KifPulHistory.this.loadHistory();
        }
      }
    });

    loadHistory();
  }

  public void shajrKif(View view) {
    AppUtils.showKifpulDialog(this);
  }

  public void withdraw(View view) {
    // Number-only input for the withdrawal amount, right-aligned in the app's typeface.
    final EditText input = new EditText(this);
    input.setGravity(Gravity.RIGHT);
    input.setTypeface(this.typeface);
    input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    input.setHint("تومان");

    new AlertDialog.Builder(this)
      .setTitle("")
      .setMessage("مبلغ درخواستی جهت برداشت از کیف پول را وارد کنید")
      .setView(input)
      .setPositiveButton("ثبت درخواست", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          String amount = input.getText().toString();
          // Requires at least four characters, so "1000" is sent and "999" is rejected with a
          // toast.
          if (amount.length() > 3) {
            KifPulHistory.this.sendWithdrawRequest(amount);
          } else {
            ToastHelper.showToast(KifPulHistory.this, "مبلغ صحیح وارد کنید");
          }
        }
      })
      .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          // Hides the soft keyboard that the input field may have opened, since dismissing the
          // dialog does not close it.
          InputMethodManager imm = (InputMethodManager)KifPulHistory.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
      })
      .show();
  }
}
