/*
 * Binds a list of ShopDetails to shop rows and routes each row's taps to the matching screen or
 * server call. onBindViewHolder resets every optional view, then fills the text, logo and open or
 * closed state and attaches the listeners for logo, info, comments, like, dislike, free delivery
 * and the favourite heart. Like and dislike go through sendLikeDislike, whose response overwrites
 * the counts in the shared shops list and rebinds that row, while the heart updates the
 * ShopDetails directly. Search works by rebinding: setSearchQuery stores the query and
 * onBindViewHolder collapses non-matching rows without removing them from the list. The context is
 * cast to Activity in several places, so it must be an Activity.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obtedor.alibabafood.Comments;
import com.obtedor.alibabafood.Productha;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.ShopInfo;

import app.ui.HttpGetTask;
import app.ui.ShopDetails;
import app.ui.TextSubmitListener;
import app.ui.ToastHelper;
import app.ui.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists shops with open/closed state, like and dislike counts, comments, a favourite heart and
 * search filtering.
 */
public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopViewHolder> {
    /**
     * Created from the constructor's context; null when that context was null.
     */
    private LayoutInflater inflater;
    /**
     * Applied once to each text view when a ShopViewHolder is created.
     */
    private Typeface typeface;
    /**
     * Kept as the caller passed it; sendLikeDislike and the heart listener write into its
     * elements.
     */
    private List<ShopDetails> shops;
    /**
     * Null or empty means no filtering.
     */
    private String searchQuery;
    /**
     * Cast to Activity in the constructor and in sendLikeDislike, so an Activity is required.
     */
    private Context context;

    /**
     * With a null context no field is set, so shops stays null, getItemCount returns 0 and no row
     * is ever created.
     */
    public ShopsAdapter(Context ctx, List<ShopDetails> shops) {
        if (ctx != null) {
            inflater = LayoutInflater.from(ctx);
            typeface = AppUtils.getAppTypeface((Activity) ctx);
            this.shops = shops;
            context = ctx;
        }
    }

    /**
     * Static so any caller can open the shop screen; the logo and info taps both use it.
     */
    public static void openShopInfo(Context context, String shopId) {
        Intent intent = new Intent(context, ShopInfo.class);
        intent.putExtra("shopId", shopId);
        context.startActivity(intent);
    }

    private void sendLikeDislike(final String id, final String type, final int position) {
        // A user id of "0" gets the only_users_can_do_that toast and no request is sent.
        if (AppUtils.getUserId((Activity) context).equals("0")) {
            ToastHelper.showToast(context, context.getString(R.string.only_users_can_do_that));
            return;
        }
        // random number sent with the request so the response is not served from a cache
        long random = (long) Math.floor(Math.random() * 9000000000L) + 1000000000L;
        HttpGetTask task = new HttpGetTask(new TextSubmitListener() {

            @Override
            public void onSubmit(String data) {
                // There are three outcomes: "errordade" shows problemload, a body containing
                // "#err" is shown as a message with that marker removed, and anything else is
                // parsed as the new counts.
                if (data.equals("errordade")) {
                    ToastHelper.showToast(context, context.getString(R.string.problemload));
                } else if (data.contains("#err")) {
                    ToastHelper.showToast(context, data.replace("#err", ""));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 for a missing key. The position is the one captured when
                        // the row was bound, and only that row is rebound.
                        shops.get(position).setLikes(jsonObject.optInt("likes"));
                        shops.get(position).setDislikes(jsonObject.optInt("dislikes"));
                        ShopsAdapter.this.notifyItemChanged(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unparseable JSON also shows the problemload toast as well as printing
                        // the trace.
                        ToastHelper.showToast(context, context.getString(R.string.problemload));
                    }
                }
            }
        }, false, (Activity) context, "");

        // type is "like" or "disLike" from the row listeners, and id is the shop id.
        task.execute(context.getString(R.string.url) + "/getLikeDislike.php?n=" + random + "&uid=" + AppUtils.getUserId((Activity) context) + "&what=" + type + "&id=" + id);

    }

    @Override
    public void onBindViewHolder(final ShopViewHolder holder, int position) {
        final ShopDetails details = shops.get(position);
        // Holders are recycled, and a previous row may have hidden these views through the closed
        // or infoOnly branches, so all are made visible before the branches below decide again.
        holder.openCloseImage.setVisibility(View.VISIBLE);
        holder.freeDeliveryText.setVisibility(View.VISIBLE);
        holder.holidaysText.setVisibility(View.VISIBLE);
        holder.likeLayout.setVisibility(View.VISIBLE);
        holder.dislikeLayout.setVisibility(View.VISIBLE);
        holder.commentLayout.setVisibility(View.VISIBLE);
        holder.timeLeftText.setVisibility(View.VISIBLE);

        holder.titleText.setText(details.getName());
        holder.descriptionText.setText(details.getDescription());
        holder.deliveryTimeText.setText(details.getDeliveryTime());
        holder.addressText.setText(details.getAddress());
        String imgUrl = details.getLogo();
        // Strings of five characters or fewer count as no logo: "a.png" shows the launcher icon,
        // while "ab.png" is loaded from the url resource plus "Opitures/ab.png".
        if (imgUrl.length() > 5) {
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + imgUrl).into(holder.logoImage);
        } else {
            holder.logoImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }

        holder.logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopInfo(context, details.getId());
            }
        });


        // getActive() == 0 marks a closed shop. getHoliday() == 1 then shows the
        // holidays text. Otherwise getWorkFrom() decides: "-1" hides the time left, "0" shows
        // the generic "in some minutes" text, and any other value is shown in orange before
        // accept_orders.
        if (details.getActive() == 0) {
            // DiskCacheStrategy.DATA has Glide cache the unprocessed source data of the animation
            // on disk.
            Glide.with(context).asGif().load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.openCloseImage);
            holder.closedImage.setVisibility(View.VISIBLE);
            holder.closedText.setVisibility(View.VISIBLE);
            // closedText shows getWorkFrom as it is, including "0" or "-1".
            holder.closedText.setText(details.getWorkFrom());
            if (details.getHoliday() == 1) {
                holder.holidaysText.setVisibility(View.VISIBLE);
                holder.timeLeftText.setVisibility(View.GONE);
            } else {
                holder.holidaysText.setVisibility(View.GONE);
                holder.timeLeftText.setVisibility(View.VISIBLE);
                if (!details.getWorkFrom().equals("-1")) {
                    if (!details.getWorkFrom().equals("0")) {
                        // For example, a getWorkFrom of "12" gives "<font
                        // color='#FA8E03'>12</font> " followed by the accept_orders text, so only
                        // the value is orange.
                        holder.timeLeftText.setText(Html.fromHtml("<font color='#FA8E03'>" + details.getWorkFrom() + "</font> " + context.getString(R.string.accept_orders)));
                    } else {
                        holder.timeLeftText.setText(Html.fromHtml(context.getString(R.string.from) + context.getString(R.string.accept_orders_in_some_mins)));
                    }
                } else {
                    holder.timeLeftText.setVisibility(View.GONE);
                }
            }
        } else {
            // An open shop hides every closed-state indicator.
            Glide.with(context).asGif().load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.openCloseImage);
            holder.closedImage.setVisibility(View.GONE);
            holder.closedText.setVisibility(View.GONE);
            holder.holidaysText.setVisibility(View.GONE);
            holder.timeLeftText.setVisibility(View.GONE);
        }

        // Concatenating "" makes a String, because TextView.setText(int) would treat the number as
        // a string resource id.
        holder.commentText.setText(details.getCommentCount() + "");

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Comments.class);
                intent.putExtra("admins", "admin");
                // The comment screen takes the id as an int, so a non-numeric shop id throws
                // NumberFormatException on tap.
                int id = Integer.parseInt(details.getId());
                intent.putExtra("id", id);
                intent.putExtra("onvan", details.getName());
                context.startActivity(intent);
            }
        });


        holder.likesText.setText(details.getLikes() + "");


        holder.dislikesText.setText(details.getDislikes() + "");

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind-time value passed to onBindViewHolder.
                sendLikeDislike(details.getId(), "like", position);
            }
        });

        holder.dislikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLikeDislike(details.getId(), "disLike", position);
            }
        });


        holder.freeDeliveryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showMarzPost(context, details.getId());
            }
        });

        // rows that do not match the search query are collapsed
        if (searchQuery == null || searchQuery.length() <= 0 || details.getName().contains(searchQuery) || details.getAddress().contains(searchQuery)) {
            // Matching is a case-sensitive substring test on the name or the address. A null or
            // empty query shows every row.
            holder.itemView.setVisibility(View.VISIBLE);
            // Full width and wrapped height restore a row that an earlier query collapsed.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {

            holder.itemView.setVisibility(View.GONE);
            // A zero size takes away the row's space while it stays in the list, so positions and
            // getItemCount do not change.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }



        holder.infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopInfo(context, details.getId());
            }
        });

        // The info link stays visible on every row, infoOnly ones included.
        holder.infoText.setVisibility(View.VISIBLE);


        // A nonzero getFaved() marks the shop as a favourite and draws the filled heart.
        if (details.getFaved() == 0) {
            holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ghalb_to_khali));
        } else {
            holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ghalb_to_por));
        }
        holder.likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uid of "0" opens the login dialog instead of toggling the favourite.
                if (UserSession.uid.equals("0")) {
                    AppUtils.showLoginDialog(context);
                } else {
                    // The icon flips at once and setFaved stores the new value, so a later rebind
                    // draws the same heart; AppUtils.sendShopFavorite gets favAdd true to add the
                    // shop and false to remove it.
                    boolean favAdd;
                    if (details.getFaved() == 0) {
                        holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ghalb_to_por));
                        favAdd = true;
                    } else {
                        favAdd = false;
                        holder.likeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ghalb_to_khali));
                    }
                    AppUtils.sendShopFavorite(favAdd, details.getId(), UserSession.uid, context);
                    details.setFaved(favAdd ? 1 : 0);
                }
            }
        });

        // Runs last so it overrides the visibilities set above: INVISIBLE keeps the controls'
        // space in the row, while the comment layout is removed with GONE.
        if (details.getInfoOnly() == 1) {
            holder.openCloseImage.setVisibility(View.INVISIBLE);
            holder.freeDeliveryText.setVisibility(View.INVISIBLE);
            holder.holidaysText.setVisibility(View.INVISIBLE);
            holder.likeLayout.setVisibility(View.INVISIBLE);
            holder.dislikeLayout.setVisibility(View.INVISIBLE);
            holder.commentLayout.setVisibility(View.GONE);
            holder.timeLeftText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater from the constructor; with a null context getItemCount is 0, so this
        // is never reached.
        View view = inflater.inflate(R.layout.shops_items, parent, false);
        return new ShopViewHolder(view);
    }

    /**
     * Filtering happens in onBindViewHolder, so every row is rebound and the list itself is never
     * changed.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for an adapter built with a null context.
        return shops == null ? 0 : shops.size();
    }

    /**
     * An inner class, so it can reach typeface, shops and context. The holder is the click
     * listener for the whole row, and each text view gets the app typeface once at creation rather
     * than on every bind.
     */
    class ShopViewHolder extends  RecyclerView.ViewHolder implements View.OnClickListener {
        TextView infoText, commentText, likesText, dislikesText, holidaysText, freeDeliveryText, closedText, timeLeftText, titleText, deliveryTimeText, addressText, descriptionText;
        CircleImageView logoImage;
        LinearLayout commentLayout, likeLayout, dislikeLayout;
        ImageView closedImage, likeImage, openCloseImage;

        public ShopViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            infoText = itemView.findViewById(R.id.img_shopitem_info);
            infoText.setTypeface(typeface);
            commentLayout = itemView.findViewById(R.id.ln_comment);
            likeLayout = itemView.findViewById(R.id.ln_like);
            dislikeLayout = itemView.findViewById(R.id.ln_dis_like);
            closedImage = itemView.findViewById(R.id.img_tatil);
            likesText = itemView.findViewById(R.id.tv_likes);
            likesText.setTypeface(typeface);
            dislikesText = itemView.findViewById(R.id.tv_dis_likes);
            dislikesText.setTypeface(typeface);
            freeDeliveryText = itemView.findViewById(R.id.tv_free_peyk);
            freeDeliveryText.setTypeface(typeface);
            holidaysText = itemView.findViewById(R.id.tv_tatils);
            holidaysText.setTypeface(typeface);
            closedText = itemView.findViewById(R.id.tv_tatil);
            closedText.setTypeface(typeface);
            timeLeftText = itemView.findViewById(R.id.tv_time_left);
            timeLeftText.setTypeface(typeface);
            commentText = itemView.findViewById(R.id.tv_comment);
            commentText.setTypeface(typeface);
            titleText = itemView.findViewById(R.id.onvan);
            titleText.setTypeface(typeface);
            titleText.setSelected(true);
            deliveryTimeText = itemView.findViewById(R.id.time_deliver);
            deliveryTimeText.setTypeface(typeface);
            addressText = itemView.findViewById(R.id.address);
            addressText.setTypeface(typeface);
            descriptionText = itemView.findViewById(R.id.tozih);
            descriptionText.setTypeface(typeface);
            logoImage = itemView.findViewById(R.id.img);
            likeImage = itemView.findViewById(R.id.imglike);
            openCloseImage = itemView.findViewById(R.id.tv_open_close);
        }

        /**
         * A row with getInfoOnly() == 1 opens ShopInfo. Otherwise it opens Products or
         * Productha, as AppUtils.isProductListMode decides. The extras below are added in either
         * case, with the open state sent as a string.
         */
        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows the row's current place in the list
            // rather than the bind-time value.
            int position = getAdapterPosition();
            ShopDetails shopDetails = shops.get(position);
            Intent intent;
            if (shopDetails.getInfoOnly() == 1) {
                intent = new Intent(context, ShopInfo.class);
                intent.putExtra("shopId", shopDetails.getId());
            } else {
                if (AppUtils.isProductListMode(context)) {
                    intent = new Intent(context, Products.class);
                } else {
                    intent = new Intent(context, Productha.class);
                }
            }
            // catId and chooseId both carry the category id.
            intent.putExtra("catId", shopDetails.getCategoryId());
            intent.putExtra("chooseId", shopDetails.getCategoryId());
            intent.putExtra("onvan", shopDetails.getName());
            intent.putExtra("shopId", shopDetails.getId());
            intent.putExtra("zaman", shopDetails.getDeliveryTime());
            intent.putExtra("img", shopDetails.getLogo());
            intent.putExtra("getIsOpen", String.valueOf(shopDetails.getActive()));
            intent.putExtra("fromShops", "true");
            intent.putExtra("tozih", shopDetails.getMoreInfo());
            context.startActivity(intent);
        }
    }
}
