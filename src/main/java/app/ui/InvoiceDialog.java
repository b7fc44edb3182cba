/*
 * Loads one invoice by id from the server and shows it in a dialog. The constructor starts an
 * HttpGetTask with a progress dialog; a failed request shows a toast, and a reply goes to
 * showFactor. showFactor parses the reply as a JSON object, copies its fields into the
 * dialog_showfactor views, adds one item_showfactor row per entry of the ordes array and shows the
 * dialog at full width.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDialog {

    Activity activity;

    /**
     * factorId is sent as the id query parameter and is not encoded here.
     */
    public InvoiceDialog(final Activity activity, String factorId) {

        this.activity = activity;

        // n is a random whole number from 1000000000 to 9999999999: Math.random() times 9000000000
        // lies in [0, 9000000000), is floored, then 1000000000 is added.
        long n = (long) (Math.floor(Math.random() * 9000000000L) + 1000000000L);

        // The request URL is the url string resource plus /getShowFactor.php with n and id;
        // HttpGetTask then appends its version parameter, and the result arrives on the UI thread.
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String str) {

                // "errordade" is the failure marker HttpGetTask passes instead of a reply.
                if (str.equals("errordade"))
                    ToastHelper.showToast (activity, "اتصال به اینترنت را بررسی کنید");
                else {
                    showFactor(str);
                }
            }
        }, true, activity, "").execute(activity.getString(R.string.url) + "/getShowFactor.php?n=" + n + "&id=" + factorId);
    }

    /**
     * Malformed JSON is caught and shown as a toast instead of the dialog.
     */
    private void showFactor(String response) {
        try {
            // optString returns an empty string for a missing key, so absent fields leave their
            // views blank instead of failing; only text that is not a JSON object reaches the
            // catch.
            JSONObject invoice = new JSONObject(response);

            final Dialog dialog;
            dialog = new Dialog(activity, R.style.DialogStyler);
            //using layout xml
            dialog.setContentView(R.layout.dialog_showfactor);

            ((TextView)dialog.findViewById(R.id.tvshopname)).setText(invoice.optString("adminName"));
            ((TextView)dialog.findViewById(R.id.tvcoderahgiri)).setText("کدرهگیری : " + invoice.optString("rahgiri"));
            ((TextView)dialog.findViewById(R.id.tv_order_zamantahvil)).setText(invoice.optString("date_tahvil"));
            ((TextView)dialog.findViewById(R.id.tv_order_date)).setText(invoice.optString("dates"));
            ((TextView)dialog.findViewById(R.id.tv_order_address)).setText(invoice.optString("address"));
            ((TextView)dialog.findViewById(R.id.tv_order_tel)).setText(invoice.optString("mobile"));


            String tax = invoice.optString("tax");
            // ln_tax is made visible only when the tax value is longer than two characters, e.g.
            // "" or "0" is skipped while "1500" is shown.
            if (tax.length() > 2) {
                ((TextView) dialog.findViewById(R.id.tv_order_tax)).setText(invoice.optString("tax"));
                dialog.findViewById(R.id.ln_tax).setVisibility(View.VISIBLE);
            }

            LinearLayout productsLayout = dialog.findViewById(R.id.ln_prods);
            // A missing ordes array adds no product rows.
            JSONArray orders = invoice.optJSONArray("ordes");

            if (orders != null) {
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject line = orders.optJSONObject(i);
                    View view = activity.getLayoutInflater().inflate(R.layout.item_showfactor, null);
                    ((TextView) view.findViewById(R.id.tv_itemfactor_prodname)).setText(line.optString("onvan"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_tedad)).setText(line.optString("tedad"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_price)).setText(line.optString("tak"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_pricetotal)).setText(line.optString("kol"));

                    ImageView img = view.findViewById(R.id.img_itemfactor);
                    // Each row's img value is a relative path, loaded by Glide from the url string
                    // resource plus that value.
                    Glide.with(activity).load(activity.getString(R.string.url) + line.optString("img")).into(img);

                    productsLayout.addView(view);
                }
            }

            ((TextView)dialog.findViewById(R.id.tvpayments)).setText(invoice.optString("payment"));
            ((TextView)dialog.findViewById(R.id.tv_order_delivery)).setText(invoice.optString("delivery"));
            ((TextView)dialog.findViewById(R.id.tv_order_tozihat)).setText(invoice.optString("tozihat"));
            ((TextView)dialog.findViewById(R.id.tv_order_numprods)).setText(invoice.optString("count"));
            ((TextView)dialog.findViewById(R.id.tv_order_pricesend)).setText(invoice.optString("peykprice"));
            ((TextView)dialog.findViewById(R.id.tv_order_packingprice)).setText(invoice.optString("packing_price"));
            ((TextView)dialog.findViewById(R.id.tv_order_total)).setText(invoice.optString("totalWithouOff"));
            ((TextView)dialog.findViewById(R.id.tv_order_totalpay)).setText(invoice.optString("total"));
            ((TextView)dialog.findViewById(R.id.tv_order_shoar)).setText(invoice.optString("shoar"));

            //set width for dialog
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            //set height for dialog
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window attributes are copied first so other settings are kept; only width, which
            // fills the screen, and height, which wraps the content, are changed.
            WindowManager.LayoutParams params= new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = width;
            params.height = height;

            //display dialog
            dialog.show();
            dialog.getWindow().setAttributes(params);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.showToast(activity, activity.getString(R.string.error_dade));
        }
    }
}
