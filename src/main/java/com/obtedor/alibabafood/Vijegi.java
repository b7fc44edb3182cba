package com.obtedor.alibabafood;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

/**
 * Shows a product's extra fields in a WebView loaded from the server by product id.
 */
public class Vijegi extends AppCompatActivity {
    Toolbar toolbar;
    Bundle extras;

    private void setupToolbar() {

        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils u = new AppUtils(this);
        u.setupToolbar("");

        AppUtils.updateCartBadge(this);

        u.hideSearchIcon();
        u.hideSabadViews();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details_vijegi);

        WebView webView = findViewById(R.id.tvvijegi);
        Typeface tyf = AppUtils.getAppTypeface(this);

        extras = getIntent().getExtras();

        CardView cv = ((CardView) findViewById(R.id.card_vijegi));
        cv.setVisibility(View.VISIBLE);
        String data = extras.getString("data");

        // extras must be non-null. getInt returns 0 when "id" is missing, so the page is then
        // requested with pidd=0.
        webView.loadUrl(getString(R.string.url) + "products_extFlds.php?pidd=" + extras.getInt("id"));
        // Only builds with the ForGooglePlay flag set install the custom WebView client from
        // AppUtils.
        if (getResources().getBoolean(R.bool.ForGooglePlay)) {
            webView.setWebViewClient(AppUtils.createSslWebViewClient(this));
        }

        String pageUrl = getString(R.string.url) + "products_extFlds.php?pidd=" + extras.getInt("id");

        setupToolbar();
    }
}
