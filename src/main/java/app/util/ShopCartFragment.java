/*
 * Shows one shop's cart lines from CartDatabase in a list, with an empty label and the formatted
 * total, and lets the user change counts and start checkout. onActivityCreated opens the database
 * that every other method reads. onStart, which Home also calls directly, reloads through
 * loadCart, and each count change and stock correction calls loadCart again. Checkout goes in
 * order: empty check, login check, the multiseller minimum-order request, then the stock request,
 * and the next screen opens only when the server answers "ok". Each cart change is also reported
 * to the host activity, which must implement CartChangeListener.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.SabadAddress;
import com.obtedor.alibabafood.SabadKharid_s1;

import app.ui.CartDatabase;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.CartChangeListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home's cart tab: the cart of one shop (shopId; "0" is the whole, shared cart) with its counts,
 * its total and the step to checkout. Home calls onStart() to reload it.
 */
public class ShopCartFragment extends Fragment {
    /**
     * Passed to every CartDatabase query and to the backend; loadCart reads it at load time, so it
     * must be set before onStart runs.
     */
    public String shopId = "0";
    private Activity activity;
    private View rootView;
    private CartDatabase database;
    /**
     * Created on the first load and kept; later loads only swap its cursor.
     */
    private ItemsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because every later method finds its widgets through it.
        return rootView = inflater.inflate(R.layout.frag_shopcart, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The database exists only from here on, which is what the null check in loadCart relies
        // on.
        database = new CartDatabase(activity);
        database.open();
        AppUtils.setupToolbarTitle(rootView, R.string.sabadkhrid, activity);
        rootView.findViewById(R.id.tv_sabad_taied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Count and sum are read when the button is tapped, not when the listener is set.
                checkout();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        loadCart();
    }

    private void loadCart() {
        // database is still null before onActivityCreated, so an earlier onStart call (Home calls
        // it itself) returns without touching any view.
        if (database == null)
            return;
        // A new cursor on each load; the empty label shows only when it has no rows.
        Cursor items = database.getCartItems(shopId);
        rootView.findViewById(R.id.tv_sabad_empty).setVisibility(items.getCount() == 0 ? View.VISIBLE : View.GONE);
        // The first load attaches the adapter to list_sabad; later loads use changeCursor, which
        // also closes the previous cursor.
        if (adapter == null)
            ((ListView) rootView.findViewById(R.id.list_sabad)).setAdapter(adapter = new ItemsAdapter(activity, items));
        else
            adapter.changeCursor(items);
        // The total is read from the database again on each load, so it follows every count
        // change.
        showTotal();
    }

    /**
     * Writes the total label, a colon, getSum(shopId) with thousands separators and the toman
     * label.
     */
    private void showTotal() {
        ((TextView) rootView.findViewById(R.id.tv_sabad_sum)).setText(getString(R.string.total_factor_price) + ": "
                + AppUtils.formatThousands(database.getSum(shopId)) + getString(R.string.toman));
    }

    /**
     * A guest is asked to log in where buying needs an account; a shop's cart must reach the
     * shop's minimum order (getJobs.php) and the lines the stock (checkStock). Then a guest gives
     * their details (SabadKharid_s1) and a member chooses the address (SabadAddress), as from the
     * carts list.
     */
    private void checkout() {
        // The first matching branch ends the tap, so an empty cart gives only a toast and a guest
        // is not asked to log in for nothing.
        if (database.getCount(shopId) == 0) {
            ToastHelper.showToast(activity, getString(R.string.basket_is_empty));
        } else if (AppUtils.isKharidBaSabtenam(activity) && AppUtils.getUserId(activity).equals("0")) {
            // Reached only by a guest (user id "0") while buying needs an account.
            AppUtils.showLoginDialog(activity);
        } else if (AppUtils.isMultiseller(activity)) {
            // The shop id is saved before the request, whatever its answer.
            AppUtils.saveShopId(activity, shopId);
            // jam carries the current cart sum for the server to compare with the shop's minimum
            // order.
            new HttpGetTask(new TextSubmitListener() {
                @Override
                public void onSubmit(String result) {
                    // The reply is "ok", a message marked with "#err" (e.g. "#errToo low" is shown
                    // as "Too low"), or anything else, which gets the generic data-error toast.
                    if (result.equals("ok"))
                        checkStock();
                    else if (result.contains("#err"))
                        AppUtils.showMessageDialog(activity, result.replace("#err", ""));
                    else
                        ToastHelper.showToast(activity, activity.getString(R.string.error_dade));
                }
            }, true, activity, getString(R.string.loading)).execute(getString(R.string.url) + "getJobs.php?job=minOrder&jam="
                    + database.getSum(shopId) + "&shopId=" + shopId);
        } else {
            // Without multiseller the minimum-order request is skipped.
            checkStock();
        }
    }

    /**
     * The backend's stock check of the lines, as the side cart CartView does it (getCheckMojudi.php):
     * "ok" opens the checkout; a shortage {"stat","id","num"} is shown and the line is set to the
     * stock left (removed at 0).
     */
    private void checkStock() {
        // appendOrderItems adds shopId's lines to this builder; its encoded query becomes the POST
        // body.
        Uri.Builder builder = new Uri.Builder();
        database.appendOrderItems(builder, shopId);
        // n is a random number from 1000000000 to 9999999999, so each stock request has its own
        // URL.
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // "errordade" gets a load-problem toast and leaves the cart unchanged.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                } else if (result.equals("ok")) {
                    openCheckout();
                } else {
                    try {
                        JSONObject shortage = new JSONObject(result);
                        AppUtils.showMessageDialog(activity, shortage.optString("stat"));
                        if (shortage.optInt("num") == 0)
                            database.removeFromCart("" + shortage.optInt("id"));
                        else
                            database.updateCount(shortage.optInt("id"), shortage.optInt("num"));
                        // The list, total and the host's badges are redrawn; the user must tap
                        // checkout again.
                        loadCart();
                        ((CartChangeListener) activity).onCartChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, true, activity, getString(R.string.loading), builder.build().getEncodedQuery())
                .execute(getString(R.string.url) + "getCheckMojudi.php?n=" + (long) (Math.random() * 9000000000L + 1000000000L));
    }

    private void openCheckout() {
        Intent intent;
        // Checked again because a guest gets this far when buying without an account is allowed.
        if (AppUtils.getUserId(activity).equals("0")) {
            intent = new Intent(activity, SabadKharid_s1.class);
            intent.putExtra("for", "new");
        } else {
            intent = new Intent(activity, SabadAddress.class);
            intent.putExtra("shopId", shopId);
        }
        startActivity(intent);
    }

    /**
     * Rows of sabad_row_left over CartDatabase.getCartItems: 0 id, 1 name, 2 image, 3 price,
     * 4 count, 5 max count, 6 old price, 7 params.
     */
    private class ItemsAdapter extends CursorAdapter {
        ItemsAdapter(Context context, Cursor cursor) {
            // autoRequery is off; new data arrives only through loadCart's changeCursor.
            super(context, cursor, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View row = LayoutInflater.from(context).inflate(R.layout.sabad_row_left, parent, false);
            // The strike-through is set once per inflated row; recycled rows keep the flag, so
            // bindView doesn't touch it.
            TextView oldPrice = row.findViewById(R.id.tv_price2);
            oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            return row;
        }

        @Override
        public void bindView(View row, Context context, Cursor cursor) {
            // id and params together pick the line in changed.
            final String id = cursor.getString(0), params = cursor.getString(7);
            // Counts can be fractional: 1.5 is shown as "1.5", while a whole 2.0 goes through
            // AppUtils.formatFloat.
            final float count = cursor.getFloat(4);
            final int maxCount = cursor.getInt(5);
            ((TextView) row.findViewById(R.id.title)).setText(cursor.getString(1));
            ((TextView) row.findViewById(R.id.num)).setText(count % 1 != 0 ? String.valueOf(count) : AppUtils.formatFloat(count));
            ((TextView) row.findViewById(R.id.tv_price)).setText(AppUtils.formatThousands(cursor.getString(3)) + getString(R.string.toman));
            // An empty or "0" old price leaves tv_price2 blank.
            String old = cursor.getString(6).trim();
            ((TextView) row.findViewById(R.id.tv_price2)).setText(old.length() > 0 && !old.equals("0") ? AppUtils.formatThousands(old) + getString(R.string.toman) : "");
            // A path already holding "Opitures" is used as it is; "a.jpg" becomes the url resource
            // followed by "Opitures/a.jpg".
            String img = cursor.getString(2);
            Glide.with(activity).load(getString(R.string.url) + (img.contains("Opitures") ? "" : "Opitures/") + img)
                    .into((ImageView) row.findViewById(R.id.img));

            // The listeners capture this bind's count and are set anew on every rebind. Plus stops
            // at maxCount: with count 3 and maxCount 3 it only shows a toast.
            row.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count + 1 <= maxCount)
                        changed(count + 1, id, params);
                    else
                        ToastHelper.showToast(activity, getString(R.string.no_more_available));
                }
            });
            // Minus never reaches 0: at count 1 it does nothing, so only delete removes a line,
            // while 1.5 still steps down to 0.5.
            row.findViewById(R.id.mines).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count - 1 > 0)
                        changed(count - 1, id, params);
                }
            });
            row.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Count 0 means delete in changed.
                    changed(0, id, params);
                }
            });
        }

        /**
         * A count of 0 removes the line; the list, the total and Home's badges are redrawn.
         */
        private void changed(float newCount, String id, String params) {
            // Both calls take id and params, so the line is chosen by both values.
            if (newCount == 0)
                database.deleteProduct(id, params);
            else
                database.setProductCount(newCount, id, params);
            // The host activity must implement CartChangeListener or this cast throws.
            loadCart();
            ((CartChangeListener) activity).onCartChanged();
        }
    }
}
