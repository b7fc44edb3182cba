/*
 * Binds each CartShop to a row that shows its logo, name, item count and total, and wires three
 * buttons. The order button checks the login rule and stores the shop id. It then sends that
 * shop's cart sum to the server's minOrder job. An "ok" reply opens one of two screens, chosen by
 * the stored user id, and a reply containing "#err" shows a warning dialog. A login requirement
 * and the details button report back through the TextCallback. All rows share one cart database,
 * opened in the constructor and closed when the adapter is detached.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.CartDatabase;
import app.ui.ChoiceListener;
import app.ui.HttpGetTask;
import app.ui.MessageDialog;
import app.ui.CartShop;
import app.ui.TextCallback;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.SabadAddress;
import com.obtedor.alibabafood.SabadKharid_s1;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists the shops in the cart.
 */
public class CartShopAdapter extends RecyclerView.Adapter<CartShopAdapter.ShopHolder> {

    private LayoutInflater inflater;
    private List<CartShop> shops;
    private Typeface typeface;
    /**
     * Only checkMinOrder reads it, to get the shop's cart sum as a string.
     */
    private CartDatabase dbHelper;
    /**
     * Receives "login" when an order needs sign-in, or a shop id when details is tapped.
     */
    private TextCallback listener;
    private Context context;

    /**
     * With a null context every field stays null. A non-null context must be an Activity, and the
     * cart database is opened here and closed when the list lets the adapter go.
     */
    public CartShopAdapter(Context context, List<CartShop> shops, TextCallback listener) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.shops = shops;
            this.context = context;
            this.typeface = AppUtils.getAppTypeface((Activity) context);
            this.dbHelper = new CartDatabase(this.context);
            this.dbHelper.open();
            this.listener = listener;
        }
    }

    /**
     * Shows the progress bar in place of the order button until the server replies. The sum string
     * must parse as an int, or parseInt throws before any view changes. A reply that matches none
     * of the cases below changes nothing but the button and bar.
     */
    private void checkMinOrder(final String shopId, final String shopName, final ProgressBar progressBar, final TextView orderButton) {
        int orderPrice = Integer.parseInt(this.dbHelper.getSum(shopId));
        orderButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The URL is the base url string plus getJobs.php with job=minOrder, the sum as jam and
        // the shop id. For example, a sum of 150000 for shop 7 ends in
        // job=minOrder&jam=150000&shopId=7.
        new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // An exact "errordade" reply only shows the error toast.
                if (result.equals("errordade")) {
                    ToastHelper.showToast(context, context.getString(R.string.error_dade));
                } else {
                    if (result.equals("ok")) {
                        Intent intent;
                        // A stored user id of "0" opens SabadKharid_s1 with "for" set to "new".
                        // Any other id opens SabadAddress with the shop's id and name.
                        if (AppUtils.getUserId(context).equals("0")) {
                            intent = new Intent(context, SabadKharid_s1.class);
                            intent.putExtra("for", "new");
                        } else {
                            intent = new Intent(context, SabadAddress.class);
                            intent.putExtra("shopId", shopId);
                            intent.putExtra("shopName", shopName);
                        }
                        context.startActivity(intent);
                    } else if (result.contains("#err")) {
                        // The "#err" marker is removed, and the rest of the reply becomes the
                        // dialog's message.
                        final MessageDialog dialog = new MessageDialog((Activity) context, "", result.replace("#err", ""));
                        dialog.setType(MessageDialog.COLOR_WARNING);
                        dialog.setOkText(context.getString(R.string.ok));
                        dialog.setListener(new ChoiceListener() {
                            @Override
                            public void onChoice(int code) {
                                // Only choice code 1 closes the dialog here.
                                if (code == 1) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                }
                // Runs after every reply branch, so the button comes back even after an error or
                // an ignored reply.
                orderButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }, false, (Activity) this.context, context.getString(R.string.loading)).execute(
                context.getString(R.string.url) + "getJobs.php?job=minOrder&jam=" + orderPrice + "&shopId=" + shopId);
    }

    @Override
    public void onBindViewHolder(final ShopHolder holder, int position) {
        final CartShop shop = shops.get(position);

        String logoUrl = shop.getLogo();
        // Logo names longer than five characters are loaded with Glide from the Opitures path
        // under the base url. Shorter ones, including an empty name, show the launcher icon. A
        // null logo would throw on length().
        if (logoUrl.length() > 5) {
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + logoUrl).into(holder.shopImage);
        } else {
            holder.shopImage.setImageDrawable(ContextCompat.getDrawable(this.context, R.mipmap.ic_launcher));
        }

        holder.titleView.setText(shop.getName());
        // The two label lines sit beside the two value lines written into priceView.
        holder.productsView.setText(context.getString(R.string.num_of_prods) + "\n" + context.getString(R.string.order_price));
        // First line is getItemCount(), second line is getTotal() as a thousands-formatted integer
        // followed by the currency label.
        holder.priceView.setText(shop.getItemCount() + "\n" +
                AppUtils.formatThousands(AppUtils.toIntegerString(shop.getTotal())) + context.getString(R.string.toman) + " ");

        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order goes ahead when isKharidBaSabtenam returns false or the user id is not
                // "0". For example, with that setting true and user id "0", only the "login"
                // callback fires.
                if (!AppUtils.isKharidBaSabtenam(context) || !AppUtils.getUserId(context).equals("0")) {
                    // The shop id is stored before the server check starts.
                    AppUtils.saveShopId(context, shop.getShopId());
                    checkMinOrder(shop.getShopId(), shop.getName(), holder.loadingBar, holder.orderButton);
                } else {
                    listener.onResult("login");
                }
            }
        });

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is stored first, then handed to the listener.
                AppUtils.saveShopId(context, shop.getShopId());
                listener.onResult(shop.getShopId());
            }
        });

        holder.freeDeliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the shop id to showMarzPost; nothing else happens on this tap.
                AppUtils.showMarzPost(context, shop.getShopId());
            }
        });
    }

    @Override
    public ShopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets the RecyclerView attach the row itself.
        View view = this.inflater.inflate(R.layout.sabads2_row, parent, false);
        return new ShopHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list, as left by a null context, gives zero rows.
        return shops == null ? 0 : shops.size();
    }

    /** Closes the cart database opened by the constructor once the list lets this adapter go. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (dbHelper != null) {
            dbHelper.closeDb();
        }
    }

    /**
     * Inner rather than static so it can read the adapter's typeface. Each row's views are looked
     * up once, and the typeface is applied to every text view.
     */
    class ShopHolder extends RecyclerView.ViewHolder {
        CircleImageView shopImage;
        TextView titleView, freeDeliveryButton, priceView, productsView, orderButton, detailsButton;
        ProgressBar loadingBar;

        public ShopHolder(View itemView) {
            super(itemView);
            this.shopImage = itemView.findViewById(R.id.img);
            this.loadingBar = itemView.findViewById(R.id.pg_loading);

            this.titleView = itemView.findViewById(R.id.tv_onvan);
            this.titleView.setTypeface(typeface);

            this.freeDeliveryButton = itemView.findViewById(R.id.tv_free_peyk);
            this.freeDeliveryButton.setTypeface(typeface);

            this.priceView = itemView.findViewById(R.id.tv_val);
            this.priceView.setTypeface(typeface);

            this.productsView = itemView.findViewById(R.id.tv_onvans);
            this.productsView.setTypeface(typeface);

            this.orderButton = itemView.findViewById(R.id.tv_nahaie);
            this.orderButton.setTypeface(typeface);

            this.detailsButton = itemView.findViewById(R.id.tv_joziyat);
            this.detailsButton.setTypeface(typeface);
        }
    }
}
