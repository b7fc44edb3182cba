// Stand-in for grennis' ExpandableRecyclerView adapter base, com.innodroid.expandablerecycler.ExpandableRecyclerAdapter.
// The items form groups: a header (item type TYPE_HEADER) owns the items after it up to the next header. Headers are
// always shown; a header's items are shown while it is expanded (all start collapsed). A header row expands or
// collapses when clicked (HeaderViewHolder.bind) and its arrow turns; in MODE_ACCORDION opening one closes the others.
package com.innodroid.expandablerecycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem>
        extends RecyclerView.Adapter<ExpandableRecyclerAdapter.ViewHolder> {
    public static final int TYPE_HEADER = 1000;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ACCORDION = 1;

    protected List<T> visibleItems = new ArrayList<>();
    private final Context context;
    private List<T> allItems = new ArrayList<>();
    private final Set<T> expanded = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
    private int mode = MODE_NORMAL;

    public ExpandableRecyclerAdapter(Context context) {
        this.context = context;
    }

    public static class ListItem {
        final int itemType;

        public ListItem(int itemType) {
            this.itemType = itemType;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        private final ImageView arrow;

        public HeaderViewHolder(View view, ImageView arrow) {
            super(view);
            this.arrow = arrow;
        }

        public void bind(int position) {
            if (arrow != null) arrow.setRotation(isExpanded(position) ? 180 : 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(getAdapterPosition());
                }
            });
        }
    }

    public void setItems(List<T> items) {
        allItems = items;
        expanded.clear();
        refresh();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).itemType;
    }

    protected View inflate(int resourceId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resourceId, parent, false);
    }

    public boolean isExpanded(int position) {
        return expanded.contains(visibleItems.get(position));
    }

    public void expandItems(int position, boolean notify) {
        T header = visibleItems.get(position);
        if (header.itemType != TYPE_HEADER || !expanded.add(header)) return;
        int before = visibleItems.size();
        refresh();
        if (notify) {
            notifyItemChanged(position);
            notifyItemRangeInserted(position + 1, visibleItems.size() - before);
        }
    }

    public void collapseItems(int position, boolean notify) {
        if (!expanded.remove(visibleItems.get(position))) return;
        int before = visibleItems.size();
        refresh();
        if (notify) {
            notifyItemChanged(position);
            notifyItemRangeRemoved(position + 1, before - visibleItems.size());
        }
    }

    public void collapseAll() {
        if (expanded.isEmpty()) return;
        expanded.clear();
        refresh();
        notifyDataSetChanged();
    }

    private void toggle(int position) {
        if (position < 0) return;
        if (isExpanded(position)) {
            collapseItems(position, true);
            return;
        }
        T header = visibleItems.get(position);
        if (mode == MODE_ACCORDION) collapseAll();
        for (int i = 0; i < visibleItems.size(); i++) {
            if (visibleItems.get(i) == header) expandItems(i, true);
        }
    }

    /** Headers, items before the first header, and the items of expanded headers. */
    private void refresh() {
        List<T> visible = new ArrayList<>();
        boolean open = true;
        for (T item : allItems) {
            if (item.itemType == TYPE_HEADER) open = expanded.contains(item);
            if (item.itemType == TYPE_HEADER || open) visible.add(item);
        }
        visibleItems = visible;
    }
}
