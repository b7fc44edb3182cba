/*
 * Shows SpecialOffer rows from pishnahadvije_row. Each bind sets the name, loads the image with
 * Glide or falls back to the launcher icon, and restarts a per-holder CountdownTimer over the
 * offer's seconds left. Each holder acts as its own click listener and looks up its offer by
 * adapter position when tapped. The context must be an Activity, because the constructor casts it
 * to get the typeface.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Detailss;
import com.obtedor.alibabafood.R;

import app.ui.CountdownTimer;

import app.util.AppUtils;

import java.util.List;

/**
 * Lists SpecialOffer entries with a countdown per row. A click opens either a web link or the
 * product screen, depending on the label.
 */
public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    private LayoutInflater inflater;
    private List<SpecialOffer> items;
    private Context context;
    private Typeface typeface;

    public SuggestionAdapter(Context context, List<SpecialOffer> items) {
        // With a null context nothing is assigned, so inflater, items and typeface stay null, and
        // getItemCount reports 0.
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            this.typeface = AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pishnahadvije_row, parent, false);
        return new SuggestionViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SuggestionViewHolder holder, int position) {
        SpecialOffer offer = items.get(position);
        holder.title.setText(offer.getName());
        String image = offer.getImage();
        // An image string of 5 characters or fewer, such as "" or "null", gets the launcher icon
        // instead; a null image throws.
        if (image.length() > 5) {
            Glide.with(context).load(image).into(holder.image);
        } else {
            holder.image.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        }
        //timer
        // The timer of the row's earlier item, if any, stops, so only this item's time is written.
        if (holder.timer != null)
            holder.timer.cancel();
        // A new timer is created on each bind, ticking every 1000 ms over getSecondsLeft.
        holder.timer = new CountdownTimer(offer.getSecondsLeft(), 1000L, holder.hourText, holder.minuteText, holder.secondText);
        holder.timer.start();
        // A negative count hides the timer row; any other count shows it.
        if (offer.getSecondsLeft() < 0) {
            holder.timerLayout.setVisibility(View.GONE);
        } else {
            holder.timerLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        LinearLayout timerLayout;
        TextView hourText;
        TextView minuteText;
        TextView secondText;
        ImageView image;
        /**
         * The timer is kept per holder so the next bind can cancel it before starting a new one.
         */
        CountdownTimer timer;

        public SuggestionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = view.findViewById(R.id.onvan);
            title.setTypeface(typeface);
            timerLayout = view.findViewById(R.id.ln_timer);

            hourText = view.findViewById(R.id.tv_hour);
            hourText.setTypeface(typeface);
            minuteText = view.findViewById(R.id.tv_min);
            minuteText.setTypeface(typeface);
            secondText = view.findViewById(R.id.tv_secound);
            secondText.setTypeface(typeface);

            image = view.findViewById(R.id.img);
        }

        @Override
        public void onClick(View v) {
            // The list is read at click time by adapter position, so the tap acts on the offer
            // currently shown in this row.
            SpecialOffer item = items.get(getAdapterPosition());
            Intent intent = new Intent(context, Detailss.class);
            // A link containing "http" anywhere opens as a web URI. Any other non-empty link is
            // passed to Detailss as the productid extra. An empty link does nothing, and a null
            // link throws.
            if (item.getLink().contains("http")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
            } else if (item.getLink().length() > 0) {
                intent.putExtra("productid", item.getLink());
            } else {
                return;
            }
            context.startActivity(intent);
        }
    }
}
