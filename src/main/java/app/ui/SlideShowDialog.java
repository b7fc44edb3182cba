/*
 * Shows a set of image paths in a full-screen dialog with a swipeable pager and a row of
 * thumbnails. The constructor reverses the path order, builds and shows the dialog with a
 * SlideShowAdapter, then adds one thumbnail per image. Tapping a thumbnail moves the pager to the
 * same index, which works because both use the reversed array.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obtedor.alibabafood.R;

import com.bumptech.glide.Glide;

public class SlideShowDialog {

    private ViewPager pager;
    private LinearLayout thumbsLayout;
    private Context context;
    private String[] images;
    private Dialog dialog;
    private SlideShowAdapter adapter;

    public SlideShowDialog(Context context, String[] images) {
        this.context = context;
        this.images = new String[images.length];

        int g = 0;
        // Reverses the order: ["a","b","c"] becomes ["c","b","a"].
        for (int i = images.length - 1; i >= 0; i--) {
            this.images[g] = images[i];
            g++;
        }

        // buildDialog must run first, because buildThumbnails uses the dialog, pager and
        // thumbsLayout it sets.
        buildDialog();

        buildThumbnails();
    }

    private void buildThumbnails() {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;

        if (images.length > 0) {
            for (int g = 0; g < images.length; g++) {
                View layout = activity.getLayoutInflater().inflate(R.layout.slideshow_navid_bottom, null);

                ImageView img = layout.findViewById(R.id.img_slideshow_bottom);

                Glide.with(context).load(context.getString(R.string.url) +
                        images[g])
                        .into(img);
                // Each thumbnail's tag holds its index as text, read back on click to select the
                // same pager page.
                img.setTag(String.valueOf(g));
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int i = Integer.parseInt(img.getTag().toString());
                        pager.setCurrentItem(i);
                    }
                });

                thumbsLayout.addView(layout);
            }
            // With at least one image, sc_slideshow is raised above its sibling views; with none,
            // the thumbnail row is hidden.
            dialog.findViewById(R.id.sc_slideshow).bringToFront();
        }
        else
            thumbsLayout.setVisibility(View.GONE);
    }

    private void buildDialog() {
        dialog = new Dialog(context, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.slide_show_navid);

        ImageView closeButton = dialog.findViewById(R.id.img_slideshow_close);
        closeButton.bringToFront();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        thumbsLayout = dialog.findViewById(R.id.ln_slideshow_images);

        pager = dialog.findViewById(R.id.vp_slideshow_navid);
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            public void transformPage(View page, float position) {
                // Pages turn around the vertical axis by -30 degrees per page of offset, e.g. a
                // page one step to the right (position 1) turns -30 degrees and the centered page
                // 0 degrees.
                page.setRotationY(position * -30);
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        //adapter
        adapter = new SlideShowAdapter(context, images);
        pager.setAdapter(adapter);
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        //display dialog
        dialog.show();
        // The window is set to fill the screen once the dialog is shown.
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * The constructor already shows the dialog, so this shows it again after it has been
     * dismissed.
     */
    public void show() {

        dialog.show();
    }
}
