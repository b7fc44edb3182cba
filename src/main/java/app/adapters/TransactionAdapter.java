/*
 * Shows transactions as read-only rows of amount, date and subject, marking each amount as
 * outgoing or incoming from its text. The dark green color and the typeface are read once in the
 * constructor; appendItems adds later batches to the same list and refreshes the view.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.util.AppUtils;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    private List<Transaction> items;
    private LayoutInflater inflater;
    private Typeface typeface;
    private Context context;
    /**
     * Resolved once from resources and used for amounts without a minus sign.
     */
    private int darkGreen;

    public TransactionAdapter(Context context, List<Transaction> items) {
        if (context!=null)
        {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            this.typeface=AppUtils.getAppTypeface((Activity) context);
            // The Activity cast for the typeface above requires an Activity context.
            this.darkGreen=this.context.getResources().getColor(R.color.color_dark_green);
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_kifpul,parent,false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        Transaction item=items.get(position);
        // The amount is formatted before the sign test below, which reads the unformatted string.
        holder.amountView.setText(AppUtils.formatThousands(item.getAmount())+context.getString(R.string.toman)+" ");
        // Any minus in the raw amount counts as outgoing: "-25000" is red with the outcome icon,
        // and "25000" is dark green with the income icon. Both branches set the color and the
        // icon, since a recycled row would otherwise keep the previous row's look.
        if (item.getAmount().contains("-"))
        {
            holder.amountView.setTextColor(Color.RED);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.outcome));
        }
        else
        {
            holder.amountView.setTextColor(darkGreen);
            holder.iconView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.income));
        }
        holder.dateView.setText(item.getDate());
        holder.subjectView.setText(item.getSubject());
    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }

    public void appendItems(List<Transaction> newItems)
    {
        // A null batch is ignored; the first batch becomes the list itself, and later ones are
        // appended to that same list object.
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

    class TransactionViewHolder extends RecyclerView.ViewHolder
    {
        TextView dateView;
        TextView subjectView;
        TextView amountView;
        ImageView iconView;

        public TransactionViewHolder(View itemView)
        {
            super(itemView);

            // The three text views take the typeface from the adapter; the icon is set per row in
            // onBindViewHolder.
            dateView=itemView.findViewById(R.id.tv_gardesh_dates);
            dateView.setTypeface(typeface);
            subjectView=itemView.findViewById(R.id.tv_gardesh_babat);
            subjectView.setTypeface(typeface);
            amountView=itemView.findViewById(R.id.tv_gardesh_mablagh);
            amountView.setTypeface(typeface);
            iconView=itemView.findViewById(R.id.img_gardesh_type);
        }
    }
}
