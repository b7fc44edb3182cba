/*
 * Supplies ViewPager pages, one per image path, each an inflated slide_show_navid_items layout
 * whose image Glide loads from the url string resource plus the path.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.obtedor.alibabafood.R;

import com.bumptech.glide.Glide;

public class SlideShowAdapter extends PagerAdapter {

    private String[] imageUrls;
    private Context context;
    private ImageView imageView;

    public SlideShowAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of slide_show_navid_items to be a LinearLayout, since
        // instantiateItem returns that root.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View layout = inflater.inflate(R.layout.slide_show_navid_items, container, false);

        // imageView only ever holds the image of the most recently created page.
        imageView = layout.findViewById(R.id.img);
        Glide.with(context).load(context.getString(R.string.url) +
                imageUrls[position])
                .into(imageView);

        container.addView(layout);
        return layout;
    }
}
