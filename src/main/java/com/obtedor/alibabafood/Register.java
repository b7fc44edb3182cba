/*
 * Runs a two-step sign-up screen. The first step is a form that is checked locally and posted to
 * the server. The second step, used when SMS verification is configured, is a panel where a
 * five-digit code is typed, filled in from an incoming SMS or picked up by polling, and then sent
 * back for confirmation. Form fields, the chosen province and city ids and the verification flags
 * live in activity fields that the network callbacks share. onCreate must build the SMS receiver
 * and the views before the register button is wired, and onResume and onPause register and
 * unregister that receiver as a pair. A successful response is parsed for the user id and
 * password, saved to the "settings" preferences and UserSession, and the activity then opens Home.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import app.util.AppUtils;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import app.ui.AppSignatureHelper;
import app.ui.ChoiceListener;
import app.ui.CityListAdapter;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.SmsBroadcastReceiver;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import app.analytics.AnalyticsHelper;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds both the registration form and the verification panel; moving between steps
 * swaps the visibility of the two ConstraintLayout panels rather than opening another screen.
 */
public class Register extends AppCompatActivity {

    Button cityButton;
    ConstraintLayout mainPanel, verifyPanel;
    private ProgressBar loadingBar;
    /**
     * Province id chosen in the first picker dialog; the register request sends
     * selectedShahrestanId, not this value.
     */
    String selectedOstanId;
    EditText mobileInput, addressInput, passwordInput, verifyCodeInput, emailInput, userNameInput, repasswordInput, bazaryabInput, moarefInput, postalCodeInput, phoneInput;
    Button registerButton;
    Typeface typeface;
    TextInputLayout passwordLayout, mobileLayout, verifyLayout, repasswordLayout, userNameLayout, emailLayout, moarefLayout, bazaryabLayout;
    ProgressDialog progressDialog;
    private SmsBroadcastReceiver smsReceiver;
    private IntentFilter smsFilter;
    /**
     * Read from R.bool.login_register_by_sms_no_pass_needed in initViews. When true, the password
     * fields are hidden, their length checks are skipped and the register URL carries
     * log_reg_by_sms.
     */
    Boolean smsNoPassNeeded = false;
    /**
     * Stops the same code from being sent twice, because both the text watcher and the polling
     * task can fire on the same five-character input. It is cleared only after a failed or
     * rejected check returns.
     */
    Boolean verifyInProgress = false;
    /**
     * Created in showVerificationStep and null until the verification panel has first been shown,
     * which onStop relies on.
     */
    Handler pollHandler;
    /**
     * Repeating task that checks the code field every 500 ms; it is kept as a field so an older
     * copy can be removed before a new one is posted.
     */
    Runnable codePollTask = null;

    /**
     * Starts the analytics helper; onCreate calls this once, before any view exists.
     */
    private void initServices() {
        AnalyticsHelper.getInstance(this).start();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one error shows
     * at a time: mobile, then name, then each password, then their equality, then the rules
     * checkbox. The form is posted only when all of these pass. A failing field gets an error on
     * its layout, a toast, focus and a shake at the end; an unchecked rules box only shows a
     * toast.
     */
    private void validateAndRegister() {
        // Earlier errors are cleared first so that a field fixed since the last press no longer
        // shows its old message.
        userNameLayout.setErrorEnabled(false);
        mobileLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
        repasswordLayout.setErrorEnabled(false);
        moarefLayout.setErrorEnabled(false);
        EditText viewToFocus = null;

        // The trimmed length must be exactly 11. For example, " 0912345678 " trims to 10
        // characters, so the length test alone fails it and AppUtils.isNotIranMobile is not
        // called.
        final int len = mobileInput.getText().toString().trim().length();
        // اگر شماره همراه معتبر نباشد
        if (len != 11 || AppUtils.isNotIranMobile(mobileInput.getText().toString().trim())) {
            mobileLayout.setErrorEnabled(true);
            mobileLayout.setError(getString(R.string.wrong_mobile));
            ToastHelper.showToast(this, getString(R.string.wrong_mobile));
            mobileInput.requestFocus();
            viewToFocus = mobileInput;
        }
        // اگر نام کاربر معتبر نباشد
        else if (userNameInput.getText().toString().trim().length() < 3) {
            userNameLayout.setErrorEnabled(true);
            userNameLayout.setError(getString(R.string.wrong_name));
            ToastHelper.showToast(this, getString(R.string.wrong_name));
            userNameInput.requestFocus();
            viewToFocus = userNameInput;
        }
        // اگر رمز عبور کوتاه تر از 4 باشد
        else if (passwordInput.getText().length() < 4 && !smsNoPassNeeded) {
            repasswordLayout.setErrorEnabled(false);
            passwordLayout.setError(getString(R.string.wrong_pass));
            ToastHelper.showToast(this, getString(R.string.wrong_pass));
            passwordInput.requestFocus();
            viewToFocus = passwordInput;
        }
        // اگر رمز تکرار کوتاه تر از 4 باشد
        else if (repasswordInput.getText().length() < 4 && !smsNoPassNeeded) {
            repasswordLayout.setErrorEnabled(true);
            repasswordLayout.setError(getString(R.string.wrong_pass));
            ToastHelper.showToast(this, getString(R.string.wrong_pass));
            repasswordInput.requestFocus();
            viewToFocus = repasswordInput;
        }
        // اگر رمز و تکرار رمز یکسان نباشند
        else if (!passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
            repasswordLayout.setErrorEnabled(true);
            repasswordLayout.setError(getString(R.string.noeqalpass));
            ToastHelper.showToast(this, getString(R.string.noeqalpass));
            repasswordInput.requestFocus();
            viewToFocus = repasswordInput;
        }
        // در صورتی که خطایی نباشد و چک باکس اتباع و مقررات نیز انتخاب شده باشد
        else if (((CheckBox) findViewById(R.id.chkreg_rules)).isChecked()) {
            showProgress();
            // If both resource flags are true the second assignment wins, so the URL carries only
            // "&log_reg_by_sms=true".
            String flagSmsLogin = "";
            boolean verifyBySms = getResources().getBoolean(R.bool.verify_user_by_sms);
            if (verifyBySms)
                flagSmsLogin = "&activeBySms=true";
            if (smsNoPassNeeded)
                flagSmsLogin = "&log_reg_by_sms=true";
            // Uri.Builder percent-encodes each value, and getEncodedQuery returns the key=value
            // pairs joined by '&' for use as the POST body. shahrestan_id is "0" unless a city has
            // been picked.
            String postData = new Uri.Builder()
                    .appendQueryParameter("e", mobileInput.getText().toString().trim())
                    .appendQueryParameter("adres", addressInput.getText().toString().trim())
                    .appendQueryParameter("p", passwordInput.getText().toString().trim())
                    .appendQueryParameter("name", userNameInput.getText().toString())
                    .appendQueryParameter("em", emailInput.getText().toString().trim())
                    .appendQueryParameter("moaref", moarefInput.getText().toString().trim())
                    .appendQueryParameter("bazaryab_code", bazaryabInput.getText().toString().trim())
                    .appendQueryParameter("shahrestan_id", selectedShahrestanId)
                    .appendQueryParameter("codeposti", postalCodeInput.getText().toString().trim())
                    .appendQueryParameter("tel", phoneInput.getText().toString().trim())
                    .build()
                    .getEncodedQuery();
            // The loop keeps only the last signature that AppSignatureHelper returns; if there are
            // none, serviceId stays empty and "&svc=" is sent with no value.
            String serviceId = "";
            AppSignatureHelper appSignatureHelper = new AppSignatureHelper(Register.this);
            Iterator<String> it = appSignatureHelper.getAppSignatures().iterator();
            while (it.hasNext()) {
                serviceId = it.next();
            }

            // The response is classified by substring, in order. An exact "errordade" is a
            // failure. "@@" marks a server message, which is shown in a warning dialog with the
            // markers stripped. "userExsist" and "wrong_moaref" send the user back to a field.
            // Anything else that is non-empty and contains "id" counts as success, so the earlier
            // checks must come first.
            new HttpPostTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String result) {
                    // failed
                    if (result.equals("errordade")) {
                        hideProgress();
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    }
                    // check for error message
                    else if (result.contains("@@")) {
                        hideProgress();
                        final MessageDialog dialog = new MessageDialog(Register.this, "", result.replace("@@", ""));
                        dialog.setType(MessageDialog.COLOR_WARNING);
                        dialog.setListener(new ChoiceListener() {
                            @Override
                            public void onChoice(int i) {
                                // Only choice 1 dismisses the warning dialog.
                                switch (i) {
                                    case 1:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        dialog.show();
                    }
                    // این شماره موبایل قبلا ثبت شده است
                    else if (result.contains("userExsist")) {
                        hideProgress();
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.mobile_exist));
                        mobileInput.requestFocus();
                    }
                    // کد معتبر نیست
                    else if (result.contains("wrong_moaref")) {
                        hideProgress();
                        // نمایش پیام خطا
                        ToastHelper.showToast(getApplicationContext(), getString(R.string.wrong_maoref_entered));
                        moarefInput.requestFocus();
                    }
                    // اگر اکتیوشن نیاز باشد
                    else if (result.length() > 0 && result.contains("id")) {
                        // When SMS verification or SMS-only login is on, success moves to the code
                        // panel, and the progress bar stays until showVerificationStep hides it.
                        // Otherwise the response already holds the user record and is saved
                        // directly.
                        if (getResources().getBoolean(R.bool.verify_user_by_sms) || smsNoPassNeeded) {
                            showVerificationStep(result);
                        } else
                            saveUserAndFinish(result);
                    }
                }
            }, false, this, "", postData).execute(getString(R.string.url) + "/getRegister.php?n=examplestudio" + flagSmsLogin + "&svc=" + Uri.encode(serviceId));
        } else {
            ToastHelper.showToast(this, getString(R.string.accepting_orders_is_crucial));
        }
        // Only the field-error branches set viewToFocus, so nothing shakes once a request has been
        // sent or when just the rules box is unchecked.
        if (viewToFocus != null)
            AppUtils.shakeView(this, viewToFocus);
    }

    // شماره همراه کاربر را کد فعال سازی در سمت سرور میفرستد و این تابع بعنوان پاسخ کد بازگشتی را بررسی میکند
    private void verifyActivationCode(final String activationResponse, final String code) {
        // n is a random ten-digit number in [1000000000, 9999999999]. For example, Math.random() =
        // 0.5 gives floor(4500000000) + 1000000000 = 5500000000, so each request URL differs.
        final long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // failed
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else {
                    if (result.contains("name")) {
                        saveUserAndFinish(result);
                        // Returning here leaves verifyInProgress true, so no further polled check
                        // starts while the activity is finishing.
                        return;
                    } else {
                        verifyCodeInput.setText("");
                        ToastHelper.showToast(Register.this, getString(R.string.wrong_rahgiri));
                        showVerificationStep(activationResponse);
                    }
                }
                // Reset only after a failure or a rejection, so the next five-character entry can
                // start a fresh check.
                verifyInProgress = false;
            }
        }, true, this, "").execute(getString(R.string.url) + "/getActiveUser.php?code=" + code + "&n=" + n);

    }

    // همه وجهای رابط کاربری و تنظیمات آنها را مقدار دهی میکند
    private void initViews() {
        // Before any view is set up, the "code" entry in the "settings" preferences is reset to
        // "0" with a synchronous commit.
        SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
        editor.putString("code", "0");
        editor.commit();

        smsNoPassNeeded = getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed);
        typeface = AppUtils.getSansTypeface(this);

        phoneInput = findViewById(R.id.tel);
        phoneInput.setTypeface(typeface);

        mobileInput = findViewById(R.id.mobile);
        mobileInput.setTypeface(typeface);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clears the mobile error as soon as the text reaches 11 characters; the format
                // check runs only on submit.
                if (mobileInput.getText().toString().length() == 11)
                    mobileLayout.setErrorEnabled(false);
            }
        });
        passwordInput = findViewById(R.id.password);
        passwordInput.setTypeface(typeface);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordLayout.setErrorEnabled(false);
            }
        });
        repasswordInput = findViewById(R.id.repass);
        repasswordInput.setTypeface(typeface);
        repasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                repasswordLayout.setErrorEnabled(false);
                // Gives live mismatch feedback. For example, with password "abcd", typing "abc" in
                // the repeat field shows the error, and the fourth matching character clears it.
                if (!passwordInput.getText().toString().equals(repasswordInput.getText().toString())) {
                    repasswordLayout.setErrorEnabled(true);
                    repasswordLayout.setError(getString(R.string.noeqalpass));
                    repasswordInput.requestFocus();
                } else {
                    repasswordLayout.setErrorEnabled(false);
                }
            }
        });
        userNameInput = findViewById(R.id.user);
        userNameInput.setTypeface(typeface);
        emailInput = findViewById(R.id.email);
        emailInput.setTypeface(typeface);


        moarefInput = findViewById(R.id.moaref);
        moarefInput.setTypeface(typeface);
        verifyCodeInput = findViewById(R.id.verifycode);
        verifyCodeInput.setTypeface(typeface);

        addressInput = findViewById(R.id.adress);
        addressInput.setTypeface(typeface);
        postalCodeInput = findViewById(R.id.codeposti);
        postalCodeInput.setTypeface(typeface);

        registerButton = findViewById(R.id.register);
        registerButton.setTypeface(typeface);

        mobileLayout = findViewById(R.id.input_layout_mobile);
        mobileLayout.setTypeface(typeface);

        moarefLayout = findViewById(R.id.input_layout_moaref);
        moarefLayout.setTypeface(typeface);
        // Each optional field is made visible only when its R.bool flag is true; a false flag
        // leaves the visibility set by the layout.
        if (getResources().getBoolean(R.bool.has_moaref))
            moarefLayout.setVisibility(View.VISIBLE);

        bazaryabInput = findViewById(R.id.bazaryab);
        bazaryabInput.setTypeface(typeface);
        bazaryabLayout = findViewById(R.id.input_layout_bazaryab);
        bazaryabLayout.setTypeface(typeface);
        if (getResources().getBoolean(R.bool.has_bazaryab))
            bazaryabLayout.setVisibility(View.VISIBLE);

        passwordLayout = findViewById(R.id.input_layout_pass);
        passwordLayout.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            passwordLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        repasswordLayout = findViewById(R.id.input_layout_repass);
        repasswordLayout.setTypeface(typeface);
        userNameLayout = findViewById(R.id.input_layout_user);
        userNameLayout.setTypeface(typeface);
        emailLayout = findViewById(R.id.input_layout_email);
        emailLayout.setTypeface(typeface);

        verifyLayout = findViewById(R.id.input_layout_verify);
        verifyLayout.setTypeface(typeface);

        mainPanel = findViewById(R.id.lnmain);
        verifyPanel = findViewById(R.id.veriftyln);

        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                userNameLayout.setErrorEnabled(false);
            }
        });

        ((TextView) findViewById(R.id.tvverify)).setTypeface(typeface);


        final TextInputLayout postalCodeLayout = findViewById(R.id.input_layout_codeposti);
        postalCodeLayout.setTypeface(typeface);
        final TextInputLayout addressLayout = findViewById(R.id.input_layout_adress);
        addressLayout.setTypeface(typeface);
        final TextInputLayout phoneLayout = findViewById(R.id.input_layout_tel);
        phoneLayout.setTypeface(typeface);

        // cityButton is looked up only under this flag, and the visibility check further down
        // tests the same flag, so the button is not touched when the feature is off. Pressing it
        // loads provinces from getOstanShahrestan.php as a "contacts" array of objects with "name"
        // and "id".
        if (getResources().getBoolean(R.bool.reg_ostan_shahrestan)) {
            cityButton = findViewById(R.id.makan);
            cityButton.setTypeface(typeface);
            cityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new HttpGetTask(new TextSubmitListener() {
                        @Override
                        public void onSubmit(String result) {
                            if (result.equals("errordade")) {
                                ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                            } else {
                                try {
                                    final JSONObject jsonObject = new JSONObject(result);
                                    final JSONArray array = jsonObject.optJSONArray("contacts");
                                    // names and ids are parallel arrays, so the clicked list
                                    // position indexes both: position 2 puts names[2] on the
                                    // button and uses ids[2] as the province id.
                                    final String[] names = new String[array.length()];
                                    final String[] ids = new String[array.length()];

                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject province = array.optJSONObject(i);
                                        names[i] = province.optString("name");
                                        ids[i] = province.optString("id");
                                    }

                                    final AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                                    View pickerView = getLayoutInflater().inflate(R.layout.ostan_shahrestan_ln, null);
                                    TextView title = pickerView.findViewById(R.id.ostan_shahrestan);
                                    title.setTypeface(typeface);
                                    title.setText(getString(R.string.choose) + " " + getString(R.string.ostan));
                                    builder.setView(pickerView);
                                    ListView listView = pickerView.findViewById(R.id.lv);
                                    CityListAdapter cityListAdapter = new CityListAdapter(Register.this, names);
                                    listView.setAdapter(cityListAdapter);
                                    final AlertDialog dialog = builder.show();
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            // Choosing a province requests that province's cities
                                            // at once; until a city is picked, the button shows
                                            // only the province name.
                                            selectedOstanId = ids[i];
                                            loadCities(ids[i]);
                                            cityButton.setText(names[i]);
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, true, Register.this, "").execute(getString(R.string.url) + "/getOstanShahrestan.php");
                }
            });
        }
        if (getResources().getBoolean(R.bool.reg_ostan_shahrestan))
            cityButton.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.reg_adres))
            addressLayout.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.reg_codeposti))
            postalCodeLayout.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.reg_tel))
            phoneLayout.setVisibility(View.VISIBLE);
        if (getResources().getBoolean(R.bool.reg_email)) {
            emailLayout.setVisibility(View.VISIBLE);
            emailInput.setVisibility(View.VISIBLE);
        }
        if (smsNoPassNeeded) {
            passwordLayout.setVisibility(View.GONE);
            repasswordLayout.setVisibility(View.GONE);
        }

        // On Android 6.0 and later, RECEIVE_SMS is requested at runtime with request code 2 when
        // it is not yet granted; the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 2);
            }
        }

        loadingBar = findViewById(R.id.pg_loading);

        findViewById(R.id.lnreg_rules).setVisibility(View.VISIBLE);
        findViewById(R.id.tvreg_showrules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A random ten-digit n, as in verifyActivationCode, is added to the rules request.
                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                new HttpGetTask(new TextSubmitListener() {
                    @Override
                    public void onSubmit(String result) {
                        if (result.equals("errordade")) {
                            ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
                            // The server's rules text is rendered from HTML into the dialog
                            // message, which is then right-aligned and given the app typeface.
                            builder.setMessage(Html.fromHtml(result));
                            builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AppCompatDialog alertDialog = builder.show();
                            TextView message = alertDialog.findViewById(android.R.id.message);
                            message.setGravity(Gravity.RIGHT);
                            message.setTypeface(typeface);
                            Button buttonYes = alertDialog.findViewById(android.R.id.button1);
                            buttonYes.setTypeface(typeface);
                            Button buttonNo = alertDialog.findViewById(android.R.id.button2);
                            buttonNo.setTypeface(typeface);
                        }
                    }
                }, true, Register.this, "").execute(getString(R.string.url) + "/getRegRules.php?n=" + n);
            }
        });
    }

    // نمایش گزینه های فعال سازی در رابط کاربری
    private void showVerificationStep(final String activationResponse) {
        final TextView countdownView = findViewById(R.id.countdown);
        // The countdown restarts only when its text is empty or "0"; while an earlier countdown is
        // still running, the view is hidden instead.
        if (countdownView.getText().toString().equals("0") || countdownView.getText().toString().length() == 0)
            new AppUtils(Register.this).startCountdown();
        else
            countdownView.setVisibility(View.GONE);

        Button buttonSendAgain = findViewById(R.id.sendagain);
        buttonSendAgain.setTypeface(typeface);
        buttonSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentCounter = countdownView.getText().toString();
                // Resending repeats the whole validateAndRegister, which posts the form again, and
                // is allowed only once the countdown text reads "0".
                if (currentCounter.equals("0")) {
                    validateAndRegister();
                } else {
                    Snackbar.make(mainPanel, getString(R.string.wait_to_0), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // The old task is removed before a new Handler is created, so a repeated call does not
        // leave two polling loops running.
        if (pollHandler != null)
            pollHandler.removeCallbacks(codePollTask);
        pollHandler = new Handler();
        codePollTask = new Runnable() {
            @Override
            public void run() {
                if (verifyCodeInput.getText().toString().length() == 5) {
                    if (!verifyInProgress) {
                        verifyInProgress = true;
                        verifyActivationCode(activationResponse, verifyCodeInput.getText().toString());
                    }
                }
                try {
                    if (pollHandler != null) {

                        // Removing this runnable just before reposting it keeps at most one
                        // pending copy in the queue.
                        pollHandler.removeCallbacks(codePollTask);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pollHandler.postDelayed(this, 500);
            }
        };
        pollHandler.postDelayed(codePollTask, 500);

        verifyPanel.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        mainPanel.setVisibility(View.GONE);

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Submits as soon as the fifth character is entered; while that request is in
                // flight, the shared flag makes the poll skip.
                if (verifyCodeInput.getText().toString().length() == 5) {
                    if (!verifyInProgress) {
                        verifyInProgress = true;
                        verifyActivationCode(activationResponse, verifyCodeInput.getText().toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Hides the soft keyboard still open from the form.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // در صورتی که فعال سازی موفق باشد کاربر را ثبت میکنیم
    private void saveUserAndFinish(String response) {
        // Expects a JSON object whose "contacts" array holds the user at index 0, with "id" and
        // "p". Any exception, such as a parse error or a missing array, is caught and printed, and
        // the user stays on this screen.
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.optJSONArray("contacts");
            JSONObject user = array.optJSONObject(0);
            String uid = user.optString("id");
            String p = user.optString("p");
            SharedPreferences.Editor editor = getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
            editor.putString("mobile", mobileInput.getText().toString());
            editor.putString("p", p);
            editor.putString("uid_no_change", uid);
            // The same id is stored under both "uid_no_change" and "uid".
            editor.putString("uid", uid);

            UserSession.uid = uid;
            UserSession.password = p;
            UserSession.mobile = mobileInput.getText().toString();

            editor.putString("name", userNameInput.getText().toString());
            editor.putString("adres", addressInput.getText().toString());
            editor.commit();
            ToastHelper.showToast(Register.this, getString(R.string.register_successfull));

            Intent intent;
            // Both branches open Home; when this activity was started with extras, "for" = 1 is
            // passed on.
            if (getIntent().getExtras() == null) {
                intent = new Intent(Register.this, Home.class);
            } else {
                intent = new Intent(Register.this, Home.class);
                intent.putExtra("for", 1);
            }
            startActivity(intent);
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts as "0" and is sent as shahrestan_id when no city has been chosen.
     */
    String selectedShahrestanId = "0";

    // لیست شهر ها در سمت سرور را واکشی میکنیم تا در رابط کاربری نمایش بدهیم
    private void loadCities(String id) {
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else {
                    showCityPicker(result);
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getCities.php?id=" + id + "&n=" + n);
    }

    // این بخش لیست شهر هارا مربوط به پاسخ دریافتی از سمت سرور در رابط کاربری نمایش میدهیم
    private void showCityPicker(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            final JSONArray array = jsonObject.optJSONArray("contacts");
            final String[] names = new String[array.length()];
            final String[] ids = new String[array.length()];

            for (int i = 0; i < array.length(); i++) {
                JSONObject city = array.optJSONObject(i);
                names[i] = city.optString("name");
                ids[i] = city.optString("id");
            }

            // An empty city list returns before any dialog is built, so the button keeps only the
            // province name.
            if (array.length() <= 0) return;

            final AlertDialog.Builder builder = new AlertDialog.Builder(Register.this);
            View pickerView = getLayoutInflater().inflate(R.layout.ostan_shahrestan_ln, null);
            TextView title = pickerView.findViewById(R.id.ostan_shahrestan);
            title.setTypeface(typeface);
            title.setText(getString(R.string.choose) + " " + getString(R.string.shahrestan));
            builder.setView(pickerView);
            ListView listView = pickerView.findViewById(R.id.lv);
            CityListAdapter cityListAdapter = new CityListAdapter(Register.this, names);
            listView.setAdapter(cityListAdapter);
            final AlertDialog dialog = builder.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    dialog.dismiss();
                    selectedShahrestanId = ids[i];
                    // Appends the city to the province name on the button, so "A" becomes "A - B".
                    // Picking a new province first resets the text to that province's name.
                    cityButton.setText(cityButton.getText().toString() + " - " + names[i]);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Hiding the progress bar brings the register button back; showProgress does the reverse, so
     * the form cannot be submitted again while a request is pending.
     */
    private void hideProgress() {
        loadingBar.setVisibility(View.GONE);
        registerButton.setVisibility(View.VISIBLE);
    }

    // تنظیمات دریافت پیامک را فعال میکنیم
    private void setupSmsReceiver() {
        smsFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        SmsRetriever.getClient(this).startSmsRetriever();
        smsReceiver = new SmsBroadcastReceiver();
        smsReceiver.setSmsCodeListener(new SmsBroadcastReceiver.SmsCodeListener() {
            @Override
            public void onSmsReceived(String message) {
                // Takes the first standalone five-digit number: "code 48213." yields 48213, but
                // "123456" has no word boundary after five digits and yields nothing. Setting the
                // text fires the code watcher, which submits the code.
                Pattern pattern = Pattern.compile("(\\b\\d{5}\\b)");
                Matcher matcher = pattern.matcher(message);
                if (matcher.find()) {
                    String requiredCode = matcher.group();
                    verifyCodeInput.setText(requiredCode);
                }
            }
        });
    }

    private void showProgress() {
        loadingBar.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only while the verification panel is showing and
        // verify_user_by_sms is on; in every other case the activity closes normally.
        if (verifyPanel.getVisibility() == View.VISIBLE && getResources().getBoolean(R.bool.verify_user_by_sms)) {
            confirmLeaveVerification();
        } else
            super.onBackPressed();
    }

    private void confirmLeaveVerification() {
        // The default snackbar text is hidden, and the inflated mysnack view is added at index 0
        // of the snackbar layout, so the message and the action both come from that view.
        Snackbar snack = Snackbar.make(verifyPanel, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snack.getView();
        TextView tv = layout.findViewById(R.id.snackbar_text);
        tv.setVisibility(View.INVISIBLE);
        //add mysnack.xml
        View snackView = getLayoutInflater().inflate(R.layout.mysnack, null);
        TextView snackDesc = snackView.findViewById(R.id.custom);
        snackDesc.setText(getString(R.string.activation_not_complete) + "\n" + getString(R.string.are_you_sure));
        snackDesc.setTypeface(typeface);
        TextView snackAction = snackView.findViewById(R.id.action);
        snackAction.setTypeface(typeface);
        snackAction.setText(getString(R.string.yes));
        snackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming returns to the form and brings back the register button; the polling
                // task is not stopped here.
                verifyPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                registerButton.setVisibility(View.VISIBLE);
            }
        });

        layout.addView(snackView, 0);
        snack.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_register);

        // The order matters: setupSmsReceiver creates the smsReceiver and smsFilter that onResume
        // registers, and initViews assigns registerButton before the listener below uses it.
        initServices();
        setupSmsReceiver();
        initViews();

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndRegister();
            }
        });
    }

    //unregisterReceiver
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(smsReceiver);
    }

    // بعد از اجازه دادن به دسترسی برای کاربر
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // When the request is answered with a grant, the permission is checked again and requested
        // once more if it is still missing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 2);
            }
        }
    }
    //registerReceiver for start listener
    @Override
    protected void onResume() {
        super.onResume();
        // From Android 8.0 the receiver is registered with the RECEIVER_EXPORTED flag; older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) registerReceiver(smsReceiver, smsFilter, Context.RECEIVER_EXPORTED);
        else registerReceiver(smsReceiver, smsFilter);
    }

    // در زمانی که رابط کاربری توقف میشود، کارهای ذیل را انجام میدهیم
    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses progressDialog when it exists and is showing, before polling is stopped below.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            // pollHandler is null until the code step has been shown, and removing the task
            // stops the 500 ms polling.
            if (pollHandler != null)
                pollHandler.removeCallbacks(codePollTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
