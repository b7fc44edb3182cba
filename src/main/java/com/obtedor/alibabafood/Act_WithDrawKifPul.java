/*
 * Shows the user's wallet withdrawal requests and lets them file a new one. onCreate sets up the
 * list, loads the history from getKifWithdraw.php, and wires a card that opens a dialog asking for
 * an amount in tomans. An amount of at least four characters is posted to kifpul_req.php. An ok
 * reply starts a fresh history load, which drops the current adapter and rebuilds the list from
 * the new response. Both requests take the user id from UserSession.uid.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.Withdraw;
import app.adapters.WithdrawAdapter;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;

import java.util.List;

/**
 * Activity برای مدیریت درخواست برداشت از کیف پول
 */
public class Act_WithDrawKifPul extends AppCompatActivity {

    private RecyclerView recyclerView;
    private WithdrawAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen mode
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to be called before any content is added to the window, which
        // is why the window setup comes ahead of setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_withdrawkifpul);

        setupRecyclerView();
        loadHistory();

        // Loaded once and captured by the click listener, so every dialog's input field uses the
        // app typeface.
        final Typeface typeface = AppUtils.getAppTypeface(this);

        findViewById(R.id.cv_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText editText = new EditText(Act_WithDrawKifPul.this);
                editText.setGravity(Gravity.RIGHT);
                editText.setTypeface(typeface);
                // Both the raw and the regular input type are set to number, so the field asks for
                // a numeric keyboard.
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("تومان");

                AlertDialog.Builder builder = new AlertDialog.Builder(Act_WithDrawKifPul.this);
                builder.setTitle("")
                        .setMessage("مبلغ درخواستی جهت برداشت از کیف پول را وارد کنید")
                        .setView(editText)
                        .setPositiveButton("ثبت درخواست", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String mablagh = editText.getText().toString();
                                // Length decides, not value: 500 has three characters and gets the
                                // toast, while 1000 is submitted.
                                if (mablagh.length() > 3) {
                                    submitWithdraw(mablagh);
                                } else {
                                    ToastHelper.showToast(Act_WithDrawKifPul.this, "مبلغ صحیح وارد کنید");
                                }
                            }
                        })
                        .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Toggles the soft keyboard raised by the dialog's focused amount
                                // field, so cancelling does not leave it on screen.
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        })
                        .show();
            }
        });
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.rc_withdraw);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
    }

    private void loadHistory() {
        // The same 10-digit random n used elsewhere keeps each history URL distinct.
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.showToast(Act_WithDrawKifPul.this, getString(R.string.problem));
                    // The progress view is hidden on both the error and the success path, so a
                    // failed load does not leave it showing.
                    findViewById(R.id.pg_kifpul).setVisibility(View.GONE);
                } else {
                    // Clearing the adapter makes showItems build a new one from this response.
                    // Without it, the reload after a submitted withdrawal would append the whole
                    // history again below the old rows.
                    recyclerView.setAdapter(null);
                    adapter = null;

                    findViewById(R.id.pg_kifpul).setVisibility(View.GONE);
                    findViewById(R.id.rc_withdraw).setVisibility(View.VISIBLE);

                    showItems(response);
                }
            }
        };
        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getKifWithdraw.php?uid=" + UserSession.uid + "&n=" + rand);
    }

    private void showItems(String response) {
        List<Withdraw> withdrawals = AppUtils.parseWithdrawals(response);

        // A null parse result leaves the list as it was.
        if (withdrawals != null) {
            if (adapter == null) {
                adapter = new WithdrawAdapter(this, withdrawals);
                recyclerView.setAdapter(adapter);

                if (withdrawals.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } else if (withdrawals.size() > 0) {
                adapter.addWithdraws(withdrawals);
            }
        }
    }

    private void submitWithdraw(String amount) {
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        // Form-encoded body, for example mablagh=1000&uid=..&submitBarsasht=true&app=true.
        String postData = new Uri.Builder()
                .appendQueryParameter("mablagh", amount)
                .appendQueryParameter("uid", UserSession.uid)
                .appendQueryParameter("submitBarsasht", "true")
                .appendQueryParameter("app", "true")
                .build().getEncodedQuery();

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), "اتصال اینترنت را بررسی کنید");
                } else if (response.equals("ok")) {
                    loadHistory();
                } else {
                    // Any other reply is used as the toast text itself, so the server's message
                    // reaches the user unchanged.
                    ToastHelper.showToast(Act_WithDrawKifPul.this, response);
                }
            }
        };

        (new HttpPostTask(listener, true, this, "", postData))
                .execute(getString(R.string.url) + "/kifpul_req.php?n=" + rand);
    }
}
