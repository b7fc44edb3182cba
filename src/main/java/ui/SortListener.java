package ui;

/**
 * Receives the sort chosen in SortDialog: the caption to show and the listing URL with the sort
 * applied.
 */
public interface SortListener {
    void onSortSelected(String caption, String newUrl);
}
