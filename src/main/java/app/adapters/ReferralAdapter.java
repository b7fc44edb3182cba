/*
 * Shows referral earnings as read-only rows with no click handling. Each row shows a formatted
 * amount, a subject line joining the name and referrer, and the date as given. The typeface is
 * loaded once in the constructor, which needs an Activity context, and is applied in each holder.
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

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder>{
    private List<ReferralItem> items;
    private LayoutInflater inflater;
    private Typeface typeface;
    private Context context;

    public ReferralAdapter(Context context, List<ReferralItem> items) {
        // A null context leaves items null, so no rows are shown.
        if (context!=null)
        {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            this.typeface= AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_moarefha,parent,false);
        return new ReferralViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(ReferralViewHolder holder, int position) {
        ReferralItem item=items.get(position);
        // The amount goes through formatThousands and gets the toman string and a trailing space;
        // the subject joins the name, the by_ string and the referrer with no extra spacing.
        holder.amountView.setText(AppUtils.formatThousands(item.getAmount())+context.getString(R.string.toman)+" ");
        holder.subjectView.setText(item.getName()+context.getString(R.string.by_)+ item.getReferrer());
        holder.dateView.setText(item.getDate());
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder{

        TextView amountView;
        TextView subjectView;
        TextView dateView;

        public ReferralViewHolder(View itemView) {
            super(itemView);
            // All three views take the typeface field set in the adapter constructor.
            amountView=itemView.findViewById(R.id.tv_maoref_name);
            amountView.setTypeface(typeface);
            subjectView=itemView.findViewById(R.id.tv_gardesh_babat);
            subjectView.setTypeface(typeface);
            dateView=itemView.findViewById(R.id.tv_gardesh_dates);
            dateView.setTypeface(typeface);
        }
    }
}
