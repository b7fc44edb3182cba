package app.ui;

/**
 * Told by FilterDialog when its sheet is submitted: cleared when nothing is ticked and no price is
 * set, applied otherwise. The values are read through FilterDialog's getters.
 */
public interface FilterActionListener {
    void onFiltersCleared();

    void onFiltersApplied();
}
