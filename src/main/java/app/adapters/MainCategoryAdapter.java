/*
 * Binds a category list whose highlight follows selectedPosition; tapping a row updates it, then
 * calls the listener and rebinds every row. Colors and the typeface are read once in the
 * constructor, and the holders reuse the typeface field.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.ui.CategoryChoiceListener;
import app.ui.Category;
import app.util.AppUtils;

import java.util.List;

/**
 * Category list with a single selection. The selected row gets the highlight color and a visible
 * divider. A tap reports the item's id and name to the CategoryChoiceListener.
 */
public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.CategoryViewHolder>{

    private List<Category> items;
    private LayoutInflater inflater;
    private Typeface typeface;
    private Context context;
    CategoryChoiceListener listener;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    int selectedPosition=0;
    private int defaultColor = Color.WHITE;
    /**
     * Replaced by the resource color in the constructor whenever a context is given; the parsed
     * value only remains when context is null.
     */
    private int selectedColor = Color.parseColor("#F4F4F4");

    public MainCategoryAdapter(Context context, List<Category> items,CategoryChoiceListener listener)
    {
        // A null context leaves items null, so the list shows no rows.
        if (context!=null) {
            this.inflater=LayoutInflater.from(context);
            this.items=items;
            this.context=context;
            this.typeface= AppUtils.getAppTypefaceFromContext(context);
            this.listener=listener;
            this.selectedColor=ContextCompat.getColor(context,R.color.sabadkharid_addsabad);

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.item_maincat_newstyle,parent,false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category item=items.get(position);
        // The row title is the item's name, which is also the second value passed to the
        // callback.
        holder.titleView.setText(item.getName());

        // Every bind first resets the row to unselected, since holders are recycled; otherwise a
        // reused row that once held the highlight would keep it.
        holder.divider.setVisibility(View.INVISIBLE);
        holder.layout.setBackgroundColor(defaultColor);

        if (selectedPosition == position) {
            holder.layout.setBackgroundColor(selectedColor);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (items==null) return 0;
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        LinearLayout layout;
        View divider;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView=itemView.findViewById(R.id.tv_item_maincat);
            // Uses the typeface field set in the adapter's constructor, which runs before any
            // holder is created.
            titleView.setTypeface(typeface);
            divider=itemView.findViewById(R.id.divider_item_maincat);
            layout=itemView.findViewById(R.id.ln_item_maincat);

        }

        @Override
        public void onClick(View v) {
            final Category selected=items.get(getAdapterPosition());

            selectedPosition=getAdapterPosition();
            listener.onCategoryChosen(selected.getId(),selected.getName());
            // Rebinding all rows clears the old highlight and draws the new one: tapping row 3
            // after row 0 moves the color from row 0 to row 3.
            notifyDataSetChanged();
        }
    }
}
