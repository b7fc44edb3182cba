/*
 * Shows cities as cities_items rows, each with a name in the app typeface and an image. Glide
 * loads the image from the url resource plus Opitures/, or the launcher icon is shown when the
 * name has five characters or fewer. Tapping a city saves its id and name through SettingsStore
 * and then starts Home, so the save is done before Home launches. The context given to the
 * constructor is cast to Activity and used by binding and clicks.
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

import app.ui.SettingsStore;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Home;
import com.obtedor.alibabafood.R;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityHolder> {
    private LayoutInflater inflater;
    private List<CityItem> items;
    private Context context;

    private Typeface typeface;


    public CityAdapter(Context context, List<CityItem> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;

            typeface = AppUtils.getAppTypeface((Activity) context);

        }
    }

    @Override
    public void onBindViewHolder(CityHolder holder, int position) {

        CityItem item = items.get(position);
        holder.name.setText(item.getName());
        String img = item.getImage();

        // For example, "c.jpg" (5 characters) shows the icon and "c1.jpg" (6) loads the picture;
        // the name must be non-null.
        if (img.length() > 5) {

            Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + img).into(holder.img);

        } else {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));

        }


    }

    @Override
    public CityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cities_items, parent, false);
        return new CityHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * A null newItems is ignored. Otherwise newItems becomes the list, or is appended to the
     * existing one in place.
     */
    public void addItems(List<CityItem> newItems) {
        if (newItems != null) {
            if (items == null) {
                items = newItems;
            } else
                items.addAll(newItems);
            notifyDataSetChanged();
            notifyItemInserted(items.size());
        }
    }

    class CityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView img;

        public CityHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.tv_city);

            name.setTypeface(typeface);

            img = itemView.findViewById(R.id.img_city);

        }

        @Override
        public void onClick(View v) {
            CityItem item = items.get(getAdapterPosition());

            // A new SettingsStore is built on each tap from the adapter's context, and saveCity
            // runs before Home is started.
            SettingsStore storage = new SettingsStore(context);
            storage.saveCity(item.getId(), item.getName());

            Intent i = new Intent(context, Home.class);
            context.startActivity(i);
        }
    }
}
