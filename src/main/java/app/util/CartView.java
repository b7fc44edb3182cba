/*
 * Shows the shopping cart stored in CartDatabase as a side-panel list, keeps the total, discount
 * and payable labels in step with it, and starts checkout. The constructor decides whether the
 * panel is used. If it is, loadCart opens the database, binds the views and wires the confirm
 * button. That button either asks the user to log in, asks the server for a minimum-order check,
 * or posts the order items for a stock check in submitOrder. CartAdapter rows change counts or
 * delete items directly in the database, then requery and recompute the totals. dbHelper, listView
 * and the label views are assigned only in loadCart, so every other method depends on it having
 * run.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Login;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.SabadAddress;
import com.obtedor.alibabafood.SabadKharid_s1;

import app.ui.CartDatabase;
import app.ui.ChoiceListener;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.MessageDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CartView {
    /**
     * Stays true only when the constructor ran loadCart. When it is false, refresh does nothing,
     * because the list and database were never set up.
     */
    private  Boolean enabled = true;

    ListView listView;
    CartAdapter adapter;
    CartDatabase dbHelper;
    Context context;
    Activity activity;
    Typeface typeface;
    TextView totalView, discountView, payableView;
    /**
     * Read in loadCart only when the cart has items. It is sent with the minimum-order query and
     * selects the rows that submitOrder posts.
     */
    String shopId;
    ProgressBar loadingBar;
    String baseUrl;

    public CartView(Activity activity){
        context = activity;
        this.activity = activity;
        // Multiseller apps hide the cart panel entirely. Showcase mode, or a null activity, leaves
        // the panel unloaded. Both paths leave enabled false.
        if (AppUtils.isMultiseller(activity) && activity != null) {
            activity.findViewById(R.id.ln_left_sabad)
                    .setVisibility(View.GONE);
            enabled = false;
        }
        else if (activity != null && !AppUtils.isShowcaseMode(context))  {
            loadCart();
        }
        else{
            enabled = false;
        }


    }

    /**
     * Fills the three summary labels from database aggregates over shop id "0", each with
     * thousands separators and the toman suffix. The labels are not tied to the list adapter, so
     * every row action calls this explicitly after changing the database.
     */
    private void updateTotals(){
        String totalPrice = dbHelper.getTotalPrice("0");
        totalView.setText(AppUtils.formatThousands(totalPrice) + activity.getString(R.string.toman) + " ");

        discountView.setText(AppUtils.formatThousands("" + dbHelper.getTotalDiscount("0")) + activity.getString(R.string.toman)+" ");

        String payablePrice = dbHelper.getSum("0");
        payableView.setText(AppUtils.formatThousands("" + payablePrice) + activity.getString(R.string.toman)+" ");
    }

    /**
     * Also runs again after the last item is deleted. It then only shows the empty label; the
     * delete button refreshes the list and totals itself.
     */
    private void loadCart(){
        // A new helper is created and opened on every call, including the rerun after the last
        // item is deleted.
        dbHelper = new CartDatabase(activity);

        dbHelper.open();

        typeface = AppUtils.getAppTypeface(activity);

        loadingBar = activity.findViewById(R.id.lsabad_loading);

        baseUrl = activity.getString(R.string.url);

        TextView taiedtxt;
        listView = activity.findViewById(R.id.list_lsabad);

        totalView = activity.findViewById(R.id.tv_lsabad_jamkol);
        totalView.setTypeface(typeface);
        discountView = activity.findViewById(R.id.tv_lsabad_takhfif);
        discountView.setTypeface(typeface);
        payableView = activity.findViewById(R.id.tv_lsabad_jam);
        payableView.setTypeface(typeface);

        TextView emptyView = activity.findViewById(R.id.lsabad_empty);

        // With no items, only the empty label is set up. shopId, the confirm listener, the adapter
        // and the totals are left untouched in that case.
        if (dbHelper.getCount("0") == 0) {
            emptyView.setTypeface(typeface);
            emptyView.setVisibility(View.VISIBLE);

        } else {

           shopId = AppUtils.getShopIdIfMultiseller(activity);

            emptyView.setVisibility(View.GONE);


            TextView sabadtxt2 = activity.findViewById(R.id.tv_lsabad_tv);
            sabadtxt2.setTypeface(typeface);
            TextView jamtxt = activity.findViewById(R.id.tv_lsabad_jamkol_tv);
            jamtxt.setTypeface(typeface);
            TextView takhfiftxt = activity.findViewById(R.id.tv_lsabad_takhfif_tv);
            takhfiftxt.setTypeface(typeface);
            TextView jamtxt2 = activity.findViewById(R.id.tv_lsabad_jam_tv);
            jamtxt2.setTypeface(typeface);
            taiedtxt = activity.findViewById(R.id.tv_lsabad_taied);
            taiedtxt.setTypeface(typeface);
            taiedtxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The count is read again at click time because rows may have been deleted
                    // since the listener was attached.
                    if (dbHelper.getCount("0") == 0) {
                        ToastHelper.showToast(activity, activity.getString(R.string.basket_is_empty));
                    } else {
                        // Cart sum for this shop, parsed as an int and sent as the jam parameter
                        // of the minimum-order check.
                        int cartTotal = Integer.parseInt(dbHelper.getSum(shopId));
                        // When registration is required for purchase and the user id is "0", a
                        // warning dialog is shown instead of continuing. Its option 1 dismisses it
                        // and opens Login.
                        if (AppUtils.isKharidBaSabtenam(activity) && AppUtils.getUserId(activity).equals("0")) {
                            MessageDialog dialog = new MessageDialog(activity, "", context.getString(R.string.enter_first_to_complete_the_order));
                            dialog.setType(MessageDialog.COLOR_WARNING);
                            dialog.setOkText(context.getString(R.string.login));

                            dialog.setListener(new ChoiceListener() {
                                @Override
                                public void onChoice(int option) {
                                    if (option == 1) {
                                        dialog.dismiss();
                                        activity.startActivity(new Intent(activity, Login.class));
                                    }
                                }
                            });
                            dialog.show();
                        }
                        else if (AppUtils.isMultiseller(activity)) {
                            showLoading();
                            // The answer decides what happens. "errordade" shows an error toast.
                            // "ok" opens SabadKharid_s1. An answer containing "#err" is shown as a
                            // warning with that marker removed. Any other text only hides the
                            // spinner.
                            new HttpGetTask(new TextSubmitListener() {
                                @Override
                                public void onSubmit(String result) {
                                    if (result.equals("errordade")) {
                                        ToastHelper.showToast(activity, activity.getString(R.string.error_dade));
                                    }
                                    else {
                                        if (result.equals("ok")) {
                                            Intent myIntent = new Intent(activity, SabadKharid_s1.class);
                                            activity.startActivity(myIntent);
                                        }
                                        else if (result.contains("#err")){
                                            String message = result.replace("#err","");
                                            MessageDialog dialog = new MessageDialog(activity, "", message);
                                            dialog.setType(MessageDialog.COLOR_WARNING);
                                            dialog.setOkText(activity.getString(R.string.ok));
                                            dialog.setListener(new ChoiceListener() {
                                                @Override
                                                public void onChoice(int option) {
                                                    if (option == 1){
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });

                                            dialog.show();
                                        }
                                    }

                                    // Runs for every answer, so the spinner shown before the
                                    // request disappears whatever the result.
                                    hideLoading();
                                }
                            }, false, activity, activity.getString(R.string.loading)).
                                    execute(activity.getString(R.string.url) +
                                            "getJobs.php?job=minOrder&jam=" + cartTotal + "&shopId="+ shopId);
                        } else {
                            // Carts that are not multiseller go straight to the stock check.
                            submitOrder();
                        }
                    }
                }
            });

            refreshList();

            updateTotals();
        }

    }


    private void submitOrder() {
        showLoading();
        // Random ten-digit number sent as n. floor(random * 9000000000) lies in 0..8999999999, and
        // adding 1000000000 gives 1000000000..9999999999. For example, random 0.5 gives
        // 5500000000.
        long checkId = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        Cursor cursor = dbHelper.getOrderItems(shopId);
        Uri.Builder builder = new Uri.Builder();
        cursor.moveToFirst();
        String productIds = "";

        // Each cursor row adds its product id to a '#'-separated list, plus two POST fields keyed
        // by that id: params<id> from column 2 and countProd<id> from column 1. For ids 12 and 40
        // the list becomes "12#40#".
        while (!cursor.isAfterLast()) {
            productIds += cursor.getInt(0) +"#";
            builder.appendQueryParameter("params" + cursor.getInt(0), cursor.getString(2));
            builder.appendQueryParameter("countProd" + cursor.getInt(0), "" + cursor.getInt(1));
            cursor.moveToNext();
        }

        // Cuts the trailing '#', so "12#40#" is sent as "12#40".
        builder.appendQueryParameter("products", productIds.substring(0, productIds.length()-1));
        // Uri.Builder serves only to encode the fields. getEncodedQuery yields the form body
        // passed to HttpPostTask.
        String postParameters = builder.build().getEncodedQuery();


        boolean multiseller = activity.getResources().getBoolean(R.bool.multiseller);
        String url = activity.getString(R.string.url) + "/getCheckMojudi.php?n=" + checkId;

        HttpPostTask sendTask = new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                if (result.equals("errordade")) {
                    ToastHelper.showToast(activity, activity.getString(R.string.problemload));
                } else {
                    // On "ok", the user goes to SabadKharid_s1 when the user id is "0", otherwise
                    // to SabadAddress, with the left-to-right transition.
                    if (result.equals("ok")) {
                        Intent myIntent;
                        if (AppUtils.getUserId(activity).equals("0")) {
                            myIntent = new Intent(activity, SabadKharid_s1.class);
                        } else {
                            myIntent = new Intent(activity, SabadAddress.class);
                        }
                        activity.startActivity(myIntent);
                        activity.overridePendingTransition(R.anim.act_l_r_start, R.anim.act_l_r_exit);
                    } else {
                        // Any other answer is parsed as JSON. stat is shown as a warning, and id
                        // and num name a product and the count to keep. num 0 removes the product;
                        // otherwise its count is set to num. For example, id 12 with num 3 sets
                        // product 12 to 3, and the list is then rebuilt.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String errorMessage = jsonObject.optString("stat");
                            MessageDialog dialog = new MessageDialog(activity, "", errorMessage);
                            dialog.setType(MessageDialog.COLOR_WARNING);

                            dialog.setListener(new ChoiceListener() {
                                @Override
                                public void onChoice(int option) {
                                    if (option == 1){
                                        dialog.dismiss();
                                    }
                                }
                            });
                            dialog.show();

                            int productId = jsonObject.optInt("id");
                            int countRemain = jsonObject.optInt("num");
                            if (countRemain == 0) {
                                dbHelper.removeFromCart("" + productId);
                            } else {

                                dbHelper.updateCount(productId, countRemain);
                            }
                            refreshList();
                        } catch (JSONException e) {
                            // A non-JSON answer is only logged. The parse fails before the dialog
                            // is built, so nothing is shown and the cart is unchanged.
                            e.printStackTrace();
                        }
                    }
                }
                // Also reached after a JSON failure, because the catch block does not return.
                hideLoading();
            }
        }, false, activity, "", postParameters);

        sendTask.execute(url);
    }


    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Cursor adapter over the cart rows. newView builds each row and its holder once; bindView
     * fills the row and rebinds its listeners for the current cursor row. Columns used: 0 id, 1
     * title, 2 image path, 3 price, 4 count, 5 upper limit for the count, 6 old price, 7 option
     * params, 9 minimum count for the bulk price, 10 bulk price.
     */
    public class CartAdapter extends CursorAdapter {
        public CartAdapter(Context context, Cursor c) {
            super(context, c);
        }

        // Swaps in a fresh cursor with the current cart contents
        private void reloadCursor() {
            changeCursor(dbHelper.getCartItems("0"));
        }

        @Override
        public void bindView(View row, Context context, final Cursor cursor) {
            // Rows are recycled, so every value and listener is set again here. The holder comes
            // from the row tag set in newView.
            final CartRowHolder holder = (CartRowHolder) row.getTag();
            holder.countView.setText("" + cursor.getInt(4));


            // The id, limit and params are stored on the button tags so the listeners read this
            // row's values at click time, when the cursor is positioned elsewhere.
            holder.plusButton.setTag(cursor.getInt(0));
            holder.plusButton.setTag(-1, cursor.getInt(5));
            holder.plusButton.setTag(-2, cursor.getString(7));

            holder.minusButton.setTag(cursor.getInt(0));
            holder.minusButton.setTag(-2, cursor.getString(7));


            holder.plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemId = holder.plusButton.getTag().toString();
                    int maxCount = Integer.parseInt(holder.plusButton.getTag(-1).toString());
                    String params = holder.plusButton.getTag(-2).toString();


                    // The count is read back from the database rather than from the row. A step up
                    // is allowed only while the new count stays at or below the limit. For
                    // example, count 3 with limit 3 shows the no-more-available toast.
                    float num = dbHelper.getProductCount(itemId, params);
                    float num2 = num + 1;
                    if (num2 <= maxCount) {
                        dbHelper.setProductCount(num2, itemId, params);
                        // Swaps the cursor inside the existing adapter. Unlike refreshList, it
                        // does not create a new adapter.
                        adapter.reloadCursor();
                        updateTotals();
                    } else {
                        ToastHelper.showToast(activity, activity.getString(R.string.no_more_available));
                    }
                }

            });


            holder.minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String productId = holder.minusButton.getTag().toString();
                    String params = holder.plusButton.getTag(-2).toString();



                    float num = dbHelper.getProductCount(productId, params);
                    float num2 = num - 1;
                    // The count never drops below 1 here, and removing an item goes through the
                    // delete button. From 1, num2 is 0 and nothing happens.
                    if (num2 > 0) {

                        dbHelper.setProductCount(num2, productId, params);
                        adapter.reloadCursor();

                        updateTotals();
                    }
                }
            });

            holder.titleView.setText(cursor.getString(1));

            holder.deleteButton.setTag(cursor.getInt(0));
            holder.deleteButton.setTag(-2, cursor.getString(7));

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String productId = holder.deleteButton.getTag().toString();
                    String params = holder.deleteButton.getTag(-2).toString();
                    dbHelper.deleteProduct(productId, params);
                    // Deleting the last item reruns loadCart so the empty label appears; the list and
                    // the totals are refreshed either way.
                    if (dbHelper.getCount("0") == 0) {
                        loadCart();
                    }
                    adapter.reloadCursor();
                    updateTotals();
                }
            });

            // Bulk pricing: when column 9 is positive and the count reaches it, the shown unit
            // price comes from column 10. For example, a minimum of 5 with a count of 6 uses the
            // bulk price, while a minimum of 0 always keeps column 3.
            int count = cursor.getInt(4);
            int minCountForBulkPrice = cursor.getInt(9);

            String price = cursor.getString(3);
            if (minCountForBulkPrice > 0 && count >= minCountForBulkPrice) {
                price = cursor.getString(10);
            }

            int myp = Integer.parseInt(price);


            String formatedTotalPrice = AppUtils.formatThousands(price);
            holder.priceView.setText(formatedTotalPrice + activity.getString(R.string.toman));

            // The old price is shown only when column 6 is non-blank and not "0"; otherwise the
            // field is cleared so a recycled row shows nothing stale.
            if (cursor.getString(6).trim().length() > 0
                    && !cursor.getString(6).trim().equals("0")) {
                holder.oldPriceView.setText(AppUtils.formatThousands("" + cursor.getString(6)) + activity.getString(R.string.toman));
            } else {
                holder.oldPriceView.setText("");
            }

            // An image path that already contains Opitures is appended to the base url as it is;
            // any other path gets that folder prefixed.
            if (!cursor.getString(2).contains("Opitures")) {
                Glide.with(activity).load(baseUrl + "Opitures/" + cursor.getString(2)).into(holder.imageView);
            } else {
                Glide.with(activity)
                        .load(baseUrl + cursor.getString(2)).into(holder.imageView);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.sabad_row_left, parent, false);
            // The holder looks up and styles the row views once per inflated row, and bindView
            // fetches it back from the tag.
            CartRowHolder holder = new CartRowHolder(row);
            row.setTag(holder);
            return row;
        }

        public class CartRowHolder {
            TextView titleView, countView;
            ImageView deleteButton;
            TextView  priceView, oldPriceView;
            ImageView imageView;
            ImageView plusButton, minusButton;

            public CartRowHolder(View row) {

                titleView = row.findViewById(R.id.title);

                titleView.setTypeface(typeface);

                countView = row.findViewById(R.id.num);
                countView.setTypeface(typeface);
                deleteButton = row.findViewById(R.id.delete);
                priceView = row.findViewById(R.id.tv_price);
                priceView.setTypeface(typeface);
                oldPriceView = row.findViewById(R.id.tv_price2);
                oldPriceView.setTypeface(typeface);
                // Adds the strike-through flag while keeping the flags already set.
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                imageView = row.findViewById(R.id.img);


                plusButton = row.findViewById(R.id.plus);


                minusButton = row.findViewById(R.id.mines);
            }

        }
    }
    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        // bringToFront keeps the spinner above the list while a request runs.
        loadingBar.bringToFront();
    }

    /**
     * Builds a new adapter over a fresh cursor of shop "0" items. Called on first load, after a
     * stock-check correction and from refresh.
     */
    private void refreshList(){
        Cursor cursor = dbHelper.getCartItems("0");
        adapter = new CartAdapter(activity, cursor
        );
        listView.setAdapter(adapter);
    }

    /**
     * Entry point for the hosting screen to re-read the cart. It does nothing when the constructor
     * disabled the panel.
     */
    public void refresh(){
        if (enabled) {
            adapter = null;
            listView.setAdapter(null);

            refreshList();
        }
    }
}
