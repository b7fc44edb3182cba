package app.ui;

/**
 * Plain data holder. The title and name accessors are crossed: getTitle returns the value from
 * setName, and getName returns the value from setTitle.
 */
public class ItemDetails {
    private String category;
    private int stock;
    private float weight;

    public void setEnabled(Boolean enabled) {

    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setNote(String note) {

    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setAvailable(Boolean available) {
        this.available = available;

    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setExtra(String extra) {

    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the field set by setName, not by setTitle.
     */
    public String getTitle() {
        return name;
    }

    public int getTotal() {
        return total;
    }

    /**
     * These fields are package-private and can be read directly within app.ui. The ints default to
     * 0.
     */
    int total, page, pageSize;
    String imageName;
    /**
     * Boxed, so getAvailable returns null until setAvailable is called.
     */
    Boolean available;
    private int priority;
    private String name, subtitle, tag;
    private int position;
    private int rating, quantity, sortOrder;
    private String brand, url;
    private String title, description, code, imageUrl;

    public int getPriority() {
        return priority;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }


    public int getQuantity() {
        return quantity;
    }

    public int getPosition() {
        return position;
    }


    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Boolean getAvailable() {
        return available;
    }


    public int getStock() {
        return stock;
    }

    public float getWeight() {
        return weight;
    }

    public String getImageName() {
        return imageName;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }


    public int getRating() {
        return rating;
    }

    public String getBrand() {
        return brand;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the field set by setTitle, not by setName.
     */
    public String getName() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
