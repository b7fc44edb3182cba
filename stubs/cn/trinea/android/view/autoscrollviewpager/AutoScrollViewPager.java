// Stand-in for trinea's auto-scroll view pager, cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager: an
// androidx ViewPager that, once startAutoScroll is called, moves to the next page every interval (back to the first
// after the last) while it is attached to a window.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean autoScroll;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) setCurrentItem((getCurrentItem() + 1) % count);
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        removeCallbacks(scroll);
        postDelayed(scroll, delayTimeInMills);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scroll);
            postDelayed(scroll, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
