/*
 * Collects a name, a mobile and a free-text shopping list, checks them in order and posts them as
 * a form to listKharid.php. onCreate fills in the name from the "settings" preferences and the
 * mobile from UserSession. submit validates the fields and builds the form. The static sendRequest
 * does the post and turns the reply into a dialog or a toast, and takes the activity as a
 * parameter so any screen can call it.
 */
package com.obtedor.alibabafood;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.ui.ChoiceListener;
import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

/**
 * The shopping list: the user writes what they need and it is sent to the shop (listKharid.php)
 * with their name and mobile, filled in from the profile for a member.
 */
public class ListKharid extends AppCompatActivity {
    private EditText nameInput, telInput, textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_kharid);

        AppUtils helper = new AppUtils(this);
        helper.setupToolbar(getString(R.string.listkharid));
        helper.hideDrawer();
        helper.showBackButton();
        helper.hideSearchIcon();
        helper.hideSabadViews();

        nameInput = findViewById(R.id.et_name);
        telInput = findViewById(R.id.et_tel);
        textInput = findViewById(R.id.et_text);
        SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
        // name and famil are joined with a space and then trimmed, so if only one is saved no
        // stray space remains, and if neither is saved the field is empty.
        nameInput.setText((prefs.getString("name", "") + " " + prefs.getString("famil", "")).trim());
        telInput.setText(UserSession.mobile);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in order and only the first failure shows a toast; for example, a two-letter name
     * together with a bad mobile reports only the name.
     */
    private void submit() {
        String name = nameInput.getText().toString().trim();
        String tel = telInput.getText().toString().trim();
        String text = textInput.getText().toString().trim();
        if (name.length() < 3) {
            ToastHelper.showToast(this, getString(R.string.enter_name));
        } else if (tel.length() != 11) {
            ToastHelper.showToast(this, getString(R.string.wrong_mobile));
        } else if (text.length() < 5) {
            ToastHelper.showToast(this, getString(R.string.enter_full_description));
        } else {
            String query = new Uri.Builder()
                    .appendQueryParameter("uid", AppUtils.getUserId(this))
                    .appendQueryParameter("name", name)
                    .appendQueryParameter("tel", tel)
                    .appendQueryParameter("text", text)
                    .build().getEncodedQuery();
            // Hands over the screen title and the 48-hour notice for the success dialog.
            sendRequest(this, "listKharid.php", query, getString(R.string.listkharid),
                    getString(R.string.req_submitted_will_be_checked_in_48_hours));
        }
    }

    /**
     * Posts a request form (this one and PeykReq) to page: "ok" shows successText under title and
     * closes the screen, a reply with "@@" shows the server's message.
     */
    static void sendRequest(final Activity act, String page, String query, final String title, final String successText) {
        // n (1000000000 to 9999999999) goes on the URL rather than in the form body, so each
        // request URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(act.getApplicationContext(), act.getString(R.string.error_dade));
                } else if (result.equals("ok")) {
                    // The listener dismisses the dialog and finishes act whatever choice it
                    // reports, so the form closes only after the user answers the dialog.
                    final MessageDialog dialog = new MessageDialog(act, title, successText);
                    dialog.setType(MessageDialog.COLOR_SUCCESS);
                    dialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int choice) {
                            dialog.dismiss();
                            act.finish();
                        }
                    });
                    dialog.show();
                } else if (result.contains("@@")) {
                    ToastHelper.showToast(act, result.replace("@@", ""));
                } else {
                    ToastHelper.showToast(act, act.getString(R.string.problem));
                }
            }
        }, true, act, "", query).execute(act.getString(R.string.url) + "/" + page + "?n=" + n);
    }
}
