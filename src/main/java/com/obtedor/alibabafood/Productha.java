/*
 * Shows a category's or one shop's products under a horizontal strip of sub-category tabs.
 * onCreate reads the extras and then runs showShop, loadTabs and loadProducts. The tab adapter
 * reports taps back through onSubcategoryChosen, which clears the list and loads page 0 of the new
 * tab. chosenId, page, loading and hasMore are shared by loadProducts, its reply and the scroll
 * listener that showProducts installs on the first page. Because of this, further pages are
 * fetched only while no request is in flight and the last page was full.
 */
package com.obtedor.alibabafood;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.ui.ChoiceListener;
import app.ui.CategoryChoiceListener;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.ItemDetails;
import app.ui.MessageDialog;
import app.ui.Category;
import app.ui.CartChangeListener;
import app.ui.SettingsStore;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;
import app.util.SubCategoryAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products of a category, or of one shop ("shopId"), under a strip of its sub-category tabs. The
 * first tab is the whole category ("catId"); the tab of "chooseId" starts selected. Products come
 * page by page from getProdcuts.php, as in Products.
 */
public class Productha extends AppCompatActivity implements CategoryChoiceListener, CartChangeListener {

    Bundle extras;
    String catId, chosenId, shopId;
    RecyclerView tabsList, productsList;
    NestedScrollView scrollView;
    ProgressBar progressBar;
    TextView noItemText;
    ProductListAdapter productAdapter;
    RecyclerView.LayoutManager layoutManager;
    int page = 0;
    boolean loading = false, hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_productha);

        extras = getIntent().getExtras();
        // Missing extras fall back as follows: catId to "0", the selected tab to catId itself (the
        // "all" tab), and shopId to an empty string, which leaves the shop parameters off both
        // URLs.
        catId = extras.getString("catId", "0");
        chosenId = extras.getString("chooseId", catId);
        shopId = extras.getString("shopId", "");

        tabsList = findViewById(R.id.rc_productha_tabs);
        LinearLayoutManager tabsLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout places index 0, the "all" tab, at the opposite end from where a plain
        // horizontal list would start it.
        tabsLayout.setReverseLayout(true);
        tabsList.setLayoutManager(tabsLayout);
        productsList = findViewById(R.id.rc_productha);
        // The product list sits inside a NestedScrollView and does not scroll on its own; paging
        // is driven by the scroll view's listener, which showProducts sets.
        productsList.setNestedScrollingEnabled(false);
        scrollView = findViewById(R.id.nested);
        progressBar = findViewById(R.id.pg);
        noItemText = findViewById(R.id.tvnoitem);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(extras.getString("onvan"));
        appUtils.hideDrawer();
        appUtils.showBackButton();

        showShop();
        loadTabs();
        loadProducts();
    }

    /**
     * Shop starters pass its logo ("img"), delivery time ("zaman"), open state ("getIsOpen") and
     * notice ("tozih"); the notice is shown as Products shows it.
     */
    private void showShop() {
        // Only a start with "fromShops" equal to "true" shows the shop header; any other start
        // leaves it hidden.
        if (!"true".equals(extras.getString("fromShops")))
            return;
        findViewById(R.id.ln_productha_shop).setVisibility(View.VISIBLE);
        String img = extras.getString("img", "");
        // A logo name of 5 characters or fewer is treated as no logo, and nothing is loaded.
        if (img.length() > 5)
            Glide.with(this).load(getString(R.string.url) + "Opitures/" + img).into((ImageView) findViewById(R.id.img_productha_shop));
        ((TextView) findViewById(R.id.tv_productha_zaman)).setText(extras.getString("zaman", ""));
        if ("0".equals(extras.getString("getIsOpen")))
            ((TextView) findViewById(R.id.tv_productha_close)).setText(R.string.store_is_close);

        String tozih = extras.getString("tozih", "");
        if (tozih.length() > 3) {
            final MessageDialog dialog = new MessageDialog(this, "", tozih);
            dialog.setType(MessageDialog.COLOR_ERROR);
            dialog.setListener(new ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    if (which == 1)
                        dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private String cityScope() {
        // When AppUtils.isChandShahre is true, both requests carry the stored cityId; otherwise
        // this returns an empty string and nothing is added.
        return AppUtils.isChandShahre(this) ? "&cityId=" + new SettingsStore(this).cityId : "";
    }

    /**
     * The sub-categories of catId (within the shop, if any), after a first tab for catId itself.
     */
    private void loadTabs() {
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                List<Category> tabs = AppUtils.parseCategories(result);
                // An error, unparsable or empty reply leaves the strip with no tabs, but products
                // still load for chosenId.
                if (result.equals("errordade") || tabs == null || tabs.size() == 0)
                    return;
                Category all = new Category();
                all.setId(catId);
                all.setName(getString(R.string.productha_all));
                tabs.add(0, all);
                SubCategoryAdapter adapter = new SubCategoryAdapter(Productha.this, tabs, Productha.this);
                // The loop does not stop at a match, so if several tabs shared chosenId the last
                // one would be selected. When chosenId equals catId, the "all" tab at index 0
                // matches.
                for (int i = 0; i < tabs.size(); i++)
                    if (tabs.get(i).getId().equals(chosenId))
                        adapter.setSelectedPosition(i);
                tabsList.setAdapter(adapter);
            }
        }, false, this, "").execute(getString(R.string.url) + "/getAllCats.php?subcat=" + catId + cityScope()
                + (shopId.length() > 0 ? "&adminId=" + shopId : ""));
    }

    private void loadProducts() {
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // forId records the tab this request was made for; the reply compares it with chosenId,
        // which a tab tap may have changed in the meantime.
        final String forId = chosenId;
        String data = new Uri.Builder().appendQueryParameter("uid", AppUtils.getUserId(this))
                .appendQueryParameter("search", "0").build().getEncodedQuery();
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String res) {
                // A reply for a tab that is no longer selected is dropped.
                if (!forId.equals(chosenId))
                    return;
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (res.equals("errordade") || res.length() == 0)
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                else
                    showProducts(res);
            }
        }, false, this, "", data).execute(getString(R.string.url) + "/getProdcuts.php?id=" + chosenId
                + "&uid=" + AppUtils.getUserId(this) + cityScope()
                + (shopId.length() > 0 ? "&shopId=" + shopId : "") + "&page=0" + page);
    }

    private void showProducts(String res) {
        List<ItemDetails> items = AppUtils.parseProductList(res);
        // As in Products: a page of fewer than 20 is the last.
        hasMore = items != null && items.size() >= 20;
        // Later pages only append to the existing adapter. The layout, restaurant mode and scroll
        // listener are set up once, from the first page's reply.
        if (productAdapter != null) {
            if (items != null)
                productAdapter.addItems(items);
            return;
        }
        productAdapter = new ProductListAdapter(this, items);
        productAdapter.setCardFullWidth(true);
        layoutManager = new RtlGridLayoutManager(this, 2);
        try {
            // A top-level "restuan" of 1 switches from the two-column grid to a single-column list
            // in restaurant mode. A reply that is not a JSON object throws, is logged, and keeps
            // the grid.
            if (new JSONObject(res).optInt("restuan") == 1) {
                layoutManager = new LinearLayoutManager(this);
                productAdapter.restaurantMode = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        productsList.setLayoutManager(layoutManager);
        productsList.setAdapter(productAdapter);
        noItemText.setVisibility(items == null || items.size() == 0 ? View.VISIBLE : View.GONE);

        // The listener's own page argument is ignored; the activity's page field decides which
        // page loadProducts asks for.
        scrollView.setOnScrollChangeListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page2, int totalItemsCount) {
                if (!loading && hasMore) {
                    page++;
                    loadProducts();
                }
            }
        });
    }

    /**
     * A tab was chosen: its products replace the list from page 0.
     */
    @Override
    public void onSubcategoryChosen(String id) {
        // Resetting page and dropping the adapter makes the next reply build a fresh adapter,
        // layout and scroll listener, as a first page would. hasMore is set again by that reply.
        chosenId = id;
        page = 0;
        productAdapter = null;
        productsList.setAdapter(null);
        loadProducts();
    }

    @Override
    public void onCategoryChosen(String id, String name) {
    }

    @Override
    public void onCartChanged() {
        AppUtils.updateCartBadge(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the product rows and the cart badge each time the screen becomes visible again.
        // Before the first page arrives there is no adapter to refresh.
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        AppUtils.updateCartBadge(this);
    }
}
