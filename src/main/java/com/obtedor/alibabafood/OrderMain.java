/*
 * Shows per-category order counts and the user name from getOrderMains.php, and opens Order with a
 * "stat" extra from each category handler. onCreate shows a LoadingDialog and then sends the
 * request with the user id. The reply goes to showOrderCounts on success or to a toast on
 * "errordade", and the dialog is hidden on both paths.
 */
package com.obtedor.alibabafood;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.ui.HttpGetTask;
import app.ui.LoadingDialog;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMain extends AppCompatActivity {
	/**
	 * The progress loader is shown in onCreate and hidden in showOrderCounts, or after an error
	 * response.
	 */
	private LoadingDialog loader;

	private void setupToolbarAndTitle() {

		Toolbar toolbar = findViewById(R.id.appbar);
		setSupportActionBar(toolbar);
		// set title and cart
		AppUtils appUtils = new AppUtils(this);
		appUtils.setupToolbar(getString(R.string.orders));
		AppUtils.updateCartBadge(this);
	}

	private void initLoader() {
		// progress loader
		loader = new LoadingDialog(this);
		loader.show("");
	}

	private void loadOrderCounts() {
		// Uses the same ten-digit range, 1000000000 to 9999999999, as the n parameter, so repeated
		// visits build distinct URLs.
		long n = (long) Math.floor(Math.random() * 9000000000L)
				+ 1000000000L;

		new HttpGetTask(
				new TextSubmitListener() {
					@Override
					public void onSubmit(String result) {

						if (result.equals("errordade")) {
							ToastHelper.showToast(getApplicationContext(),
									getString(R.string.problemload));
							loader.hide("");
						} else {
							showOrderCounts(result);
						}
					}
				}, false, this, "").execute(getString(R.string.url) + "/getOrderMains.php?"
				+ "n=" + n + "&uid=" + AppUtils.getUserId(this));
	}

	/**
	 * Each count view is made visible only when its key's value is not "0". A missing key reads as
	 * "", which is not "0", so that view is shown with empty text. Views are looked up on each
	 * call rather than kept in fields.
	 */
	private void showOrderCounts(String result) {
		TextView packingCount = findViewById(R.id.tv_orders_packing);
		TextView waitingPaymentCount = findViewById(R.id.tv_orders_waitingpayment);
		TextView cancelledCount = findViewById(R.id.tv_orders_laghv);
		TextView deliveredCount = findViewById(R.id.tv_orders_tahvilshode);
		TextView returnedCount = findViewById(R.id.tv_orders_marjoo);
		TextView userNameText = findViewById(R.id.tv_ordermains_user);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (!jsonObject.optString("amadeSaziSefaresh").equals("0")) {
				packingCount.setVisibility(View.VISIBLE);
				packingCount
						.setText(jsonObject.optString("amadeSaziSefaresh"));
			}
			if (!jsonObject.optString("allOrders").equals("0")) {
				waitingPaymentCount.setVisibility(View.VISIBLE);
				waitingPaymentCount.setText(jsonObject.optString("allOrders"));
			}
			if (!jsonObject.optString("laghv").equals("0")) {
				cancelledCount.setVisibility(View.VISIBLE);
				cancelledCount.setText(jsonObject.optString("laghv"));
			}
			if (!jsonObject.optString("tahvilshode").equals("0")) {
				deliveredCount.setVisibility(View.VISIBLE);
				deliveredCount.setText(jsonObject.optString("tahvilshode"));
			}
			if (!jsonObject.optString("marjue").equals("0")) {
				returnedCount.setVisibility(View.VISIBLE);
				returnedCount.setText(jsonObject.optString("marjue"));
			}

			// The name is passed through Html.fromHtml, so tags in it are interpreted rather than
			// shown.
			userNameText.setText(Html.fromHtml(jsonObject.optString("name")));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the try/catch, so the dialog is hidden even when the reply isn't a JSON
		// object and no count was updated.
		loader.hide("");
	}

	/**
	 * Each category handler starts Order with a fixed "stat" value, here "999". The values are put
	 * as Strings, not ints.
	 */
	public void allOrders(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "999");
		startActivity(intent);
	}

	public void amadeBeErsal(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "3");
		startActivity(intent);
	}

	public void laghvShode(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "10");
		startActivity(intent);
	}

	public void marjuShode(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "11");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_ordersmain);

		// initLoader runs before loadOrderCounts so that loader is set before either reply path
		// calls hide.
		initLoader();

		// order count values
		loadOrderCounts();
		// setup toolbar and title
		setupToolbarAndTitle();
	}

	public void tahvilShode(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "9");
		startActivity(intent);
	}

	public void taiedSefaresh(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "9");
		startActivity(intent);
	}

	/**
	 * Unlike the other handlers, the stat value here is a word rather than a number.
	 */
	public void waitingPayment(View v) {
		Intent intent = new Intent(this, Order.class);
		intent.putExtra("stat", "waitingPayment");
		startActivity(intent);
	}
}
