/*
 * Lists shops by name and image for the user to pick one; the holder's tap handler hands the
 * choice to SettingsStore and Home. The typeface is loaded once from the Activity-cast context and
 * applied to the name view in each holder, and a null context leaves the list empty.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.R;

import app.ui.SettingsStore;
import app.util.AppUtils;

import java.util.List;

public class ShopChoiceAdapter extends RecyclerView.Adapter<ShopChoiceAdapter.ShopViewHolder>{


    private List<ShopItem> items;
    private LayoutInflater inflater;
    private Context context;
    private Typeface typeface;

    public ShopChoiceAdapter(Context context, List<ShopItem> items)
    {
        // The context is cast to Activity for the typeface, so any other context type throws
        // ClassCastException.
        if (context!=null) {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            typeface=AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.forushgahha_items,parent,false);
        return new ShopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        ShopItem item=items.get(position);
        holder.nameView.setText(item.getName());
        String imgPath = item.getImage();
        // Images follow the five-character rule: "shop.png" (8) loads from the Opitures folder
        // under the base url string, while an empty path shows the launcher icon.
        if (imgPath.length()>5)
        {
            Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imgPath).into(holder.imageView);
        }
        else
        {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_launcher));
        }

    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }

    class ShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameView;
        ImageView imageView;

        public ShopViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target; there is no separate button.
            itemView.setOnClickListener(this);

            nameView=itemView.findViewById(R.id.tv_forushgah);
            nameView.setTypeface(typeface);
            imageView=itemView.findViewById(R.id.img_forushgah);
        }

        /**
         * The shop's id, name and category are saved before Home starts, so the store already holds
         * the chosen shop when the activity is launched. The extra "for" (an int, as Home reads
         * it) opens its home tab, 4.
         */
        @Override
        public void onClick(View v) {
            ShopItem item=items.get(getAdapterPosition());

            SettingsStore store=new SettingsStore(context);
            // A new SettingsStore is made on each tap; saveShop receives the id, name and category
            // id in that order.
            store.saveShop(item.getId(),item.getName(),item.getCategoryId());
            Intent intent=new Intent(context, Home.class);
            intent.putExtra("for",4);
            context.startActivity(intent);
        }
    }
}
