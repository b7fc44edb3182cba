package app.ui;

/**
 * Receives the order code once its feedback submission is confirmed.
 */
public interface SelectionListener {
    void onSelected(String ordercode);
}
