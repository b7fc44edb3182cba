/*
 * Fills and sends the final order screen. onCreate wires the note, replacement and submit controls
 * and calls loadInfo. Its reply fills the time spinner, the payment radio group and the price
 * summary. submitOrder then sends the form and hands a placed order to orderPlaced, which branches
 * on the chosen payment id. The payment buttons and payIds are filled in the same loop, so a
 * button's id minus one is the index of its payment id. The static open field lets finishOrder
 * close this screen from another activity.
 */
package com.obtedor.alibabafood;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import app.ui.CartDatabase;
import app.ui.OrderNoteDialog;
import app.ui.CustomAlertDialog;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.InvoiceDialog;
import app.ui.ReplacementDialog;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.TypefaceArrayAdapter;
import app.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last checkout step: delivery time and payment kind (getTakmilInfo.php), a note, what to do
 * when an item is missing, then the order is sent (shoopingCart.php, submitSabad=true) with the
 * cart lines of the shop. Extras: "addressId", "address", "lat", "lon" from SabadAddress (and its
 * "shopId"), or "name", "mobile", "address" from SabadKharid_s1; without "shopId" the shop is the
 * saved one (AppUtils.getShopIdIfMultiseller), as in the carts. The reply is
 * "ma<code>ma--<message with ##n>": a cheque order goes on to SabadCheckPics with it, an online
 * order opens the payment page (payOrder.php), whose return link Home reads; any other shows it.
 */
public class Sabad_Takmil extends AppCompatActivity {
    // the screen finishOrder closes
    private static Sabad_Takmil open;
    /**
     * tozihat and replacement start empty, so an order still sends both parameters when the user
     * never opens their dialogs.
     */
    private String shopId, tozihat = "", replacement = "";
    /**
     * Holds the payment ids in radio button order: index i belongs to the button whose id is i +
     * 1.
     */
    private final List<String> payIds = new ArrayList<>();
    private CartDatabase cart;
    private Spinner timeSpinner;
    private RadioGroup payGroup;

    /**
     * Closes the open checkout: this screen, and through its RESULT_OK the address or guest step
     * that started it, so Back does not return to an order already placed.
     */
    public static void finishOrder(Activity caller) {
        // open is null when no checkout screen is alive, for example after onDestroy cleared it,
        // and then the call does nothing.
        if (open != null) {
            // The result is set before finish so that the activity which started this screen gets
            // RESULT_OK in its onActivityResult.
            open.setResult(RESULT_OK);
            open.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sabad_takmil);
        // The most recently created checkout screen is the one finishOrder will close.
        open = this;

        AppUtils helper = new AppUtils(this);
        helper.setupToolbar(getString(R.string.checkout_takmil));
        helper.hideDrawer();
        helper.showBackButton();
        helper.hideSearchIcon();
        helper.hideSabadViews();

        // Only the address step passes "shopId". A guest order arrives without it and falls back
        // to the saved shop.
        shopId = getIntent().getStringExtra("shopId");
        if (shopId == null) {
            shopId = AppUtils.getShopIdIfMultiseller(this);
        }
        cart = new CartDatabase(this);
        // The cart database must be open before showInfo reads the sum and submitOrder appends the
        // cart lines.
        cart.open();

        timeSpinner = findViewById(R.id.sp_takmil_time);
        payGroup = findViewById(R.id.rg_takmil_payment);
        ((TextView) findViewById(R.id.tv_takmil_address)).setText(getIntent().getStringExtra("address"));
        final TextView tozihatView = findViewById(R.id.tv_takmil_tozihat);
        tozihatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap opens a new dialog. The submitted text is kept for the order and also
                // shown in place of the prompt.
                new OrderNoteDialog(Sabad_Takmil.this).setListener(new TextSubmitListener() {
                    @Override
                    public void onSubmit(String text) {
                        tozihat = text;
                        tozihatView.setText(text);
                    }
                });
            }
        });
        final TextView replacementView = findViewById(R.id.tv_takmil_replacement);
        replacementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReplacementDialog(Sabad_Takmil.this).setListener(new TextSubmitListener() {
                    @Override
                    public void onSubmit(String text) {
                        replacement = text;
                        replacementView.setText(text);
                    }
                });
            }
        });
        findViewById(R.id.bt_takmil_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
            }
        });
        // Until this reply arrives the radio group is empty, so a tap on submit only shows the
        // payment-method toast.
        loadInfo();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only when it still points to this instance, so a newer checkout
        // screen created in the meantime stays reachable by finishOrder.
        if (open == this) {
            open = null;
        }
        super.onDestroy();
    }

    private void loadInfo() {
        // Math.random() * 9000000000 floors to 0 through 8999999999. Adding 1000000000 gives
        // 1000000000 through 9999999999, always ten digits.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // "errordade" is the failure reply of HttpGetTask. A reply that is not JSON is
                // only logged and leaves the screen unfilled.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.problemload));
                    return;
                }
                try {
                    showInfo(new JSONObject(result));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true, this, "").execute(getString(R.string.url) + "/getTakmilInfo.php?uid=" + AppUtils.getUserId(this)
                + "&shopId=" + shopId + "&n=" + n);
    }

    private void showInfo(JSONObject info) {
        JSONArray times = info.optJSONArray("times");
        // A missing "times" array gives an empty spinner, and submitOrder then sends an empty
        // "zaman".
        String[] names = new String[times == null ? 0 : times.length()];
        for (int i = 0; i < names.length; i++) {
            // The text of the spinner item chosen here is sent later as "zaman".
            names[i] = times.optJSONObject(i).optString("name");
        }
        timeSpinner.setAdapter(new TypefaceArrayAdapter(this, R.layout.simple_spinner, names));

        JSONArray payments = info.optJSONArray("payments");
        // payIds and the buttons are reset together, so a second call cannot leave ids that no
        // longer match a button.
        payIds.clear();
        payGroup.removeAllViews();
        for (int i = 0; payments != null && i < payments.length(); i++) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is checked.
            // For example, three payments get ids 1, 2 and 3.
            button.setId(i + 1);
            button.setText(payments.optJSONObject(i).optString("name"));
            button.setTypeface(AppUtils.getAppTypeface(this));
            payGroup.addView(button);
            payIds.add(payments.optJSONObject(i).optString("id"));
        }

        // The delivery is free from free_above on; the payable total is worked out as the server does.
        long sum = Long.parseLong(cart.getSum(shopId));
        // optLong returns 0 for a missing key, and a threshold of 0 turns free delivery off.
        long freeAbove = info.optLong("free_above");
        // Example: with a sum of 120000 and free_above 100000, peyk is 0. With a sum of 80000,
        // peyk is peykprice. The total shown is sum + peyk + packing.
        long peyk = freeAbove > 0 && sum >= freeAbove ? 0 : info.optLong("peykprice");
        long packing = info.optLong("packing_price");
        String toman = getString(R.string.toman);
        ((TextView) findViewById(R.id.tv_takmil_sum)).setText("جمع سبد خرید: " + AppUtils.formatThousands("" + sum) + toman
                + "\nهزینه ارسال: " + AppUtils.formatThousands("" + peyk) + toman
                + "\nهزینه بسته‌بندی: " + AppUtils.formatThousands("" + packing) + toman
                + "\n" + getString(R.string.total_factor_price) + ": " + AppUtils.formatThousands("" + (sum + peyk + packing)) + toman);
    }

    private void submitOrder() {
        // Any id below 1 means no payment button is checked.
        if (payGroup.getCheckedRadioButtonId() < 1) {
            ToastHelper.showToast(this, "روش پرداخت را انتخاب کنید");
            return;
        }
        // Example: if the second button is checked, its id is 2, so payIds.get(1) is sent as
        // payType.
        final String payType = payIds.get(payGroup.getCheckedRadioButtonId() - 1);
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("submitSabad", "true")
                .appendQueryParameter("uid", AppUtils.getUserId(this))
                .appendQueryParameter("p", AppUtils.getLoginDefaultPass(this))
                .appendQueryParameter("shopId", shopId);
        // CartDatabase adds this shop's cart lines to the same query that the form fields go into.
        cart.appendOrderItems(builder, shopId);
        // Only the extras present are sent. The address step supplies addressId, address, lat and
        // lon, and the guest step supplies name, mobile and address.
        for (String key : new String[]{"addressId", "name", "mobile", "address", "lat", "lon"}) {
            if (getIntent().getStringExtra(key) != null) {
                builder.appendQueryParameter(key, getIntent().getStringExtra(key));
            }
        }
        builder.appendQueryParameter("zaman", timeSpinner.getSelectedItem() == null ? "" : timeSpinner.getSelectedItem().toString())
                .appendQueryParameter("payType", payType)
                .appendQueryParameter("tozihat", tozihat)
                .appendQueryParameter("replacement", replacement);

        // This is a fresh ten-digit number drawn in the same range as in loadInfo.
        long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        new HttpPostTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // The checks run in order, so a reply that holds both "@@" and "--" is shown as a
                // message and not treated as a placed order.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(getApplicationContext(), getString(R.string.error_dade));
                } else if (result.contains("@@")) {
                    ToastHelper.showToast(Sabad_Takmil.this, result.replace("@@", ""));
                } else if (result.contains("--")) {
                    orderPlaced(result, payType);
                } else {
                    ToastHelper.showToast(Sabad_Takmil.this, getString(R.string.problem));
                }
            }
        }, true, this, getString(R.string.sendingData), builder.build().getEncodedQuery())
                .execute(getString(R.string.url) + "/shoopingCart.php?n=" + n);
    }

    private void orderPlaced(String result, String payType) {
        // Example: the reply "ma1234ma--ok" is cut before "--" to "ma1234ma", and every "ma" is
        // then removed, leaving "1234".
        final String rahgiri = result.substring(0, result.indexOf("--")).replaceAll("ma", "");
        // payType is the "id" of the chosen payment from getTakmilInfo.php, so only the ids
        // "cheque" and "online" get their own branches.
        if (payType.equals("cheque")) {
            // SabadCheckPics uploads the cheque pictures, then empties the cart and calls finishOrder.
            Intent intent = new Intent(this, SabadCheckPics.class);
            intent.putExtra("result", result);
            intent.putExtra("shopId", shopId);
            startActivity(intent);
        } else if (payType.equals("online")) {
            // The bank page returns to Home, which empties the cart once the payment went through.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url) + "/payOrder.php?rahgiri="
                    + rahgiri + "&uid=" + AppUtils.getUserId(this))));
            // The checkout closes right after the payment page is opened, so returning from the
            // browser does not land on this form.
            finishOrder(this);
        } else {
            // With a shared cart, the lines kept under "0" are cleared instead of this shop's
            // lines.
            cart.clearCart(UserSession.sharedCart ? "0" : shopId);
            // The dialog cannot be cancelled, so the user leaves it through its buttons.
            final CustomAlertDialog dialog = new CustomAlertDialog(this, R.style.mydialog);
            dialog.setCancelable(false);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            // The text after "--" is the message, and each "##n" in it becomes a line break.
            dialog.setMessage(result.substring(result.indexOf("--") + 2).replaceAll("##n", "\n"));
            dialog.setPositiveButton(getString(R.string.back_home), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(Sabad_Takmil.this, Home.class));
                    // Home is started before finishOrder closes this screen and, through
                    // RESULT_OK, the step that opened it.
                    finishOrder(Sabad_Takmil.this);
                }
            });
            if (!UserSession.hideInvoice) {
                dialog.setNegativeButton(getString(R.string.show_factor), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new InvoiceDialog(Sabad_Takmil.this, rahgiri + "asli");
                    }
                });
            }
            dialog.show();
        }
    }
}
