// Stand-in for the daimajia slider's com.daimajia.slider.library.SliderLayout: a FrameLayout holding an auto-scrolling
// pager of slides (BaseSliderView), which moves on every duration (4000 ms unless set), with an optional circle
// indicator, a page transformer and an animation run on each slide that comes on screen.
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;
import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /**
     * Only Accordion exists here; the library offers many more presets, such as Default, Fade and
     * ZoomOut.
     */
    public enum Transformer implements ViewPager.PageTransformer {
        Accordion {
            @Override
            public void transformPage(View page, float position) {
                page.setPivotX(position < 0 ? 0 : page.getWidth());
                page.setScaleX(position < 0 ? 1f + position : 1f - position);
            }
        }
    }

    public enum PresetIndicators {
        Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        final int gravity;

        PresetIndicators(int gravity) {
            this.gravity = gravity;
        }
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final AutoScrollViewPager pager;
    private CirclePageIndicator indicator;
    private BaseAnimationInterface animation;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // The count is just the number of slides, so swiping stops at the first and last
            // slide; the library's pager wraps around endlessly.
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new AutoScrollViewPager(context);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only onNextItemAppear is called; the library also calls the animation's
                // preparing and disappearing hooks around each change.
                if (animation != null) animation.onNextItemAppear(slides.get(position).getView());
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setDuration(4000);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        slides.add(slider);
        adapter.notifyDataSetChanged();
        if (indicator != null) indicator.requestLayout();
    }

    public void setPresetTransformer(Transformer transformer) {
        pager.setPageTransformer(true, transformer);
    }

    public void setPresetIndicator(PresetIndicators presetIndicator) {
        if (indicator != null) removeView(indicator);
        indicator = new CirclePageIndicator(getContext());
        indicator.setViewPager(pager);
        addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, presetIndicator.gravity));
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        this.animation = animation;
    }

    public void setDuration(long duration) {
        pager.setInterval(duration);
        pager.startAutoScroll((int) duration);
    }
}
