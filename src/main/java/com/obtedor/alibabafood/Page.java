package com.obtedor.alibabafood;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

/**
 * A web page ("url", from a "webview" link) in a WebView.
 */
public class Page extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_page);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar("");
        appUtils.hideDrawer();
        appUtils.showBackButton();
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

        WebView webView = findViewById(R.id.webview_page);
        // As in Vijegi: the store variant keeps followed links inside the app.
        if (getResources().getBoolean(R.bool.ForGooglePlay))
            webView.setWebViewClient(AppUtils.createSslWebViewClient(this));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
