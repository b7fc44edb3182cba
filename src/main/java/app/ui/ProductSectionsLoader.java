/*
 * Builds horizontal product rows from a JSON response and routes taps to category or seller
 * screens. loadSections reads each entry of the "rows" array, inflates a row with an optional
 * header image, a title, a show-all link and a reversed horizontal list, and appends it to the
 * container. Tapping a header or the link calls openCategory, which picks the target screen from a
 * product-list-mode check, a snap resource and the optional categories list. In search mode the
 * link opens Productha for a seller instead. Each row's adapter is kept so getAdapterCount and
 * releaseAdapters can reach them.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.CatsProds;
import com.obtedor.alibabafood.ProductListAdapter;
import com.obtedor.alibabafood.Productha;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.R;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSectionsLoader implements CartChangeListener {
    /**
     * Target for the row views; each constructor looks it up by a different id.
     */
    public LinearLayout container;
    /**
     * Optional. A category with the same id and hasSubcategories "0" turns snap off for that
     * section; with no match, snap stays on.
     */
    public List<Category> categories;
    public Boolean searchMode = false;
    private Activity activity;

    /**
     * Rebuilt empty at the start of each loadSections call; holds one adapter per row added.
     */
    private ArrayList<ProductListAdapter> adapters;

    private Typeface typeface;

    /**
     * Rows go into ln_dynamic and pile up across loadSections calls, since only search mode clears
     * the container.
     */
    public ProductSectionsLoader(Activity activity) {
        this.activity = activity;
        container = activity.findViewById(R.id.ln_dynamic);
        typeface = AppUtils.getAppTypeface(activity);
    }

    /**
     * Uses the search container and sets searchMode to true, which makes loadSections clear old
     * rows and changes the show-all action.
     */
    public ProductSectionsLoader(Activity activity, boolean searchMode) {
        this.activity = activity;
        container = activity.findViewById(R.id.ln_dynamic_search);
        typeface = AppUtils.getAppTypeface(activity);
        this.searchMode = true;
    }

    /**
     * Product-list mode wins, then CatsProds when the snapCategory resource is true and the category
     * allows snap, else Productha.
     */
    private void openCategory(String id, String title) {

        // Stays true when categories is null or has no entry with this id; only the first match
        // counts. Example: an entry with id "12" and hasSubcategories "0" sets it false, so id
        // "12" opens Productha unless product-list mode is on.
        Boolean isSnapAllow = true;

        if (categories != null)
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId().equals(id)) {
                    if (categories.get(i).getHasSubcategories().equals("0"))
                        isSnapAllow = false;
                    break;
                }
            }

        Intent intent;
        if (AppUtils.isProductListMode(activity))
            intent = new Intent(activity, Products.class);
        else if (activity.getResources().getBoolean(R.bool.snapCategory) && isSnapAllow)
            intent = new Intent(activity, CatsProds.class);
        else
            intent = new Intent(activity, Productha.class);

        // The same id goes out under three keys, with the title under "onvan", for whichever
        // screen was chosen.
        intent.putExtra("id", id);
        intent.putExtra("catId", id);
        intent.putExtra("chooseId", id);
        intent.putExtra("onvan", title);
        activity.startActivity(intent);
    }

    @Override
    public void onCartChanged() {

    }

    /**
     * Expects an object with a "rows" array; a missing or empty array adds nothing. A
     * JSONException is caught and printed, and any rows already added stay in the container.
     */
    public void loadSections(String response) {
        if (searchMode)
            container.removeAllViews();

        adapters = new ArrayList<>();
        try {
            JSONArray jsonArray;

            JSONObject json = new JSONObject(response);

            jsonArray = json.optJSONArray("rows");

            if (jsonArray != null && jsonArray.length() > 0) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject sectionObj = jsonArray.optJSONObject(i);

                    final String title = sectionObj.optString("title");
                    String productsJson = sectionObj.optString("products");
                    final String id = sectionObj.optString("id");
                    final String headerImage = sectionObj.optString("header_image");

                    final JSONObject item = sectionObj;

                    // Rows whose products parse to null are skipped; an empty list still produces
                    // a row.
                    List<ItemDetails> products = AppUtils.parseProducts(productsJson);

                    if (products != null) {

                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.dynamic_row, null);
                        // A header_image of three characters or fewer, including a missing one,
                        // shows no header.
                        if (headerImage.length() > 3) {

                            ImageView imgHeader = new ImageView(activity);

                            LinearLayout.LayoutParams layoutParams =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            imgHeader.setLayoutParams(layoutParams);

                            imgHeader.setAdjustViewBounds(true);
                            Glide.with(activity).load(activity.getString(R.string.url) + "Opitures/" + headerImage).into(imgHeader);

                            // Only an id other than "0" makes the header open the category.
                            if (id != null && !id.equals("0"))
                                imgHeader.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openCategory(id, title);
                                    }
                                });

                            LinearLayout headerLayout = v.findViewById(R.id.ln_dynamicrow_header);
                            headerLayout.setVisibility(View.VISIBLE);
                            headerLayout.addView(imgHeader);

                        }

                        TextView tvTitle = v.findViewById(R.id.tv_title);
                        tvTitle.setText(title);
                        tvTitle.bringToFront();
                        // For id "0" the show-all link gets no typeface, visibility change or
                        // click action here.
                        if (id != null && !id.equals("0")) {

                            TextView showAll = v.findViewById(R.id.tv_dynamic_showall);
                            showAll.setTypeface(typeface);

                            if (products.size() >= 20)
                                showAll.setVisibility(View.VISIBLE);
                            else
                                showAll.setVisibility(View.GONE);

                            showAll.setVisibility(View.VISIBLE);

                            // search mode uses different "show all" action
                            if (searchMode)
                                showAll.setText(R.string.show_seller);

                            showAll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Search mode treats the row id as a shop id and opens
                                    // Productha with the row's catId, the title, empty "zaman" and
                                    // "img", and "fromShops" set to "true".
                                    if (!searchMode)
                                        openCategory(id, title);
                                    else {

                                        Intent intent = new Intent(activity, Productha.class);
                                        intent.putExtra("catId", item.optString("catId"));
                                        intent.putExtra("chooseId", item.optString("catId"));

                                        intent.putExtra("onvan", title);
                                        intent.putExtra("shopId", id);

                                        intent.putExtra("zaman", "");
                                        intent.putExtra("img", "");
                                        intent.putExtra("fromShops", "true");

                                        activity.startActivity(intent);
                                    }

                                }
                            });
                        }

                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
                        // Reversed layout puts the first product at the start edge's opposite end,
                        // with later items filling back toward it.
                        layoutManager.setReverseLayout(true);
                        RecyclerView productList = v.findViewById(R.id.product_recycle);
                        productList.setLayoutManager(layoutManager);


                        // Same category lookup as openCategory; the result travels in the
                        // show-all item's categoryId as 1 or 0.
                        Boolean snapMode = true;
                        if (categories != null)
                            for (int j = 0; j < categories.size(); j++) {
                                if (categories.get(j).getId().equals(id)) {
                                    snapMode = categories.get(j).getHasSubcategories().equals("0") ? false : true;
                                    break;
                                }
                            }

                        // add show all button
                        if (products.size() >= 20) {

                            // At 20 or more products, an extra item is appended. Id "-266"
                            // marks it, and the section id rides in oldPrice and price.
                            ItemDetails showAllItem = new ItemDetails();
                            showAllItem.setId("-266");
                            showAllItem.setOldPrice(id);
                            showAllItem.setPrice(id);
                            showAllItem.setName(title);

                            // Carries the snap decision: 1 when snap stays on, 0 when the matching
                            // category has hasSubcategories "0".
                            showAllItem.setCategoryId(snapMode ? 1 : 0);
                            showAllItem.setImage("showall.png");

                            products.add(products.size(), showAllItem);
                        }

                        ProductListAdapter adapter;

                        adapter = new ProductListAdapter(activity, products);

                        // The activity must implement CartChangeListener, or this cast throws
                        // ClassCastException.
                        adapter.setTotalChangeListener((CartChangeListener) activity);
                        // Kept so releaseAdapters can later refresh every row's adapter.
                        adapters.add(adapter);

                        // Wraps the adapter so items scale in over 300 ms; the list gets the
                        // wrapper, not the adapter itself.
                        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);

                        animationAdapter.setDuration(300);


                        // Set the adapter
                        productList.setAdapter(animationAdapter);

                        container.addView(v);

                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * Returns 0 before the first loadSections call; after that, the number of rows the latest call
     * built.
     */
    public int getAdapterCount(){
        if(adapters==null)
            return 0;
        return adapters.size();
    }

    /**
     * Calls notifyDataSetChanged on each non-null adapter from the latest loadSections call, so
     * every row rebinds its items; does nothing before the first call.
     */
    public void releaseAdapters() {

        if (adapters != null) {
            for (int i = 0; i < adapters.size(); i++) {
                if (adapters.get(i) != null)
                    adapters.get(i).notifyDataSetChanged();
            }
        }
    }


}
