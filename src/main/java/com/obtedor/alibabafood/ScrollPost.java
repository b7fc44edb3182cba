package com.obtedor.alibabafood;

/**
 * Second stage: runs from the scroll view's queue to jump to the bottom.
 */
class ScrollPost implements Runnable {
    final ScrollRunnable scrollRunnable;
    ScrollPost(ScrollRunnable scrollRunnable) {
        this.scrollRunnable = scrollRunnable;
    }

    @Override
    public void run() {
        // 130 is View.FOCUS_DOWN
        scrollRunnable.finalScroll.fullScroll(130);
    }
}
