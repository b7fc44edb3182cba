/*
 * Binds a list of Category rows to RecyclerView items that show a name and an image loaded with
 * Glide. A tap on a row starts an Activity whose target and extras depend on the row, on the
 * adapter's flags and on settings read through AppUtils and boolean resources. The constructor
 * used decides both hasPendingClick and which Glide corner options exist, so the two always match
 * in onBindViewHolder. The public isTopLevel and useNewStyle fields pick the row layout, and
 * isTopLevel also picks the click branch, so set them before views are created or clicked.
 */
package app.util;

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

import com.obtedor.alibabafood.Cats;
import com.obtedor.alibabafood.CatsProds;
import com.obtedor.alibabafood.Cats_digi;
import com.obtedor.alibabafood.PeykReq;
import com.obtedor.alibabafood.Productha;
import com.obtedor.alibabafood.Products;
import com.obtedor.alibabafood.R;
import com.obtedor.alibabafood.Shops;
import com.obtedor.alibabafood.Subcats;

import app.ui.CategoryChoiceListener;
import app.ui.Category;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * Becomes TRUE only in the two-argument constructor. It selects the top-corner image options
     * when binding, and for rows that are not top-level it selects the id-based click branch
     * instead of the parent-based one.
     */
    Boolean hasPendingClick;
    /**
     * Chained assignment: both flags start FALSE. This initializer runs before either constructor
     * body, so the TRUE set by the two-argument constructor is the value that remains.
     */
    public Boolean isTopLevel = hasPendingClick = Boolean.FALSE;
    /**
     * Read only when isTopLevel is false, where it chooses item_cat_newstyle over cat_row2.
     */
    public boolean useNewStyle = false;

    private LayoutInflater inflater;
    private List<Category> items;
    private Context context;
    private Typeface typeface;
    /**
     * Each instance builds only the one matching its constructor, and the other stays null.
     */
    private RequestOptions roundedOptions, roundedOptionsRight;

    /**
     * With a null context nothing is initialised: items stays null, getItemCount reports 0 and
     * hasPendingClick stays FALSE.
     */
    public CategoryAdapter(Context context, List<Category> items) {
        if (context != null) {
            hasPendingClick = Boolean.TRUE;
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            typeface = AppUtils.getAppTypefaceFromContext(this.context);
            float rounded = this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
            roundedOptions = new RequestOptions();
            // GranularRoundedCorners takes top-left, top-right, bottom-right, bottom-left, so only
            // the two top corners are rounded by the cats_corner_radtio dimension.
            roundedOptions.centerCrop().transform(new CenterCrop(), new GranularRoundedCorners(rounded, rounded, 0, 0));
        }
    }

    /**
     * Leaves hasPendingClick FALSE and builds roundedOptionsRight instead of roundedOptions.
     */
    public CategoryAdapter(Context context, List<Category> items, CategoryChoiceListener cb) {
        if (context != null) {
            inflater = LayoutInflater.from(context);
            this.items = items;
            this.context = context;
            typeface = AppUtils.getAppTypefaceFromContext(this.context);
            float rounded = this.context.getResources().getDimension(R.dimen.cats_corner_radtio);
            roundedOptionsRight = new RequestOptions();
            // Rounds the top-left and bottom-right corners and leaves the other two square.
            roundedOptionsRight.centerCrop().transform(new CenterCrop(), new GranularRoundedCorners(rounded, 0, rounded, 0));
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // isTopLevel is checked first: a top-level adapter always uses cat_row_2col, whatever
        // useNewStyle holds.
        View view = !isTopLevel
                ? useNewStyle
                ? inflater.inflate(R.layout.item_cat_newstyle, parent, false)
                : inflater.inflate(R.layout.cat_row2, parent, false)
                : inflater.inflate(R.layout.cat_row_2col, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        Category row = items.get(position);
        holder.titleView.setText(row.getName());

        // Image names shorter than three characters, an empty name included, show the bundled logo
        // and make no network request.
        if (row.getImage().length() < 3) {
            holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.logo));
        } else {
            RequestBuilder request;
            // Any name containing "gif" loads as an animated GIF from the same Opitures path, with
            // no corner transform.
            if (row.getImage().contains("gif"))
                request = Glide.with(context).asGif().load(context.getString(R.string.url) + "Opitures/" + row.getImage());
            else {
                // hasPendingClick records which constructor ran, and so which of the two
                // RequestOptions is non-null.
                request = hasPendingClick
                        ? Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + row.getImage()).apply(roundedOptions)
                        : Glide.with(context).load(context.getString(R.string.url) + "Opitures/" + row.getImage()).apply(roundedOptionsRight);
            }
            request.into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, left by a null context in the constructor, shows as an empty list.
        return items == null ? 0 : items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView titleView;

        public CategoryViewHolder(View view) {
            super(view);
            // The holder handles its own clicks, so the row is looked up from its adapter position
            // when tapped rather than taken from data captured at bind time.
            view.setOnClickListener(this);
            titleView = view.findViewById(R.id.onvan);
            titleView.setTypeface(typeface);
            imageView = view.findViewById(R.id.image);
        }

        @Override
        public void onClick(View view) {
            Category item = items.get(getAdapterPosition());
            // A row with id "0" opens PeykReq with no extras and skips the rest of the routing.
            if (item.getId().equals("0")) {
                context.startActivity(new Intent(context, PeykReq.class));
            } else {
                Intent intent;

                if (isTopLevel) {
                    if (AppUtils.isMultiseller(context) && AppUtils.isMultisellerDisSellers(context)) {
                        intent = (item.getDisplaySellers() == 1)
                                ? new Intent(context, Shops.class)
                                : new Intent(context, Subcats.class);
                    } else {
                        if (item.getHasSubcategories().equals("0")) {
                            intent = new Intent(context, Products.class);
                        } else {
                            // snapCategory is checked before list mode, so when it is set
                            // CatsProds opens even in product-list mode.
                            if (context.getResources().getBoolean(R.bool.snapCategory)) {
                                intent = new Intent(context, CatsProds.class);
                            } else if (AppUtils.isProductListMode(context)) {
                                intent = new Intent(context, Products.class);
                            } else {
                                intent = new Intent(context, Cats.class);
                            }
                        }
                    }
                    intent.putExtra("catId", item.getId());
                } else {
                    // Three-argument adapters: outside multiseller mode the target gets the parent
                    // id as catId and the tapped id as chooseId. For example, child 12 under
                    // parent 5 sends catId 5 and chooseId 12.
                    if (!hasPendingClick) {
                        if (AppUtils.isMultiseller(context) && AppUtils.isMultisellerDisSellers(context)) {
                            intent = (item.getDisplaySellers() == 1)
                                    ? new Intent(context, Shops.class)
                                    : new Intent(context, Subcats.class);
                            // In this multiseller path catId is the row's own id, so chooseId
                            // below repeats the same id.
                            intent.putExtra("catId", item.getId());
                        } else {
                            if (AppUtils.isProductListMode(context)) {
                                intent = new Intent(context, Cats_digi.class);
                                intent.putExtra("catId", item.getParentId());
                            } else {
                                if (context.getResources().getBoolean(R.bool.snapCategory)) {
                                    intent = new Intent(context, CatsProds.class);
                                    intent.putExtra("catId", item.getParentId());
                                } else {
                                    intent = new Intent(context, Productha.class);
                                    intent.putExtra("catId", item.getParentId());
                                }
                            }
                        }
                        intent.putExtra("chooseId", item.getId());
                    } else {
                        if (AppUtils.isMultiseller(context) && AppUtils.isMultisellerDisSellers(context)) {
                            intent = (item.getDisplaySellers() == 1)
                                    ? new Intent(context, Shops.class)
                                    : new Intent(context, Subcats.class);
                            // Only this multiseller path adds fromShops, passed as the string
                            // "true".
                            intent.putExtra("fromShops", "true");
                        } else {
                            if (item.getHasSubcategories().equals("0")) {
                                intent = new Intent(context, Productha.class);
                            } else {
                                if (AppUtils.isProductListMode(context))
                                    intent = new Intent(context, Cats_digi.class);
                                else {
                                    if (context.getResources().getBoolean(R.bool.snapCategory)) {
                                        intent = new Intent(context, CatsProds.class);
                                    } else {
                                        intent = new Intent(context, Subcats.class);
                                    }
                                }
                            }
                        }
                        intent.putExtra("catId", item.getId());
                    }
                }
                // Every Intent launched here carries the row name as onvan. The PeykReq launch
                // above is the one exception.
                intent.putExtra("onvan", item.getName());
                context.startActivity(intent);
            }
        }
    }
}
