package com.obtedor.alibabafood;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.adapters.OrderAdapter;
import app.adapters.OrderItem;

import app.ui.HttpGetTask;
import app.ui.ToastHelper;
import app.ui.TextSubmitListener;

import java.util.List;

/**
 * The user's orders of one state, newest first, a page (20) at a time from getOrders.php. Extra
 * "stat" (String) is the state OrderMain chose: "999" all, "3", "9", "10", "11" or
 * "waitingPayment"; without it (profile tab, Home after an unpaid order) all orders are shown. The
 * rows and their actions (invoice, details, cancel, confirm delivery) are OrderAdapter's.
 */
public class Order extends AppCompatActivity {
	private String stat;
	private int page = 0;
	private boolean loading = false, hasMore = true;
	private OrderAdapter adapter;
	private TextView loadingView, loadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_order);

		stat = getIntent().getStringExtra("stat");
		if (stat == null) {
			stat = "999";
		}

		AppUtils helper = new AppUtils(this);
		helper.setupToolbar(getString(R.string.orders));
		helper.hideDrawer();
		helper.showBackButton();
		helper.hideSearchIcon();
		helper.hideSabadViews();

		loadingView = findViewById(R.id.loading);
		loadMoreView = findViewById(R.id.loadmoretv);
		RecyclerView recyclerView = findViewById(R.id.rc_orders);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				// the next page is asked for once the list cannot scroll further down
				if (!loading && hasMore && !view.canScrollVertically(1)) {
					page++;
					loadOrders();
				}
			}
		});
		loadOrders();
	}

	private void loadOrders() {
		loading = true;
		if (page > 0) {
			loadMoreView.setVisibility(View.VISIBLE);
		}
		long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
		new HttpGetTask(new TextSubmitListener() {
			@Override
			public void onSubmit(String result) {
				loading = false;
				loadMoreView.setVisibility(View.GONE);
				if (result.equals("errordade")) {
					hasMore = false;
					loadingView.setText("");
					ToastHelper.showToast(Order.this, getString(R.string.problemload));
					return;
				}
				List<OrderItem> orders = AppUtils.parseOrders(result);
				if (orders == null) {
					hasMore = false;
					loadingView.setText(getString(R.string.problem));
					return;
				}
				hasMore = orders.size() >= 20;
				if (adapter == null) {
					adapter = new OrderAdapter(Order.this, orders);
					((RecyclerView) findViewById(R.id.rc_orders)).setAdapter(adapter);
				} else {
					adapter.addItems(orders);
				}
				if (adapter.getItemCount() == 0) {
					loadingView.setText(getString(R.string.no_data));
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		}, false, this, "").execute(getString(R.string.url) + "/getOrders.php?uid=" + AppUtils.getUserId(this)
				+ "&stat=" + stat + "&n=" + n + "&page=0" + page);
	}
}
