package app.adapters;

/**
 * Plain holder for one shop row. The image follows the five-character rule in ShopChoiceAdapter, and
 * the category id is not displayed, only saved through SettingsStore.
 */
public class ShopItem {
    private String id;
    private String name;
    private String categoryId;
    private String image;

    public String getImage() {
        return image;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
