/*
 * Shows a server-fetched list of shops for one category, with active shops first, a text filter
 * and a choice of sort order. onCreate reads the intent extras, initViews prepares the views and
 * settings, and loadShops sends an HTTP GET whose reply goes to showShops, which builds the
 * ShopsAdapter. catId, sortParam and adapter are shared by all these steps. A sort change sets
 * adapter to null before reloading, because showShops only builds an adapter when none exists.
 * Nearest-first sorting goes through requestLocation, the permission check, startLocating and the
 * LocationFinder callback, then showNearbyPrompt, which reloads with the coordinates in the query.
 */
package com.obtedor.alibabafood;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.HttpGetTask;
import app.ui.LocationFinder;
import app.ui.SettingsStore;
import app.ui.ShopDetails;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;
import app.util.AppUtils;
import app.util.CartView;
import app.util.ShopsAdapter;

import java.util.ArrayList;
import java.util.List;

public class Shops extends AppCompatActivity {

	LocationManager locationManager = null;
	LocationFinder locationFinder;
	LocationListener locationListener;
	Bundle extras;
	Typeface typeface;
	RecyclerView shopsList;
	ShopsAdapter adapter;
	TextView loadingView;
	LinearLayoutManager layoutManager;
	Boolean loading;
	SettingsStore settingsStore;
	/**
	 * Category id sent as catId; "0" unless the intent supplies one.
	 */
	String catId = "0";
	/**
	 * Query fragment appended verbatim to the request URL; empty means the server's default order.
	 */
	String sortParam = "";


	/**
	 * Returns false at the first permission not granted; a null context or null array skips the
	 * check and yields true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the status bar colour is set before the layout is
		// inflated.
		AppUtils.setLightStatusBar(this, ContextCompat.getColor(this, R.color.gray));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shops);

		extras = getIntent().getExtras();
		// A missing or null "catId" extra keeps the default "0".
		if (extras != null) {
			if (extras.getString("catId") != null)
				catId = extras.getString("catId");
		}
		if (extras != null) {
			// A fixed "sort" extra hides the sort button and pins the order, e.g. "likes" gives
			// "&sort=likes".
			if (extras.getString("sort") != null) {
				findViewById(R.id.sort).setVisibility(View.GONE);
				sortParam = "&sort=" + extras.getString("sort");
			}
		}
		// initViews must run before loadShops: the request reads settingsStore.cityId, and the
		// reply uses loadingView and shopsList.
		initViews();
		loadShops();
		setupToolbar();

	}

	/**
	 * Idempotent teardown for the location search: each part is null-checked, and removeUpdates
	 * failures are swallowed so destruction continues.
	 */
	private void stopLocating() {
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		if (locationFinder != null)
			locationFinder.stopLocation();
		try {
			if (locationManager != null)
				locationManager.removeUpdates(this.locationListener);
		} catch (Exception ignored) {}
	}

	private void showSortDialog() {
		final Dialog dialog = new Dialog(Shops.this, R.style.DialogStyler);
		dialog.setContentView(R.layout.positon);
		final ProgressBar progress = dialog.findViewById(R.id.progress);
		final ListView listView = dialog.findViewById(R.id.poslist);
		listView.setVisibility(View.VISIBLE);
		final TextView noInfoText = dialog.findViewById(R.id.tvpos);
		noInfoText.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		// full-width dialog
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		// Window attributes are applied after show(), so the full-width size takes effect on the
		// shown window.
		dialog.getWindow().setAttributes(lp);
		// Array order fixes the click positions: 0 nearest, 1 popular, 2 product count.
		final String[] items = {getString(R.string.nearest), getString(R.string.most_popular), getString(R.string.most_prods)};
		final ArrayAdapter<String> sortItemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
		listView.setAdapter(sortItemsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				switch (position) {
				// Picking "nearest" only starts the location flow; sortParam stays as it was until
				// showNearbyPrompt sets coordinates.
				case 0:
					requestLocation();
					break;
		        case 1:
					sortParam = "&sort=likes";
		            break;
		        case 2:
					sortParam = "&sort=tanavo";
		            break;
				}
				// Each pick clears the adapter and list and reloads, so showShops builds a fresh
				// adapter for the new order.
				if (position >= 0) {
					adapter = null;
					shopsList.setAdapter(null);
					loadShops();					
				}
				dialog.dismiss();
			}
		});
	}

	private void setupSearch() {
		final AutoCompleteTextView searchView = findViewById(R.id.search_shop);
		searchView.setVisibility(View.VISIBLE);
		searchView.setTypeface(typeface);
		// the first text change is ignored
		final boolean[] ignoreFirstChange = {true};
		searchView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// Filtering is skipped while no adapter exists, i.e. before the first reply or
				// during a reload; the query is trimmed, so "  pizza " filters on "pizza".
				if (!ignoreFirstChange[0]) {
					if (adapter != null) {
						String searchKey = searchView.getText().toString().trim();
						adapter.setSearchQuery(searchKey);
					}
				} else {
					ignoreFirstChange[0] = false;
				}
				
			}
		});
	}

	private void showShops(String serverData) {


		// A null parse result leads to the no-data text in the else branch.
		List<ShopDetails> allShops = AppUtils.parseShopDetails(serverData);

		if (allShops != null) {
			loadingView.setVisibility(View.GONE);
			ArrayList<ShopDetails> reorderedList = new ArrayList<>();
			// shops with active 1 come first, then those with 0
			for (int i = 0; i < allShops.size(); i++) {
				if (allShops.get(i).active == 1) {
					reorderedList.add(allShops.get(i));
				}
			}
			for (int i = 0; i < allShops.size(); i++) {
				if (allShops.get(i).active == 0) {
					reorderedList.add(allShops.get(i));
				}
			}
			// A reply that arrives while an adapter exists is not shown; callers that want new
			// data set adapter to null first.
			if (adapter == null) {
				adapter = new ShopsAdapter(this, reorderedList);
				shopsList.setAdapter(adapter);
				// An empty list still installs an empty adapter, so search works, and shows the
				// no-data text.
				if (allShops.size() == 0) {
					loadingView.setVisibility(View.VISIBLE);
					loadingView.setText(getString(R.string.no_data));
				}
			}
		} else {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setText(getString(R.string.no_data));
		}
	}

	@SuppressWarnings("deprecation")
	private void setupToolbar() {
		Toolbar appbar = findViewById(R.id.appbar);
		setSupportActionBar(appbar);
		AppUtils appUtils = new AppUtils(this);
		String title = getString(R.string.sellers);
		// The "onvan" extra, when present, replaces the default sellers title.
		if (extras != null && extras.getString("onvan") != null) {
			title = extras.getString("onvan");
		}
		appUtils.setupToolbar(title);
		AppUtils.updateCartBadge(this);
		appUtils.makeSearchIconInvisible();
		appUtils.hideDrawer();
		appUtils.showBackButton();
		findViewById(R.id.search_et).setVisibility(View.GONE);
		findViewById(R.id.imglogo).setVisibility(View.GONE);
		if (extras != null) {
			// With extras but no fixed sort, the button is made visible and opens the sort dialog.
			if (extras.getString("sort") == null) {
				findViewById(R.id.sort).setVisibility(View.VISIBLE);
				findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showSortDialog();
					}
				});
			}

		}
		// Without extras there is no fixed sort either, so the sort button is shown with a click
		// handler; a fixed "sort" extra keeps it hidden (onCreate hid it).
		if (extras == null) {
			findViewById(R.id.sort).setVisibility(View.VISIBLE);
			findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showSortDialog();
				}
			});
		}
	}

	private void initViews() {

		// The typeface is loaded first because setupSearch applies it to the search field.
		typeface = AppUtils.getAppTypeface(this);

		loadingView = findViewById(R.id.loading);
		loadingView.setTypeface(typeface);
		shopsList = findViewById(R.id.rc_shops);
		layoutManager = new LinearLayoutManager(this);
		shopsList.setLayoutManager(layoutManager);
		
		setupSearch();
		
		// Created last, but before loadShops, which reads cityId from it.
		settingsStore = new SettingsStore(this);
		
	}


	private void showNearbyPrompt(final double latitude, final double longitude) {
		findViewById(R.id.pb_loading).setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(Shops.this);
		builder.setMessage(getString(R.string.location_gained_want_to_show_nearest));
		builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Coordinates are appended as Java double text, e.g. 35.7 and 51.4 give
				// "&sort=nearest&lat=35.7&lon=51.4".
				sortParam = "&sort=nearest&lat=" + latitude + "&lon=" + longitude;
				// Same reset as a sort pick, so the coordinate-sorted reply gets a new adapter.
				adapter = null;
				shopsList.setAdapter(null);
				loadShops();
			}
		});
		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog prompt = builder.show();
		// Message and button views exist only once show() has built the dialog, so styling comes
		// after it.
		TextView msgTxt = prompt.findViewById(android.R.id.message);
		msgTxt.setGravity(Gravity.RIGHT);
		msgTxt.setTypeface(typeface);
		Button btnYes = prompt.findViewById(android.R.id.button1);
		btnYes.setTypeface(typeface);
		Button btnNo = prompt.findViewById(android.R.id.button2);
		btnNo.setTypeface(typeface);
	}
			
	
	private void loadShops() {
		// Math.random() in [0,1) times 9e9, truncated, plus 1e9 gives n in [1000000000,
		// 9999999999]; e.g. 0.5 gives 5500000000, so each request URL differs.
		Double d = Math.random() * 9000000000.0;
		long n = d.longValue() + 1000000000;
		new HttpGetTask(new TextSubmitListener() {
		    @Override
		    public void onSubmit(String result) {
		        loadingView.setVisibility(View.GONE);
		        // The literal "errordade" marks a failed request: a toast is shown and the list is
		        // left unchanged.
		        if (result.equals("errordade")) {
					ToastHelper.showToast(Shops.this, getString(R.string.problem));
				} else {
		    	    showShops(result);
					// Cleared only after a successful reply.
					loading = false;
				}
		    }
		}, false, this, "").execute(getString(R.string.url) + "/sellers/getShops.php?n=" + n + "&catId=" + catId + sortParam + "&uid=" + UserSession.uid + "&cityId=" + settingsStore.cityId + "&page=" + 0);
	}

	private void requestLocation() {

		// Runtime permission checks apply from Android M; older versions grant them at install, so
		// locating starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestLocationPermission();
		} else {
			startLocating();
		}
	}

	private void requestLocationPermission() {
		String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		if (!hasPermissions(this, permissions)) {
			// Request code 1 is the one onRequestPermissionsResult handles.
			ActivityCompat.requestPermissions(this, permissions, 1);
		} else {
			startLocating();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any location search still running when the screen closes.
		stopLocating();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Only the first result is checked; on a grant, requestLocationPermission checks
				// the full set again and starts locating if every permission is held.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestLocationPermission();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates the cart badge each time the screen returns to the foreground, e.g. after
		// another screen changed the cart.
		AppUtils.updateCartBadge(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new CartView(this);
	}

	public void startLocating() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only the GPS provider is checked; when it is off, the user is asked to enable it instead
		// of being located.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
			locationFinder = new LocationFinder();
			locationFinder.requestLocation(this, new LocationFinder.LocationCallback() {
				@Override
				public void onLocationReceived(LocationFinder.GeoPoint geoPoint) {
					// The prompt is shown before stopLocating, which hides the progress bar and
					// ends further updates.
					showNearbyPrompt(geoPoint.latitude, geoPoint.longitude);
					stopLocating();
				}
			});
			// Shown right after the request starts, while the progress bar stays visible until a
			// location arrives.
			ToastHelper.showToast(Shops.this, getString(R.string.gaining_location));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(Shops.this);
			builder.setMessage(getString(R.string.location_is_off_would_like_to_turn_on));
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					
					LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
					// Checked again on tap, so location settings open only if GPS is still off.
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				}
			});
			builder.setNegativeButton(getString(R.string.kheyr), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog dlg = builder.show();
			TextView msgTxt = dlg.findViewById(android.R.id.message);
			// Right-aligned and in the app typeface, matching the nearby-shops prompt.
			msgTxt.setGravity(Gravity.RIGHT);
			msgTxt.setTypeface(typeface);
		}
	}
}
