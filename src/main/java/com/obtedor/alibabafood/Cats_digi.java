/*
 * Loads the whole category tree in one request and builds both lists from it in memory. The reply
 * is parsed into items, which childrenOf and onCategoryChosen scan by parent id. The side list
 * gets the children of catId, and the first of them is chosen at once so the grid fills.
 * MainCategoryAdapter reports later choices through CategoryChoiceListener, and each choice builds
 * a new CategoryAdapter for the grid.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.adapters.MainCategoryAdapter;
import app.ui.CategoryChoiceListener;
import app.ui.HttpGetTask;
import app.ui.Category;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;
import app.util.CategoryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The category page of product-list builds, as the new-style category tab draws it: the
 * sub-categories of "catId" in a list on one side, the children of the chosen one in a grid on the
 * other (a chosen one without children shows itself there). A category without sub-categories
 * shows its products in Productha instead.
 */
public class Cats_digi extends AppCompatActivity implements CategoryChoiceListener {

    Bundle extras;
    /**
     * All categories of the reply; null until it is parsed.
     */
    List<Category> items;
    RecyclerView mainList, childList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cats_digi);

        extras = getIntent().getExtras();
        mainList = findViewById(R.id.rc_catsdigi_main);
        mainList.setLayoutManager(new LinearLayoutManager(this));
        childList = findViewById(R.id.rc_cats);
        childList.setLayoutManager(new RtlGridLayoutManager(this, 2));

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(extras.getString("onvan"));
        appUtils.hideDrawer();
        appUtils.showBackButton();

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The progress bar hides on any reply, errors included.
                findViewById(R.id.pg).setVisibility(View.GONE);
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                    return;
                }
                items = AppUtils.parseCategories(result);
                // When parsing gives null, both lists stay empty.
                if (items == null)
                    return;
                // A missing catId matches no parent id, since equals(null) is false, so it takes
                // the Productha path.
                List<Category> mains = childrenOf(extras.getString("catId"));
                if (mains.size() == 0) {
                    Intent intent = new Intent(Cats_digi.this, Productha.class);
                    intent.putExtra("catId", extras.getString("catId"));
                    intent.putExtra("onvan", extras.getString("onvan"));
                    startActivity(intent);
                    // Finished so back skips this empty page.
                    finish();
                    return;
                }
                mainList.setAdapter(new MainCategoryAdapter(Cats_digi.this, mains, Cats_digi.this));
                // The first sub-category is chosen at once so the grid isn't empty.
                onCategoryChosen(mains.get(0).getId(), mains.get(0).getName());
            }
        }, false, this, "").execute(getString(R.string.url) + "/getAllCatsSubcats.php?noReverse=true");
    }

    private List<Category> childrenOf(String id) {
        // Keeps the reply's order; each call scans all items.
        List<Category> list = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getParentId().equals(id))
                list.add(items.get(i));
        return list;
    }

    /**
     * A category of the list was chosen (MainCategoryAdapter passes its id and name).
     */
    @Override
    public void onCategoryChosen(String id, String name) {
        // The fallback looks up the chosen id itself, so choosing a leaf with id 12 gives a
        // one-entry grid with category 12.
        List<Category> children = childrenOf(id);
        if (children.size() == 0)
            for (int i = 0; i < items.size(); i++)
                if (items.get(i).getId().equals(id))
                    children.add(items.get(i));
        // A new adapter for each choice; useNewStyle is set before it is attached.
        CategoryAdapter adapter = new CategoryAdapter(this, children);
        adapter.useNewStyle = true;
        childList.setAdapter(adapter);
    }

    @Override
    public void onSubcategoryChosen(String id) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed each time the page becomes visible, so the badge follows cart changes made on
        // other screens.
        AppUtils.updateCartBadge(this);
    }
}
