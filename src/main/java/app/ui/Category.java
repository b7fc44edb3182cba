/*
 * Holds one category's values with a plain getter and setter per field and no checks. Setters
 * overwrite and getters return what was stored, so an unset string reads null and displaySellers
 * reads 0.
 */
package app.ui;

/**
 * One product category, as AppUtils.parseCategories reads it; fields are package-private.
 */
public class Category {
    /**
     * Package-private, so code in app.ui can write these fields directly without the setters.
     */
    String banner;
    String parentId;
    int displaySellers;
    String image;
    String name;
    String id;
    /**
     * Kept as a String rather than a boolean, and getHasSubcategories returns whatever text was
     * set, unchanged.
     */
    String hasSubcategories;

    public String getBanner() {
        return banner;
    }

    public int getDisplaySellers() {
        return displaySellers;
    }

    public String getHasSubcategories() {
        return hasSubcategories;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setDisplaySellers(int displaySellers) {
        this.displaySellers = displaySellers;
    }

    public void setHasSubcategories(String hasSubcategories) {
        this.hasSubcategories = hasSubcategories;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

}
