/*
 * Lets the signed-in user view and change a bank card number entered as four four-character
 * groups. On start it fetches the saved groups from getShomareCart.php and fills the fields. Each
 * field passes focus to the next once it holds four characters, ending on the save button. Saving
 * requires all four groups to be exactly four characters long, then posts them with userId and the
 * value from AppUtils.getLoginDefaultPass to the same script with for=saving. An ok reply closes
 * the screen, while errordade and err replies show a toast.
 */
package com.obtedor.alibabafood;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity برای مدیریت شماره کارت بانکی کاربر
 */
public class Act_ShomareCart extends AppCompatActivity {

    private EditText cardPart1;
    private EditText cardPart2;
    private EditText cardPart3;
    private EditText cardPart4;
    /**
     * Set once in bindViews and read by both the load URL and the save body, so bindViews must run
     * before either request is built.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shomarecart);

        // bindViews comes first because it assigns userId and the four field references.
        // loadCardNumber's URL and response callback both use them, so calling it earlier would
        // build the URL with uid=null and use unassigned fields.
        bindViews();
        loadCardNumber();
        setupToolbar();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getResources().getString(R.string.userprofile_shomarecart));
        AppUtils.updateCartBadge(this);
    }

    private void bindViews() {
        userId = AppUtils.getUserId(this);

        cardPart1 = findViewById(R.id.et_shomarecart_1);
        cardPart1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves only when the length is exactly four, so deleting back to three
                // characters leaves focus where it is.
                if (cardPart1.getText().toString().length() == 4) {
                    cardPart2.requestFocus();
                }
            }
        });

        cardPart2 = findViewById(R.id.et_shomarecart_2);
        cardPart2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cardPart2.getText().toString().length() == 4) {
                    cardPart3.requestFocus();
                }
            }
        });

        cardPart3 = findViewById(R.id.et_shomarecart_3);
        cardPart3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cardPart3.getText().toString().length() == 4) {
                    cardPart4.requestFocus();
                }
            }
        });

        cardPart4 = findViewById(R.id.et_shomarecart_4);
        cardPart4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cardPart4.getText().toString().length() == 4) {
                    // The last group hands focus to the save button rather than to another field.
                    findViewById(R.id.bt_shomarecart_save).requestFocus();
                }
            }
        });

        findViewById(R.id.bt_shomarecart_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSave();
            }
        });
    }

    private void loadCardNumber() {
        // Gives a 10-digit number from 1000000000 to 9999999999, for example Math.random() 0.5
        // gives 4500000000 + 1000000000 = 5500000000. It is added as n so each request URL
        // differs.
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                // The request task reports failure as the literal string errordade rather than
                // through a separate callback, so that string is checked before any JSON parsing.
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optString returns an empty string for a missing key, so an absent group
                        // clears that field instead of throwing.
                        cardPart1.setText(json.optString("et1"));
                        cardPart2.setText(json.optString("et2"));
                        cardPart3.setText(json.optString("et3"));
                        cardPart4.setText(json.optString("et4"));
                    } catch (JSONException e) {
                        // Malformed JSON only logs the stack trace, and the fields keep whatever
                        // they held.
                        e.printStackTrace();
                    }
                }
            }
        };
        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + rand + "&uid=" + userId);
    }

    private void validateAndSave() {
        String part1 = cardPart1.getText().toString();
        String part2 = cardPart2.getText().toString();
        String part3 = cardPart3.getText().toString();
        String part4 = cardPart4.getText().toString();

        // All four groups must be exactly four characters. For example 1234/5678/9012/345 fails on
        // the last group, so only the wrong_cart_number toast appears and no request is sent.
        if (part1.length() == 4 && part2.length() == 4 && part3.length() == 4 && part4.length() == 4) {
            saveCardNumber(part1, part2, part3, part4);
        } else {
            ToastHelper.showToast(this, getString(R.string.wrong_cart_number));
        }
    }

    private void saveCardNumber(String part1, String part2, String part3, String part4) {
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        // Uri.Builder serves only to form-encode the parameters. getEncodedQuery returns a body
        // such as uid=..&p=..&et1=1234&et2=5678&et3=9012&et4=3456, which is sent as the POST data.
        String postData = new Uri.Builder()
                .appendQueryParameter("uid", userId)
                .appendQueryParameter("p", AppUtils.getLoginDefaultPass(this))
                .appendQueryParameter("et1", part1)
                .appendQueryParameter("et2", part2)
                .appendQueryParameter("et3", part3)
                .appendQueryParameter("et4", part4)
                .build().getEncodedQuery();

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                if (response.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else if (response.equals("ok")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.cart_number_saved));
                    onBackPressed();
                    finish();
                } else if (response.equals("err")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.problem));
                }
            }
        };

        (new HttpPostTask(listener, true, this, "", postData))
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + rand + "&for=saving");
    }
}
