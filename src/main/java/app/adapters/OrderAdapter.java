/*
 * Binds a list of OrderItem rows into item_order views and wires each row's buttons to dialogs and
 * server calls. The constructor reads four display switches once: the confirm, receive and delete
 * switches come from boolean resources, and the seller-name switch comes from
 * AppUtils.isMultiseller. onBindViewHolder checks those switches against each item's string flags
 * to decide which buttons show. Click handlers capture the bound item or the button's tag.
 * Callbacks from CommentDialog, HttpGetTask and HttpPostTask change the shared orders list in
 * place and then call notifyDataSetChanged so the rows redraw. The context passed in must be an
 * Activity, because the constructor casts it.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.OrderDetails;
import com.obtedor.alibabafood.R;

import app.ui.ChoiceListener;
import app.ui.CommentDialog;
import app.ui.HttpGetTask;
import app.ui.HttpPostTask;
import app.ui.InvoiceDialog;
import app.ui.MessageDialog;
import app.ui.PeykPositionOpener;
import app.ui.OrderConfirmedListener;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import app.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private LayoutInflater inflater;
    /**
     * This list is read on every bind and changed by the click callbacks. It may be null until
     * addItems runs, and getItemCount treats null as empty.
     */
    private List<OrderItem> orders;
    private Context context;
    private Typeface typeface;
    private Activity activity;
    private Boolean showSellerName;
    /**
     * The constructor overwrites these defaults from resources, so the initial values matter only
     * before construction finishes.
     */
    private Boolean showConfirmButton = false;
    private Boolean showReceiveButton = false;
    private Boolean showDeleteButton = false;// displayDeleleOrder

    public OrderAdapter(Context context, List<OrderItem> orders) {
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
        this.context = context;
        this.typeface = AppUtils.getAppTypefaceFromContext(context);
        // A non-Activity context, such as an application context, throws ClassCastException here.
        // The activity is used later for strings, inflaters and dialogs.
        this.activity = (Activity) context;
        // The button switches are read only once, here, so a resource change needs a new adapter
        // to take effect.
        this.showConfirmButton = context.getResources().getBoolean(R.bool.show_confirm_delivery_bt_in_orders);
        this.showReceiveButton = context.getResources().getBoolean(R.bool.orders_nazarsanji_daryaft);
        this.showDeleteButton = context.getResources().getBoolean(R.bool.displayDeleleOrder);
        this.showSellerName = AppUtils.isMultiseller(this.context);
    }

    /**
     * When no list is held yet, this adopts the given list itself; otherwise it appends to the
     * held list. Later appends therefore change the caller's list, and that list must support
     * addAll.
     */
    public void addItems(List<OrderItem> newItems) {
        if (this.orders == null) {
            this.orders = newItems;
        } else {
            this.orders.addAll(newItems);
        }
        notifyDataSetChanged();
        notifyItemInserted(this.orders.size());
    }


    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, final int position) {
        // item is final, so the listeners created below keep this row's order even if the holder
        // is later rebound.
        final OrderItem item = orders.get(position);

        //set info
        if (this.showSellerName) {
            holder.sellerLayout.setVisibility(View.VISIBLE);
            holder.sellerText.setText(item.getSellerName());
        }
        holder.paymentText.setText(item.getPayment());
        // The price is formatted by AppUtils.formatThousands, then the toman string and a trailing
        // space are appended.
        holder.priceText.setText(
                AppUtils.formatThousands(item.getPrice()) +
                        activity.getString(R.string.toman) + " "
        );
        holder.dateText.setText(item.getDate());
        holder.statusText.setText(item.getStatusText());

        holder.codeText.setText(item.getOrderCode());

        // The peyk button shows only when the flag is exactly "1". The opener's URL is the url
        // string resource plus peykPosition.php with this order's id.
        if (item.getPeykFlag().equals("1")) {
            holder.peykButton.setVisibility(View.VISIBLE);
            holder.peykButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PeykPositionOpener((Activity) context, context.getString(R.string.url) + "/admin/peykPosition.php?codeRahgiri2=" + item.getOrderId() + "&mb=true&app=true");
                }
            });
        } else {
            holder.peykButton.setVisibility(View.GONE);
        }

        // The repeat button is always hidden by this adapter.
        holder.repeatButton.setVisibility(View.GONE);
        // The order id is stored in the button tag and read back when the button is clicked, so
        // the click acts on the order bound most recently.
        holder.invoiceButton.setTag(item.getOrderId());
        holder.invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InvoiceDialog(activity, holder.invoiceButton.getTag().toString());

            }
        });
        // The later condition sets the visibility again in both of its branches, so that condition
        // decides the final state. It hides the button for status "30" or "4" or payment id "2".
        if (this.showDeleteButton) {
            if (item.getStatusCode().equals("4")) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.deleteButton.setTag(item.getOrderId());

            // hidden for status 30 or 4, or for payment 2
            if (item.getStatusCode().equals("30") || item.getPaymentId().equals("2") || item.getStatusCode().equals("4")) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Receive mode takes precedence over confirm mode: when both resources are true, only the
        // CommentDialog path is wired. When both are false, this method leaves the confirm
        // button's visibility unchanged.
        if (this.showReceiveButton) {
            if (!item.getReceived().equals("1"))
            {
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setTag(item.getOrderId());
                holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CommentDialog gets the order id from the tag. Its callback marks the
                        // matching order as received and redraws the list, so the button is hidden
                        // on the next bind.
                        CommentDialog commentDialog = new CommentDialog(context, holder.confirmButton.getTag().toString());
                        commentDialog.setListener(new OrderConfirmedListener() {
                            @Override
                            public void onOrderConfirmed(String orderId) {
                                // Only the first order with this orderId is updated.
                                for (int i = 0; i < orders.size(); i++) {
                                    if (orders.get(i).getOrderId().equals(orderId)) {
                                        orders.get(i).setReceived("1");
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                holder.confirmButton.setVisibility(View.GONE);
            }
        } else if (this.showConfirmButton) {
            // A confirmed value of exactly "1" hides the button; any other value, such as "0",
            // shows it; null throws.
            if (!item.getConfirmed().equals("1")) {
                holder.confirmButton.setVisibility(View.VISIBLE);
                holder.confirmButton.setTag(item.getOrderId());
                holder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final MessageDialog dialog = new MessageDialog((Activity) context, "", context.getString(R.string.have_your_receved_this_order));
                        dialog.setType(MessageDialog.COLOR_WARNING);
                        dialog.setOkText(context.getString(R.string.yes));
                        dialog.setCancelText(context.getString(R.string.no));
                        dialog.setListener(new ChoiceListener() {
                            @Override
                            public void onChoice(int clickedButton) {
                                // Choice 1 dismisses the dialog and sends the confirmation
                                // request. Choice 2 only dismisses. Any other value does nothing.
                                if (clickedButton == 1) {
                                    dialog.dismiss();
                                    // n is a 10-digit number from 1000000000 to 9999999999.
                                    // Math.random() times 9000000000 floors to at most 8999999999,
                                    // and then 1000000000 is added; for example, 0.25 gives
                                    // 2250000000 + 1000000000 = 3250000000.
                                    long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                                    // The GET URL is the url resource plus confrimDelOrder.php,
                                    // with the tag's order id, n, and the user id from
                                    // AppUtils.getUserId.
                                    new HttpGetTask(new TextSubmitListener() {
                                        @Override
                                        public void onSubmit(String text) {
                                            // Only the exact replies "errordade" and "ok" are
                                            // handled. Any other reply leaves the list unchanged
                                            // and shows no message.
                                            if (text.equals("errordade")) {
                                                ToastHelper.showToast(context, context.getString(R.string.error_dade));
                                            } else if (text.equals("ok")) {
                                                // The first order whose id matches the button tag is
                                                // marked confirmed; the redraw then rebinds the row
                                                // and hides its button.
                                                for (int i = 0; i < orders.size(); i++) {
                                                    if (orders.get(i).getOrderId().equals(holder.confirmButton.getTag().toString())) {
                                                        orders.get(i).setConfirmed("1");
                                                        notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }, true, (Activity) context, "").execute(
                                            context.getString(R.string.url) +
                                                    "/confrimDelOrder.php?id=" +
                                                    holder.confirmButton.getTag().toString() +
                                                    "&n=" +
                                                    n +
                                                    "&uid=" +
                                                    AppUtils.getUserId(context)
                                    );
                                }
                                if (clickedButton == 2) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();

                    }
                });
            } else {
                holder.confirmButton.setVisibility(View.GONE);
            }
        }


        // The details row opens OrderDetails with the order code, not the order id, under the
        // "rahgiri" extra.
        holder.detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent details = new Intent(context, OrderDetails.class);
                details.putExtra("rahgiri", item.getOrderCode());
                context.startActivity(details);
            }
        });

        //downloads
        holder.downloadsLayout.setVisibility(View.GONE);
        // Rows added by an earlier bind of this recycled holder are cleared first, so download
        // rows do not pile up.
        holder.downloadsLayout.removeAllViews();
        // A length above 3 skips short strings such as "" or "[]" (2 characters) and parses, for
        // example, "[{}]" (4 characters). A null string throws here.
        if (item.getDownloadJson().length() > 3) {
            try {
                // If parsing throws, the stack trace is printed and the section stays hidden,
                // because the VISIBLE call below is skipped.
                JSONArray dlArr = new JSONArray(item.getDownloadJson());

                for (int j = 0; j < dlArr.length(); j++) {
                    // Each row's listener captures its own jobj, so each button opens that entry's
                    // "dllink".
                    JSONObject jobj = dlArr.optJSONObject(j);
                    View dlRow = activity.getLayoutInflater().inflate(R.layout.item_order_dlfile, null);
                    ((TextView) dlRow.findViewById(R.id.tv_itemorder)).setText(jobj.optString("fileDlName"));
                    dlRow.findViewById(R.id.bt_itemorder).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Any exception from Uri.parse or startActivity, such as no app able
                            // to handle the link, shows the incorrect-link toast instead of
                            // crashing.
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(jobj.optString("dllink")));
                                context.startActivity(i);
                            } catch (Exception e) {
                                ToastHelper.showToast(context, context.getString(R.string.incorrect_download_link));
                            }
                        }
                    });
                    holder.downloadsLayout.addView(dlRow);
                }
                holder.downloadsLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        //cancel order
        if (item.getCancelable() == 1)
        {
            // The cancel button shows only when cancelable is exactly 1; OrderItem's int default
            // of 0 hides it.
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    final MessageDialog dialog = new MessageDialog(activity, "", "آیا از لغو سفارش مطمئن هستید ؟ ");
                    dialog.setType(MessageDialog.COLOR_WARNING);
                    dialog.setOkText("بله");
                    dialog.setCancelText("خیر");
                    dialog.setListener(new ChoiceListener() {
                        @Override
                        public void onChoice(int clickedButton) {
                            if (clickedButton == 1) {
                                dialog.dismiss();
                                // n is built the same way as for the confirmation request and is
                                // sent in the POST URL.
                                long n = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
                                // The form body holds the uid from UserSession, the login default
                                // pass from AppUtils, a fixed statusID, orderId "0", and this
                                // order's id under RahgigiCode. getEncodedQuery turns these into a
                                // percent-encoded key=value&... string.
                                String data = new Uri.Builder()
                                        .appendQueryParameter("uid", UserSession.uid)
                                        .appendQueryParameter("pass", AppUtils.getLoginDefaultPass(activity))
                                        .appendQueryParameter("statusID", "10")
                                        .appendQueryParameter("orderId", "0")
                                        .appendQueryParameter("submit", "true")
                                        .appendQueryParameter("RahgigiCode", item.getOrderId())
                                        .build().getEncodedQuery();
                                new HttpPostTask(new TextSubmitListener() {
                                    @Override
                                    public void onSubmit(String text) {
                                        // Any response other than "errordade" counts as success
                                        // and removes the cancelled order's row.
                                        if (text.equals("errordade"))
                                            ToastHelper.showToast(activity, "اتصال اینترنت را بررسی کنید");
                                        else {
                                            // The removal matches by reference, because OrderItem
                                            // does not override equals, so only this exact object
                                            // leaves the list.
                                            orders.remove(item);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, true, activity, "", data).execute(activity.getString(R.string.url) + "/admin/updateOrderStatus.php?n=" + n);
                            }
                            if (clickedButton == 2)
                                dialog.dismiss();
                        }
                    });
                    dialog.show();


                }
            });
        } else {
            holder.cancelButton.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        if (orders == null) {
            return 0;
        } else {
            return orders.size();
        }
    }

    /**
     * The holder is non-static so it can read the adapter's typeface. onCreateViewHolder creates
     * it after the constructor has set typeface.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView sellerText;
        TextView statusText;
        TextView dateText;
        TextView priceText;
        TextView paymentText;
        Button invoiceButton;
        Button peykButton;
        Button repeatButton;
        Button deleteButton;
        Button confirmButton;
        Button cancelButton;
        RelativeLayout detailsLayout;
        RelativeLayout statusLayout;
        LinearLayout downloadsLayout;
        RelativeLayout sellerLayout;

        public OrderViewHolder(View view) {
            super(view);

            codeText = view.findViewById(R.id.tv_order_code);
            statusText = view.findViewById(R.id.tv_order_stat);
            dateText = view.findViewById(R.id.tv_order_date);
            priceText = view.findViewById(R.id.tv_order_pricekol);
            paymentText = view.findViewById(R.id.tv_order_payment);
            sellerText = view.findViewById(R.id.tv_order_sellername);
            sellerLayout = view.findViewById(R.id.rl_order_sellername);
            detailsLayout = view.findViewById(R.id.ln_order_details);
            downloadsLayout = view.findViewById(R.id.ln_orders_dls);

            invoiceButton = view.findViewById(R.id.show_factor);
            invoiceButton.setTypeface(typeface);
            // The guest and hideDetails flags are read only when the holder is created, so a later
            // UserSession change affects only new holders. statusLayout is looked up only for
            // guests and stays null otherwise.
            if (UserSession.isGuest)
            {
                invoiceButton.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.GONE);
                statusLayout = view.findViewById(R.id.ln_orders_stat);
                statusLayout.setVisibility(View.GONE);
            } else {
                invoiceButton.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.VISIBLE);
            }
            // This check runs after the guest branch, so it hides details even when that branch
            // has just made them visible.
            if (UserSession.hideDetails)
            {
                detailsLayout.setVisibility(View.GONE);
            }
            deleteButton = view.findViewById(R.id.delete);
            deleteButton.setTypeface(typeface);

            cancelButton = view.findViewById(R.id.bt_cancelorder);
            cancelButton.setTypeface(typeface);

            confirmButton = view.findViewById(R.id.confirm);
            confirmButton.setTypeface(typeface);

            repeatButton = view.findViewById(R.id.repeat);
            repeatButton.setTypeface(typeface);

            peykButton = view.findViewById(R.id.show_peyk);
            peykButton.setTypeface(typeface);
        }
    }
}
