/*
 * Supplies one ImageView per path to a ViewPager. instantiateItem makes the view, starts its Glide
 * load and adds it to the container, and destroyItem removes it again. The page view itself is the
 * key object, which isViewFromObject checks by identity. The tap handler exists only when both
 * links and items are given and indexes them by page position, so both need at least as many
 * entries as paths.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.ui.TextSubmitListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obtedor.alibabafood.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of an AutoScrollViewPager, one image each, loaded from the url string resource followed
 * by the path. The listener hears "loaded" when an image has arrived. With links and items (the
 * banner form), a tap opens the page's link by its "link_type", as AppUtils.navigate does.
 */
public class SliderAdapter extends PagerAdapter {
    private Context context;
    private String[] paths;
    private String[] links;
    private ArrayList<HashMap<String, String>> items;
    /**
     * Optional; it must be set before pages load, or those loads go unheard.
     */
    private TextSubmitListener listener;

    /**
     * Image-only form: with no links, pages aren't clickable.
     */
    public SliderAdapter(Context context, String[] paths, String mode) {
        this(context, paths, mode, null, null);
    }

    public SliderAdapter(Context context, String[] paths, String mode, String[] links, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.paths = paths;
        this.links = links;
        this.items = items;
    }

    public void setListener(TextSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One page per path; paths must be non-null.
        return paths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the ImageView that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(context.getString(R.string.url) + paths[position]).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its default failure handling on the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Fires once per loaded page, so the listener can hear "loaded" several times.
                if (listener != null) {
                    listener.onSubmit("loaded");
                }
                // false lets Glide put the drawable into imageView itself.
                return false;
            }
        }).into(imageView);
        if (links != null && items != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // link_type comes from items and the target from links, both at this page's
                    // position.
                    AppUtils.navigate(context, items.get(position).get("link_type"), links[position]);
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }
}
