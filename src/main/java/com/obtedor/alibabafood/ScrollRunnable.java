package com.obtedor.alibabafood;

import androidx.core.widget.NestedScrollView;

/**
 * After the delay, this posts the scroll onto the scroll view's own queue.
 */
class ScrollRunnable implements Runnable {
    final NestedScrollView finalScroll;

    ScrollRunnable(Blog_Details act, NestedScrollView scroll) {
        finalScroll = scroll;
    }

    @Override
    public void run() {
      finalScroll.post(new ScrollPost(this));
    }


}
