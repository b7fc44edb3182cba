/*
 * Collects a courier request in five fields, checks them on submit and, when they pass,
 * URL-encodes them with the user id into one query string that ListKharid.sendRequest sends to
 * peykReq.php, along with the toolbar title and the thank-you text. The name field starts from the
 * "name" and "famil" values that Profile stores in the "settings" preferences, and the mobile
 * field starts from UserSession.mobile.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.ui.ToastHelper;
import app.ui.UserSession;

/**
 * The courier request (the category tile with id "0"): name, mobile, pick-up and drop-off
 * addresses and a note, sent to peykReq.php. Name and mobile are filled in from the profile.
 */
public class PeykReq extends AppCompatActivity {
    private EditText nameInput, telInput, mabdaInput, maghsadInput, tozihatInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_peyk_req);

        AppUtils helper = new AppUtils(this);
        helper.setupToolbar(getString(R.string.checkout_peyk));
        helper.hideDrawer();
        helper.showBackButton();
        helper.hideSearchIcon();
        helper.hideSabadViews();

        nameInput = findViewById(R.id.et_name);
        telInput = findViewById(R.id.et_tel);
        mabdaInput = findViewById(R.id.et_mabda);
        maghsadInput = findViewById(R.id.et_maghsad);
        tozihatInput = findViewById(R.id.et_tozihat);
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // Trimming the joined pair drops the space when either part is empty: with no saved
        // surname the field holds just the first name, and with neither it is empty.
        nameInput.setText((prefs.getString("name", "") + " " + prefs.getString("famil", "")).trim());
        telInput.setText(UserSession.mobile);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        String tel = telInput.getText().toString().trim();
        String mabda = mabdaInput.getText().toString().trim();
        String maghsad = maghsadInput.getText().toString().trim();
        // The checks run in this order and only the first failure is toasted: a name of at least 3
        // characters, a mobile of exactly 11, then both addresses of at least 5 each. The note may
        // be empty.
        if (name.length() < 3) {
            ToastHelper.showToast(this, getString(R.string.enter_name));
        } else if (tel.length() != 11) {
            ToastHelper.showToast(this, getString(R.string.wrong_mobile));
        } else if (mabda.length() < 5 || maghsad.length() < 5) {
            ToastHelper.showToast(this, "آدرس مبدا و مقصد را کامل وارد کنید");
        } else {
            // Uri.Builder percent-encodes each value, so spaces, ampersands and non-Latin text
            // typed into the fields cannot break the query string.
            String query = new Uri.Builder()
                    .appendQueryParameter("uid", AppUtils.getUserId(this))
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("tel", tel)
                    .appendQueryParameter("mabda", mabda)
                    .appendQueryParameter("maghsad", maghsad)
                    .appendQueryParameter("tozihat", tozihatInput.getText().toString().trim())
                    .build().getEncodedQuery();
            ListKharid.sendRequest(this, "peykReq.php", query, getString(R.string.checkout_peyk),
                    getString(R.string.thanks_for_your_req));
        }
    }
}
