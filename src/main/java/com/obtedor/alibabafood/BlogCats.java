/*
 * Shows the blog categories in a two-column staggered grid, with an auto-scrolling image slider
 * above it. A single request to getBlogCats.php, carrying the screen width as w, returns one
 * response that feeds both showCategories and loadSlider. The slider appears only when that
 * response holds a non-empty gallery array whose slides all parse. Its height comes from the first
 * slide's h value.
 */
package com.obtedor.alibabafood;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.adapters.BlogCategoryAdapter;
import app.adapters.BlogCategory;
import app.ui.HttpGetTask;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;
import app.util.SliderAdapter;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogCats extends AppCompatActivity {

    private TextView loadingText, loadMoreText;
    private Typeface typeface;

    private BlogCategoryAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Follows the same pattern as the blog post list: a null or empty first result falls through
     * to the no_data message, and a non-empty one shows the grid.
     */
    private void showCategories(String response) {
        List<BlogCategory> categories = AppUtils.parseBlogCategories(response);
        if (categories != null) {

            if (adapter != null) {
                if (categories.size() > 0) {
                    adapter.addItems(categories);
                }
                loadMoreText.setVisibility(View.GONE);
                return;
            } else {
                adapter = new BlogCategoryAdapter(this, categories);
                recyclerView.setAdapter(adapter);

                if (categories.size() != 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.GONE);
                    loadMoreText.setVisibility(View.GONE);
                    return;
                }
            }
        }
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.no_data));
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(getString(R.string.blog));
        AppUtils.updateCartBadge(this);
        appUtils.hideSabadViews();
        appUtils.hideSearchIcon();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rc_BlogCats);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        typeface = AppUtils.getAppTypeface(this);
        loadingText = findViewById(R.id.loading);
        loadingText.setTypeface(typeface);
        loadMoreText = findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);
    }

    private void loadCategories() {
        loadingText.setVisibility(View.VISIBLE);

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String response) {
                // Hidden before branching. showCategories turns it back on with no_data when it
                // has nothing to show.
                loadingText.setVisibility(View.GONE);
                if (response.equals("errordade")) {
                    ToastHelper.showToast(BlogCats.this, getString(R.string.problem));
                } else {
                    showCategories(response);
                    // loadSlider reads the gallery array from the same response string the
                    // category list used.
                    loadSlider(response);
                }
            }
        };
        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getBlogCats.php?w=" + AppUtils.getScreenWidth(this));
    }

    private void loadSlider(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray gallery = json.optJSONArray("gallery");
            // A missing or empty gallery leaves slider_ln in whatever state the layout gives it.
            if (gallery != null && gallery.length() > 0) {

                ArrayList<HashMap<String, String>> images = new ArrayList<>();

                String[] imagePaths = new String[gallery.length()];
                String[] imageLinks = new String[gallery.length()];
                // Each slide must have img, link, id, h and link_type. getString throws on a
                // missing key, which jumps to the outer catch before slider_ln is made visible, so
                // no slider is shown.
                for (int i = 0; i < gallery.length(); i++) {
                    JSONObject slide = gallery.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("img", slide.getString("img"));
                    imageLinks[i] = slide.getString("link");
                    // Paths passed to the adapter get the Opitures/ prefix, while the map keeps
                    // the bare img name.
                    imagePaths[i] = "Opitures/" + slide.getString("img");
                    map.put("id", slide.getString("id"));
                    map.put("h", slide.getString("h"));
                    map.put("link_type", slide.getString("link_type"));
                    map.put("link", slide.getString("link"));
                    images.add(map);
                }
                findViewById(R.id.slider_ln).setVisibility(View.VISIBLE);
                AutoScrollViewPager pager = findViewById(R.id.pager);
                SliderAdapter sliderAdapter = new SliderAdapter(BlogCats.this, imagePaths, "pictures", imageLinks, images);

                try {
                    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                    // The height in pixels comes from the first slide only, for example h of 250
                    // sets 250. Zero or a negative value keeps the layout's height, and a
                    // non-numeric h falls back to 300.
                    int sliderHeight = Integer.parseInt(images.get(0).get("h"));
                    if (sliderHeight > 0) {
                        layoutParams.height = sliderHeight;
                    }
                } catch (Exception e) {
                    ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
                    layoutParams.height = 300;
                }

                pager.setAdapter(sliderAdapter);
                // The start call and setInterval both use 5000 ms between pages.
                pager.startAutoScroll(5000);
                pager.setInterval(5000);

                CirclePageIndicator indicator = findViewById(R.id.indicator);
                indicator.setViewPager(pager);
                // Selects the last page index, for example 3 slides select index 2.
                indicator.setCurrentItem(sliderAdapter.getCount() - 1);
                indicator.setFillColor(Color.WHITE);
                indicator.setStrokeWidth(0);
                // An alpha of 0x40 over black gives a roughly 25 percent opaque dot for the
                // unselected pages.
                indicator.setPageColor(Color.parseColor("#40000000"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blogcats);

        // bindViews must run before loadCategories, because the request shows loadingText and its
        // callback writes into recyclerView.
        bindViews();
        setupToolbar();

        loadCategories();
    }
}
