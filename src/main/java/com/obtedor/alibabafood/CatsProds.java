/*
 * Shows a category page: a header image, a horizontal row of subcategories, and the product
 * sections that ProductSectionsLoader builds from the same getCatProds.php reply. onCreate lets
 * the window draw under translucent status and navigation bars, then pads the content by the
 * navigation bar height. Picking a subcategory opens Products when its hsc is "0", and another
 * CatsProds otherwise. A reply with no cats array, or an empty one, replaces this screen with
 * Productha. Cart changes release the loader's adapters and refresh the badge.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.util.AppUtils;
import app.util.SubCategoryAdapter;

import app.ui.ProductSectionsLoader;
import app.ui.CartBadge;
import app.ui.CategoryChoiceListener;
import app.ui.HttpGetTask;
import app.ui.Category;
import app.ui.CartChangeListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatsProds extends AppCompatActivity implements CategoryChoiceListener, CartChangeListener {

	private String title;
	private String catId;
	private CartBadge cartBadge;
	private RecyclerView topCatsList;
	/**
	 * Subcategories from the latest reply. The same list is sectionsLoader.categories, and
	 * onSubcategoryChosen searches it.
	 */
	private List<Category> items;
	private ProgressBar progressBar;
	/**
	 * Null until the first reply is parsed, which is why onCartChanged checks it.
	 */
	private ProductSectionsLoader sectionsLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView for it to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		super.onCreate(savedInstanceState);



		setContentView(R.layout.act_catprods);

		setupViews();

		loadCatProds();
		// Runs after setContentView, since it looks up the content view it pads.
		applyNavigationBarPadding();


	}

	private void applyNavigationBarPadding() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Resources resources = getResources();
			// Looks up the platform's navigation_bar_height dimension. An id of 0 means it is not
			// defined, and then no padding is added.
			int navHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
			if (navHeightId > 0) {
				int navHeight = resources.getDimensionPixelSize(navHeightId);
				View content = findViewById(R.id.ln_catprods_content);
				content.setPadding(0, 0, 0, navHeight);
			}
		}
	}

	private void setupViews() {
		Bundle args = getIntent().getExtras();
		if (args != null && args.getString("catId") != null) {
			this.catId = args.getString("catId");
			title = args.getString("onvan");
		} else {
			// With no catId extra, category id "0" and a fixed title are used.
			catId = "0";
			title = "دسته بندی";
		}

		TextView titleView = findViewById(R.id.tv_catprods_title);
		titleView.setText(title);


		progressBar = findViewById(R.id.pg);
		topCatsList = findViewById(R.id.rc_catprods_topcats);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

		// With a reversed horizontal layout, the first subcategory sits at the right end and the
		// list grows leftward.
		layoutManager.setReverseLayout(true);
		topCatsList.setLayoutManager(layoutManager);



		cartBadge = new CartBadge(this);

	}

	private void loadCatProds() {

		// random value so the response is not served from a cache
		long rand = (long) Math.floor(Math.random() * 9000000000L) + 1000000000;
		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String result) {


				if (result.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
				} else {
					parseCats(result);
				}
				// Hidden after every reply, whether it succeeded or failed.
				progressBar.setVisibility(View.GONE);
			}
		};


		new HttpGetTask(listener, false, this, "").execute(getString(R.string.url) + "/getCatProds.php?id=" + catId + "&uid=" + AppUtils.getUserId(this) + "&n=" + rand);

	}

	/**
	 * Passes catId as both catId and chooseId with an empty title, then finishes, so back does not
	 * return to this screen.
	 */
	private void openProductha() {
		Intent intent = new Intent(CatsProds.this, Productha.class);
		intent.putExtra("catId", catId);
		intent.putExtra("chooseId", catId);
		intent.putExtra("onvan", "");
		startActivity(intent);
		finish();
	}

	private void setupAdapter() {
		SubCategoryAdapter subCategoryAdapter =
				new SubCategoryAdapter(CatsProds.this, items,this);

		topCatsList.setAdapter(subCategoryAdapter);

		// An empty cats array ends here, with the same Productha handoff as a missing one.
		if (items.size() == 0) {
			openProductha();
		}
	}

	private void parseCats(String result) {
		items = new ArrayList<>();


		// categories and items are the same list object, so the entries added below are visible to the
		// sections loader.
		sectionsLoader = new ProductSectionsLoader(this);
		sectionsLoader.loadSections(result);
		sectionsLoader.categories=items;

		JSONArray cats = null;
		try {
			JSONObject json = new JSONObject(result);
			// The header image is requested before cats is read, so the request is made even when
			// this screen then hands off to Productha.
			loadHeaderImage(json.optString("headerImage"));
			cats = json.optJSONArray("cats");

			if(cats!=null){
				for (int i = 0; i < cats.length(); i++) {

					JSONObject jsonObject = cats.optJSONObject(i);

					Category item = new Category();
					item.setId(jsonObject.optString("id"));
					item.setName(jsonObject.optString("name"));
					item.setHasSubcategories(jsonObject.optString("hsc"));
					item.setImage(jsonObject.optString("img"));
					items.add(item);
				}
				setupAdapter();
			}
			else
				openProductha();

		} catch (JSONException e) {
			// A reply that is not JSON leaves the screen without subcategories and without a
			// handoff.
			e.printStackTrace();
		}


	}

	private void loadHeaderImage(String headerImg) {
		try{
			ImageView headerImage = findViewById(R.id.img_catprod_header);
			Glide.with(this).load(getString(R.string.url) + "Opitures/" + headerImg).into(headerImage);
		}catch (Exception ignored){

		}
	}




	@Override
	public void onSubcategoryChosen(String id) {

		Intent intent = null;
		// Linear search by id: the first match wins, and an id that is not in items causes no
		// navigation.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId().equals(id)) {
				Category item = items.get(i);

				// An hsc of "0" opens the product list; any other value drills down into another
				// CatsProds for that category.
				if (item.getHasSubcategories().equals("0")) {
					intent = new Intent(CatsProds.this, Products.class);
				} else {
					intent = new Intent(CatsProds.this, CatsProds.class);
				}
				intent.putExtra("catId", item.getId());
				intent.putExtra("onvan", item.getName());
				break;

			}
		}

		if (intent != null) {
			startActivity(intent);
			overridePendingTransition(R.anim.act_l_r_start, R.anim.act_l_r_exit);
		}

	}


	/**
	 * Click handler that goes through onBackPressed, so the reverse transition is applied as well.
	 */
	public void backpressed(View view) {
		onBackPressed();
	}

	@Override
	public void onCartChanged() {
		// Adapters are released before the badge refresh. The null check covers a cart change that
		// arrives before the first reply.
		if(sectionsLoader!=null)
			sectionsLoader.releaseAdapters();
		cartBadge.refreshCount(true);
	}

	/**
	 * Top-level category choices are ignored here; only onSubcategoryChosen navigates.
	 */
	@Override
	public void onCategoryChosen(String id, String name) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// This back transition mirrors the act_l_r forward transition used in onSubcategoryChosen.
		overridePendingTransition(R.anim.act_r_l_start, R.anim.act_r_l_exit);
	}
}
