package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.obtedor.alibabafood.R;

/**
 * Puts a pager of the product's images into the host dialog's frm_slideshow frame (the caller then
 * shows the frame). Tapping a picture opens the full-screen SlideShowDialog.
 */
public class ImagePagerFrame {
    public ImagePagerFrame(final Context context, final String[] images, Dialog host) {
        ViewGroup frame = host.findViewById(R.id.frm_slideshow);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new SlideShowAdapter(context, images) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = (View) super.instantiateItem(container, position);
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SlideShowDialog(context, images);
                    }
                });
                return page;
            }
        });
        frame.removeAllViews();
        frame.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
