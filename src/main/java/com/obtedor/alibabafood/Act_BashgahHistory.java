/*
 * Shows a paged history of the user's points transactions, with the current points balance,
 * fetched from the server one page at a time. onCreate sets up the views, handles a payment result
 * carried in the launch intent's data, attaches a scroll listener and requests page 0. loadHistory
 * sends each request, and its callback hands the text to showHistory, which creates the adapter on
 * the first page and appends later pages. The fields loading, hasMore and pageIndex are shared by
 * the scroll listener and those callbacks to decide when the next page may be fetched.
 */
package com.obtedor.alibabafood;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TransactionAdapter;
import app.adapters.Transaction;

import app.ui.HttpGetTask;
import app.ui.ToastHelper;
import app.ui.MessageDialog;
import app.ui.ChoiceListener;
import app.ui.TextSubmitListener;

import app.util.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_BashgahHistory extends AppCompatActivity {

    private TransactionAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView balanceText;
    private int pageIndex = 0;
    private int previousTotal = 0;
    private int visibleThreshold = 5;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;
    private Boolean loading;
    /**
     * Becomes true only when the last page held at least 50 rows, so a shorter page ends paging.
     */
    private Boolean hasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so these calls come
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kifpul);

        initViews();
        // Runs before the first loadHistory, so a payment success dialog appears while page 0 is
        // loading.
        handlePaymentResult();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        visibleItemCount = Act_BashgahHistory.this.recyclerView.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                        if (hasMore) {
                            if (totalItemCount > previousTotal) {
                                previousTotal = totalItemCount;
                            }
                        }

                        // Fetches when the items past the first visible one come within
                        // visibleThreshold of the end. Example: with 50 items, 8 visible and the
                        // first visible at 38, 50 - 8 = 42 <= 38 + 5 = 43, so the next page is
                        // requested.
                        if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                            // loading is null until the first loadHistory(), so scrolling cannot
                            // trigger a fetch earlier. After an error response the next scroll
                            // fetches the failed page again.
                            if (loading != null && !loading && hasMore) {
                                pageIndex = pageIndex + 1;
                                loadHistory();
                            }
                        }
                    }
                });

        loadHistory();
    }

    private void initViews() {
        AppUtils.getAppTypeface(this);

        progressBar = findViewById(R.id.pg_kifpul);
        balanceText = findViewById(R.id.tv_kifmojudi);
        balanceText.setText("");

        recyclerView = findViewById(R.id.rc_kifpul);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        progressBar.bringToFront();

        findViewById(R.id.cardView2).bringToFront();
        findViewById(R.id.cv_addmojudi).setVisibility(View.GONE);
    }

    /**
     * Its public View-taking signature is the form used for layout onClick handlers; it only calls
     * AppUtils.showKifpulDialog.
     */
    public void shajrKif(View view) {
        AppUtils.showKifpulDialog(this);
    }

    private void showEmptyState() {
        TextView emptyText = findViewById(R.id.tv_kifpul_stat);
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText(R.string.not_transaction_has_been_made);
        recyclerView.setVisibility(View.GONE);
    }

    private void loadHistory() {
        // Page 0 starts a fresh list. Dropping the adapter makes showHistory build a new one
        // instead of appending.
        if (pageIndex == 0) {
            adapter = null;
            recyclerView.setAdapter(null);
        }

        // Set before the request so scrolling during the fetch cannot ask for the same page again.
        loading = true;
        // Gives each request a different n value, from 1000000000 up to just under 10000000000.
        long nonce = (long) Math.floor(Math.random() * 9E9) + 1000000000;

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String res) {
                if (res.equals("errordade")) {
                    ToastHelper.showToast(Act_BashgahHistory.this, getString(R.string.problem));
                    // "errordade" is the response treated as a failed request. The index is
                    // stepped back but never below 0.
                    if (pageIndex > 0) pageIndex = pageIndex - 1;
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                } else {
                    showHistory(res);
                    loading = false;
                    progressBar.setVisibility(View.GONE);
                }
            }
        };

        String url = getString(R.string.url) + "/bashgah.php?what=history&uid=" + AppUtils.getUserId(this) + "&n=" + nonce + "&page=0" + pageIndex;
        new HttpGetTask(listener, false, this, "").execute(url);
    }

    private void showHistory(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The balance comes from the "emtiaz" field of the same response that holds the
            // transactions. A JSON parse failure only skips the balance; the list is still parsed
            // below.
            balanceText.setText("امتیاز فعلی " + AppUtils.formatThousands(json.optString("emtiaz")));
            balanceText.bringToFront();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        List<Transaction> transactions = AppUtils.parseTransactions(response);
        if (transactions != null) {
            hasMore = (transactions.size() >= 50);

            // On later pages an empty result leaves the list as it is. Returning here keeps the
            // empty state from replacing rows already shown.
            if (adapter != null) {
                if (transactions.size() > 0) {
                    adapter.appendItems(transactions);
                }
                return;
            }

            adapter = new TransactionAdapter(this, transactions);
            recyclerView.setAdapter(adapter);

            if (transactions.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                return;
            }
        }

        // Reached when the first page is empty, or when parseTransactions returns null on any
        // page. In both cases the list is hidden and the no-transactions text is shown.
        showEmptyState();
    }

    private void handlePaymentResult() {
        String data = getIntent().getDataString();

        if (data != null) {
            try {
                // Takes everything after the last '=' of the data URI; a URI ending in "=12345"
                // gives "12345". With no '=', lastIndexOf returns -1 and the whole string is used.
                String resCodeStr = data.substring(data.lastIndexOf("=") + 1);

                if (resCodeStr.equals("false")) {
                    ToastHelper.showToast(this, getString(R.string.payment_unsuccessful));
                } else if (resCodeStr.length() > 0) {
                    pageIndex = 0;

                    MessageDialog dialog = new MessageDialog(
                            this,
                            getString(R.string.kifpul_sharj),
                            getString(R.string.payment_success_rahgiri) + resCodeStr + getString(R.string.ast)
                    );
                    dialog.setType(MessageDialog.COLOR_SUCCESS);
                    dialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int option) {
                            // Only option 1 closes the dialog.
                            if (option == 1) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
