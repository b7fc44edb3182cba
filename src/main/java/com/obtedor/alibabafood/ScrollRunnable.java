/*
 * When Blog_Details runs it after a delay, it posts a ScrollPost onto the scroll view's message
 * queue.
 */
package com.obtedor.alibabafood;

import androidx.core.widget.NestedScrollView;

class ScrollRunnable implements Runnable {
    final NestedScrollView scrollView;

    ScrollRunnable(Blog_Details act, NestedScrollView scroll) {
        scrollView = scroll;
    }

    @Override
    public void run() {
      scrollView.post(new ScrollPost(this));
    }


}
