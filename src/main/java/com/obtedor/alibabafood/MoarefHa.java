/*
 * Fetches the user's referral data in one GET and shows it as two lists. The reply is parsed
 * twice, once for commissions and once for referred users, and each list goes through showList,
 * which also shows or hides that list's empty-state text. On "errordade" only a toast appears, and
 * neither list gets an adapter.
 */
package com.obtedor.alibabafood;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ReferralAdapter;
import app.adapters.ReferralItem;
import app.adapters.ReferrerAdapter;
import app.adapters.ReferrerItem;
import app.ui.HttpGetTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import java.util.List;

/**
 * The user's referrals (getMoarefHa.php): commissions earned ("MoarefHa") and the users who joined
 * with the user's code ("MoarefHaUsers").
 */
public class MoarefHa extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_moarefha);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getString(R.string.subsidiaries_and_commissions));
        appUtils.hideDrawer();
        appUtils.showBackButton();
        appUtils.hideSearchIcon();
        appUtils.hideSabadViews();

        // Ten-digit random n (1000000000 to 9999999999), so each request URL differs.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Returns before any adapter is set, so both lists and their empty-state texts
                // stay as the layout defines them.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    return;
                }
                List<ReferralItem> referrals = AppUtils.parseReferrals(result);
                List<ReferrerItem> users = AppUtils.parseReferralUsers(result);
                showList(R.id.rc_moarefha, R.id.tv_moarefha_empty, new ReferralAdapter(MoarefHa.this, referrals));
                showList(R.id.rc_moarefusers, R.id.tv_moarefusers_empty, new ReferrerAdapter(MoarefHa.this, users));
            }
        }, true, this, "").execute(getString(R.string.url) + "/getMoarefHa.php?uid=" + AppUtils.getUserId(this) + "&n=" + n);
    }

    /**
     * Sets up one list with its adapter; emptyId is shown only when the adapter has no items,
     * judged once at the moment it is attached.
     */
    private void showList(int listId, int emptyId, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not pass its scrolling to an enclosing
        // scrolling parent.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
        findViewById(emptyId).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
