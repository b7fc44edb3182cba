/*
 * Shows the messages of one ticket as item_ticketsdetails cards. A message with status 0 gets a
 * fixed-color card pushed right, and any other status gets a white card on the left. When a
 * message's image name is longer than three characters, Glide loads the picture from the url
 * resource plus Opitures/. Tapping it opens a dialog with the same picture sized to fill the
 * window. Other messages hide the image view. prependItem places a new message at the top of the
 * list the adapter was given.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.R;

import java.util.List;

public class TicketDetailsAdapter extends RecyclerView.Adapter<TicketDetailsAdapter.DetailsHolder> {

    private LayoutInflater inflater;
    private List<TicketMessage> items;
    private Context context;

    public TicketDetailsAdapter(Context context, List<TicketMessage> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            AppUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * Inserts at index 0 of the shared list, which must already exist since none is created here,
     * and then refreshes all rows.
     */
    public void prependItem(TicketMessage ticket) {
        items.add(0, ticket);
        notifyDataSetChanged();
        notifyItemInserted(items.size());
    }

    @Override
    public void onBindViewHolder(DetailsHolder holder, int position) {

        final TicketMessage item = items.get(position);

        // Color and gravity are set in both branches, so a recycled card takes the side and color
        // of the message it now shows.
        if (item.getStatus() == 0) {
            holder.cardView.setCardBackgroundColor(Color.parseColor("#DCF8C6"));
            holder.linearLayout.setGravity(Gravity.RIGHT);

        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.linearLayout.setGravity(Gravity.LEFT);
        }

        holder.body.setText(item.getBody());
        holder.date.setText(item.getDate());
        // The threshold here is three characters, so "a.png" (5) shows its picture; the name must
        // be non-null.
        if (item.getImage().length() > 3) {
            // VISIBLE is set again because a recycled view may have been hidden by an earlier
            // message that had no image.
            holder.img.setVisibility(View.VISIBLE);
            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + item.getImage()).into(holder.img);
            // Each bind installs a new listener capturing this item, so the dialog always opens
            // the picture of the message now shown.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog uses the DialogStyler theme and the bigimg2 layout, whose img
                    // view receives the full picture.
                    final Dialog dialog = new Dialog(context, R.style.DialogStyler);
                    dialog.setContentView(R.layout.bigimg2);
                    ImageView img = dialog.findViewById(R.id.img);
                    Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + item.getImage()).into(img);
                    dialog.show();
                    // Masks screenLayout down to its size class. Large and xlarge screens set the
                    // window layout directly. Other screens copy the current window attributes and
                    // set width and height to MATCH_PARENT, so both paths give a full-window
                    // dialog.
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                            Configuration.SCREENLAYOUT_SIZE_LARGE || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                            Configuration.SCREENLAYOUT_SIZE_XLARGE) {

                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(dialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        dialog.getWindow().setAttributes(layoutParams);
                    }

                }
            });
        } else {
            holder.img.setVisibility(View.GONE);
        }
    }

    @Override
    public DetailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ticketsdetails, parent, false);
        return new DetailsHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    class DetailsHolder extends
            RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView body;
        TextView date;
        ImageView img;
        CardView cardView;
        LinearLayout linearLayout;

        public DetailsHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            body = itemView.findViewById(R.id.tv_ticket_body);
            date = itemView.findViewById(R.id.tv_item_ticket_date);
            cardView = itemView.findViewById(R.id.cv_item_ticket);
            linearLayout = itemView.findViewById(R.id.ln_item_ticket_main);
            img = itemView.findViewById(R.id.img_ticket);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
