/*
 * Scrolls the NestedScrollView held by its ScrollRunnable to the bottom, once run from the view's
 * queue.
 */
package com.obtedor.alibabafood;

import android.view.View;

class ScrollPost implements Runnable {
    final ScrollRunnable scrollRunnable;
    ScrollPost(ScrollRunnable scrollRunnable) {
        this.scrollRunnable = scrollRunnable;
    }

    @Override
    public void run() {
        scrollRunnable.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
