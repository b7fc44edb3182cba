package app.ui;

/**
 * Told by ProductListAdapter after every cart change, so the screen can refresh its cart views.
 */
public interface SearchRefreshListener {
    void onRefresh();
}
