/*
 * Lists referred users as read-only rows showing each one's name, order count, total and share;
 * the two amounts are formatted with thousands separators and the toman suffix. The typeface comes
 * from the Activity-cast context once and is applied to every text view in each holder. A null
 * context yields an empty list.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.util.AppUtils;

import java.util.List;

public class ReferrerAdapter extends RecyclerView.Adapter<ReferrerAdapter.ReferrerViewHolder>{
    private List<ReferrerItem> items;
    private LayoutInflater inflater;
    private Typeface typeface;
    private Context context;

    public ReferrerAdapter(Context context, List<ReferrerItem> items) {
        if (context!=null)
        {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            this.typeface=AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public ReferrerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_moarefusers,parent,false);
        return new ReferrerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(ReferrerViewHolder holder, int position) {
        ReferrerItem item=items.get(position);
        holder.nameView.setText(item.getName());
        // Total and share get the same treatment, formatThousands plus the toman string and a
        // trailing space, while name and count are shown as received.
        holder.totalView.setText(AppUtils.formatThousands(item.getTotal())+context.getString(R.string.toman)+" ");
        holder.shareView.setText(AppUtils.formatThousands(item.getShare())+context.getString(R.string.toman)+" ");
        holder.countView.setText(item.getCount());
    }

    class ReferrerViewHolder extends RecyclerView.ViewHolder{

        TextView nameView;
        TextView totalView;
        TextView shareView;
        TextView countView;

        public ReferrerViewHolder(View itemView) {
            super(itemView);
            // The holder reads the typeface field, so it relies on the constructor having run with
            // a non-null context.
            nameView=itemView.findViewById(R.id.tv_maoref_name);
            nameView.setTypeface(typeface);
            totalView=itemView.findViewById(R.id.tv_maoref_jam);
            totalView.setTypeface(typeface);
            shareView=itemView.findViewById(R.id.tv_maoref_jamporsant);
            shareView.setTypeface(typeface);
            countView=itemView.findViewById(R.id.tv_maoref_numorders);
            countView.setTypeface(typeface);
        };
    }
}
