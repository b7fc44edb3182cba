/*
 * Shows a category's children in a three-column right-to-left grid after a single request to
 * getAllCats.php. The reply decides the screen: an error shows a toast, an empty list replaces
 * this screen with the product list, and otherwise CategoryAdapter fills the grid. The screen must
 * be started with the extras "catId" and "onvan".
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.ui.HttpGetTask;
import app.ui.Category;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;
import app.util.CategoryAdapter;

import java.util.List;

/**
 * The sub-categories of "catId" in the category grid; a cell opens what CategoryAdapter picks for
 * it. A category without sub-categories shows its products in Productha instead.
 */
public class Subcats extends AppCompatActivity {

    Bundle extras;
    RecyclerView catList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate.
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_subcats);

        // The extras are kept in a field because the reply callback reads "catId" and "onvan"
        // again.
        extras = getIntent().getExtras();
        catList = findViewById(R.id.rc_cats);
        catList.setLayoutManager(new RtlGridLayoutManager(this, 3));

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(extras.getString("onvan"));
        appUtils.hideDrawer();
        appUtils.showBackButton();

        loadSubcats();
    }

    private void loadSubcats() {
        String scope = "";
        // As in Cats: multiseller builds scope the list by the stored city and shop.
        if (AppUtils.isMultiseller(this)) {
            SettingsStore settingsStore = new SettingsStore(this);
            // For multiseller builds, the stored city and shop ids are appended to the request.
            // Other builds send only the subcat parameter.
            scope = "&cityId=" + settingsStore.cityId + "&adminId=" + settingsStore.shopId;
        }
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The progress view is hidden for every reply, including an error.
                findViewById(R.id.pg).setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                    return;
                }
                List<Category> items = AppUtils.parseCategories(result);
                // A null list leaves the grid empty. An empty list means there are no
                // sub-categories.
                if (items != null && items.size() == 0) {
                    Intent intent = new Intent(Subcats.this, Productha.class);
                    intent.putExtra("catId", extras.getString("catId"));
                    intent.putExtra("onvan", extras.getString("onvan"));
                    startActivity(intent);
                    // This screen finishes after starting Productha, so Back skips a screen that
                    // would have no cells.
                    finish();
                } else if (items != null)
                    catList.setAdapter(new CategoryAdapter(Subcats.this, items));
            }
        }, false, this, "").execute(getString(R.string.url) + "/getAllCats.php?subcat=" + extras.getString("catId") + scope);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The cart badge is refreshed on every return to this screen, since the cart may have
        // changed elsewhere.
        AppUtils.updateCartBadge(this);
    }
}
