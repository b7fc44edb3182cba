package com.obtedor.alibabafood;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.innodroid.expandablerecycler.ExpandableRecyclerAdapter;
import app.util.AppUtils;

import java.util.List;

/**
 * Flat adapter over CategoryItem rows. View type TYPE_HEADER marks a header and any other type is a
 * child. The same split is used in onCreateViewHolder and onBindViewHolder, so both must change
 * together.
 */
public class CategoryAdapter extends ExpandableRecyclerAdapter<CategoryAdapter.CategoryItem> {

    Context context;
    List<CategoryItem> items ;

    Typeface typeface;

    public CategoryAdapter(Context context, List<CategoryItem> catItems) {
        super(context);
        this.context=context;
        this.typeface = AppUtils.getAppTypefaceFromContext(context);
        this.items = catItems;
        setItems(catItems);
    }

    public static class CategoryItem extends ListItem {
        public String headerName;
        public String childName;

        public String id ;
        public String parentId ;


        /**
         * Header row. Its own id goes into id. Children point back to a header by putting that
         * header's id into their parentId.
         */
        public CategoryItem(String headerName, String headerId, String parentId) {
            super(TYPE_HEADER);
            this.headerName = headerName;
            this.id = headerId;
            this.parentId = parentId ;
        }

        /**
         * Child row with view type 1001. The image argument is accepted but not kept; the link to the
         * header is parentId alone.
         */
        public CategoryItem(String childName, String image, String childId, String parentId) {
            super(1001);
            this.childName = childName;
            this.id = childId;
            this.parentId = parentId ;
        }


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Any type other than TYPE_HEADER is cast to ChildViewHolder. A third row type would need its own
        // branch here and in onCreateViewHolder.
        if (getItemViewType(position)!=TYPE_HEADER)
            ((ChildViewHolder) holder).bind(position);
        else
            ((HeaderViewHolder) holder).bind(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        if (viewType!=TYPE_HEADER)
            return new ChildViewHolder(inflate(R.layout.cat_child, parent));
        else
            return new HeaderViewHolder(inflate(R.layout.cat_header, parent));

    }

    public class HeaderViewHolder extends ExpandableRecyclerAdapter<CategoryItem>.HeaderViewHolder {
        TextView title ;

        public HeaderViewHolder(final View itemView) {
            super(itemView,  itemView.findViewById(R.id.item_arrow));

            title = itemView.findViewById(R.id.title);
            title.setTypeface(typeface);
        }

        @Override
        public void bind(final int position) {
            super.bind(position);
            title.setText(visibleItems.get(position).headerName);
            // The header id is kept on the title view so the click handler can look it up without
            // using position.
            title.setTag(visibleItems.get(position).id);
            title.setTag(-1 , "false");

            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String categoryId = title.getTag().toString() ;

                    Boolean opensProducts = true ;

                    // A header that is the parent of other items expands instead of opening products
                    for (int i=0; i<items.size(); i++) {
                        // This checks the full items list, not visibleItems, so a collapsed header
                        // still finds its children. A header with no children opens Products
                        // directly.
                        if (items.get(i).parentId.equals(categoryId)) {
                            opensProducts = false ;
                            break;
                        }
                    }

                    if (opensProducts){
                        Intent intent = new Intent(context, Products.class);

                        intent.putExtra("catId", categoryId);
                        intent.putExtra("onvan", title.getText().toString());
                        context.startActivity(intent);
                    } else {

                        // Only one group is open at a time. Opening a header collapses every other
                        // one first, which moves this header, so it is looked up again after that.
                        int at = getAdapterPosition();
                        if (isExpanded(at)) {

                            collapseItems(at, true);

                        } else {
                            CategoryItem header = visibleItems.get(at);
                            collapseAll();

                            try {
                                expandItems(visibleItems.indexOf(header), true);
                            }
                            catch (Exception e){}
                        }
                    }
                }
            });


        }

    }


    public class ChildViewHolder extends ViewHolder {
        TextView title;

        public ChildViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            title.setTypeface(typeface);


        }

        public void bind(int position) {
            // Child rows only have childName set; headerName stays null for them.
            title.setText(visibleItems.get(position).childName);
            title.setTag(visibleItems.get(position).id);

            title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, Products.class);
                    // A child always opens Products with its own id as catId and its shown name as
                    // "onvan".
                    intent.putExtra("catId", title.getTag().toString());
                    intent.putExtra("onvan", title.getText().toString());
                    context.startActivity(intent);
                }
            });
        }
    }
}
