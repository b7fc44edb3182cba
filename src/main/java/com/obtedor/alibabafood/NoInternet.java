package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.ToastHelper;
import app.util.AppUtils;

/**
 * Shown by Cats when there is no connection (Cats closes itself). Retry reopens Cats with the
 * extras it was started with, once the connection is back.
 */
public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nointernet);

        findViewById(R.id.bt_nointernet_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasNetwork(getApplicationContext())) {
                    startActivity(new Intent(NoInternet.this, Cats.class).putExtras(getIntent()));
                    finish();
                } else
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.nointernet));
            }
        });
    }
}
