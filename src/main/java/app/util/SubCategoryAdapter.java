/*
 * Shows sub-category names as a row of chips, with at most one highlighted. A tap records the
 * position in selectedPosition, sets UserSession.subCategoryClicked, passes the category id to the
 * CategoryChoiceListener and rebinds every row so the highlight moves. setSelectedPosition moves
 * the highlight without calling the listener.
 */
package app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.alibabafood.R;

import app.ui.CategoryChoiceListener;
import app.ui.Category;
import app.ui.UserSession;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    private LayoutInflater inflater;
    private List<Category> items;
    private Context context;
    CategoryChoiceListener listener;

    /**
     * With a null context nothing is stored, so items stays null and getItemCount returns 0.
     */
    public SubCategoryAdapter(Context ctx, List<Category> items, CategoryChoiceListener listener) {
        if (ctx != null) {
            inflater = LayoutInflater.from(ctx);
            this.items = items;
            context = ctx;
            this.listener = listener;
        }
    }

    /**
     * -1 means no chip is highlighted; any value that is not a row index has the same effect.
     */
    int selectedPosition = -1;

    @Override
    public void onBindViewHolder(final SubCategoryViewHolder holder, int position) {
        final Category current = items.get(position);
        holder.nameText.setText(current.getName());
        // Both branches set the background and the colour because holders are recycled and may
        // still show another row's highlight.
        if (selectedPosition == position) {
            holder.nameText.setBackgroundResource(R.drawable.round_subcats_fill);
            holder.nameText.setTextColor(Color.WHITE);
        } else {
            holder.nameText.setBackgroundResource(R.drawable.round_subcats);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.productha_subcats_selected));
        }
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sub_cats_row, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Unlike a tap, this does not call the listener or set subCategoryClicked.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    class SubCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView nameText;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.onvan);
        }

        /**
         * subCategoryClicked is set before the listener is called with getId() as the filter.
         * Any exception is printed instead of ending the tap. selectedPosition keeps its new value
         * even if the listener throws.
         */
        @Override
        public void onClick(View v) {
            try {
                UserSession.subCategoryClicked = true;
                selectedPosition = getAdapterPosition();
                Category category = items.get(selectedPosition);
                listener.onSubcategoryChosen(category.getId());
                // A full rebind is needed so the previously selected chip loses its fill.
                SubCategoryAdapter.this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
