/*
 * Shows a paged product list for a category, sort order, search, brand or favourites source,
 * fetched by POST and kept usable offline through a cached first page. onCreate builds the base
 * URL from the intent extras, then loadProducts posts the filter values and user id to that URL
 * with the page counter appended. showProducts builds a fresh adapter for page 0 and appends later
 * pages, while the same reply also feeds the categories, filter dialog and sections. Scroll
 * listeners raise page near the end of the list, and sort or filter changes reset page and the
 * adapter before reloading. Typing in the search field swaps the list's adapter for search results
 * and back.
 */
package com.obtedor.alibabafood;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.CartView;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import com.innodroid.expandablerecycler.ExpandableRecyclerAdapter;

import app.ui.ChoiceListener;
import app.ui.FilterActionListener;
import app.ui.FilterDialog;
import app.ui.HttpPostTask;
import app.ui.ItemDetails;
import app.ui.MessageDialog;
import app.ui.LoadingDialog;
import app.ui.ProductSectionsLoader;
import app.ui.CartChangeListener;
import app.ui.SettingsStore;
import ui.SortDialog;
import ui.SortListener;
import ui.SpacingItemDecoration;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products extends AppCompatActivity implements CartChangeListener {

    /**
     * True while a product request is in flight; set in initViews and loadProducts and cleared by
     * showProducts or the error branch, and the scroll listeners only ask for more pages while it
     * is false.
     */
    Boolean loading;
    SharedPreferences settings;
    /**
     * productAdapter collects every loaded page and, when null, tells showProducts to build a new
     * one; searchAdapter holds only the latest search reply.
     */
    ProductListAdapter productAdapter, searchAdapter;
    Toolbar toolbar;
    RecyclerView productsList, categoriesList;
    /**
     * Base request address ending in "&page=0"; loadProducts appends the page counter to it, it
     * keys the offline cache, and the sort dialog may replace it.
     */
    String url;
    LoadingDialog loader;
    Bundle extras;
    CategoryAdapter categoryAdapter;
    TextView categoriesTitle,sortText;
    /**
     * Zero-based page counter: at 0 categories are loaded, the reply is cached and sections may be
     * built.
     */
    int page;
    ProgressBar progressBar;
    Typeface primaryTypeface, secondaryTypeface;
    NestedScrollView scrollView;

    RtlGridLayoutManager gridLayoutManager;
    LinearLayoutManager listLayoutManager ;

    ProductSectionsLoader sectionsLoader;
    private String userId;
    /**
     * Cleared when a first page holds fewer than 20 items; later pages never change it.
     */
    Boolean hasMore = true;

    private TextView noItemText;

    private SortDialog sortDialog;


    /**
     * 0 is grid, 1 vertical list, 2 horizontal, persisted under "viewType" in the "settings"
     * preferences.
     */
    private int viewType;

    /**
     * Scratch values filled by the scroll listeners on each load-more check.
     */
    int totalItemCount, childCount, firstVisibleItem;
    /**
     * Example: 40 items, 8 attached children and first visible position 27 give 40 - 8 = 32 <= 27
     * + 5 = 32, so the next page is requested.
     */
    private int loadThreshold = 5;

    CartView cartView;
    private FilterDialog filterDialog;
    Boolean isGridLayout;
    /**
     * The last search request, cancelled before each new search starts.
     */
    AsyncTask<String, Void, String> searchTask;
    /**
     * While true, paging is suppressed and search replies are shown; a reply that arrives after it
     * turns false is dropped.
     */
    private boolean isSearching = false;
    private String searchQuery = "";
    /**
     * Kept so setupSearchField can remove the previous watcher before adding a new one.
     */
    private TextWatcher searchWatcher;

    @Override
    public void onCartChanged() {
        // Rebuilds the toolbar, refreshes the cart view and releases the section adapters once a
        // section loader exists.
        setupToolbar();
        if (cartView != null)
        cartView.refresh();

        if (sectionsLoader !=null)
            sectionsLoader.releaseAdapters();
    }

    /**
     * Reads extras, so it must run after initViews has set them; the title comes from "title" or
     * else "onvan". onCreate, onStart and onCartChanged all call it, so its listeners are set
     * again each time.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(extras.getString("title") != null ?
                extras.getString("title") : extras.getString("onvan"));

        RelativeLayout appbarMain = findViewById(R.id.ln_appbaract_main);
        LinearLayout searchBar = findViewById(R.id.ln_search);

        setupSearchField();

        final View imgSearch = findViewById(R.id.imgsearch);

        imgSearch.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View view) {
                                             // Swaps the normal app bar for the search bar and
                                             // forces the soft keyboard open.
                                             appbarMain.setVisibility(View.GONE);
                                             searchBar.setVisibility(View.VISIBLE);
                                             InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                             imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                                         }
                                     });

        final View imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {

                                           // Leaves search mode and puts the accumulated product
                                           // adapter back in place of the search results.
                                           appbarMain.setVisibility(View.VISIBLE);
                                           searchBar.setVisibility(View.GONE);
                                           isSearching = false;
                                           productsList.setAdapter(productAdapter);
                                       }
                                   });

        // Favourites lists hide both the search icon and the sort control.
        if (extras.getString("fav")!=null) {
            appUtils.hideSearchIcon();
            findViewById(R.id.sortimg).setVisibility(View.GONE);
        }

    }

    /**
     * Shows the "tozih" extra in an error-coloured dialog only when it is longer than three
     * characters; choice 1 dismisses it.
     */
    private void showDescription() {
        if(extras.getString("tozih")!=null) {
            final String tozih = extras.getString("tozih");

            if (tozih.length() > 3) {
                final MessageDialog dialog = new MessageDialog(Products.this, "", tozih);
                dialog.setType(MessageDialog.COLOR_ERROR);
                dialog.setListener(new ChoiceListener() {
                    @Override
                    public void onChoice(int which) {
                        if (which == 1) {
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();

            }
        }
    }

    /**
     * Wires the sort, filter and view-type controls and finds the views the loaders later fill.
     */
    private void initViews() {
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        final ImageView filterTick=findViewById(R.id.img_filter_tick);
        
        userId = AppUtils.getUserId(this);
        // filter dialog
        filterDialog = new FilterDialog(this);
        filterDialog.setListener(new FilterActionListener() {
            @Override
            public void onFiltersCleared() {
                // Both filter callbacks reset page to 0 and drop the adapter before reloading, so
                // showProducts builds a new list instead of appending to the old one; only the
                // tick state differs.
                page = 0;
                productAdapter = null;
                productsList.setAdapter(null);
                loadProducts();
                toggleDynamicView(filterTick,false);
            }

            @Override
            public void onFiltersApplied() {
                page = 0;
                productAdapter = null;
                productsList.setAdapter(null);
                loadProducts();
                toggleDynamicView(filterTick,true);
            }
        });

        //SORT DIALOG
        sortDialog = new SortDialog(Products.this);
        sortDialog.setListener(new SortListener() {
            @Override
            public void onSortSelected(String caption, String newUrl) {
                // The dialog supplies a complete new URL, which replaces url for every later page.
                url = newUrl;
                sortText.setText(caption);
                productAdapter = null;
                productsList.setAdapter(null);
                page = 0;
                loadProducts();
            }
        });



        // Starts true so no scroll can request another page before the first one arrives.
        loading = true;
        extras = getIntent().getExtras();
        
        loader = new LoadingDialog(this);
        // Stays on screen until showProducts or the error branch hides it.
        loader.show("");
        progressBar = findViewById(R.id.pg);
        primaryTypeface = AppUtils.getSansTypeface(this);
        secondaryTypeface = AppUtils.getAppTypeface(this);

        categoriesTitle = findViewById(R.id.tvcats);
        categoriesTitle.setTypeface(secondaryTypeface);

        sortText = findViewById(R.id.tvsort);
        sortText.setTypeface(primaryTypeface);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog();
            }
        });

        findViewById(R.id.ln_sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSortDialog();
            }
        });

        findViewById(R.id.ln_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog.show();
            }
        });

        viewType = settings.getInt("viewType", 0);
        viewTypeIcon = findViewById(R.id.view_type);

        // The icon shows the mode a tap switches to: grid shows the vertical icon, vertical shows
        // the other list icon, horizontal shows the grid icon.
        viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, (viewType == 0) ? R.mipmap.ic_vertical
                : (viewType == 1) ? R.drawable.vertical_view : R.mipmap.ic_grid));

        viewTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps cycle 0 to 1 to 2 to 0; showListView changes viewType only once
                // productAdapter exists, so a tap before the first page arrives leaves the mode
                // unchanged.
                if (viewType == 0) {
                    showListView(false);
                } else if (viewType == 1) {
                    showListView(true);
                } else {
                    showGridView();
                }
            }
        });

        categoriesList = findViewById(R.id.recycleCats);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout holds only until loadCategories installs a plain LinearLayoutManager.
        linearLayoutManager.setReverseLayout(true);
        categoriesList.setLayoutManager(linearLayoutManager);
        categoriesList.setNestedScrollingEnabled(false);

        scrollView = findViewById(R.id.nested);

        productsList = findViewById(R.id.RecyclerView);
        productsList.addItemDecoration(new SpacingItemDecoration(5));
        // Nested scrolling is off because the surrounding NestedScrollView scrolls and its
        // listener drives paging.
        productsList.setNestedScrollingEnabled(false);


        noItemText = findViewById(R.id.tvnoitem);


    }

    /**
     * A shown filter tick and a hidden ln_dynamic panel go together, and the opposite when filters
     * are cleared.
     */
    private void toggleDynamicView(ImageView imgFilterTick, Boolean filterApplied) {
        if(filterApplied) {
            imgFilterTick.setVisibility(View.VISIBLE);
            findViewById(R.id.ln_dynamic).setVisibility(View.GONE);
        }else{
            imgFilterTick.setVisibility(View.GONE);
            findViewById(R.id.ln_dynamic).setVisibility(View.VISIBLE);
        }
    }

    private int getVisibleItemPosition(){
        // Reads gridLayoutManager, so it is only meaningful after showGridView has created one.
        return gridLayoutManager.findFirstVisibleItemPosition();
    }
    ImageView viewTypeIcon;
    /**
     * Online it posts the request for the current page; offline it can show only the cached first
     * page, and for any other page it steps page back.
     */
    private void  loadProducts(){
        if (AppUtils.hasNetwork(getApplicationContext()))
        {
            // requestedPage is read from page when the request starts.
            final int requestedPage = page;
            progressBar.setVisibility(View.VISIBLE);

            // ln_dynamic is hidden whenever the URL carries a sort parameter and shown otherwise.
            if (url.contains("sort"))
            {
                findViewById(R.id.ln_dynamic).setVisibility(View.GONE);
            }else
                findViewById(R.id.ln_dynamic).setVisibility(View.VISIBLE);

            loading = true;

            // Defaults to "0"; when the extras hold "s", it takes the first present value of
            // "search", "search_brand" or "search_cat".
            String search="0";

            if (extras!=null && extras.getString("s")!=null)
            {
                if (extras.getString("search")!=null)
                    search=extras.getString("search");
                else if (extras.getString("search_brand")!=null)
                    search=extras.getString("search_brand");
                else if (extras.getString("search_cat")!=null)
                    search=extras.getString("search_cat");
            }
            // Filter values, user id and search term are sent as a URL-encoded form body, not in
            // the request URL.
            String data = new Uri.Builder().appendQueryParameter("filter_priceFrom",filterDialog.getMinPrice())
                    .appendQueryParameter("filter_priceTo",filterDialog.getMaxPrice())
                    .appendQueryParameter("filters",filterDialog.getSelectedIds())
                    .appendQueryParameter("filters_mojud",filterDialog.getAvailable())
                    .appendQueryParameter("uid",userId)
                    .appendQueryParameter("search",search)
                    .build().getEncodedQuery();

            // The request goes to url with the page counter appended.
            new HttpPostTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String res) {

                    // The first page is cached under the base URL, without the page number. The
                    // offline branch below reads it back from there. Error replies and later
                    // pages are not cached.
                    if (requestedPage == 0 && !res.equals("errordade"))
                        AppUtils.saveOfflineValue(getApplicationContext(), url, res,0);

                    if (res.equals("errordade"))
                    {
                        // showing error to user; the next page load asks for the failed page again
                        ToastHelper.showToast(getApplicationContext(),getString(R.string.error_dade));
                        loading = false;
                        loader.hide("");
                        // Example: page 3 fails and page drops to 2, so the next scroll check
                        // raises it back to 3.
                        if (page > 0)
                            page--;
                    }else
                    {
                        // The same reply fills the list and the filter dialog; sections are built
                        // only once, on the first page.
                        showProducts(res);
                        filterDialog.loadFilters(res);
                        if (page==0 && sectionsLoader==null){
                            sectionsLoader = new ProductSectionsLoader(Products.this);
                            sectionsLoader.loadSections(res);

                            // The "all products" heading appears only when sections exist, to
                            // separate them from the plain list.
                            if (sectionsLoader.getAdapterCount()>0){
                                final TextView allProductsTitle = findViewById(R.id.tv_prodcuts_allprods);
                                allProductsTitle.setTypeface(secondaryTypeface);
                                allProductsTitle.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    // Hidden in both the error and success branches.
                    progressBar.setVisibility(View.GONE);

                }
            },false,this,"",data).execute(url + page);

        }else if (page == 0) {
            // onCreate only gets here offline when hasOfflineValue reported a cached first page
            // for this url.
            showProducts(AppUtils.getOfflineValue(getApplicationContext(), url,0));
        }else{
            // Offline only the cached first page can be had; the next page load asks for this
            // page again.
            page--;
        }
    }

    /**
     * Posts the query and the "catId" extra to the search script and, while still in search mode,
     * replaces the list with a new animated adapter over the results.
     */
    private void searchProducts(int page) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }

        String data = new Uri.Builder().appendQueryParameter("search", searchQuery)
                .appendQueryParameter("catId", extras.getString("catId"))
                .build().getEncodedQuery();

        searchTask = new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String res) {
                if (res.equals("errordade")) {
                    // A failed search shows the no-internet message and leaves the current list as
                    // it is.
                    ToastHelper.showToast(Products.this, getString(R.string.nointernet));
                } else {
                    List<ItemDetails> items = AppUtils.parseProductList(res);

                    if(isSearching) {
                        searchAdapter = new ProductListAdapter(Products.this, items);
                        AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(searchAdapter);
                        animatedAdapter.setDuration(300);
                        productsList.setAdapter(animatedAdapter);
                        searchAdapter.setCardFullWidth(true);
                    }
                }
            }
        }, false, this, "", data);

        searchTask.execute(getString(R.string.url) + "/getProductsTezol.php");
    }

    private void hideSortFilter() {
        // INVISIBLE keeps the space these controls take, so the layout does not shift.
        findViewById(R.id.ln_sort).setVisibility(View.INVISIBLE);
        findViewById(R.id.ln_filter).setVisibility(View.INVISIBLE);
        findViewById(R.id.ln_divider).setVisibility(View.INVISIBLE);
    }

    private void setupSearchField() {
        final EditText searchField = findViewById(R.id.search_et2);
        // setupToolbar runs this again, so the watcher of the last run is taken off first.
        searchField.removeTextChangedListener(searchWatcher);
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchQuery = searchField.getText().toString();
                // Example: "a" restores the product list and categories; "ab" clears the list and
                // starts a search. Each further keystroke cancels the previous search and starts a
                // new one.
                if(searchQuery.length()>=2) {
                    isSearching = true;
                    productsList.setAdapter(null);
                    productsList.setVisibility(View.VISIBLE);
                    findViewById(R.id.cv_cats).setVisibility(View.GONE);
                    searchProducts(0);
                }else {
                    isSearching = false;
                    productsList.setAdapter(productAdapter);
                    findViewById(R.id.cv_cats).setVisibility(View.VISIBLE);
                }
            }
        };
        searchField.addTextChangedListener(searchWatcher);
    }

    /**
     * Hides the loader in every case and leaves the list unchanged when the reply is empty.
     */
    private void showProducts(String res) {
        loading = false;

        // Categories come only with the first page.
        if (page < 1)
            loadCategories(res);

        if (res.length()>0)
        {
            if (productAdapter == null)
            {
                List<ItemDetails> items = AppUtils.parseProductList(res);

                productAdapter = new ProductListAdapter(this, items);
                productAdapter.setCardFullWidth(true);

                // Example: a first page of 20 items keeps paging on, while 12 items or an
                // unparsable reply stop it.
                if ((items!=null && items.size() < 20) || items==null)
                    hasMore = false;
                else
                    hasMore = true;
                AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(productAdapter);
                animatedAdapter.setDuration(300);
                productsList.setAdapter(animatedAdapter);
                if (items==null || items.size()==0) {
                    // loadCategories tags this view when categories were shown, and then the empty
                    // message and hidden scroll view are skipped.
                    if (noItemText.getTag()==null) {
                        noItemText.setTypeface(primaryTypeface);
                        noItemText.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                }else
                {
                    scrollView.setVisibility(View.VISIBLE);
                    noItemText.setVisibility(View.GONE);
                }

                // Choosing the layout here also installs the paging scroll listener, which
                // therefore exists only from the first built page or an icon tap onward; viewType
                // 2 gives a horizontal list.
                if (viewType==0)
                    showGridView();
                else
                    showListView(viewType != 1);

            } else {
                List<ItemDetails> items = AppUtils.parseProductList(res);
                // Later pages are appended; an unparsable page adds nothing and leaves hasMore as
                // it was.
                if (items != null)
                    productAdapter.addItems(items);
            }



            try {
                JSONObject jsonObject = new JSONObject(res);

                // Checked on every page: a value of 1 switches to a plain vertical
                // LinearLayoutManager and sets restaurant mode, and a missing key or non-JSON
                // reply only logs the exception.
                if (jsonObject.getInt("restuan")==1) {
                    productsList.setLayoutManager(new LinearLayoutManager(this));
                    productAdapter.restaurantMode = true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        loader.hide("");
    }

    /**
     * Passes the current url so the dialog can build its sorted URL from it.
     */
    private void openSortDialog() {
        sortDialog.url = url;
        sortDialog.show();
    }

    /**
     * Columns follow the screen width in dp; for example 1080 px at density 3 is 360 dp, and a
     * prod_grid_width of 160 gives round(2.25) = 2 columns.
     */
    private void showGridView() {
        isGridLayout = true;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        int columns = Math.round(dpWidth / getResources().getInteger(R.integer.prod_grid_width));
        gridLayoutManager = new RtlGridLayoutManager(this, columns);

        productsList.setLayoutManager(gridLayoutManager);

        if (productAdapter!=null)
            productAdapter.setDefaultViewType(0);

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("viewType", 0);
        // commit writes the choice synchronously, so it is in place on the next launch.
        editor.commit();

        viewType=0;//grid

        viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_vertical));




        //pagination 
        scrollView.setOnScrollChangeListener(new EndlessScrollListener(gridLayoutManager) {

            // Ignores the listener's own page and item counts and measures the list itself through
            // whichever layout manager isGridLayout names.
            @Override
            public void onLoadMore(int page2, int totalItemsCount) {

                childCount = productsList.getChildCount();

                if(isGridLayout) {
                    totalItemCount = this.layoutManager.getItemCount();
                    firstVisibleItem = getVisibleItemPosition();
                }else {
                    totalItemCount = listLayoutManager.getItemCount();
                    firstVisibleItem = listLayoutManager.findFirstVisibleItemPosition();
                }

                // Fires within loadThreshold items of the end; see the example on loadThreshold.
                if ((totalItemCount - childCount) <= (firstVisibleItem + loadThreshold)) {
                    // A request in flight, a short last page or search mode all block another
                    // page.
                    if (loading != null && !loading && hasMore && !isSearching) {
                        page++;
                        loadProducts();
                    }
                }
            }
        });

    }

    /**
     * Always installs a vertical LinearLayoutManager; "horizontal" only switches the adapter's row
     * type to 2.
     */
    private void showListView(Boolean isHorizontal) {
        isGridLayout = false;
        listLayoutManager = new LinearLayoutManager(this);
        productsList.setLayoutManager(listLayoutManager);

        final SharedPreferences.Editor editor = settings.edit();

        if (productAdapter!=null){
            if (!isHorizontal){
                viewType=1;//vertical
                editor.putInt("viewType", 1);
                productAdapter.setDefaultViewType(1);
                viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vertical_view));
            }else{
                viewType=2;//horizontal
                editor.putInt("viewType", 2);
                productAdapter.setDefaultViewType(2);
                viewTypeIcon.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_grid));
            }


        }

        // Commits even when productAdapter is null, and then the stored mode is unchanged.
        editor.commit();


        //pagination 
        scrollView.setOnScrollChangeListener(new EndlessScrollListener(listLayoutManager) {

            @Override
            public void onLoadMore(int page2, int totalItemsCount) {

                // Same load-more check as the grid listener, driven by listLayoutManager.
                childCount = productsList.getChildCount();

                if(isGridLayout) {
                    totalItemCount = this.layoutManager.getItemCount();
                    firstVisibleItem = getVisibleItemPosition();
                }else {
                    totalItemCount = listLayoutManager.getItemCount();
                    firstVisibleItem = listLayoutManager.findFirstVisibleItemPosition();
                }

                if ((totalItemCount - childCount) <= (firstVisibleItem + loadThreshold)) {
                    if (loading != null && !loading && hasMore && !isSearching) {
                        page++;
                        loadProducts();
                    }
                }
            }
        });
    }

    /**
     * Runs only when the show_category_in_product_activity flag is set, and needs a "cats" array
     * in the reply, or it logs the exception and leaves the categories hidden.
     */
    private void loadCategories(String result) {
        if (this.getResources().getBoolean(R.bool.show_category_in_product_activity)) {
            List<CategoryAdapter.CategoryItem> categoryList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray jsonCategories = jsonObject.getJSONArray("cats");

                for (int i = 0; i < jsonCategories.length(); i++) {
                    JSONObject category = jsonCategories.optJSONObject(i);
                    CategoryAdapter.CategoryItem item;

                    // Entries with mainCat "1" get parent "0" and no image; all others keep their
                    // image and "parrent" value.
                    if (category.optString("mainCat").equals("1"))
                        item = new CategoryAdapter.CategoryItem(category.optString("name"), category.optString("id"), "0");
                    else
                        item = new CategoryAdapter.CategoryItem(category.optString("name"), category.optString("img"), category.optString("id"), category.optString("parrent"));

                    categoryList.add(item);
                }

                // With no categories nothing is shown and noItemText stays untagged, so an empty
                // product list can show its message.
                if (categoryList.size() > 0) {
                    categoryAdapter = new CategoryAdapter(this, categoryList);
                    categoryAdapter.setMode(ExpandableRecyclerAdapter.MODE_ACCORDION);
                    categoriesList.setLayoutManager(new LinearLayoutManager(this));
                    categoriesList.setAdapter(categoryAdapter);
                    findViewById(R.id.cv_cats).setVisibility(View.VISIBLE);
                    categoriesTitle.setVisibility(View.VISIBLE);
                    noItemText.setTag(0);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the default back handling, then plays the right-to-left exit animation.
        super.onBackPressed();
            overridePendingTransition(R.anim.act_r_l_start, R.anim.act_r_l_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar colour is set before super.onCreate.
        AppUtils.setLightStatusBar(this,ContextCompat.getColor(this,R.color.gray));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_products);

        // initViews must run first because setupToolbar reads the extras it stores.
        initViews();
        setupToolbar();

        // The city id is added only when the chand_shahre flag is set.
        String userInfo = "&uid="+AppUtils.getUserId(this);
        if (getResources().getBoolean(R.bool.chand_shahre)) {
            SettingsStore settingsStore = new SettingsStore(Products.this);
            userInfo += "&cityId=" + settingsStore.cityId;
        }


        // The first extra present wins, in the order for, sort, search, search_brand, search_cat,
        // fav, and otherwise the category id; "for" also hides sort and filter.
        if (extras.getString("for")!=null)
        {
            hideSortFilter();
            url = getString(R.string.url) + "/getProdcuts.php?for=" + extras.getString("for");
        } else if (extras.getString("sort")!=null)
            url = getString(R.string.url) + "/getProdcuts.php?sort=" + extras.getString("sort");
        else if (extras.getString("search")!=null)
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search";
        else if (extras.getString("search_brand")!=null)
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search_brand";
        else if (extras.getString("search_cat")!=null)
            url = getString(R.string.url) + "/getProdcuts.php?n=1&for=search_cat";
        else if (extras.getString("fav")!=null)
            url = getString(R.string.url) + "getProdcuts.php?for=like";
        else
            url = getString(R.string.url) + "/getProdcuts.php?id=" + extras.getString("catId");

        // The first-page cache key is this full string, page parameter included.
        url = url + userInfo + "&page=0";

        // Loads when online or when a cached first page exists, and shows the no-internet snackbar
        // whenever offline.
        if (AppUtils.hasNetwork(getApplicationContext()) || AppUtils.hasOfflineValue(getApplicationContext(), url,0)) {
            loadProducts();

            if (!AppUtils.hasNetwork(Products.this)) {
                AppUtils.showNoInternetSnackbar(Products.this);
            }
        } else {
            AppUtils.showNoInternetSnackbar(Products.this);
        }

        showDescription();
    }

    @Override
    protected void onStart() {
        // Each start creates a new cart view, redraws product rows if a list exists, and rebuilds
        // the toolbar.
        super.onStart();

        cartView = new CartView(this);

        if (productAdapter!=null)
            productAdapter.notifyDataSetChanged();

        setupToolbar();
    }
}
