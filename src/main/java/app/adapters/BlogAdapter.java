/*
 * Feeds a RecyclerView with blog posts. Each blog_row shows the title, description, comment count,
 * rating and date, plus an image that Glide loads from the url string resource followed by
 * NewsPictures/, or the launcher icon when the image name is short. Tapping a row opens
 * Blog_Details with the post's id, title and image. The comment icon opens the same screen with an
 * extra "comment" of "true", and the share icon passes id and title to AppUtils.shareBlog. The
 * constructor's context, inflater and typeface are shared by binding, holder creation and every
 * click handler, and the context must be an Activity because it is cast to one.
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
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.obtedor.alibabafood.Blog_Details;
import com.obtedor.alibabafood.R;

import java.util.List;

public class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.BlogHolder> {

    private LayoutInflater inflater;
    private List<BlogPost> items;
    private Context context;

    private Typeface typeface;

    /**
     * The inflater is set only here, so a non-null context is needed before any row can be
     * created. The list is kept by reference, not copied, so addItems changes the caller's list.
     */
    public BlogAdapter(Context context, List<BlogPost> items) {
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            typeface = AppUtils.getAppTypeface((Activity) context);
        }
    }

    /**
     * Adopts newItems as the list when none exists, otherwise appends to it in place; newItems
     * must be non-null once a list exists, since addAll rejects null.
     */
    public void addItems(List<BlogPost> newItems) {
        if (items == null)
            items = newItems;
        else
            items.addAll(newItems);
        notifyDataSetChanged();
        notifyItemInserted(items.size());
    }

    @Override
    public void onBindViewHolder(BlogHolder holder, int position) {
        // The item is final so the anonymous listeners below can capture it. Every bind replaces
        // both listeners, so a recycled row never keeps handlers for an earlier post.
        final BlogPost item = items.get(position);
        holder.onvan.setText(item.getTitle());
        // Wraps the count in spaced parentheses, e.g. 12 is shown as " ( 12 ) ".
        holder.commentCount.setText(" ( " + item.getCommentCount() + " ) ");
        holder.ratingBar.setRating(item.getRating());
        holder.date.setText(item.getDate());
        holder.tozihat.setText(item.getDescription());
        String img = item.getImage();
        // Names of five characters or fewer count as no image, and the name must be non-null. For
        // example, "a.jpg" (5 characters) shows the launcher icon, while "ab.jpg" (6) is loaded
        // from the server.
        if (img.length() > 5) {
            Glide.with(context).load(context.getString(R.string.url) + "NewsPictures/" + img).into(holder.img);
        } else {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.ic_launcher));
        }

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.shareBlog((Activity) context, item.getId(), item.getTitle());
            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Blog_Details.class);
                i.putExtra("id", item.getId());
                i.putExtra("onvan", item.getTitle());
                i.putExtra("img", item.getImage());
                i.putExtra("comment", "true");
                context.startActivity(i);
            }
        });
    }

    @Override
    public BlogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.blog_row, parent, false);
        return new BlogHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    class BlogHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView onvan;
        TextView tozihat;
        TextView commentCount;
        RatingBar ratingBar;
        TextView date;
        ImageView img;
        ImageView comment;
        ImageView share;

        public BlogHolder(View itemView) {
            super(itemView);
            // The whole row handles taps through onClick below; the comment and share icons get
            // their own listeners at bind time.
            itemView.setOnClickListener(this);

            onvan = itemView.findViewById(R.id.onvan);
            // Reads the adapter's typeface, which the constructor set before any holder exists.
            onvan.setTypeface(typeface);

            tozihat = itemView.findViewById(R.id.tozihat);
            tozihat.setTypeface(typeface);

            commentCount = itemView.findViewById(R.id.tv_blog_rate);
            commentCount.setTypeface(typeface);

            ratingBar = itemView.findViewById(R.id.rate_blog);

            date = itemView.findViewById(R.id.tv_blog_dates);
            date.setTypeface(typeface);

            img = itemView.findViewById(R.id.img);

            comment = itemView.findViewById(R.id.img_blogrow_comment);
            share = itemView.findViewById(R.id.img_blogrow_share);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition picks the post at the row's current position. The extras match
            // the comment-icon intent except that the "comment" flag is absent.
            BlogPost item = items.get(getAdapterPosition());
            Intent i = new Intent(context, Blog_Details.class);
            i.putExtra("id", item.getId());
            i.putExtra("onvan", item.getTitle());
            i.putExtra("img", item.getImage());
            context.startActivity(i);
        }
    }
}
