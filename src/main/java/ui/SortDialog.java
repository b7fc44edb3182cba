package ui;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the order of a product listing. Set url to the listing's current URL before
 * show(); the choice is reported with that URL carrying "&sort=" in place of any earlier sort,
 * placed before "&page=" so that the page number can still be appended at the end.
 */
public class SortDialog {

    private static final String[] CAPTIONS = {"جدیدترین", "ارزان‌ترین", "گران‌ترین", "پرفروش‌ترین"};
    private static final String[] KEYS = {"newest", "cheapest", "expensive", "bestseller"};

    private final Activity activity;
    private SortListener listener;
    public String url;

    public SortDialog(Activity activity) {
        this.activity = activity;
    }

    public void setListener(SortListener listener) {
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity).setItems(CAPTIONS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String base = url.replaceAll("&sort=[^&]*", "");
                int page = base.lastIndexOf("&page=");
                String sort = "&sort=" + KEYS[which];
                String newUrl = page < 0 ? base + sort : base.substring(0, page) + sort + base.substring(page);
                if (listener != null)
                    listener.onSortSelected(CAPTIONS[which], newUrl);
            }
        }).show();
    }
}
