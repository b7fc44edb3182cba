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

    private EditText cartPart1;
    private EditText cartPart2;
    private EditText cartPart3;
    private EditText cartPart4;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shomarecart);

        bindViews();
        loadCartNumber();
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

        cartPart1 = findViewById(R.id.et_shomarecart_1);
        cartPart1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cartPart1.getText().toString().length() == 4) {
                    cartPart2.requestFocus();
                }
            }
        });

        cartPart2 = findViewById(R.id.et_shomarecart_2);
        cartPart2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cartPart2.getText().toString().length() == 4) {
                    cartPart3.requestFocus();
                }
            }
        });

        cartPart3 = findViewById(R.id.et_shomarecart_3);
        cartPart3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cartPart3.getText().toString().length() == 4) {
                    cartPart4.requestFocus();
                }
            }
        });

        cartPart4 = findViewById(R.id.et_shomarecart_4);
        cartPart4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (cartPart4.getText().toString().length() == 4) {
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

    private void loadCartNumber() {
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String divarResult) {
                if (divarResult.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else {
                    try {
                        JSONObject json = new JSONObject(divarResult);
                        cartPart1.setText(json.optString("et1"));
                        cartPart2.setText(json.optString("et2"));
                        cartPart3.setText(json.optString("et3"));
                        cartPart4.setText(json.optString("et4"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + rand + "&uid=" + userId);
    }

    private void validateAndSave() {
        String s1 = cartPart1.getText().toString();
        String s2 = cartPart2.getText().toString();
        String s3 = cartPart3.getText().toString();
        String s4 = cartPart4.getText().toString();

        if (s1.length() == 4 && s2.length() == 4 && s3.length() == 4 && s4.length() == 4) {
            saveCartNumber(s1, s2, s3, s4);
        } else {
            ToastHelper.showToast(this, getString(R.string.wrong_cart_number));
        }
    }

    private void saveCartNumber(String s1, String s2, String s3, String s4) {
        long rand = (long) Math.floor(Math.random() * 9E09) + 1000000000L;
        String postData = new Uri.Builder()
                .appendQueryParameter("uid", userId)
                .appendQueryParameter("p", AppUtils.getLoginDefaultPass(this))
                .appendQueryParameter("et1", s1)
                .appendQueryParameter("et2", s2)
                .appendQueryParameter("et3", s3)
                .appendQueryParameter("et4", s4)
                .build().getEncodedQuery();

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String divarResult) {
                if (divarResult.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                } else if (divarResult.equals("ok")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.cart_number_saved));
                    onBackPressed();
                    finish();
                } else if (divarResult.equals("err")) {
                    ToastHelper.showToast(Act_ShomareCart.this, getString(R.string.problem));
                }
            }
        };

        (new HttpPostTask(listener, true, this, "", postData))
                .execute(getString(R.string.url) + "/getShomareCart.php?n=" + rand + "&for=saving");
    }
}
