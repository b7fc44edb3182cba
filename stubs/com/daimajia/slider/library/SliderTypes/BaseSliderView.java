// Stand-in for the daimajia slider's com.daimajia.slider.library.SliderTypes.BaseSliderView: one slide of a
// SliderLayout, an image loaded with Glide from a URL, with a description.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {
    public enum ScaleType {
        Fit
    }

    protected final Context mContext;
    private String description;
    private String url;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public String getDescription() {
        return description;
    }

    /** The slide's view, made once; SliderLayout shows it as a page. */
    public abstract View getView();

    protected void bindImage(ImageView target) {
        if (scaleType == ScaleType.Fit) target.setScaleType(ImageView.ScaleType.FIT_XY);
        if (url != null) Glide.with(mContext).load(url).into(target);
    }
}
