/*
 * RecyclerView adapter that renders shop cards: logo, name, address, minimum order, open or closed
 * state, an optional delivery time and an optional favorite toggle. Each bind resets the parts a
 * recycled holder may carry over, then fills them from the ShopDetails at that position. A
 * favorite tap updates the icon, sends the change through AppUtils and records it on the
 * ShopDetails, so the next tap toggles back. Tapping a card starts the Productha activity with
 * that shop's details as extras.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.obtedor.alibabafood.Productha;
import com.obtedor.alibabafood.R;

import app.ui.ShopDetails;
import app.ui.UserSession;
import app.util.AppUtils;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {
	/**
	 * Read on every bind. When it is false, the like button is neither colored, shown nor given a
	 * listener.
	 */
	public boolean showLikeButtons = false;
	private List<ShopDetails> shops;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Loaded once in the constructor and applied to each holder's name view.
	 */
	private Typeface typeface;
	private RequestOptions requestOptions;

	/**
	 * A null context leaves every field null, and getItemCount() returns 0. Otherwise context must be an
	 * Activity for the typeface cast.
	 */
	public ShopAdapter(Context context, List<ShopDetails> shops) {
		if (context == null)
			return;
		this.inflater = LayoutInflater.from(context);
		this.shops = shops;
		this.context = context;
		this.typeface = AppUtils.getAppTypeface((Activity) context);

		// Shared by every logo load: the image is fit inside the view, then all four corners are
		// rounded by 26 pixels.
		requestOptions = new RequestOptions();
		requestOptions.centerInside().
				transform(new CenterInside(),
						new GranularRoundedCorners(26.0F, 26.0F, 26.0F, 26.0F));
	}

	@Override
	public void onBindViewHolder(final ShopViewHolder holder, final int position) {
		final ShopDetails shopDetails = shops.get(position);
		holder.nameView.setText(shopDetails.getName());
		String pic = shopDetails.getLogo();

		// Logo names of five characters or fewer count as missing. For example, "a.png" shows the
		// launcher icon, while "ab.png" is loaded from the url resource followed directly by
		// "Opitures/" and the name.
		if (pic.length() > 5) {

			Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + pic).apply(requestOptions).into(holder.logoImage);
		} else
			holder.logoImage.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

		// Reset on each bind because holders are recycled; without it, a closed shop's label would
		// stay visible on an open shop's row.
		holder.closedView.setVisibility(View.GONE);
		// active 0 or holiday 1 counts as closed and shows the closed message.
		if (shopDetails.getActive() == 0 || shopDetails.getHoliday() == 1) {
			Glide.with(context).asGif().load(R.raw.close).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.statusIcon);
			holder.acceptingView.setText(shopDetails.getWorkFrom());
			holder.closedView.setVisibility(View.VISIBLE);
		} else {
			Glide.with(context).asGif().load(R.raw.open).diskCacheStrategy(DiskCacheStrategy.DATA).into(holder.statusIcon);
			holder.acceptingView.setText("آماده پذیرش سفارش");
		}
		// Must run after the block above, because holiday 1 replaces the closed message with a
		// fixed label.
		if (shopDetails.getHoliday() == 1) {
			holder.acceptingView.setText("تعطیل");
			holder.closedView.setVisibility(View.VISIBLE);
		}
		holder.priceView.setText("شروع سفارش از " + AppUtils.formatThousands(shopDetails.getMinOrder()) + " تومان");
		holder.addressView.setText(shopDetails.getAddress());
		// Shown only when the text is longer than three characters: "30" hides the row and "20-30"
		// shows it. The else branch hides the row again for recycled holders.
		if (shopDetails.getAverageDeliveryTime().length() > 3) {
			holder.deliveryTimeLayout.setVisibility(View.VISIBLE);
			holder.deliveryTimeView.setText(shopDetails.getAverageDeliveryTime());
		} else {
			holder.deliveryTimeLayout.setVisibility(View.GONE);
		}

		if (showLikeButtons) {
			if (shopDetails.getFaved() == 0)
				holder.likeButton.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
			else
				holder.likeButton.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
			holder.likeButton.setVisibility(View.VISIBLE);
			holder.likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserSession.uid.equals("0"))
						AppUtils.showLoginDialog(context);
					else {
						// Both branches overwrite fav. A faved value of 0 turns the icon red and
						// sends true; any other value turns it gray and sends false.
						boolean fav = true;
						if (shopDetails.getFaved() == 0) {
							fav = true;
							holder.likeButton.setColorFilter(context.getResources().getColor(android.R.color.holo_red_light));
							AppUtils.sendShopFavorite(fav, shopDetails.getId(), UserSession.uid, context);
						} else {
							fav = false;
							holder.likeButton.setColorFilter(context.getResources().getColor(android.R.color.darker_gray));
							AppUtils.sendShopFavorite(fav, shopDetails.getId(), UserSession.uid, context);
						}
						// Storing the new state locally lets the next tap send the opposite value
						// without reloading the list.
						shopDetails.setFaved(fav ? 1 : 0);
					}
				}
			});
		}
	}

	@Override
	public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.shops_items_small, parent, false);
		return new ShopViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return shops == null ? 0 : shops.size();
	}

	/**
	 * Registers itself as the card's click listener, so a tap anywhere on the card opens the shop.
	 */
	class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView nameView, deliveryTimeView, priceView, closedView, acceptingView, addressView;
		ImageView logoImage, likeButton, statusIcon;
		LinearLayout deliveryTimeLayout;

		public ShopViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			nameView = itemView.findViewById(R.id.tv_shopsellers_logo);
			nameView.setTypeface(typeface);
			deliveryTimeLayout = itemView.findViewById(R.id.ln_avr_del_time);
			closedView = itemView.findViewById(R.id.tv_shopsellers_close);
			acceptingView = itemView.findViewById(R.id.tv_shops_paziresh);
			deliveryTimeView = itemView.findViewById(R.id.tv_shops_zamanersal);
			priceView = itemView.findViewById(R.id.tv_shops_startpricefrom);
			addressView = itemView.findViewById(R.id.tv_shops_address);
			logoImage = itemView.findViewById(R.id.img_shopsellers_logo);
			likeButton = itemView.findViewById(R.id.imglike);
			statusIcon = itemView.findViewById(R.id.img_shops_stat);
		}

		@Override
		public void onClick(View v) {
			ShopDetails shopDetails = shops.get(getAdapterPosition());

			final Intent i = new Intent(context, Productha.class);
			// catId and chooseId both carry the category id, and getIsOpen carries the active
			// value as a string, such as "0" or "1".
			i.putExtra("catId", shopDetails.getCategoryId());
			i.putExtra("chooseId", shopDetails.getCategoryId());
			i.putExtra("onvan", shopDetails.getName());
			i.putExtra("shopId", shopDetails.getId());
			i.putExtra("zaman", shopDetails.getDeliveryTime());
			i.putExtra("img", shopDetails.getLogo());
			i.putExtra("getIsOpen", String.valueOf(shopDetails.getActive()));
			i.putExtra("fromShops", "true");
			i.putExtra("tozih", shopDetails.getMoreInfo());
			context.startActivity(i);
		}
	}
}
