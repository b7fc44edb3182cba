package app.ui;

public interface FilterCallback {

    /**
     * Receives the chosen filter as a JSON string.
     */
    void onItemChosen(String jsonFilter);

    /**
     * Receives the chosen price bounds as strings.
     */
    void onRangeChosen(String minPrice, String maxPrice);
}
