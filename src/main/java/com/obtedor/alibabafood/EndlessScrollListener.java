package com.obtedor.alibabafood;

import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the bottom of the NestedScrollView content comes within visibleThreshold
 * pixels of the visible area. Only one request may be outstanding; a larger item count ends the
 * wait.
 */
public abstract class EndlessScrollListener implements
        NestedScrollView.OnScrollChangeListener {
    // Distance in pixels from the bottom of the content at which the next load is triggered
    private int visibleThreshold = 0;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the data set after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    RecyclerView.LayoutManager layoutManager;


    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager) {
        // A threshold of 300 px means loading starts slightly before the real end of the content
        // is reached.
        this.visibleThreshold = 300 ;
        this.layoutManager = layoutManager;
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The last child is taken as the content. diff is how far its bottom lies below the
        // visible area. For example, bottom 2000, height 800 and scrollY 950 give diff 250, which
        // is at most 300, so a load fires.
        View contentView = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

        int diff = (contentView.getBottom()-(nestedScrollView.getHeight()+nestedScrollView.getScrollY()));
        int totalItemCount = layoutManager.getItemCount();

        // If the total item count is smaller than before, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // With an empty list, loading stays true, so no page is requested until the first data
            // arrives.
            if (totalItemCount == 0) { this.loading = true; }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn’t currently loading, we check to see if we have reached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (diff <= visibleThreshold )) {
            // The page is incremented before the call, so from starting index 0 the first request
            // is page 1. loading is set after onLoadMore returns, so the next call waits until the
            // count grows.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

}
