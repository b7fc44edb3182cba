package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.ui.ToastHelper;

/**
 * Checkout step of a guest (user id "0"): name, mobile and delivery address, handed to
 * Sabad_Takmil as the extras "name", "mobile" and "address". The shop being ordered from is the one
 * the cart saved with AppUtils.saveShopId. Closes itself once the order is finished there.
 */
public class SabadKharid_s1 extends AppCompatActivity {
    private EditText nameInput, mobileInput, addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_kharid_s1);

        AppUtils helper = new AppUtils(this);
        helper.setupToolbar(getString(R.string.checkout_buyer));
        helper.hideDrawer();
        helper.showBackButton();
        helper.hideSearchIcon();
        helper.hideSabadViews();

        nameInput = findViewById(R.id.et_name);
        mobileInput = findViewById(R.id.et_mobile);
        addressInput = findViewById(R.id.et_address);
        findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String name = nameInput.getText().toString().trim();
        String mobile = mobileInput.getText().toString().trim();
        String address = addressInput.getText().toString().trim();
        if (name.length() < 3) {
            ToastHelper.showToast(this, getString(R.string.enter_name));
        } else if (mobile.length() != 11 || AppUtils.isNotIranMobile(mobile)) {
            ToastHelper.showToast(this, getString(R.string.wrong_mobile));
        } else if (address.length() < 5) {
            ToastHelper.showToast(this, "آدرس را کامل وارد کنید");
        } else {
            Intent intent = new Intent(this, Sabad_Takmil.class);
            intent.putExtra("name", name);
            intent.putExtra("mobile", mobile);
            intent.putExtra("address", address);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sabad_Takmil.finishOrder answers RESULT_OK: the order is placed, so this step closes too.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
