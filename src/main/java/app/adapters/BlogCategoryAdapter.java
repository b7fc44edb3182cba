/*
 * Lists blog categories, one item_blogcats row each, with the title in the app typeface and an
 * image. Binding loads the image with Glide from the url resource plus NewsPictures/, or falls
 * back to the launcher icon when the name has five characters or fewer. Tapping a row opens the
 * Blog screen with the category's id and title as extras. The constructor's context is cast to
 * Activity and shared with the holders and the click handler.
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

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Blog;
import com.obtedor.alibabafood.R;

import java.util.List;

public class BlogCategoryAdapter extends RecyclerView.Adapter<BlogCategoryAdapter.CategoryHolder> {
    private LayoutInflater inflater;
    private List<BlogCategory> items;
    private Context context;
    private Typeface typeface;

    public BlogCategoryAdapter(Context context, List<BlogCategory> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            typeface = AppUtils.getAppTypeface((Activity) context);
        }
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {

        BlogCategory item = items.get(position);
        holder.onvan.setText(item.getTitle());
        String img = item.getImage();
        // Same rule as the post rows: the name must be non-null and longer than five characters,
        // so "x.png" (5) uses the icon.
        if (img.length()> 5) {
            // centerCrop fills the view, dontAnimate skips Glide's fade-in, and thumbnail(0.3f)
            // first shows the picture at 30% of its size while the full one loads.
            Glide
                    .with(context)
                    .load(context.getString(R.string.url) + "NewsPictures/" + img)
                    .centerCrop()
                    .dontAnimate()
                    .thumbnail(0.3f)
                    .into(holder.img);
        } else {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.ic_launcher));
        }
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_blogcats, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * A null newItems is ignored. Otherwise the list is adopted when none exists, or extended in
     * place.
     */
    public void addItems(List<BlogCategory> newItems) {
        if (newItems != null) {
            if (items == null)
                items = newItems;
            else
                items.addAll(newItems);
            notifyDataSetChanged();
            notifyItemInserted(items.size());
        }
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView onvan;
        ImageView img;

        public CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            onvan = itemView.findViewById(R.id.tv_itemblog_onvan);
            onvan.setTypeface(typeface);
            img = itemView.findViewById(R.id.img_itemblog_cat);
        }

        @Override
        public void onClick(View v) {
            // The row's current position picks the category whose id and title are passed to Blog.
            BlogCategory item = items.get(getAdapterPosition());
            Intent i = new Intent(context, Blog.class);
            i.putExtra("id", item.getId());
            i.putExtra("onvan", item.getTitle());
            context.startActivity(i);
        }
    }
}
