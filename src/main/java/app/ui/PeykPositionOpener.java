package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.obtedor.alibabafood.R;

import app.util.AppUtils;

/**
 * Shows the courier's position page of an order in a full-screen web dialog, as Home shows an
 * invoice page (layout act_page2).
 */
public class PeykPositionOpener {
    public PeykPositionOpener(Activity activity, String url) {
        final Dialog dialog = new Dialog(activity, R.style.DialogStyler);
        dialog.setContentView(R.layout.act_page2);
        dialog.findViewById(R.id.progress).setVisibility(View.GONE);
        Button close = dialog.findViewById(R.id.ok);
        close.setVisibility(View.VISIBLE);
        close.setText(activity.getString(R.string.close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        WebView webView = dialog.findViewById(R.id.webView1);
        // The map page draws the courier with JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(AppUtils.createSslWebViewClient(activity));
        webView.loadUrl(url);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
