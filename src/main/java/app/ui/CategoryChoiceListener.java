package app.ui;

public interface CategoryChoiceListener {

    /**
     * Receives the id of the chosen sub-category.
     */
    void onSubcategoryChosen(String id);

    /**
     * Receives the id and name of the chosen category.
     */
    void onCategoryChosen(String id, String name);
}
