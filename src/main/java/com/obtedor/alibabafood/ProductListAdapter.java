/*
 * Feeds product rows and an optional categories header to a RecyclerView, and turns taps on those
 * rows into cart changes. getItemViewType picks a numeric code for each position,
 * onCreateViewHolder maps that code to a layout, and onBindViewHolder fills either the header from
 * categoriesJson or a product row from the items list. Product rows read their counts and prices
 * from the shared cartManager. Row buttons go through changeCount and addToCart, while a tap on
 * the row body opens either a details screen or a dialog built by showProductDialog and kept
 * current by updateCartControls. Each path that edits the cart writes CartDatabase, updates the
 * matching ItemDetails count, asks the adapter to rebind, and notifies the context and
 * totalChangeListener.
 */
package com.obtedor.alibabafood;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import app.util.AppUtils;

import com.innodroid.expandablerecycler.ExpandableRecyclerAdapter;

import app.ui.CartDatabase;
import app.ui.HttpGetTask;
import app.ui.ItemDetails;
import app.ui.CartChangeListener;
import app.ui.ImagePagerFrame;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for product rows, with an optional categories header at row 0. It reads and writes cart
 * state through CartDatabase, both while binding and on every tap. The context must be an Activity
 * that implements CartChangeListener, because it is cast to both.
 */
public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read on every getItemViewType call. When true, row 0 gets code 255 and every other row gets
     * 333, and hasHeader and defaultViewType are ignored. Because the field is public and has no
     * setter, changing it after rows exist needs a notifyDataSetChanged() from the caller before
     * the new layouts appear.
     */
    public boolean specialMode = false;
    /**
     * restaurantMode is set for restaurant listings ("restuan" 1). When true, rows use
     * sabadrow_resturan, show descriptions and apply the availability checks that depend on it.
     */
    public Boolean restaurantMode = false;

    /**
     * Set only by the constructor, and only when it is non-null. It is cast to Activity when a
     * request is started and to CartChangeListener after cart edits. Those casts happen at the
     * moment of use, so a context of the wrong type fails with ClassCastException only when the
     * first tap or request runs, not at construction.
     */
    Context context;
    /**
     * Read only inside the ProductViewHolder constructor. Changing it through setCardFullWidth
     * therefore affects only holders created afterwards, and holders that already exist keep their
     * old card width.
     */
    Boolean cardFullWidth = false;
    /**
     * Stays 0 unless setDefaultViewType is called. In onCreateViewHolder, 0 and any code other
     * than 1, 2, 222, 255 and 333 inflate sabadrow_hor_normal.
     */
    private int defaultViewType;
    /**
     * Taken from AppUtils.isDetailsInsteadDialog. When true, a tap on the row body opens the
     * Detailss screen instead of showProductDialog, and goInLayout is made neither clickable nor
     * focusable during binding.
     */
    Boolean clickDisabled;
    /**
     * Taken from AppUtils.isShowcaseMode. When true, it hides ln_selling in each new row holder
     * and ln_big_products_sabad in the product dialog, which removes the visible cart controls
     * from both places.
     */
    Boolean hideCartButton;
    /**
     * When true, position 0 is the header, so getItemCount adds one row. onBindViewHolder and
     * ProductViewHolder.onClick then subtract one before indexing items. For example, adapter
     * position 3 reads items.get(2).
     */
    Boolean hasHeader = false;
    /**
     * The adapter-wide cart store. It is opened in initCartManager and reopened during binding if
     * it has been closed. showProductDialog and updateCartControls each open their own extra
     * CartDatabase instances, so several instances can read and write the same cart at once.
     */
    CartDatabase cartManager;
    Typeface typeface;
    /**
     * JSON text whose "cats" array fills the header. While it is null, binding the header does
     * nothing, so the card and title keep whatever visibility the act_products_header layout gives
     * them.
     */
    String categoriesJson;
    /**
     * An optional second listener. Every cart edit calls it after the context's onCartChanged, and
     * only when it is non-null.
     */
    public CartChangeListener totalChangeListener;

    /**
     * Read from the R.bool.multiseller resource. The add buttons check it together with
     * getShopOpen(), so a closed shop blocks adding only when this flag is true. The dialog's
     * seller card is controlled separately by AppUtils.isMultiseller(context).
     */
    Boolean multiSeller = false;

    /**
     * The same list object the caller passed in. The constructor and addItems assign it by
     * reference, so later changes by the caller show up here. Count edits call setCount on these
     * entries, so those changes are visible to the caller too.
     */
    private List<ItemDetails> items;
    /**
     * Center crop with rounded corners of 10 on every side. Only regular product rows use it; the
     * "-255" and "-266" rows load their images through Glide without these options.
     */
    private RequestOptions imageOptions;
    private LayoutInflater inflater;

    /**
     * With a null context nothing is set, so items stays null and getItemCount() reports 0 rows.
     */
    public ProductListAdapter(Context context, List<ItemDetails> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.typeface = AppUtils.getSansTypeface(context);
            this.context = context;
            // This must come after the context is stored, because initCartManager builds its
            // CartDatabase from the context field.
            this.initCartManager();
            this.clickDisabled = AppUtils.isDetailsInsteadDialog(context);
            this.hideCartButton = AppUtils.isShowcaseMode(context);
            this.multiSeller = this.context.getResources().getBoolean(R.bool.multiseller);
            this.imageOptions = new RequestOptions();
            // Glide applies the transforms in the order given, so the image is first cropped to
            // the view's shape and then its corners are rounded.
            this.imageOptions.centerCrop().transform(new CenterCrop(), new GranularRoundedCorners(10.0F, 10.0F, 10.0F, 10.0F));
        }
    }

    /**
     * Fills and shows the big_product dialog for one item. The name, seller card, price, favorite
     * icon and cart controls are set straight away, while the description text and the image
     * gallery are filled later when the getProdImages.php reply arrives. rowPosition is an index
     * into items. It comes from goInLayout's search index or from the header-adjusted holder
     * position, and it is used to refresh that row when the dialog changes the count.
     */
    private void showProductDialog(ItemDetails item, int rowPosition) {

        String id = item.getId();

        // A separate CartDatabase used for the favorite checks and for reading the count inside
        // this dialog. The field cartManager stays in use for the other rows.
        final CartDatabase dialogCart = new CartDatabase(context);
        dialogCart.open();


        final Dialog dialog = new Dialog(this.context, R.style.DialogStyler);
        dialog.setContentView(R.layout.big_product);

        // This hides only the container. updateCartControls still runs below and fills the views
        // inside it.
        if (hideCartButton)
            dialog.findViewById(R.id.ln_big_products_sabad).setVisibility(View.GONE);

        TextView title = dialog.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText(item.getName());

        TextView tozih = dialog.findViewById(R.id.tozih);
        tozih.setTypeface(typeface);

        // The seller card, the inner layout and the seller name image all get the same fixed
        // color. A tap on the card calls AppUtils.openShop with the item's getAdminId().
        if (AppUtils.isMultiseller(context)) {
            // لینک فروشنده
            CardView sellerCard = dialog.findViewById(R.id.cv_bigprod_seller);
            sellerCard.setVisibility(View.VISIBLE);
            sellerCard.setCardBackgroundColor(Color.parseColor("#EE5629"));
            dialog.findViewById(R.id.ln_inside).setBackgroundColor(Color.parseColor("#EE5629"));

            sellerCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.openShop(context, item.getAdminId());
                }
            });
            dialog.findViewById(R.id.img_bigprod_sellername).setBackgroundColor(Color.parseColor("#EE5629"));
        }

        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        // Price rule with getBulkCount() 3: a cart count of 3 or more shows getBulkPrice(), and a
        // count of 2 shows getPrice(). Each price is passed through formatThousands and followed
        // by the toman string.
        float count = dialogCart.getCartCount(item.getId());
        if (count >= item.getBulkCount() && item.getBulkCount() > 0) {
            price.setText(AppUtils.formatThousands(item.getBulkPrice() + "") + context.getString(R.string.toman) + " ");
        }
        else if (item.getPrice().length()>1 && count < item.getBulkCount())
            price.setText(AppUtils.formatThousands(item.getPrice()) +context.getString(R.string.toman) + " ");

        final String imageUrl = item.getImage();


        // Math.random() is below 1, so the floor is at most 8999999999. n therefore falls between
        // 1000000000 and 9999999999, and each request carries a newly drawn value in its query
        // string.
        long n =(long) Math.floor(Math.random() * 9000000000L) +  1000000000L;
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // Any reply other than the literal "errordade" is parsed. For that literal reply
                // nothing changes, so the loading indicator stays visible and the slideshow frame
                // stays hidden.
                if (!result.equals("errordade")) {
                    try {
                        JSONObject json = new JSONObject(result);

                        if (AppUtils.isMultiseller(context)) {
                            // The reply can arrive after the dialog has been closed, so the seller
                            // name is written only while the dialog is still showing.
                            if (dialog != null && dialog.isShowing()) {
                                ((TextView) dialog.findViewById(R.id.tv_bigprod_sellername)).setText("فروشنده : " + json.optString("adminName"));
                            }
                        }

                        // The "tozih" field is read as HTML. If the field is missing, optString
                        // gives an empty string.
                        tozih.setText(Html.fromHtml(json.optString("tozih")));
                        JSONArray imgs = json.optJSONArray("images");
                        if (imgs!=null) {
                            // Each entry's "img" string goes into the array in reply order, and
                            // the array is handed to ImagePagerFrame along with this dialog.
                            String[] images = new String[imgs.length()];
                            for (int i=0; i<imgs.length(); i++) {
                                JSONObject j = imgs.optJSONObject(i);
                                images[i] = j.optString("img");
                            }
                            new ImagePagerFrame(context, images, dialog);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // These two lines sit outside the try block, so a JSONException still hides
                    // the loading indicator and reveals the slideshow frame.
                    dialog.findViewById(R.id.pg_loading).setVisibility(View.GONE);
                    dialog.findViewById(R.id.frm_slideshow).setVisibility(View.VISIBLE);
                }
            }
        }, false, (Activity)context, "");
        // The query carries the item id, the random n and the session uid, appended to the base
        // address held in R.string.url.
        String url= context.getString(R.string.url)+"/getProdImages.php?"+"id="+id+"&n="+n+"&uid="+ UserSession.uid;
        task.execute(url);

        // The cart section is filled before the network reply comes back, so the counter and
        // buttons work while the images are still loading.
        updateCartControls(item, dialog, rowPosition);

        // The initial icon comes from the local favorites table only; the server is not asked.
        final ImageView favIcon = dialog.findViewById(R.id.fav);
        // getId() doubles as the numeric favorite id, so it must parse as an integer.
        if (dialogCart.isFavorite(Integer.parseInt(id))) {
            favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_por));
        } else {
            favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_khali));
        }
        favIcon.bringToFront();
        favIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uid of "0" gets the login dialog, and the favorite state is not changed.
                if (UserSession.uid.equals("0")) {
                    AppUtils.showLoginDialog(context);
                }
                else {
                    // The icon is swapped first, then the local table is updated, then
                    // AppUtils.sendFavorite reports the change. If any of these throws, the
                    // exception is only printed, so the icon can end up out of step with the
                    // stored state.
                    try {
                        if (dialogCart.isFavorite(Integer.parseInt(id))) {
                            favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_khali));
                            dialogCart.updateFavorite(false, id, "", "", imageUrl);
                            AppUtils.sendFavorite(false, Integer.parseInt(id), UserSession.uid, context);
                        } else {
                            favIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ghalb_to_por));
                            dialogCart.updateFavorite(true, id, "", "", imageUrl);
                            AppUtils.sendFavorite(true, Integer.parseInt(id), UserSession.uid, context);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The window attributes are copied before show() and written back after it, with width set
        // to MATCH_PARENT and height to WRAP_CONTENT. The dialog then spans the screen width and
        // is as tall as its content.
        WindowManager.LayoutParams lp= new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Rebuilds the dialog's cart section. It shows a contact button when getDisplayBuyButton() is
     * 0, count controls when the item is already in the cart, an add button when it is not, and a
     * not-available label in the remaining cases. Add and removal call it again, so the section
     * switches between the add button and the counter in place. Each call opens another
     * CartDatabase for its reads.
     */
    private void updateCartControls(final ItemDetails item, final Dialog dialog, final int rowPosition) {
        final String id = item.getId();
        final CartDatabase dialogCart = new CartDatabase(context);
        dialogCart.open();

        // Both views are hidden first, so each branch below needs to reveal only the one it uses.
        LinearLayout addedLayout = dialog.findViewById(R.id.added_ln);
        addedLayout.setVisibility(View.GONE);
        final TextView addButton = dialog.findViewById(R.id.addsabad);
        addButton.setVisibility(View.GONE);

        if (item.getDisplayBuyButton() == 0) {
            addedLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(item.getBuyButtonText());
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactInfo(item.getAdminId());
                }
            });
        }
        else if (item.getStock().length()!=0 && !item.getStock().equals("0") && item.getPrice().length()>2) {
            if (dialogCart.isInCart(id)) {
                addedLayout.setVisibility(View.VISIBLE);

                final TextView countView = dialog.findViewById(R.id.numitems);
                countView.setTypeface(typeface);
                // Counts show decimals when getWeighted() is 1 or getStep() has a fraction, and
                // are otherwise truncated to an integer. A stored 3.0 shows "3"; with a 0.5 step,
                // 1.5 shows "1.5".
                if (item.getWeighted() == 1 || item.getStep() % 1 != 0)
                    countView.setText(dialogCart.getCartCount(id) + "");
                else
                    countView.setText((int)cartManager.getCartCount(id) + "");
                // The typed-count editor opens only when getStep() is exactly 1, so items with any
                // other step can be changed only with plus and minus.
                countView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cartManager.isInCart(id) && item.getStep() == 1) {
                            final EditText countInput = new EditText(context);
                            countInput.setGravity(Gravity.LEFT);
                            countInput.setTypeface(typeface);
                            String message = context.getString(R.string.enter_desire_count);
                            int type;
                            // getWeighted() == 1 switches the input to decimal and the prompt to a
                            // weight. Other items take whole numbers only.
                            if (item.getWeighted() == 1) {
                                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                                message = context.getString(R.string.enter_weight);
                                countInput.setText(cartManager.getCartCount(id)+"");
                            } else {
                                countInput.setText((int)cartManager.getCartCount(id)+"");
                                // TYPE_NUMBER_FLAG_SIGNED lets the keyboard offer a minus sign. A
                                // negative value is still refused by the getMinOrder() check below
                                // whenever the minimum order is above that value.
                                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                            }

                            countInput.setInputType(type);
                            countInput.setSelection(countInput.getText().length());

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(message);
                            builder.setView(countInput);

                            builder.setPositiveButton(context.getString(R.string.enter), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String val = countInput.getText().toString();
                                    // A cleared field leaves the count as it is.
                                    if (val.length() == 0)
                                        return;

                                    // The entered value must be at least getMinOrder() and at most
                                    // getStock(), and only a value within both limits is
                                    // stored. The return skips the trailing break, so that break
                                    // is reached only after a toast.
                                    for (int i=0; i<items.size(); i++) {
                                        if (items.get(i).getId().equals(id)) {
                                            // getStock() is parsed as a float here, while the plus
                                            // button parses it as an integer. A stock text such as
                                            // "2.5" therefore works in this editor but throws
                                            // NumberFormatException in the plus handler.
                                            float stock = Float.parseFloat(items.get(i).getStock());

                                            if (item.getMinOrder() > Double.parseDouble(val)) {
                                                ToastHelper.showToast(context, "حداقل تعداد سفارش این محصول " + item.getMinOrder() + " عدد میباشد");
                                            } else {
                                                if (stock >= Float.parseFloat(val)) {
                                                    items.get(i).setCount(val);
                                                    countView.setText(val);
                                                    notifyItemChanged(i);
                                                    cartManager.updateCount(Integer.parseInt(id), Float.parseFloat(val));
                                                    return;
                                                }
                                                else
                                                    ToastHelper.showToast(context, context.getString(R.string.prod_count_not_available_with_your_desire));
                                            }
                                            break;
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // HIDE_NOT_ALWAYS closes the keyboard that was opened for the
                                    // EditText.
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            });
                            // builder.show() creates the dialog's views, so the message and button
                            // views can only be looked up and given the typeface after this call.
                            AppCompatDialog dialog = builder.show();
                            TextView messageText = dialog.findViewById(android.R.id.message);
                            messageText.setTypeface(typeface);
                            Button okButton = dialog.findViewById(android.R.id.button1);
                            Button closeButton = dialog.findViewById(android.R.id.button2);
                            okButton.setTypeface(typeface);
                            closeButton.setTypeface(typeface);
                        }
                    }
                });


                // Reads the current count from this dialog's own database, adds getStep(), and
                // checks the result against the limits. When accepted, it updates items at
                // rowPosition, the database and the counter text, and then notifies both
                // listeners.
                dialog.findViewById(R.id.plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float count = dialogCart.getCartCount(id);
                        // getStock() must be integer text here; any other text throws
                        // NumberFormatException and the tap does nothing more.
                        int stock = Integer.parseInt(item.getStock());
                        int maxPerOrder = item.getMaxPerOrder();
                        float newCount = count + item.getStep();
                        // Two ceilings apply. When getMaxPerOrder() is positive and below the
                        // getStock() limit, it caps the count and the max-order message is
                        // shown. Otherwise only the getStock() limit applies. Example: limit
                        // 10, max per order 4, step 1 and count 4 gives 5, which is refused. With
                        // max per order 0 the count may reach 10.
                        if (maxPerOrder > 0 && (stock > maxPerOrder) && newCount > maxPerOrder) {
                            String msg = context.getString(R.string.max_order_of_prod)+maxPerOrder+context.getString(R.string.is_count);
                            ToastHelper.showToast(context, msg);
                        }
                        else if (newCount <= stock ) {
                            // The count is stored on the item as float text, so a count of 2
                            // becomes "2.0".
                            items.get(rowPosition).setCount(newCount+"");
                            notifyItemChanged(rowPosition);
                            dialogCart.updateCount(Integer.parseInt(id), newCount);
                            // Weighted items show the float value, and all others show it cast to
                            // int. For example, 2.0 shows "2" for a normal item and "2.0" for a
                            // weighted one.
                            if (item.getWeighted() == 1)
                                countView.setText(newCount+"");
                            else
                                countView.setText((int)newCount+"");
                            ((CartChangeListener)context).onCartChanged();

                            if (totalChangeListener!=null) {
                                totalChangeListener.onCartChanged();
                            }
                        }
                        else
                            ToastHelper.showToast(context, context.getString(R.string.notmojud));

                        // Runs after every tap, refused ones included, so the price text always
                        // follows the stored count and can switch between getPrice() and
                        // getBulkPrice().
                        updatePriceText(dialog, dialogCart, item);
                    }
                });

                // Counts that land strictly between 0 and 1 stay in the cart. With step 1, a count
                // of 1.5 becomes 0.5 and is kept, while a count of 1 becomes 0 and is removed.
                dialog.findViewById(R.id.mines).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float count = dialogCart.getCartCount(id);
                        // This decrement does not check getMinOrder(). It removes the entry only
                        // when the new count is 0 or less, then rebuilds the controls so the add
                        // button comes back.
                        float newCount = count - item.getStep();
                        if (newCount>0) {
                            items.get(rowPosition).setCount(newCount+"");
                            notifyItemChanged(rowPosition);
                            cartManager.updateCount(Integer.parseInt(id), newCount);
                        }
                        else if (newCount<1) {
                            // Removal goes through the adapter-wide cartManager. The rebuild that
                            // follows reads the dialog's own database, which sees the same cart
                            // and so now offers the add button.
                            cartManager.removeFromCart(id);
                            notifyItemChanged(rowPosition);
                            updateCartControls(item, dialog, rowPosition);
                        }

                        if (item.getWeighted() == 1)
                            countView.setText(newCount+"");
                        else
                            countView.setText((int)newCount+"");
                        ((CartChangeListener)context).onCartChanged();

                        if (totalChangeListener!=null) {
                            totalChangeListener.onCartChanged();
                        }

                        updatePriceText(dialog, dialogCart, item);
                    }
                });
            }
            else {
                // Reached when the item is sellable but not yet in the cart.
                addButton.setVisibility(View.VISIBLE);
                addButton.setTypeface(typeface);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A closed shop blocks adding only when the multiSeller resource flag is
                        // true; otherwise getShopOpen() is not checked.
                        if (!item.getShopOpen() && multiSeller) {
                            ToastHelper.showToast(context, context.getString(R.string.store_is_close));
                        }
                        else {
                            if (item.getHasParams()==1) {
                                openProductDetails(item);
                            }
                            else if (addToCart(id, 0)) {
                                notifyItemChanged(rowPosition);
                                updateCartControls(item, dialog, rowPosition);
                            }
                        }
                    }
                });
            }
        }
        else {
            // The add button doubles as a label here and has no click listener set in this branch.
            addButton.setVisibility(View.VISIBLE);
            addButton.setText(context.getString(R.string.not_available));
        }
    }

    /**
     * Walks items looking for entries with the given id. The first match whose cart count is 0 or
     * less is written to the cart, and the method returns at once. rowPosition chooses between
     * refreshing a single row and refreshing every row. Both return statements give true.
     */
    private Boolean addToCart(String id, final int rowPosition) {
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                ItemDetails item = items.get(i);

                // getId() must parse as an integer; if it does not, NumberFormatException leaves
                // this method before anything is added.
                int productId = Integer.parseInt(item.getId());
                int maxPerOrder = item.getMaxPerOrder();
                int stock = Integer.parseInt(item.getStock());
                String count = item.getStock();
                // The stored count column gets getMaxPerOrder() when it is positive and smaller than
                // getStock(), else getStock(). Stock "10" with max per order 4 stores "4";
                // with max per order 0 it stores "10". getId() and getStock() must parse as
                // integers here.
                if (maxPerOrder > 0 && stock > maxPerOrder)
                    count = maxPerOrder + "";
                // An item is added only when getCartCount reports 0 or less. An existing entry is
                // left untouched and nothing is refreshed.
                float inCartCount = cartManager.getCartCount(productId, "0");
                if (inCartCount <= 0) {
                    // When AppUtils.isMultiseller(context) is true, a false result from
                    // addCartItem brings up AppUtils.showMultipleDialog. Refreshing and listener
                    // calls still follow either way.
                    Boolean added = cartManager.addCartItem(item.getName(), item.getImage(), Integer.parseInt(item.getId()), item.getPrice(), count, "1", item.getOldPrice(), "0", item.getCategoryId(), item.getBulkCount(), item.getBulkPrice(), item.getAdminId(), item.getPictureRequired(), item.getWeighted(), item.getMinOrder(), item.getStep());
                    if (AppUtils.isMultiseller(context)) {
                        if (!added)
                            AppUtils.showMultipleDialog(context);
                    }
                    // updateCartControls calls this with 0, so the dialog path takes
                    // notifyDataSetChanged() rather than notifyItemChanged(rowPosition). A list
                    // row at index 0 takes it as well.
                    if (rowPosition != 0)
                        notifyItemChanged(rowPosition);
                    else
                        notifyDataSetChanged();
                    ((CartChangeListener)context).onCartChanged();

                    if (totalChangeListener!=null) {
                        totalChangeListener.onCartChanged();
                    }

                    return true;
                }
            }
        }
        return true;
    }

    /**
     * adminId is the item's getAdminId(), sent as the adminId parameter. The reply's "info" is
     * shown with a dial button for "tel". If starting the dial intent throws, a toast reports that
     * no number is defined.
     */
    private void showContactInfo(String adminId) {
        // The same 1000000000 to 9999999999 random range as in showProductDialog, appended as n.
        long n =(long) Math.floor(Math.random() * 9000000000L) +  1000000000L;
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {
            @Override
            public void onSubmit(String result) {
                // A reply that is not valid JSON only prints the exception, and no dialog appears.
                try {
                    final JSONObject json = new JSONObject(result);

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(json.optString("info"));

                    builder.setPositiveButton(context.getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.call), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Intent.ACTION_DIAL with a tel: URI opens the dialer with the
                                // number filled in and does not place the call itself.
                                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", json.optString("tel"), null)));
                            }catch (Exception e) {
                                ToastHelper.showToast(context, context.getString(R.string.no_phone_number_defined));
                            }
                        }
                    });

                    // The message and buttons exist only after show(), so the right gravity and
                    // the typeface are applied here rather than on the builder.
                    AppCompatDialog dialog = builder.show();

                    TextView messageText = dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.RIGHT);
                    messageText.setTypeface(typeface);

                    Button okButton = dialog.findViewById(android.R.id.button1);
                    Button callButton = dialog.findViewById(android.R.id.button2);
                    okButton.setTypeface(typeface);
                    callButton.setTypeface(typeface);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true, (Activity)context, "");
        String url= context.getString(R.string.url)+"/getAdminContactInfo.php?n="+n+"&adminId="+adminId;
        task.execute(url);
    }

    /**
     * Opens Detailss with getId() as the product id, plus the name.
     */
    private void openProductDetails(ItemDetails item) {
        // Both values are passed as strings, and the product id is getId() unchanged.
        Intent intent = new Intent(context, Detailss.class);
        intent.putExtra("productid", item.getId());
        intent.putExtra("name", item.getName());
        context.startActivity(intent);
    }

    private boolean isFirstPosition(int position)
    {
        return position == 0;
    }

    /**
     * Called from the constructor, and again from onBindViewHolder if cartManager is null. open()
     * is called only when isOpen() reports false.
     */
    private void initCartManager() {
        cartManager = new CartDatabase(context);
        if (!cartManager.isOpen())
            cartManager.open();
    }

    /**
     * Same rule as when the dialog opens: getBulkPrice() once the count reaches a non-zero
     * getBulkCount(), otherwise getPrice() when it is longer than one character. If neither applies, the
     * text keeps its previous value.
     */
    private void updatePriceText(Dialog dialog, CartDatabase cartManager, ItemDetails item) {
        // The cartManager parameter hides the field of the same name, so the count is read from
        // whichever database the caller passes, which is the dialog's own one.
        TextView price = dialog.findViewById(R.id.price);
        price.setTypeface(typeface);
        float count = cartManager.getCartCount(item.getId());
        if (count >= item.getBulkCount() && item.getBulkCount() > 0)
            price.setText(AppUtils.formatThousands(item.getBulkPrice()+"") + context.getString(R.string.toman) + " ");
        else if (item.getPrice().length()>1 && (count < item.getBulkCount()))
            price.setText(AppUtils.formatThousands(item.getPrice()) + context.getString(R.string.toman) + " ");
    }

    /**
     * Handles the list row's plus and minus buttons, where position is the header-adjusted row.
     * Details-only items open details instead. Plus on an item not in the cart goes through
     * addToCart. Only the first item with a matching id is changed.
     */
    private void changeCount(String id, String type, int position) {
        // Works on the first entry whose id matches, and every branch ends with break, so
        // duplicate ids beyond the first are left alone.
        for (int i=0; i<items.size(); i++) {
            if (items.get(i).getId().equals(id)) {
                if (items.get(i).getHasParams() == 1) {
                    openProductDetails(items.get(i));
                    break;
                }

                // Minus on an item that is not in the cart does not stop here. It falls to the
                // branch below, where the count read is subtracted by getStep(), and any result
                // below 1 calls removeFromCart.
                if (!cartManager.isInCart(id) && type.equals("plus")) {
                    addToCart(id, position);
                    break;
                }
                else {
                    float count = cartManager.getCartCount(id);
                    int maxPerOrder = items.get(i).getMaxPerOrder();
                    // getStock() is parsed as an integer on both plus and minus, so non-integer
                    // stock text throws NumberFormatException before the count changes.
                    int stock = Integer.parseInt(items.get(i).getStock());
                    // The starting value of 1 is always replaced, by the plus branch or by the
                    // minus branch.
                    float newCount = 1;
                    if (type.equals("plus")) {
                        newCount = count + items.get(i).getStep();
                        // Same two ceilings as the dialog's plus button: a positive getMaxPerOrder()
                        // below the getStock() limit caps first, otherwise only that limit
                        // applies.
                        if (maxPerOrder > 0 && (stock > maxPerOrder) && newCount > maxPerOrder) {
                            String msg = context.getString(R.string.max_order_of_prod)+maxPerOrder+context.getString(R.string.is_count);
                            ToastHelper.showToast(context, msg);
                        }
                        else if (newCount <= stock ) {
                            // The count is stored on the item first and then in the database. The
                            // rebind requested below reads the count back from cartManager.
                            items.get(i).setCount(newCount + "");
                            cartManager.updateCount(Integer.parseInt(id), newCount);
                            ((CartChangeListener)context).onCartChanged();

                            if (totalChangeListener!=null) {
                                totalChangeListener.onCartChanged();
                            }
                        }
                        else
                            ToastHelper.showToast(context, context.getString(R.string.notmojud));
                    }
                    else {
                        newCount = count - items.get(i).getStep();
                        // Decrement here honours a minimum order. When getMinOrder() is above 1
                        // and the new count would fall below it, the count becomes 0 and the entry
                        // is removed. With minimum 3, step 1 and count 3, one tap removes the item
                        // instead of leaving 2.
                        if (items.get(i).getMinOrder() > 1 && (newCount < items.get(i).getMinOrder()))
                            newCount = 0;
                        // A result between 0 and 1, such as 0.5, is kept in the cart. Results of 0
                        // or below are removed.
                        if (newCount>0) {
                            items.get(i).setCount(newCount + "");
                            cartManager.updateCount(Integer.parseInt(id), newCount);
                        }
                        else if (newCount<1) {
                            cartManager.removeFromCart(id);
                        }
                    }

                    // Plays after every plus or minus that reaches this point, including a plus
                    // refused by a toast.
                    AppUtils.playBuySound(context);
                    // Row 0 takes notifyDataSetChanged(). Any other row passes both position and
                    // position + 1 to notifyItemChanged().
                    if (position != 0) {
                        notifyItemChanged(position);
                        notifyItemChanged(position + 1);
                    }
                    else
                        notifyDataSetChanged();
                    ((CartChangeListener)context).onCartChanged();

                    if (totalChangeListener!=null) {
                        totalChangeListener.onCartChanged();
                    }

                    break;
                }
            }
        }
    }

    /**
     * When items is null, newItems itself becomes the list, stored by reference. Otherwise the new
     * entries are appended to the existing list. A null argument changes nothing and notifies
     * nothing.
     */
    public void addItems(List<ItemDetails> newItems) {
        if (newItems!=null) {
            if (this.items == null)
                this.items = newItems;
            else
                items.addAll(newItems);
            notifyItemInserted(this.items.size());
        }
    }

    /**
     * Makes no notify call, because only ProductViewHolder instances created later read the value.
     */
    public void setCardFullWidth(boolean cardFullWidth) {
        this.cardFullWidth = cardFullWidth;
    }

    /**
     * Calls notifyDataSetChanged so that existing rows get new holders of the new type.
     */
    public void setDefaultViewType(int viewType) {
        this.defaultViewType = viewType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 10 items with hasHeader true give 11 rows, and a null list gives 0 whether
        // or not there is a header.
        return items == null ? 0 : (hasHeader ? items.size() + 1 : items.size());
    }

    /**
     * specialMode takes precedence over the header: row 0 gets 255 and every other row gets 333.
     * So 222 is returned only when specialMode is off, and onCreateViewHolder() maps these codes
     * to layouts.
     */
    @Override
    public int getItemViewType(int position) {
        if (isFirstPosition(position) && specialMode)
            return 255;
        else if (specialMode)
            return 333;
        // Reached only when specialMode is false, because both specialMode branches return above.
        if (position == 0 && hasHeader) {
            return 222;
        }

        return this.defaultViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders come only from type 222. The product branch below handles every other
        // type, including 255 and 333.
        if (holder instanceof CategoriesHeaderViewHolder) {
            if (categoriesJson!=null) {
                CategoriesHeaderViewHolder vh = (CategoriesHeaderViewHolder) holder;

                // The R.bool.show_category_in_product_activity resource can turn off the category
                // list entirely, even when categoriesJson is set.
                if (context.getResources().getBoolean(R.bool.show_category_in_product_activity)) {
                    // This local list hides the items field inside this block, so the product list
                    // is not touched here.
                    List<CategoryAdapter.CategoryItem> items = new ArrayList<>();
                    try {
                        JSONObject json = new JSONObject(categoriesJson);
                        JSONArray array = json.optJSONArray("cats");

                        int i = 0;
                        while (i < array.length()) {
                            JSONObject object = array.optJSONObject(i);

                            // Entries whose "mainCat" is "1" use the three-argument constructor
                            // with name, id and "0". Every other entry uses the four-argument form
                            // with name, "img", id and "parrent".
                            if (object.optString("mainCat").equals("1"))
                                items.add(new CategoryAdapter.CategoryItem(object.optString("name"), object.optString("id"), "0"));
                            else
                                items.add(new CategoryAdapter.CategoryItem(object.optString("name"), object.optString("img"), object.optString("id"), object.optString("parrent")));
                            i++;
                        }

                        // A new CategoryAdapter is built on every bind of the header. With no
                        // entries, no adapter is attached and the card and title are left as they
                        // were.
                        if (items.size()>0) {
                            ExpandableRecyclerAdapter<CategoryAdapter.CategoryItem> categoryAdapter = new CategoryAdapter(context, items);
                            categoryAdapter.setMode(ExpandableRecyclerAdapter.MODE_ACCORDION);
                            vh.categoriesRecycler.setLayoutManager(new LinearLayoutManager(context));
                            vh.categoriesRecycler.setAdapter(categoryAdapter);
                            vh.categoriesCard.setVisibility(View.VISIBLE);
                            vh.categoriesTitle.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (holder instanceof ProductListAdapter.ProductViewHolder) {
            final ProductViewHolder viewHolder = (ProductViewHolder)holder;
            // Converts the adapter position into an index into items. This is the same index that
            // rowPosition below and the count handlers use.
            position = hasHeader ? position - 1 : position;
            ItemDetails item = this.items.get(position);
            // Rows with id "-255" show only the name and, if present, the image. Their listeners
            // are not set here, and later code skips this id on taps.
            if (item.getId().equals("-255")) {
                viewHolder.nameText.setText(item.getName());
                String imageName = item.getImage();
                // Image names of 5 characters or fewer hide the image view. Longer names load from
                // the base URL followed by "Opitures/" and the name.
                if (imageName.length() > 5) {
                    Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imageName).into(viewHolder.productImage);
                }
                else
                    viewHolder.productImage.setVisibility(View.GONE);
            }
            else if (item.getId().equals("-266")) {
                viewHolder.nameText.setText("");
                String imageName = item.getImage();
                if (imageName.length() > 5) {
                    Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imageName).into(viewHolder.productImage);
                }
                else
                    viewHolder.productImage.setVisibility(View.GONE);
                viewHolder.sellingLayout.setVisibility(View.GONE);
                viewHolder.tomanIcon.setVisibility(View.GONE);
                viewHolder.badgeIcon.setVisibility(View.GONE);
                viewHolder.priceText.setVisibility(View.GONE);
                viewHolder.oldPriceText.setVisibility(View.GONE);
            }
            else {
                viewHolder.nameText.setText(item.getName());
                // Turns each literal two-character backslash-n sequence into a real line break.
                // For example, the text a\nb is shown on two lines.
                if (restaurantMode)
                    viewHolder.descriptionText.setText(item.getDescription().replace("\\n", "\n"));
                // Starts from the list price. The bulk check below can replace it only for items
                // that are already in the cart.
                String price = item.getPrice();

                // Tiered price: once the cart holds at least getBulkCount() units and getBulkCount() is not
                // 0, getBulkPrice() is shown instead of getPrice(). With getBulkCount() 3, a count of 3
                // shows getBulkPrice() and a count of 2 shows getPrice().
                if (cartManager.isInCart(item.getId()) && item.getBulkCount()!=0) {
                    if (cartManager.getCartCount(item.getId()) >= item.getBulkCount())
                        price = item.getBulkPrice()+"";
                    else
                        price = item.getPrice()+"";
                }

                // A getPrice() of one character or less leaves the price blank.
                if (item.getPrice().length()>1)
                    viewHolder.priceText.setText(AppUtils.formatThousands(price));
                else
                    viewHolder.priceText.setText("");

                // Cleared first, so a recycled holder never shows the old price of a different
                // product.
                viewHolder.oldPriceText.setText("");
                // A getOldPrice() of "0" or empty means there is no old price. The discount is
                // hidden, and the old price is made INVISIBLE so it still takes up its space.
                if (item.getOldPrice().equals("0") || item.getOldPrice().length() <= 0) {
                    viewHolder.discountText.setVisibility(View.GONE);
                    viewHolder.oldPriceText.setVisibility(View.INVISIBLE);
                }
                else {
                    try {
                        if (item.getOldPrice().length()>1)
                            viewHolder.oldPriceText.setText(AppUtils.formatThousands(item.getOldPrice()));

                        viewHolder.oldPriceText.setVisibility(View.VISIBLE);
                        // Discount example: a shown price of 8000 against an old price of 10000
                        // gives 80 - 100, whose absolute value 20 is shown as "20%". If the shown
                        // price does not parse, the outer catch skips the discount update.
                        double shownPrice = Double.parseDouble(price);
                        double oldPrice = 0;
                        try {
                            oldPrice = Double.parseDouble(item.getOldPrice());
                        } catch (NumberFormatException e) {
                        }
                        // The fraction is cut off, not rounded. For example, 7333 against 10000
                        // gives about 26.67 and is shown as "26%".
                        String disc = String.valueOf(Math.abs((shownPrice / oldPrice * 100.0) - 100.0));
                        if (disc.contains("."))
                            disc = disc.substring(0, disc.indexOf("."));

                        viewHolder.discountText.setText(disc + "%");
                        viewHolder.discountText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The listeners read the id back from these tags at tap time, not from the bound
                // item, so the id follows whatever the holder was last bound to.
                viewHolder.plusButton.setTag(item.getId());
                viewHolder.minusButton.setTag(item.getId());
                if (!clickDisabled) {
                    viewHolder.goInLayout.setTag(item.getId());
                    viewHolder.goInLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the id in items and passes the found index i as rowPosition
                            // to showProductDialog.
                            String id = viewHolder.goInLayout.getTag().toString();

                            for (int i=0; i<items.size();i++) {
                                if (items.get(i).getId().equals(id)) {
                                    ItemDetails item = items.get(i);
                                    if (!item.getId().equals("-255")) {
                                        // clickDisabled is already false inside this listener, so
                                        // the choice here depends only on getHasParams().
                                        if (!clickDisabled && item.getHasParams() != 1)
                                            showProductDialog(item, i);
                                        else
                                            openProductDetails(item);
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
                else {
                    // With clicks disabled, goInLayout neither takes taps nor takes focus. The
                    // root view's own listener from ProductViewHolder still handles taps on the
                    // row.
                    viewHolder.goInLayout.setClickable(false);
                    viewHolder.goInLayout.setFocusable(false);
                }

                viewHolder.countText.setTag(item.getId());
                viewHolder.countText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = viewHolder.countText.getTag().toString();

                        // Uses the bound item for getStep(), getWeighted() and getMinOrder(), and
                        // the tag id for the cart lookups. This editor matches the dialog's but
                        // leaves the count text to the rebind from notifyItemChanged(i).
                        if (cartManager.isInCart(id) && item.getStep() == 1) {
                            final EditText countInput = new EditText(context);
                            countInput.setGravity(Gravity.LEFT);
                            countInput.setTypeface(typeface);
                            String message = context.getString(R.string.enter_desire_count);
                            int type;
                            if (item.getWeighted() == 1) {
                                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                                message = context.getString(R.string.enter_weight);
                                countInput.setText(cartManager.getCartCount(id)+"");
                            } else {
                                countInput.setText((int)cartManager.getCartCount(id)+"");
                                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
                            }

                            countInput.setInputType(type);
                            countInput.setSelection(countInput.getText().length());
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(message);
                            builder.setView(countInput);

                            builder.setPositiveButton(context.getString(R.string.enter), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String val = countInput.getText().toString();
                                    if (val.length() == 0)
                                        return;
                                    for (int i=0; i<items.size(); i++) {
                                        if (items.get(i).getId().equals(id)) {
                                            float stock = Float.parseFloat(items.get(i).getStock());

                                            if (item.getMinOrder() > Double.parseDouble(val)) {
                                                ToastHelper.showToast(context, "حداقل تعداد سفارش این محصول " + item.getMinOrder() + " عدد میباشد");
                                            } else {
                                                if (stock >= Float.parseFloat(val)) {
                                                    items.get(i).setCount(val);
                                                    // i is the index into items. Rows are looked up by
                                                    // adapter position, so this refresh lands on the
                                                    // right row when there is no header.
                                                    notifyItemChanged(i);
                                                    cartManager.updateCount(Integer.parseInt(id), Float.parseFloat(val));
                                                    return;
                                                }
                                                else
                                                    ToastHelper.showToast(context, context.getString(R.string.prod_count_not_available_with_your_desire));
                                            }
                                            break;
                                        }
                                    }
                                }
                            });
                            builder.setNegativeButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            });
                            AppCompatDialog dialog = builder.show();
                            TextView messageText = dialog.findViewById(android.R.id.message);
                            messageText.setTypeface(typeface);
                            Button okButton = dialog.findViewById(android.R.id.button1);
                            Button closeButton = dialog.findViewById(android.R.id.button2);
                            okButton.setTypeface(typeface);
                            closeButton.setTypeface(typeface);
                        }
                    }
                });
                // Header-adjusted index, passed to changeCount as position.
                final int rowPosition = position;
                viewHolder .plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = viewHolder.plusButton.getTag().toString();
                        changeCount(id, "plus", rowPosition);
                    }
                });
                viewHolder .minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String id = viewHolder.minusButton.getTag().toString();
                        changeCount(id, "minus", rowPosition);
                    }
                });

                if (!cartManager.isOpen()) {
                    cartManager.open();
                }

                viewHolder.addToCartText.setTag(item.getId());
                viewHolder.addToCartText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Animates the visibility swap between the add button and the counter
                        // within the card container.
                        TransitionManager.beginDelayedTransition(viewHolder.cardContainer);

                        if (!item.getId().equals("-255")) {
                            if (!item.getShopOpen() && multiSeller) {
                                ToastHelper.showToast(context, context.getString(R.string.store_is_close));
                            }
                            else {
                                if (item.getHasParams() == 1) {
                                    openProductDetails(item);
                                }
                                else {
                                    // The id comes from the tapped view's tag, which was set from
                                    // item.getId() during this bind.
                                    String id = v.getTag().toString();
                                    if (addToCart(id, rowPosition)) {
                                        v.setVisibility(View.GONE);
                                        viewHolder.addToCartText.setVisibility(View.GONE);
                                        viewHolder.countLayout.setVisibility(View.VISIBLE);
                                        // The counter starts at the minimum order when
                                        // getMinOrder() is above 1. Otherwise it starts at the
                                        // step when getStep() is at least 1, and otherwise at
                                        // "1". Example: a minimum of 3 shows "3".
                                        if (item.getMinOrder() > 1)
                                            viewHolder.countText.setText(String.valueOf(item.getMinOrder()));
                                        else if (item.getStep() >= 1)
                                            viewHolder.countText.setText(String.valueOf(item.getStep()));
                                        else
                                            viewHolder.countText.setText("1");
                                    }
                                }
                            }
                        }
                    }
                });

                // Covers a cartManager that was never built, which happens when the constructor
                // received a null context.
                if (cartManager == null) {
                    initCartManager();
                }
                if (!cartManager.isOpen()) {
                    cartManager.open();
                }
                viewHolder.notAvailableText.setVisibility(View.GONE);
                // Items with getHasParams() other than 0 always show the add button here, even
                // when they are in the cart, because their quantity is handled on the details
                // screen.
                if (cartManager.isInCart(item.getId()) && item.getHasParams()==0) {
                    viewHolder.countLayout.setVisibility(View.VISIBLE);
                    viewHolder.addToCartText.setVisibility(View.GONE);
                    if (item.getWeighted() == 1 || item.getStep() % 1 != 0)
                        viewHolder.countText.setText(cartManager.getCartCount(item.getId()) + "");
                    else {
                        viewHolder.countText.setText((int)cartManager.getCartCount(item.getId()) + "");
                    }
                }
                else {
                    viewHolder.countLayout.setVisibility(View.GONE);
                    viewHolder.addToCartText.setVisibility(View.VISIBLE);
                    // "0" is shown in the hidden counter, so a later switch to the counter does
                    // not flash a stale count from a recycled row.
                    viewHolder.countText.setText("0");
                }

                // These visibility blocks run in order, and each one can override the one before
                // it. First the unavailable check, then the cart-removal check, then the
                // getDisplayBuyButton() == 0 contact text, and last the restaurantMode override.
                // Reordering them changes which view ends up visible.
                if (item.getStock().length() == 0 || item.getStock().equals("0") || item.getPrice().length() == 0) {
                    viewHolder.addToCartText.setVisibility(View.GONE);
                    // The not-available label replaces both the add button and the counter when
                    // stock is missing or "0", or when the price is empty.
                    viewHolder.notAvailableText.setVisibility(View.VISIBLE);
                    viewHolder.countLayout.setVisibility(View.GONE);
                    viewHolder.notAvailableText.setText(context.getString(R.string.not_available));
                }

                // Binding has a side effect. A row whose getStock() is empty or "0" is removed
                // from the cart here, and so is a row whose getPrice() is empty when
                // restaurantMode is true. Just binding such a product takes it out of the
                // cart.
                if (item.getStock().length()==0 || item.getStock().equals("0") || (item.getPrice().length()==0 && restaurantMode)) {
                    cartManager.removeFromCart(item.getId());
                    viewHolder.countLayout.setVisibility(View.GONE);
                    viewHolder.addToCartText.setVisibility(View.GONE);
                }
                else if (restaurantMode)
                    viewHolder.countLayout.setVisibility(View.VISIBLE);

                // The buy-button text turns the label into a contact button that calls
                // showContactInfo with the item's getAdminId().
                if (item.getDisplayBuyButton() == 0) {
                    viewHolder.addToCartText.setVisibility(View.GONE);
                    viewHolder.notAvailableText.setVisibility(View.VISIBLE);
                    viewHolder.countLayout.setVisibility(View.GONE);
                    viewHolder.notAvailableText.setText(item.getBuyButtonText());
                    viewHolder.notAvailableText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showContactInfo(item.getAdminId());
                        }
                    });
                }

                // In restaurantMode notAvailableText is always hidden, overriding the
                // blocks above.
                if (restaurantMode)
                    viewHolder.notAvailableText.setVisibility(View.GONE);

                // Regular rows apply imageOptions. Names of 5 characters or fewer fall back to the
                // launcher icon instead of hiding the view.
                String imageName = item.getImage();
                if (imageName.length() > 5) {
                    Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imageName).apply(imageOptions).into(viewHolder.productImage);
                }
                else
                    viewHolder.productImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

                // A getGift() text longer than one character is shown in eshantiumText. Anything
                // shorter hides that view.
                if (item.getGift().length() > 1) {
                    viewHolder.eshantiumText.setVisibility(View.VISIBLE);
                    viewHolder.eshantiumText.setText(item.getGift());
                }
                else
                    viewHolder.eshantiumText.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Type 222 gets the header holder. When restaurantMode is true, every other type uses
     * sabadrow_resturan and 255, 1, 2 and 333 are ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Picks a layout for each view type code. A holder with type 222 binds as the header, and
        // every other code binds as a product row.
        View view;
        if (viewType == 222) {
            view = this.inflater.inflate(R.layout.act_products_header, parent, false);
            return new CategoriesHeaderViewHolder(view);
        }
        else {
            if (restaurantMode)
                view = this.inflater.inflate(R.layout.sabadrow_resturan, parent, false);
            else {
                // When restaurantMode is false, codes 255, 1, 2 and 333 each get their own layout,
                // and any other code, 0 included, gets sabadrow_hor_normal.
                if (viewType == 255)
                    view = this.inflater.inflate(R.layout.special_row_header, parent, false);
                else if (viewType == 1)
                    view = this.inflater.inflate(R.layout.sabadrow_vertical, parent, false);
                else if (viewType == 2)
                    view = this.inflater.inflate(R.layout.sabadrow_bigimg, parent, false);
                else if (viewType == 333)
                    view = this.inflater.inflate(R.layout.sabadrow_hor_pishnahad_shegeft_angiz, parent, false);
                else
                    view = this.inflater.inflate(R.layout.sabadrow_hor_normal, parent, false);
            }
            return new ProductViewHolder(view);
        }

    }

    /**
     * Same effect as assigning the public field directly.
     */
    public void setTotalChangeListener(CartChangeListener listener) {
        totalChangeListener = listener;
    }

    /**
     * Holds the views of one product row. It also listens for taps on the row's root view, which
     * open a listing screen, the details screen or the product dialog.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView productImage;
        TextView priceText;
        TextView oldPriceText;
        TextView nameText;
        TextView eshantiumText;
        TextView discountText;
        ImageView badgeIcon;
        ImageView promoIcon;
        TextView addToCartText;
        TextView notAvailableText;
        ImageView tomanIcon;
        LinearLayout goInLayout;
        LinearLayout sellingLayout;
        TextView countText;
        TextView plusButton;
        TextView minusButton;
        ViewGroup cardContainer;
        TextView descriptionText;
        CardView cardView;
        LinearLayout countLayout;

        /**
         * Only layouts that contain R.id.off get the fields beyond image and name. In layouts
         * without it, every other field stays null, and cardFullWidth and hideCartButton have no
         * effect.
         */
        public ProductViewHolder(View view) {
            super(view);
            // The root view's tap is routed to onClick below, separately from the goInLayout
            // listener set during binding.
            view.setOnClickListener(this);
            this.productImage = view.findViewById(R.id.img);
            this.nameText = view.findViewById(R.id.tvname);
            if (this.nameText != null)
                this.nameText.setTypeface(typeface);
            this.discountText = view.findViewById(R.id.off);
            if (this.discountText != null) {
                this.tomanIcon = view.findViewById(R.id.img_myadapter2_toman);
                this.goInLayout = view.findViewById(R.id.goin);
                sellingLayout = view.findViewById(R.id.ln_selling);
                if (hideCartButton)
                    sellingLayout.setVisibility(View.GONE);
                this.cardContainer = view.findViewById(R.id.card_view);
                this.priceText = view.findViewById(R.id.tvprice);
                this.eshantiumText = view.findViewById(R.id.tv_eshantium);
                if (this.eshantiumText != null)
                    this.eshantiumText.setTypeface(typeface);
                this.notAvailableText = view.findViewById(R.id.tvnot);
                // Unlike eshantiumText, notAvailableText and the two icons below are used without
                // null checks, so every layout with R.id.off must contain them.
                this.notAvailableText.setTypeface(typeface);
                this.countText = view.findViewById(R.id.tedad);
                this.promoIcon = view.findViewById(R.id.vije);
                this.promoIcon.bringToFront();
                this.badgeIcon = view.findViewById(R.id.barchasb);
                this.badgeIcon.bringToFront();
                this.plusButton = view.findViewById(R.id.plus);
                this.minusButton = view.findViewById(R.id.min);
                // Looked up inside cardContainer rather than the root, so tv_addsabad must sit
                // within card_view.
                this.addToCartText = this.cardContainer.findViewById(R.id.tv_addsabad);
                this.descriptionText = view.findViewById(R.id.tvtozih);
                // The new MATCH_PARENT width replaces the card's layout params; the card must be
                // the direct child of the RecyclerView for RecyclerView.LayoutParams to apply.
                if (cardFullWidth) {
                    cardView = view.findViewById(R.id.card_view);
                    cardView.setLayoutParams(new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT));
                }
                countLayout = view.findViewById(R.id.tedad_ln);
                oldPriceText = view.findViewById(R.id.tvprice2);
                // Adds the strike-through flag while keeping the paint flags that are already set.
                oldPriceText.setPaintFlags(oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() gives the row's current adapter position, which can differ from
            // the position it was bound at if rows moved.
            int position = getAdapterPosition();
            // Removes the header offset, as onBindViewHolder() does.
            position = hasHeader ? position - 1 : position;
            ItemDetails item = items.get(position);

            // A "-266" row opens a listing screen. Products is used in product-list mode, then
            // CatsProds when snapCategory is on and getCategoryId() is 1, and Productha
            // otherwise. getOldPrice() is passed as id, catId and chooseId.
            if (item.getId().equals("-266")) {
                Intent intent;
                if (AppUtils.isProductListMode(context))
                    intent = new Intent(context, Products.class);
                else if (context.getResources().getBoolean(R.bool.snapCategory) && item.getCategoryId() == 1)
                    intent = new Intent(context, CatsProds.class);
                else
                    intent = new Intent(context, Productha.class);
                intent.putExtra("id", item.getOldPrice());
                intent.putExtra("catId", item.getOldPrice());
                intent.putExtra("chooseId", item.getOldPrice());
                intent.putExtra("onvan", item.getName());
                context.startActivity(intent);

            }
            else if (!item.getId().equals("-255")) {
                // Rows with id "-255" fall through both branches, so a tap on them does nothing.
                if (clickDisabled || item.getHasParams() == 1) {
                    openProductDetails(item);
                }
                else
                    showProductDialog(item, position);
            }
        }
    }

    /**
     * Holds the categories card, its title and the nested RecyclerView. onBindViewHolder reveals
     * the card and title only when there are categories to show.
     */
    private class CategoriesHeaderViewHolder extends RecyclerView.ViewHolder {
        RecyclerView categoriesRecycler;
        CardView categoriesCard;

        TextView categoriesTitle;

        public CategoriesHeaderViewHolder(View view) {
            super(view);
            categoriesCard = view.findViewById(R.id.cv_cats);
            categoriesRecycler = view.findViewById(R.id.recycleCats);
            // onBindViewHolder sets a new LinearLayoutManager again before attaching an adapter,
            // replacing this one.
            categoriesRecycler.setLayoutManager(new LinearLayoutManager(context));

            categoriesTitle = view.findViewById(R.id.tvcats);
        }
    }
}
