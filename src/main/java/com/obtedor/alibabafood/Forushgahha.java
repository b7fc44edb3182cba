/*
 * Lists the shops for the city id held in SettingsStore in a two-column grid. onCreate sets the
 * status bar colour, builds the views and the settings, requests the shop list and then sets up
 * the toolbar. A successful reply is passed both to showSellers, which builds the grid, and to
 * AppUtils.loadGallery. An error reply only shows a toast.
 */
package com.obtedor.alibabafood;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.ShopChoiceAdapter;
import app.adapters.ShopItem;

import app.ui.HttpGetTask;
import app.ui.SettingsStore;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.List;

public class Forushgahha extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView loadingText;
    GridLayoutManager layoutManager;
    ShopChoiceAdapter adapter;

    Typeface typeface;

    SettingsStore settings;

    /**
     * Only the first non-null list creates an adapter, and any later list is ignored. A null list,
     * or an empty first list, leaves the no-data message showing.
     */
    private void showSellers(final String text) {

        final List<ShopItem> items = AppUtils.parseShops(text);
        if (items != null) {
            if (adapter != null)
                return;

            adapter = new ShopChoiceAdapter(this, items);
            recyclerView.setAdapter(adapter);

            //hide the loading text
            if (items.size() != 0) {
                recyclerView.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.GONE);
                return;
            }
        }

        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.no_data));
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtil = new AppUtils(this);
        appUtil.setupToolbar(getString(R.string.select_sellers));
        AppUtils.updateCartBadge(this);
        // INVISIBLE hides the search icon but keeps its space in the toolbar layout.
        findViewById(R.id.imgsearch).setVisibility(View.INVISIBLE);
    }

    private void initViews() {
        typeface = AppUtils.getAppTypeface(this);
        loadingText =  findViewById(R.id.loading);
        loadingText.setTypeface(typeface);

        recyclerView =  findViewById(R.id.rc_Forushgahha);
        // The grid always has two columns, whatever the screen size.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(true);
        // The settings are created here because loadSellers reads settings.cityId, so initViews
        // must run before loadSellers.
        settings = new SettingsStore(Forushgahha.this);
    }



    private void loadSellers() {

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String text) {
                // The loading text is hidden first. showSellers shows it again when there is
                // nothing to list.
                loadingText.setVisibility(View.GONE);

                if (text.equals("errordade")) {
                    ToastHelper.showToast(Forushgahha.this, getString(R.string.problem));
                } else {

                    Forushgahha.this.showSellers(text);
                    AppUtils.loadGallery(Forushgahha.this, text);
                }
            }
        }, false, this, "").execute(getString(R.string.url) + "/getForushgahha.php?id=" + settings.cityId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forushgahha);

        initViews();
        loadSellers();
        initToolbar();
    }


}
