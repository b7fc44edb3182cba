/*
 * Shows one order's items, state list, total price and status, fetched from getOrderDetails.php
 * for the id passed in the "rahgiri" extra. onCreate binds the views first and then starts the
 * request. The reply callback hides the loading view and, on success, passes the same JSON text to
 * showItems for the RecyclerView adapter and to showStates for OrderStateHelper, then reads
 * total_pay_price and stat itself. On the "errordade" reply only a toast is shown.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.OrderDetailsAdapter;
import app.adapters.ItemRecord;

import app.ui.HttpGetTask;
import app.ui.OrderStateHelper;
import app.ui.OrderState;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends AppCompatActivity {
	private String orderId ;
	
	private TextView loadingView, loadMoreView, totalPriceView, statView;
	private Typeface fontRegular, fontBold;
	private OrderDetailsAdapter adapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;

	/**
	 * Parses the reply into item records. A non-null list with an existing adapter is appended as
	 * a further page; otherwise a new adapter is installed. A null list, or an empty list on first
	 * load, falls through and shows the loading view with empty text, re-showing the view the
	 * request callback just hid.
	 */
	private void showItems(String jsonString) {

		List<ItemRecord> itemsList = AppUtils.parseOrderItems(jsonString);
		if (itemsList != null) {
			int count = itemsList.size();
			if (adapter != null) {
				// load more
				if (itemsList.size() > 0) {
					adapter.appendItems(itemsList);
				}
				loadMoreView.setVisibility(View.GONE);
				return;
			} else {
				adapter = new OrderDetailsAdapter(this, itemsList);
				recyclerView.setAdapter(adapter);
				// Only a non-empty first page shows the list; with count 0 the adapter is still
				// set, but the method falls through to the empty state.
				if (count != 0) {
					recyclerView.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					loadMoreView.setVisibility(View.GONE);
					return;
				}
			}
		}
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setText("");

	}

	private void setupToolbar() {

		AppUtils helper = new AppUtils(this);
		helper.setupToolbar(getString(R.string.orders_detail));
		// cart icon
		AppUtils.updateCartBadge(this);
		helper.hideSabadViews();
		helper.hideSearchIcon();
	}

	private void bindViews() {
		fontRegular = AppUtils.getAppTypeface(this);
		fontBold = AppUtils.getSansTypeface(this);
		loadingView = findViewById(R.id.loading);
		loadingView.setTypeface(fontRegular);

		loadMoreView = findViewById(R.id.loadmoretv);
		loadMoreView.setTypeface(fontRegular);
		recyclerView = findViewById(R.id.rc_OrderDetails);
		// set layout manager
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setNestedScrollingEnabled(true);

		//set typeface and text to tv_lsabad_jamkol_tv and tv_lsabad_jamkol
		TextView totalPrice = findViewById(R.id.tv_lsabad_jamkol_tv);
		totalPrice.setTypeface(fontRegular);
		totalPrice.setText(R.string.total_factor_price);
		totalPriceView = findViewById(R.id.tv_lsabad_jamkol);
		totalPriceView.setTypeface(fontBold);
		totalPriceView.setTextColor(ContextCompat.getColor(this, R.color.dark_green));

		statView =findViewById(R.id.tv_orderdetails_stat);
		statView.setTypeface(fontBold);
	}

	private void loadOrderDetails() {
		// Gives a ten-digit number from 1000000000 to 9999999999; for example, random 0.5 gives
		// 4500000000 + 1000000000 = 5500000000. It is sent as n so each request URL differs.
		long n = (long) Math.floor(Math.random() * 9000000000L)
				+ 1000000000L;
		new HttpGetTask(
				new TextSubmitListener() {
					@Override
					public void onSubmit(String result) {
						loadingView.setVisibility(View.GONE);

						if (result.equals("errordade")) {
							ToastHelper.showToast(OrderDetails.this,
									getString(R.string.problem));
						} else {
							showItems(result);
							showStates(result);
							// show total price sum 
							try {
								JSONObject jsonObject = new JSONObject(result);
								// optString yields "" when total_pay_price is absent. The
								// formatted amount gets the toman string and a trailing space. If
								// the reply isn't a JSON object, the catch leaves the total and
								// status text unchanged.
								totalPriceView.setText(AppUtils.formatThousands(jsonObject.
										optString("total_pay_price")) +getString(R.string.toman)+" ");
								statView.setText(jsonObject.optString("stat"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, false, this, "").execute(getString(R.string.url) + "/getOrderDetails.php?"
				+ "id=" + orderId + "&n=" + n);
	}

	private void showStates(String result) {
		OrderStateHelper orderStateHelper = new OrderStateHelper(this);
		List<OrderState> orderStates = new ArrayList<>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			JSONArray jsonArray = jsonObject.optJSONArray("states");
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					// optInt falls back to 0 for a missing stat, but getString throws on a missing
					// name, so setStates is never reached and the whole list is dropped.
					int stat = obj.optInt("stat");
					OrderState state = new OrderState(obj.getString("name"), stat);
					orderStates.add(state);
				}
				// Called whenever the states array exists, even when it is empty.
				orderStateHelper.setStates(orderStates);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orderdetails);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The id must be read before loadOrderDetails puts it into the URL. bindViews must also
		// run before the request, because the reply callback writes to the bound views.
		orderId = extras.getString("rahgiri");

		// bind views
		bindViews();

		// download items data
		loadOrderDetails();

		setupToolbar();
	}
}
