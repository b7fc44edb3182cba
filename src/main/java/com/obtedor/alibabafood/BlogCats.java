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
    private Boolean loaded;

    private BlogCategoryAdapter adapter;
    private RecyclerView recyclerView;

    private void showCategories(String divarResult) {
        List<BlogCategory> listOfItems = AppUtils.parseBlogCategories(divarResult);
        if (listOfItems != null) {
            listOfItems.size();

            if (adapter != null) {
                if (listOfItems.size() > 0) {
                    adapter.addItems(listOfItems);
                }
                loadMoreText.setVisibility(View.GONE);
                return;
            } else {
                adapter = new BlogCategoryAdapter(this, listOfItems);
                recyclerView.setAdapter(adapter);

                if (listOfItems.size() != 0) {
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
        recyclerView = (RecyclerView) findViewById(R.id.rc_BlogCats);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        typeface = AppUtils.getAppTypeface(this);
        loadingText = (TextView) findViewById(R.id.loading);
        loadingText.setTypeface(typeface);
        loadMoreText = (TextView) findViewById(R.id.loadmoretv);
        loadMoreText.setTypeface(typeface);
    }

    private void loadCategories() {
        loadingText.setVisibility(View.VISIBLE);

        TextSubmitListener listener = new TextSubmitListener() {
            @Override
            public void onSubmit(String divarResult) {
                loadingText.setVisibility(View.GONE);
                if (divarResult.equals("errordade")) {
                    ToastHelper.showToast(BlogCats.this, getString(R.string.problem));
                } else {
                    showCategories(divarResult);
                    loadSlider(divarResult);
                    loaded = false;
                }
            }
        };
        (new HttpGetTask(listener, false, this, ""))
                .execute(getString(R.string.url) + "/getBlogCats.php?w=" + AppUtils.getScreenWidth(this));
    }

    private void loadSlider(String divarResult) {
        try {
            JSONObject jsob = new JSONObject(divarResult);
            JSONArray gallery = jsob.optJSONArray("gallery");
            if (gallery != null && gallery.length() > 0) {

                ArrayList<HashMap<String, String>> images = new ArrayList<>();

                String[] imagePaths = new String[gallery.length()];
                String[] imageLinks = new String[gallery.length()];
                for (int i = 0; i < gallery.length(); i++) {
                    JSONObject od = gallery.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("img", od.getString("img"));
                    imageLinks[i] = od.getString("link");
                    imagePaths[i] = "Opitures/" + od.getString("img");
                    map.put("id", od.getString("id"));
                    map.put("h", od.getString("h"));
                    map.put("link_type", od.getString("link_type"));
                    map.put("link", od.getString("link"));
                    images.add(map);
                }
                findViewById(R.id.slider_ln).setVisibility(View.VISIBLE);
                AutoScrollViewPager viewPage = (AutoScrollViewPager) findViewById(R.id.pager);
                SliderAdapter sliderAdapter = new SliderAdapter(BlogCats.this, imagePaths, "pictures", imageLinks, images);

                try {
                    ViewGroup.LayoutParams layoutParams = viewPage.getLayoutParams();
                    int sliderH2 = Integer.parseInt(images.get(0).get("h"));
                    if (sliderH2 > 0) {
                        layoutParams.height = sliderH2;
                    }
                } catch (Exception e) {
                    ViewGroup.LayoutParams layoutParams = viewPage.getLayoutParams();
                    layoutParams.height = 300;
                }

                viewPage.setAdapter(sliderAdapter);
                viewPage.startAutoScroll(5000);
                viewPage.setInterval(5000);

                CirclePageIndicator titlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                titlePageIndicator.setViewPager(viewPage);
                titlePageIndicator.setCurrentItem(sliderAdapter.getCount() - 1);
                titlePageIndicator.setFillColor(Color.WHITE);
                titlePageIndicator.setStrokeWidth(0);
                titlePageIndicator.setPageColor(Color.parseColor("#40000000"));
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

        bindViews();
        setupToolbar();

        loadCategories();
    }
}
