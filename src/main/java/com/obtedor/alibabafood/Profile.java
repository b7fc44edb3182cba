/*
 * Runs in one of two modes chosen by the "for" extra: the profile form, filled from getProfile.php
 * on open, or the password form, which starts empty. The save button validates the visible form
 * and hands a Uri.Builder to send. send posts it to saveProfile.php and, on an "ok" reply, copies
 * the saved values into the "settings" preferences before closing the screen. Both modes send the
 * user id with a password as "p": the stored default login password for the profile, or the typed
 * current password for a change.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.ui.HttpPostTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;

import org.json.JSONObject;

/**
 * Edits the user's profile (getProfile.php / saveProfile.php); with the extra "for" = "pass" it
 * changes the password instead (saveProfile.php?for=pass).
 */
public class Profile extends AppCompatActivity {

    /**
     * Server keys, in the same order as the view ids in onCreate. Index i of FIELDS pairs with
     * fieldInputs[i], and send reads name, famil and adres by indexes 0, 1 and 3.
     */
    private static final String[] FIELDS = {"name", "famil", "em", "adres", "codeposti", "tel"};
    private final EditText[] fieldInputs = new EditText[FIELDS.length];
    private EditText currentPassInput, newPassInput, repeatPassInput;
    private boolean forPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        forPass = "pass".equals(getIntent().getStringExtra("for"));

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getString(forPass ? R.string.change_pass : R.string.profile));
        appUtils.hideDrawer();
        appUtils.showBackButton();
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

        int[] ids = {R.id.et_profile_name, R.id.et_profile_famil, R.id.et_profile_email, R.id.et_profile_adres, R.id.et_profile_codeposti, R.id.et_profile_tel};
        for (int i = 0; i < ids.length; i++)
            fieldInputs[i] = findViewById(ids[i]);
        currentPassInput = findViewById(R.id.et_profile_pass);
        newPassInput = findViewById(R.id.et_profile_newpass);
        repeatPassInput = findViewById(R.id.et_profile_repass);

        // Only one of the two sections is visible. The hidden section's fields stay in the layout
        // but are never read in that mode.
        findViewById(R.id.ln_profile_info).setVisibility(forPass ? View.GONE : View.VISIBLE);
        findViewById(R.id.ln_profile_pass).setVisibility(forPass ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_profile_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forPass) changePassword();
                else saveProfile();
            }
        });
        // The password form is not preloaded, so in that mode no request is made until save is
        // tapped.
        if (!forPass) loadProfile();
    }

    private Uri.Builder userParams(String pass) {
        return new Uri.Builder()
                .appendQueryParameter("uid", AppUtils.getUserId(this))
                .appendQueryParameter("p", pass);
    }

    private void loadProfile() {
        // A random ten-digit value between 1000000000 and 9999999999 is added to the URL, so each
        // request's address differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                try {
                    // A missing "contacts" array or an empty one gives null and then a
                    // NullPointerException, which the catch turns into the same load-failure toast
                    // as bad JSON. Keys absent from the object fill their fields with empty text.
                    JSONObject user = new JSONObject(result).optJSONArray("contacts").optJSONObject(0);
                    for (int i = 0; i < FIELDS.length; i++)
                        fieldInputs[i].setText(user.optString(FIELDS[i]));
                } catch (Exception e) {
                    ToastHelper.showToast(Profile.this, getString(R.string.problemload));
                }
            }
        }, true, this, "", userParams(AppUtils.getLoginDefaultPass(this)).build().getEncodedQuery())
                .execute(getString(R.string.url) + "/getProfile.php?n=" + n);
    }

    private void saveProfile() {
        // Only the first name is checked, for at least 3 characters; the other fields are sent as
        // typed, even when empty.
        if (fieldInputs[0].getText().toString().trim().length() < 3) {
            ToastHelper.showToast(this, getString(R.string.wrong_name));
            AppUtils.shakeView(this, fieldInputs[0]);
            return;
        }
        Uri.Builder params = userParams(AppUtils.getLoginDefaultPass(this));
        for (int i = 0; i < FIELDS.length; i++)
            params.appendQueryParameter(FIELDS[i], fieldInputs[i].getText().toString().trim());
        send(params, "", getString(R.string.profile_saved));
    }

    private void changePassword() {
        String newPass = newPassInput.getText().toString().trim();
        // For example, "abc" fails the 4-character minimum, while "abcd" must also match the
        // repeat field exactly after trimming. The current password is not checked here; it goes
        // to the server as "p".
        if (newPass.length() < 4) {
            ToastHelper.showToast(this, getString(R.string.wrong_pass));
            AppUtils.shakeView(this, newPassInput);
        } else if (!newPass.equals(repeatPassInput.getText().toString().trim())) {
            ToastHelper.showToast(this, getString(R.string.noeqalpass));
            AppUtils.shakeView(this, repeatPassInput);
        } else {
            send(userParams(currentPassInput.getText().toString().trim()).appendQueryParameter("newPass", newPass),
                    "&for=pass", getString(R.string.pass_changed));
        }
    }

    /** Posts the form; on "ok" the saved values go to the "settings" prefs and the screen closes. */
    private void send(Uri.Builder params, String query, final String successText) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else if (result.contains("@@")) {
                    AppUtils.showMessageDialog(Profile.this, result.replace("@@", ""));
                } else if (result.equals("ok")) {
                    SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    if (forPass) {
                        UserSession.password = newPassInput.getText().toString().trim();
                        editor.putString("p", UserSession.password);
                    } else {
                        editor.putString("name", fieldInputs[0].getText().toString().trim());
                        editor.putString("famil", fieldInputs[1].getText().toString().trim());
                        // Only these three fields are kept locally; email, postcode and phone go
                        // only to the server. The stored name and famil are what PeykReq later
                        // prefills.
                        editor.putString("adres", fieldInputs[3].getText().toString().trim());
                    }
                    // commit writes synchronously, so the values are stored before finish closes
                    // the screen.
                    editor.commit();
                    ToastHelper.showToast(Profile.this, successText);
                    finish();
                } else {
                    ToastHelper.showToast(Profile.this, getString(R.string.problem));
                }
            }
        }, true, this, "", params.build().getEncodedQuery())
                .execute(getString(R.string.url) + "/saveProfile.php?n=" + n + query);
    }
}
