/*
 * Checks a mobile number and a password on the device, posts them to getLogin.php and, when the
 * reply holds the user's record, stores it and opens Home. validateAndLogin does the checks and
 * the request. saveUserAndFinish reads the first entry of the reply's "contacts" array and writes
 * it to the "settings" preferences and UserSession before starting Home. The extras this screen
 * received decide whether Home gets "for", and they are also passed on to Register.
 */
package com.obtedor.alibabafood;

import android.content.Context;
import android.content.Intent;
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
 * Login with mobile and password (getLogin.php). On success the user is saved as Register saves a
 * new one, and Home opens; any extras given to this screen make Home open the cart ("for" = 1).
 */
public class Login extends AppCompatActivity {

    EditText mobileInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getString(R.string.login));
        appUtils.hideDrawer();
        appUtils.showBackButton();
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

        mobileInput = findViewById(R.id.et_login_mobile);
        passwordInput = findViewById(R.id.et_login_pass);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });
        findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register gets the same extras, so it returns where this screen would.
                startActivity(new Intent(Login.this, Register.class).putExtras(getIntent()));
                finish();
            }
        });
    }

    private void validateAndLogin() {
        String mobile = mobileInput.getText().toString().trim();
        // Needs exactly 11 characters that AppUtils.isNotIranMobile does not reject; the field
        // shakes on failure to show which input was wrong.
        if (mobile.length() != 11 || AppUtils.isNotIranMobile(mobile)) {
            ToastHelper.showToast(this, getString(R.string.wrong_mobile));
            AppUtils.shakeView(this, mobileInput);
            return;
        }
        // The trimmed password must have at least 4 characters; the same trimmed value is posted
        // below.
        if (passwordInput.getText().toString().trim().length() < 4) {
            ToastHelper.showToast(this, getString(R.string.wrong_pass));
            AppUtils.shakeView(this, passwordInput);
            return;
        }
        // Sent form-encoded, with the mobile as e and the password as p.
        String postData = new Uri.Builder()
                .appendQueryParameter("e", mobile)
                .appendQueryParameter("p", passwordInput.getText().toString().trim())
                .build().getEncodedQuery();
        // Ten-digit random n (1000000000 to 9999999999) on the URL, so each request URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Order matters: a "@@" message goes to a dialog even if its text contains "id",
                // and only a reply that reaches the third test is read as a user record.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else if (result.contains("@@")) {
                    AppUtils.showMessageDialog(Login.this, result.replace("@@", ""));
                } else if (result.contains("id")) {
                    saveUserAndFinish(result);
                } else {
                    ToastHelper.showToast(Login.this, getString(R.string.problem));
                }
            }
        }, true, this, "", postData).execute(getString(R.string.url) + "/getLogin.php?n=" + n);
    }

    private void saveUserAndFinish(String response) {
        try {
            // A reply without "contacts" makes optJSONArray return null, so the next call throws;
            // the catch below turns that into the generic problem toast.
            JSONObject user = new JSONObject(response).optJSONArray("contacts").optJSONObject(0);
            String uid = user.optString("id");
            String password = user.optString("p");
            SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            editor.putString("mobile", mobileInput.getText().toString().trim());
            editor.putString("p", password);
            // The same id is written under both "uid_no_change" and "uid".
            editor.putString("uid_no_change", uid);
            editor.putString("uid", uid);
            // What the profile tab and the side menu show of the user.
            for (String key : new String[]{"name", "famil", "adres", "dates", "avatar", "kif", "emtiazUser"})
                editor.putString(key, user.optString(key));
            // commit writes synchronously, so the values are stored before Home starts and reads
            // them.
            editor.commit();

            // UserSession holds the same login in memory for the running process.
            UserSession.uid = uid;
            UserSession.password = password;
            UserSession.mobile = mobileInput.getText().toString().trim();
            ToastHelper.showToast(Login.this, getString(R.string.login_successfull));

            Intent intent = new Intent(Login.this, Home.class);
            // Extras of any kind, whatever their keys, set "for" = 1.
            if (getIntent().getExtras() != null)
                intent.putExtra("for", 1);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(this, getString(R.string.problem));
        }
    }
}
