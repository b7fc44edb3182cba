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

/**
 * Loads one invoice by id and shows it in a dialog. All the work starts from the constructor.
 */
public class InvoiceDialog {

    Activity activity;

    public InvoiceDialog(final Activity activity, String factorId) {

        this.activity = activity;

        // A random number from 1000000000 to 9999999999, so repeated requests for the same id use
        // different URLs.
        long n = (long) (Math.floor(Math.random() * 9000000000L) + 1000000000L);

        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String str) {

                // "errordade" is the value HttpGetTask passes on any failure; a toast is shown
                // instead of the dialog.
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
            JSONObject gj = new JSONObject(response);

            final Dialog dialog;
            dialog = new Dialog(activity, R.style.DialogStyler);
            //using layout xml
            dialog.setContentView(R.layout.dialog_showfactor);

            ((TextView)dialog.findViewById(R.id.tvshopname)).setText(gj.optString("adminName"));
            ((TextView)dialog.findViewById(R.id.tvcoderahgiri)).setText("کدرهگیری : " + gj.optString("rahgiri"));
            ((TextView)dialog.findViewById(R.id.tv_order_zamantahvil)).setText(gj.optString("date_tahvil"));
            ((TextView)dialog.findViewById(R.id.tv_order_date)).setText(gj.optString("dates"));
            ((TextView)dialog.findViewById(R.id.tv_order_address)).setText(gj.optString("address"));
            ((TextView)dialog.findViewById(R.id.tv_order_tel)).setText(gj.optString("mobile"));


            String tax = gj.optString("tax");
            // The tax row shows only for values longer than two characters. optString gives "" for
            // a missing key, which keeps the row hidden.
            if (tax.length() > 2) {
                ((TextView) dialog.findViewById(R.id.tv_order_tax)).setText(gj.optString("tax"));
                dialog.findViewById(R.id.ln_tax).setVisibility(View.VISIBLE);
            }

            LinearLayout lnprods = dialog.findViewById(R.id.ln_prods);
            // The key is "ordes" as written. optJSONArray returns null when it is absent or not an
            // array, and then no product rows are added.
            JSONArray orders = gj.optJSONArray("ordes");

            if (orders != null) {
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject oj = orders.optJSONObject(i);
                    View view = activity.getLayoutInflater().inflate(R.layout.item_showfactor, null);
                    ((TextView) view.findViewById(R.id.tv_itemfactor_prodname)).setText(oj.optString("onvan"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_tedad)).setText(oj.optString("tedad"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_price)).setText(oj.optString("tak"));
                    ((TextView) view.findViewById(R.id.tv_itemfactor_pricetotal)).setText(oj.optString("kol"));

                    ImageView img = (ImageView) view.findViewById(R.id.img_itemfactor);
                    // The image path is appended to the base url string resource.
                    Glide.with(activity).load(activity.getString(R.string.url) + oj.optString("img")).into(img);

                    lnprods.addView(view);
                }
            }

            ((TextView)dialog.findViewById(R.id.tvpayments)).setText(gj.optString("payment"));
            ((TextView)dialog.findViewById(R.id.tv_order_delivery)).setText(gj.optString("delivery"));
            ((TextView)dialog.findViewById(R.id.tv_order_tozihat)).setText(gj.optString("tozihat"));
            ((TextView)dialog.findViewById(R.id.tv_order_numprods)).setText(gj.optString("count"));
            ((TextView)dialog.findViewById(R.id.tv_order_pricesend)).setText(gj.optString("peykprice"));
            ((TextView)dialog.findViewById(R.id.tv_order_packingprice)).setText(gj.optString("packing_price"));
            ((TextView)dialog.findViewById(R.id.tv_order_total)).setText(gj.optString("totalWithouOff"));
            ((TextView)dialog.findViewById(R.id.tv_order_totalpay)).setText(gj.optString("total"));
            ((TextView)dialog.findViewById(R.id.tv_order_shoar)).setText(gj.optString("shoar"));

            //set width for dialog
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            //set height for dialog
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Copies the current window attributes and overrides only the size: full width, height
            // wrapping the content.
            WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = width;
            lp.height = height;

            //display dialog
            dialog.show();
            // Set after show() so the size applies to the shown window.
            dialog.getWindow().setAttributes(lp);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastHelper.showToast(activity, activity.getString(R.string.error_dade));
        }
    }
}
