/*
 * Shows a product's extra-fields page in a WebView, using the product id from the int extra "id".
 * The toolbar gets an empty title, with the search and cart views hidden.
 */
package com.obtedor.alibabafood;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

public class Vijegi extends AppCompatActivity {
    Toolbar toolbar;
    Bundle extras;

    private void setupToolbar() {

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar("");

        AppUtils.updateCartBadge(this);

        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details_vijegi);

        WebView webView = findViewById(R.id.tvvijegi);

        extras = getIntent().getExtras();

        CardView card = findViewById(R.id.card_vijegi);
        card.setVisibility(View.VISIBLE);

        // Bundle.getInt returns 0 when the "id" key is missing, so the id value is then 0.
        webView.loadUrl(getString(R.string.url) + "products_extFlds.php?pidd=" + extras.getInt("id"));
        // The custom WebViewClient is installed only when the ForGooglePlay boolean resource is
        // true.
        if (getResources().getBoolean(R.bool.ForGooglePlay)) {
            webView.setWebViewClient(AppUtils.createSslWebViewClient(this));
        }

        setupToolbar();
    }
}
