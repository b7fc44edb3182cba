// Stand-in for the daimajia slider's com.daimajia.slider.library.SliderTypes.TextSliderView: the image over the
// whole slide with the description text along its bottom (hidden when empty; tagged "description").
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {
    private View view;

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // This stub builds the view on the first call and then hands back that same view, while
        // the library's TextSliderView inflates a new view from its layout on each call.
        if (view == null) {
            FrameLayout frame = new FrameLayout(mContext);
            ImageView image = new ImageView(mContext);
            frame.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            TextView text = new TextView(mContext);
            text.setTag("description");
            text.setText(getDescription());
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0x77000000);
            text.setVisibility(TextUtils.isEmpty(getDescription()) ? View.GONE : View.VISIBLE);
            frame.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bindImage(image);
            view = frame;
        }
        return view;
    }
}
