/*
 * Shows the products of one order as read-only rows: the holder hides the delete, plus and minus
 * controls, and a tap opens the product's details screen. Prices are formatted with thousands
 * separators and the toman suffix, and appendItems adds further records to the same list.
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
import com.obtedor.alibabafood.Detailss;
import com.obtedor.alibabafood.R;

import app.util.AppUtils;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderViewHolder>{

    private Typeface typeface;
    private Typeface boldTypeface;
    private LayoutInflater inflater;
    private List<ItemRecord> items;
    private Context context;

    public OrderDetailsAdapter(Context context, List<ItemRecord> items)
    {
        if (context!=null)
        {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            // The context is cast to Activity to load both typefaces, so a non-Activity context
            // throws ClassCastException here.
            Activity activity=(Activity) context;
            typeface= AppUtils.getAppTypeface(activity);
            boldTypeface=AppUtils.getSansTypeface(activity);
        }
    }

    public void appendItems(List<ItemRecord> newItems)
    {
        // A null batch is ignored. The first batch becomes the list itself, and later batches are
        // added to that same list, so the caller's list also grows.
        if (newItems!=null) {
            if (items == null) {
                this.items = newItems;
            } else {
                this.items.addAll(newItems);
            }
            notifyDataSetChanged();
            notifyItemInserted(items.size());
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_order_details,parent,false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        ItemRecord item=items.get(position);
        holder.titleView.setText(item.getTitle());
        // Both amounts go through formatThousands and get the toman string appended; the total
        // comes from the record rather than being computed here.
        holder.priceView.setText(AppUtils.formatThousands(item.getPrice())+context.getString(R.string.toman));
        holder.totalView.setText(AppUtils.formatThousands(item.getTotal())+context.getString(R.string.toman));
        holder.quantityView.setText(item.getQuantity());

        String imgPath=item.getImage();
        // The same rule as the other adapters: paths longer than five characters load from the
        // Opitures folder, and shorter ones show the launcher icon.
        if (imgPath.length()>5)
        {
            Glide.with(context).load(context.getString(R.string.url)+"Opitures/"+imgPath).into(holder.imageView);
        }
        else
        {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }
    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }


    class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView priceView;
        TextView quantityView;
        TextView totalView;
        TextView deleteView;
        ImageView imageView;
        ImageView plusView;
        ImageView minusView;

        public OrderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            titleView=itemView.findViewById(R.id.title);
            // Title and quantity use the sans typeface, price and total the app typeface; both
            // fields are set in the adapter constructor before any holder exists.
            titleView.setTypeface(boldTypeface);
            priceView=itemView.findViewById(R.id.gheymat);
            priceView.setTypeface(typeface);
            quantityView=itemView.findViewById(R.id.tvtedad);
            quantityView.setTypeface(boldTypeface);
            totalView=itemView.findViewById(R.id.gheymatkol);
            totalView.setTypeface(typeface);
            deleteView=itemView.findViewById(R.id.del);
            // The delete, plus and minus controls are hidden, so these rows offer no way to change
            // the order.
            deleteView.setVisibility(View.GONE);
            imageView=itemView.findViewById(R.id.img);
            plusView=itemView.findViewById(R.id.plus);
            plusView.setVisibility(View.GONE);
            minusView=itemView.findViewById(R.id.minus);
            minusView.setVisibility(View.GONE);

        }

        @Override
        public void onClick(View v) {
            // Opens Detailss with the record's product id under the extra key "productid".
            ItemRecord selected=items.get(getAdapterPosition());
            Intent intent=new Intent(context, Detailss.class);
            intent.putExtra("productid",selected.getProductId());
            context.startActivity(intent);
        }
    }
}
