package app.ui;

/**
 * Told by ProductListAdapter after every cart change, so the screen can refresh its cart views.
 */
public interface CartChangeListener {
    void onCartChanged();
}
