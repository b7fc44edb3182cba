/*
 * Shows one product's page from a single getProductDetails.php reply. onCreate sets up both lists
 * and the buttons, then loadDetails fetches the reply and hands it to showDetails, together with
 * the products parsed from it. showDetails fills the product row, the description, the seller, the
 * main picture and the similar products. The images array starts empty and only showDetails fills
 * it, so tapping the picture does nothing until a reply with images arrives. onStart redraws both
 * adapters when the screen comes back, and onCartChanged refreshes the cart badge.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.ui.AlerterDialog;
import app.ui.HttpGetTask;
import app.ui.ItemDetails;
import app.ui.CartChangeListener;
import app.ui.SlideShowDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's page ("productid", "name"): its pictures, description and seller, the product row
 * of ProductListAdapter (price, stock and the cart controls), links to its extra fields, questions
 * and stock/discount alert, and similar products.
 */
public class Detailss extends AppCompatActivity implements CartChangeListener {

    /**
     * Kept as the "productid" extra string; the buttons parse it with Integer.parseInt, so it must
     * be a decimal integer or those taps throw NumberFormatException.
     */
    String productId;
    /**
     * Empty until showDetails finds an "images" array; never null.
     */
    String[] images = new String[0];
    /**
     * Null until showDetails builds them; onStart checks for null because it runs before the reply
     * arrives.
     */
    ProductListAdapter productAdapter, similarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_details);

        Bundle extras = getIntent().getExtras();
        productId = extras.getString("productid");

        AppUtils appUtils = new AppUtils(this);
        appUtils.setupToolbar(extras.getString("name"));
        appUtils.hideDrawer();
        appUtils.showBackButton();

        ((RecyclerView) findViewById(R.id.rc_details_product)).setLayoutManager(new LinearLayoutManager(this));
        // With reverseLayout, the horizontal row of similar products is laid out from its end
        // instead of its start.
        LinearLayoutManager similarLayout = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        similarLayout.setReverseLayout(true);
        ((RecyclerView) findViewById(R.id.rc_details_similar)).setLayoutManager(similarLayout);

        findViewById(R.id.img_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (images.length > 0)
                    new SlideShowDialog(Detailss.this, images);
            }
        });
        findViewById(R.id.bt_details_vijegi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three buttons pass the id on as an int, under "id" for Vijegi and "pid" for
                // Act_QuestionAnswer.
                startActivity(new Intent(Detailss.this, Vijegi.class).putExtra("id", Integer.parseInt(productId)));
            }
        });
        findViewById(R.id.bt_details_qa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Detailss.this, Act_QuestionAnswer.class).putExtra("pid", Integer.parseInt(productId)));
            }
        });
        findViewById(R.id.bt_details_alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlerterDialog(Detailss.this, AppUtils.getUserId(Detailss.this), Integer.parseInt(productId));
            }
        });

        loadDetails();
    }

    private void loadDetails() {
        // Random ten-digit number (1000000000 to 9999999999), sent as n so each request URL
        // differs.
        long n = (long) Math.floor(Math.random() * 9E9) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Hidden before the checks, so the progress indicator also goes away on failure.
                findViewById(R.id.pg).setVisibility(View.GONE);
                List<ItemDetails> items = AppUtils.parseProductList(result);
                // The list is parsed before the "errordade" test; an error text, a null list or an
                // empty list each end with the load-problem toast and no details.
                if (result.equals("errordade") || items == null || items.size() == 0) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    return;
                }
                showDetails(result, items);
            }
        }, false, this, "").execute(getString(R.string.url) + "/getProductDetails.php?id=" + productId
                + "&uid=" + AppUtils.getUserId(this) + "&n=" + n);
    }

    /**
     * Takes the raw reply as well as the parsed list, because the description, seller, images and
     * similar products are read from the same JSON; only the first item is shown.
     */
    private void showDetails(String result, List<ItemDetails> items) {
        ItemDetails item = items.get(0);
        ((TextView) findViewById(R.id.title_toolbar)).setText(item.getName());
        // This is the details page already, so the row's cart button adds the product instead of
        // opening details again.
        item.setHasParams(0);
        // A one-item adapter using the full-width card and view type 1.
        productAdapter = new ProductListAdapter(this, items);
        productAdapter.setCardFullWidth(true);
        productAdapter.setDefaultViewType(1);
        ((RecyclerView) findViewById(R.id.rc_details_product)).setAdapter(productAdapter);

        // Fallback picture: the item's own image name, which gets the "Opitures/" prefix when the
        // reply has no images array.
        String img = item.getImage();
        try {
            JSONObject json = new JSONObject(result);
            ((TextView) findViewById(R.id.tv_details_tozih)).setText(Html.fromHtml(json.optString("tozih")));
            // Set only in a multi-seller build and when adminName is non-empty; otherwise the view
            // keeps the text from the layout.
            if (AppUtils.isMultiseller(this) && json.optString("adminName").length() > 0)
                ((TextView) findViewById(R.id.tv_details_seller)).setText("فروشنده : " + json.optString("adminName"));
            JSONArray imgs = json.optJSONArray("images");
            if (imgs != null && imgs.length() > 0) {
                images = new String[imgs.length()];
                for (int i = 0; i < imgs.length(); i++)
                    images[i] = imgs.optJSONObject(i).optString("img");
                // The main picture is the first entry's "img" value.
                img = images[0];
            } else
                img = "Opitures/" + img;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The picture URL is the base url string with img appended exactly as it is.
        Glide.with(this).load(getString(R.string.url) + img).into((ImageView) findViewById(R.id.img_details));

        List<ItemDetails> similar = AppUtils.parseSimilarProducts(result);
        // The similar row and its heading stay hidden unless at least one similar product is
        // parsed.
        if (similar != null && similar.size() > 0) {
            findViewById(R.id.tv_details_similar).setVisibility(View.VISIBLE);
            similarAdapter = new ProductListAdapter(this, similar);
            ((RecyclerView) findViewById(R.id.rc_details_similar)).setAdapter(similarAdapter);
        }
    }

    @Override
    public void onCartChanged() {
        AppUtils.updateCartBadge(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (productAdapter != null)
            productAdapter.notifyDataSetChanged();
        if (similarAdapter != null)
            similarAdapter.notifyDataSetChanged();
        AppUtils.updateCartBadge(this);
    }
}
