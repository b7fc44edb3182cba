/*
 * Shows the shopping cart as one row per shop, combining locally stored cart data with shop
 * details fetched from the server. onCreateView inflates rootView, and onActivityCreated stores
 * the activity, opens the CartDatabase, prepares the RecyclerView and sets the toolbar title;
 * loadCart must then be called to fill the list. loadCart resets cartItems and calls
 * fetchShopNames, which toggles the empty-cart layout and requests getShopNames.php for the shop
 * ids held in the database. The response fills four parallel arrays that showCartItems reads
 * through the lookup helpers while it builds one CartShop per shop row. Adapter results come back
 * through onResult, which opens a login dialog or hands the text to Home.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.Register;

import app.ui.CartDatabase;
import app.ui.ChoiceListener;
import app.ui.HttpGetTask;
import app.ui.MessageDialog;
import app.ui.CartShop;
import app.ui.TextCallback;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment implements TextCallback {
    /**
     * Rows given to the adapter; null until loadCart runs, and rebuilt from empty on each
     * loadCart.
     */
    ArrayList<CartShop> cartItems;
    RecyclerView recyclerView;
    CartShopAdapter adapter;
    /**
     * Parallel arrays filled together from the same response, so index i of shopIds, shopNames,
     * marzFreeValues and logos describes one shop; they stay null until a response with at least
     * one shop arrives.
     */
    String[] shopNames, marzFreeValues, logos;
    String[] shopIds;
    private Activity activity;
    /**
     * Opened in initViews and closed in onDestroy; fetchShopNames does nothing while it is null.
     */
    CartDatabase database;
    private View rootView;

    /**
     * Needs rootView from onCreateView and activity from onActivityCreated, so it can only run
     * after both.
     */
    private void initViews() {
        database = new CartDatabase(activity);
        database.open();
        database.open();
        recyclerView = rootView.findViewById(R.id.rc_sabad_s2);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    
    /**
     * Linear search of shopIds that returns the logo at the matching index, or "" when no response
     * has filled the arrays or the id is absent. For example, shopIds {"4","9"} with logos
     * {"a.png","b.png"} gives "b.png" for "9". A null shopId throws NullPointerException from
     * equals.
     */
    private String logoForShop(String shopId) {
        if (shopIds != null) {
            for (int i = 0; i < shopIds.length; i++) {
                if (shopId.equals(shopIds[i])) {
                    return logos[i];
                }
            }
        }
        return "";
    }

    /**
     * Same lookup as logoForShop, over marzFreeValues, with "" when the id is not found.
     */
    private String marzFreeForShop(String shopId) {
        if (shopIds != null) {
            for (int i = 0; i < shopIds.length; i++) {
                if (shopId.equals(shopIds[i])) {
                    return marzFreeValues[i];
                }
            }
        }
        return "";
    }

    /**
     * The loop is bounded by shopNames.length while it indexes shopIds; fetchShopNames allocates
     * both with the same length, so the indexes line up.
     */
    private String nameForShop(String shopId) {
        if (shopNames != null) {
            for (int i = 0; i < shopNames.length; i++) {
                if (shopId.equals(shopIds[i])) {
                    return shopNames[i];
                }
            }
        }
        return "";
    }

    /**
     * Builds one CartShop per shop row and attaches a fresh adapter. Rows are appended, so
     * cartItems must be reset first, as loadCart does. With no rows, no new adapter is set.
     */
    private void showCartItems() {
        // Each row supplies only the shopId; the total and item count come from the database, and
        // the rest comes from the last server response.
        Cursor cursor = database.getShops();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CartShop shopInfo = new CartShop();
                String shopId = cursor.getString(cursor.getColumnIndex("shopId"));
                // A shop missing from the response still gets a row, with "" for its name,
                // marzFree and logo.
                shopInfo.setTotal(String.valueOf(database.getSum(shopId)));
                shopInfo.setShopId(shopId);
                shopInfo.setName(nameForShop(shopId));
                shopInfo.setItemCount("" + database.getCount(shopId));
                shopInfo.setMarzFree(marzFreeForShop(shopId));
                shopInfo.setLogo(logoForShop(shopId));
                cartItems.add(shopInfo);
                cursor.moveToNext();
            }
            // Passing this as the callback routes the adapter's results to onResult.
            adapter = new CartShopAdapter(activity, cartItems, this);
            recyclerView.setAdapter(adapter);
        }
        // The cursor is closed whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void fetchShopNames() {
        // This can run before onActivityCreated has stored the activity, so the activity is read
        // again here.
        if (activity == null) {
            activity = getActivity();
        }

        if (database != null) {
            LinearLayout linearLayout = rootView.findViewById(R.id.noitem);
            // A zero count for the "0" key hides the list and shows the noitem layout in the app
            // typeface; any other count hides that layout.
            int itemCount = database.getCount("0");

            if (itemCount == 0) {
                // no shop rows are left to show (no request is made below)
                recyclerView.setAdapter(null);
                linearLayout.setVisibility(View.VISIBLE);
                TextView textView = rootView.findViewById(R.id.tvnoitem);
                Typeface tf = AppUtils.getAppTypeface(activity);
                textView.setTypeface(tf);
            } else {
                linearLayout.setVisibility(View.GONE);
            }

            // A null id list (an empty cart, whose list was emptied above) means no request is made.
            String shopIdes = database.getShopIds();
            if (shopIdes != null) {

                // random number sent with the request so the response is not served from a cache
                long random = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                HttpGetTask task = new HttpGetTask(new TextSubmitListener() {

                    @Override
                    public void onSubmit(String data) {
                        // The "errordade" body is treated as a failed load and only shows the
                        // problemload toast, so the list is left as it was.
                        if (data.equals("errordade")) {
                            ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                        } else {

                            try {
                                JSONObject response = new JSONObject(data);
                                JSONArray shops = response.optJSONArray("shops");
                                if (shops != null && shops.length() > 0) {
                                    // The arrays are replaced, not merged, so a shop that was in
                                    // an earlier response but is absent now falls back to "" in
                                    // the lookups.
                                    shopIds = new String[shops.length()];
                                    marzFreeValues = new String[shops.length()];
                                    shopNames = new String[shops.length()];
                                    logos = new String[shops.length()];
                                    for (int i = 0; i < shops.length(); i++) {
                                        JSONObject obj = shops.optJSONObject(i);
                                        // optString gives "" for a missing key, so a shop without
                                        // a name, logo or marz_free gets an empty string there.
                                        shopNames[i] = obj.optString("name");
                                        shopIds[i] = obj.optString("id");
                                        marzFreeValues[i] = obj.optString("marz_free");
                                        logos[i] = obj.optString("logo");
                                    }
                                } else {
                                    // A missing or empty shops array clears the cart for the "0"
                                    // key and leaves the previous arrays in place.
                                    database.clearCart("0");
                                }

                                // Runs after either branch and appends to cartItems, so it relies
                                // on loadCart having reset the list.
                                showCartItems();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, false, activity, "");

                // The URL is the url string resource plus the random n value and the id list
                // exactly as getShopIds returns it, appended without encoding.
                task.execute(getString(R.string.url) + "/getShopNames.php?n=" + random + "&shopIdes=" + shopIdes);

            }
        }
    }

    @Override
    public void onResult(String text) {
        // Any text other than "login" goes to Home.showCart, so the host activity must be Home or
        // the cast throws ClassCastException.
        if (text.equals("login")) {
            showLoginDialog();
        } else {
            ((Home) activity).showCart(text);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is stored before initViews because CartDatabase and the layout manager are
        // built with it. The cart itself is not loaded here.
        activity = getActivity();
        initViews();
        showCartTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView for initViews, fetchShopNames and showCartTitle.
        return rootView = inflater.inflate(R.layout.act_sabad_s2, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the view was never set up through onActivityCreated.
        if (database != null) {
            database.closeDb();
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);   // the shops' adapter, let go, closes its own database
        }
    }

    public void showCartTitle() {
        AppUtils.setupToolbarTitle(rootView, R.string.sabadkhrid, activity);
    }

    public void showLoginDialog() {
        MessageDialog dialog;
        ChoiceListener listener;
        // The login_register_by_sms_no_pass_needed flag picks one of two dialogs. One has a single
        // action, where choice 1 opens Login. The other has two, where choice 1 opens Login and
        // choice 2 opens Register. Both pass "for" = 1, and other choices are ignored without
        // closing the dialog.
        if (getResources().getBoolean(R.bool.login_register_by_sms_no_pass_needed)) {
            dialog = new MessageDialog(activity, "", "جت تکمیل سبد خرید ابتدا عضویت یا ورود خود را انجام دهید");
            dialog.setType(MessageDialog.COLOR_WARNING);
            dialog.setOkText("ورود | عضویت");
            listener = new ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    if (which == 1) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.putExtra("for", 1);
                        startActivity(intent);
                    }
                }
            };
        } else {
            dialog = new MessageDialog(activity, "", "جهت تکمیل سفارش ابتدا وارد شوید ، درصورتی که عضو نیستید ، دکمه عضویت را لمس کنید");
            dialog.setType(MessageDialog.COLOR_WARNING);
            dialog.setOkText("ورود");
            dialog.setCancelText("عضویت");
            listener = new ChoiceListener() {
                @Override
                public void onChoice(int which) {
                    if (which == 1) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.putExtra("for", 1);
                        startActivity(intent);
                    } else if (which == 2) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), Register.class);
                        intent.putExtra("for", 1);
                        startActivity(intent);
                    }
                }
            };
        }
        dialog.setListener(listener);
        dialog.show();
    }

    public void loadCart() {
        // A fresh list is needed because showCartItems appends rows; reusing the old list would
        // show every shop twice.
        cartItems = new ArrayList<>();
        fetchShopNames();
    }
}
