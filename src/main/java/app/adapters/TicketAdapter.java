/*
 * Lists support tickets in item_tickets rows showing title, date and status. The status text is
 * green on the tickets_read background. When it contains the did_not string resource, it turns
 * holo red light on the tickets_unread background instead. Tapping a row opens TicketsDetails with
 * the ticket's id and title. The context is cast to Activity in the constructor and kept for
 * binding and clicks.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.TicketsDetails;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.TicketHolder> {

    private LayoutInflater inflater;
    private List<TicketSummary> items;
    private Context context;

    public TicketAdapter(Context context, List<TicketSummary> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public void onBindViewHolder(TicketHolder holder, int position) {

        TicketSummary item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.date.setText(item.getDates());
        holder.status.setText(item.getStatus());
        // Color and background are set on every bind, so a recycled row that last showed an unread
        // ticket returns to the read look first.
        holder.status.setTextColor(ContextCompat.getColor(context, R.color.green));

        int d = R.drawable.tickets_read;
        // A plain substring test on the status text; the status must be non-null.
        if (item.getStatus().contains(context.getString(R.string.did_not))) {
            d = R.drawable.tickets_unread;
            holder.status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
        }

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.status.setBackgroundDrawable(ContextCompat.getDrawable(context, d));
        } else {
            holder.status.setBackground(ContextCompat.getDrawable(context, d));
        }
    }

    @Override
    public TicketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_tickets, parent, false);
        return new TicketHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    class TicketHolder extends
            RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView title;
        TextView status;
        TextView date;

        public TicketHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.tv_ticket_onvan);
            status = itemView.findViewById(R.id.tv_ticket_stat);
            date = itemView.findViewById(R.id.tv_ticket_dates);
        }

        @Override
        public void onClick(View v) {
            // The row's current position picks the ticket whose id and title go to TicketsDetails.
            TicketSummary item = items.get(getAdapterPosition());
            Intent i = new Intent(context, TicketsDetails.class);
            i.putExtra("id", item.getId());
            i.putExtra("onvan", item.getTitle());
            context.startActivity(i);
        }
    }
}
