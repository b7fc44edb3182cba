/*
 * Shows the user's favourites screen as separate horizontal lists: liked products, recently
 * visited items and, in multi-seller builds, liked shops. onCreate prepares the lists and then
 * fires two requests. loadLikedProducts posts the uid and feeds showProducts, while loadFavorites
 * fetches one response that showLastVisited splits into visited items and shops. Guests, whose uid
 * is "0", have the favourites and last-visited sections hidden, though both requests are still
 * sent.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.ShopAdapter;
import app.ui.ShopDetails;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import app.ui.ItemDetails;

import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.UserSession;
import app.ui.CartChangeListener;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.List;

public class Act_Fav extends AppCompatActivity implements CartChangeListener {

	private TextView loadingText;
	private RecyclerView productsRecycler;
	private RecyclerView lastVisitRecycler;
	private RecyclerView shopsRecycler;
	/**
	 * Stays null until the first non-empty liked-products response. Once set, showProducts ignores
	 * later responses.
	 */
	ProductListAdapter productAdapter;

	private void setupToolbar() {
		AppUtils appUtils = new AppUtils(this);
		appUtils.setupToolbar(getString(R.string.drawer_favs));
		AppUtils.updateCartBadge(this);
	}

	private void initViews() {
		loadingText = findViewById(R.id.loading);

		productsRecycler = findViewById(R.id.rc_fav_prods);
		LinearLayoutManager productsLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
		// Reverse layout flips the horizontal order, so item 0 is drawn at the opposite edge. The
		// other two lists are set up the same way.
		productsLayoutManager.setReverseLayout(true);
		productsRecycler.setLayoutManager(productsLayoutManager);

		lastVisitRecycler = findViewById(R.id.rc_fav_lastvisit);
		LinearLayoutManager lastVisitLayoutManager = new LinearLayoutManager(this,
				RecyclerView.HORIZONTAL, false);
		lastVisitLayoutManager.setReverseLayout(true);
		lastVisitRecycler.setLayoutManager(lastVisitLayoutManager);

		shopsRecycler = findViewById(R.id.rc_fav_shops);
		// The multiseller resource flag decides whether the shops section is shown at all. When
		// the flag is false, that list gets no layout manager because nothing fills it.
		boolean multiseller = getResources().getBoolean(R.bool.multiseller);
		if (!multiseller) {
			shopsRecycler.setVisibility(View.GONE);
			findViewById(R.id.ln_fav_shops).setVisibility(View.GONE);
		} else {
			LinearLayoutManager shopLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
			shopLayoutManager.setReverseLayout(true);
			shopsRecycler.setLayoutManager(shopLayoutManager);
		}

		// "0" is the guest uid used across these screens.
		if (UserSession.uid.equals("0")) {
			findViewById(R.id.ln_fav).setVisibility(View.GONE);
			findViewById(R.id.rc_fav_lastvisit).setVisibility(View.GONE);
		}
	}

	private void loadFavorites() {
		// Gives each request a different n value, from 1000000000 up to just under 10000000000.
		long nonce = (long) Math.floor(Math.random() * 9E9) + 1000000000;

		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String res) {
				// On the error response only a toast is shown, so the loading text stays visible.
				if (res.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(),
							"اتصال به اینترنت را بررسی کنید");
				} else {
					showLastVisited(res);
					loadingText.setVisibility(View.GONE);
				}
			}
		};

		String url = getString(R.string.url) + "/getFavs.php?n=" + nonce + "&uid=" + UserSession.uid;
		new HttpGetTask(listener, false, this, "").execute(url);
	}

	private void loadLikedProducts() {
		String uidParam = "&uid=" + AppUtils.getUserId(this);
		final String url = getString(R.string.url) + "getProdcuts.php?for=like" + uidParam + "&page=0";
		// The uid travels both in the URL and in this encoded form query, which goes out as the
		// POST body.
		Uri.Builder builder = new Uri.Builder()
				.appendQueryParameter("uid", UserSession.uid);
		String query = builder.build().getEncodedQuery();

		TextSubmitListener listener = new TextSubmitListener() {
			@Override
			public void onSubmit(String res) {
				// Stores the response text under the request URL through AppUtils.saveOfflineValue
				// before the text is checked.
				AppUtils.saveOfflineValue(getApplicationContext(), url, res, 0);

				if (res.equals("errordade")) {
					ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
				} else {
					showProducts(res);
				}
			}
		};

		new HttpPostTask(listener, false, this, "", query).execute(url);
	}

	private void showLastVisited(final String response) {
		// Reads the "lastVisited" part of the favourites response. The adapter is attached only
		// when it has rows, so an empty result leaves the list without one.
		List<ItemDetails> itemDetails = AppUtils.parseItemDetails(response, "lastVisited");

		ProductListAdapter listAdapter = new ProductListAdapter(this, itemDetails);
		if (listAdapter.getItemCount() > 0) {
			AnimationAdapter adapter = new ScaleInAnimationAdapter(listAdapter);
			adapter.setDuration(300);
			lastVisitRecycler.setAdapter(adapter);
		}

		boolean multiseller = getResources().getBoolean(R.bool.multiseller);
		if (multiseller) {
			// Shops come from the same response. Null or empty hides the shop list and shows its
			// no-item text; otherwise the adapter's showLikeButtons flag is turned on.
			List<ShopDetails> shopDetails = AppUtils.parseShopDetails(response);
			if (shopDetails == null || shopDetails.size() == 0) {
				shopsRecycler.setVisibility(View.GONE);
				findViewById(R.id.tvnoitem_shops).setVisibility(View.VISIBLE);
			} else {
				ShopAdapter shopsAdapter = new ShopAdapter(this, shopDetails);
				shopsAdapter.showLikeButtons = true;
				shopsRecycler.setAdapter(shopsAdapter);
			}
		}
	}

	/**
	 * Opens Products with the "fav" extra and the favourites title, so the full list of liked
	 * products can be browsed.
	 */
	public void showall(View v) {
		Intent intent = new Intent(this, Products.class);
		intent.putExtra("title", getString(R.string.favs));
		intent.putExtra("fav", "fav");
		this.startActivity(intent);
	}

	private void showProducts(String res) {
		// An empty response does nothing. The list is filled only once, because later calls find
		// productAdapter already set.
		if (res.length() > 0) {
			if (productAdapter == null) {

				List<ItemDetails> itemDetails = AppUtils.parseProductList(res);
				productAdapter = new ProductListAdapter(this, itemDetails);

				AnimationAdapter adapter = new ScaleInAnimationAdapter(productAdapter
				);
				adapter.setDuration(300);
				productsRecycler.setAdapter(adapter);

				// The adapter stays attached even when the list is empty. In that case the
				// recycler and the show-all link are hidden in favour of the no-item text.
				if (itemDetails == null || itemDetails.size() == 0) {
					productsRecycler.setVisibility(View.GONE);
					findViewById(R.id.tvnoitem).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_fav_showall).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onCartChanged() {
		AppUtils.updateCartBadge(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fav);

		// Views are looked up first because the request callbacks write into them.
		initViews();
		loadLikedProducts();
		loadFavorites();
		setupToolbar();
	}

}
