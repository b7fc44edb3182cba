/*
 * Lists the categories under a parent id in a two-column grid. With no network, onCreate forwards
 * the extras to NoInternet unless an offline value for Cats exists. Otherwise it requests
 * getAllCats.php with the catId extra, or "0" when there is none, and multiseller builds also send
 * city and shop ids. An empty reply for a given catId replaces this screen with Products for that
 * category. The search icon opens SearchAct or Home depending on UserSession.hasCenterButton.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.CartView;
import app.util.CategoryAdapter;

import com.obtedor.alibabafood.Util.RtlGridLayoutManager;

import app.ui.HttpGetTask;
import app.ui.SettingsStore;
import app.ui.UserSession;
import app.ui.LoadingDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cats extends AppCompatActivity {

	Toolbar toolbar;

	/**
	 * Intent extras. They are set only in the network branch of onCreate and may be null, which
	 * the code checks before each use.
	 */
	Bundle args;
	RecyclerView catList;
	LinearLayout emptyLayout;

	LoadingDialog loader;

	/**
	 * The onvan extra for a subcategory list, or the cats string at the top level.
	 */
	String title;

	private void setupToolbar() {

		toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		AppUtils appUtils=new AppUtils(this);
		appUtils.setupToolbar(title);




			ImageView searchIcon = findViewById(R.id.imgsearch);
			// The null check lets layouts without imgsearch skip the click wiring.
			if (searchIcon != null) {
				searchIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (UserSession.hasCenterButton) {
							Intent intent = new Intent(Cats.this, SearchAct.class);
							startActivity(intent);
							overridePendingTransition(R.anim.go_up, R.anim.go_down);
						} else {
							Intent intent = new Intent(Cats.this, Home.class);
							intent.putExtra("for", 3);
							startActivity(intent);
						}
					}
				});

			}


		AppUtils.updateCartBadge(this);




	}

	private void initViews() {
		emptyLayout = findViewById(R.id.hideit);

		loader = new LoadingDialog(this);

		AppUtils.getSansTypeface(this);
		catList = findViewById(R.id.rc_cats);
		// If RtlGridLayoutManager cannot be built, a plain two-column GridLayoutManager is used
		// instead.
		try {
			RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(this, 2);
			catList.setLayoutManager(layoutManager);
		} catch (Exception e) {
			GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
			catList.setLayoutManager(layoutManager);
		}


	}

	private void loadCats(String id) {
		String cityAndShopId = "";
		// Multiseller builds add the stored cityId and shopId (sent as adminId) to the query, e.g.
		// &cityId=3&adminId=9.
		Boolean multiseller = getResources().getBoolean(R.bool.multiseller);
		if (multiseller) {
			SettingsStore settingsStore = new SettingsStore(this);
			cityAndShopId = "&cityId=" + settingsStore.cityId + "&adminId=" + settingsStore.shopId;
		}
		loader.show("");
		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String result) {

				// On errordade the loader is hidden and the list is left as it was.
				if (result.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
					loader.hide("");
				} else {
					emptyLayout.setVisibility(View.GONE);


					// Stays null only if the body is not a JSON object. A missing contacts array
					// gives an empty list instead.
					List<Category> categories = null;
					try {
						JSONObject json = new JSONObject(result);
						JSONArray cats = json.optJSONArray("contacts");

						categories = new ArrayList<Category>();
						// Because cats != null is part of the loop condition, a missing contacts
						// array means zero iterations.
						for (int i = 0; cats != null && i < cats.length(); i++) {


							JSONObject cat = cats.optJSONObject(i);
							Category category = new Category();

							category.setName(cat.optString("name"));
							category.setId(cat.optString("id"));// cat id
							category.setImage(cat.optString("thumb"));
							category.setHasSubcategories(cat.optString("hsc"));// have sub cat
							categories.add(category);
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}

					if(categories == null || categories.size()==0)
						if(args!=null && args.getString("catId")!=null){
							Intent intent = new Intent(Cats.this, Products.class);
							intent.putExtra("catId", args.getString("catId"));
							intent.putExtra("onvan", args.getString("onvan"));
							startActivity(intent);
							overridePendingTransition(0, 0);
							finish();
							return;
						}		// no subcategories: show the category's products instead

					// An empty list with no catId still gets an adapter, so the screen shows an
					// empty grid.
					if (categories != null) {

						CategoryAdapter adapter = new CategoryAdapter(Cats.this, categories);
						adapter.isTopLevel = true;
						catList.setAdapter(adapter);
						loader.hide("");
					}

				}


			}
		};


		new HttpGetTask(listener, false, Cats.this, "").execute(getString(R.string.url) + "/getAllCats.php?subcat=" + id + cityAndShopId);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int color = ContextCompat.getColor(this, R.color.gray);
		AppUtils.setLightStatusBar(this, color);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cats);

		initViews();

		boolean hasNet = AppUtils.hasNetwork(this.getApplicationContext());

		// With no network, it goes to NoInternet unless hasOfflineValue(..., "Cats", 0) returns
		// true.
		if (!hasNet && !AppUtils.hasOfflineValue(this.getApplicationContext(), "Cats", 0)) {
			startActivity(new Intent(Cats.this, NoInternet.class).putExtras(getIntent()));
			finish();
		} else {
			args = getIntent().getExtras();

			if (args != null && args.getString("catId") != null) {
				loadCats(args.getString("catId"));
				title = args.getString("onvan");
			} else {
				// With no catId extra, "0" is sent as the parent id.
				loadCats("0");
				title = getString(R.string.cats);
			}
		}


		// Runs even after finish() in the offline branch, and runs again from onStart.
		setupToolbar();

	}


	@Override
	protected void onStart() {
		super.onStart();

		// Every start rebuilds the cart view, the toolbar and the badge, so a first launch sets up
		// the toolbar twice.
		new CartView(this);
		setupToolbar();
		AppUtils.updateCartBadge(this);
	}

}
