/*
 * Holds one product's fields as plain values with setters and getters, and does no checks or
 * conversions. Numeric fields read 0 and object fields read null until they are set.
 */
package app.ui;

/**
 * One product, as AppUtils.parseItemDetails reads it.
 */
public class ItemDetails {
    /**
     * Kept as text, unlike the numeric order limits below.
     */
    private String count;
    private int pictureRequired;
    /**
     * Stored as given; no range is enforced.
     */
    private float step;

    public void setSpecial(Boolean enabled) {

    }

    /**
     * hasParams is an int, not a boolean, so any value is kept.
     */
    public void setHasParams(int hasParams) {
        this.hasParams = hasParams;
    }

    public void setVirtual(String note) {

    }

    public void setMaxPerOrder(int maxPerOrder) {
        this.maxPerOrder = maxPerOrder;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public void setBulkCount(int bulkCount) {
        this.bulkCount = bulkCount;
    }

    public void setBulkPrice(int bulkPrice) {
        this.bulkPrice = bulkPrice;
    }

    /**
     * Passing null is stored as is, so callers that unbox getShopOpen must handle it.
     */
    public void setShopOpen(Boolean shopOpen) {
        this.shopOpen = shopOpen;

    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPictureRequired(int pictureRequired) {
        this.pictureRequired = pictureRequired;
    }

    /**
     * Any float is accepted, including 0 or negative values.
     */
    public void setStep(float step) {
        this.step = step;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnit(String extra) {

    }

    /**
     * weighted is an int and is stored without mapping to a boolean.
     */
    public void setWeighted(int weighted) {
        this.weighted = weighted;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getBuyButtonText() {
        return buyButtonText;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Package-private, unlike the rest, so other classes in app.ui can read these fields directly.
     */
    int categoryId, bulkCount, bulkPrice;
    String adminId;
    /**
     * Boxed, so getShopOpen returns null until setShopOpen is called.
     */
    Boolean shopOpen;
    /**
     * An int flag that stays 0 until setDisplayBuyButton is called.
     */
    private int displayBuyButton;
    private String buyButtonText, gift, description;
    /**
     * minOrder and maxPerOrder are stored independently; nothing here checks that the minimum
     * stays at or below the maximum.
     */
    private int minOrder;
    private int weighted, maxPerOrder, hasParams;
    private String id, image;
    /**
     * Prices are Strings, so any formatting they carry is kept as given.
     */
    private String name, stock, price, oldPrice;

    public int getDisplayBuyButton() {
        return displayBuyButton;
    }

    public String getGift() {
        return gift;
    }

    public int getHasParams() {
        return hasParams;
    }


    public int getMaxPerOrder() {
        return maxPerOrder;
    }

    public int getMinOrder() {
        return minOrder;
    }


    public int getBulkCount() {
        return bulkCount;
    }

    public int getBulkPrice() {
        return bulkPrice;
    }

    public Boolean getShopOpen() {
        return shopOpen;
    }


    public int getPictureRequired() {
        return pictureRequired;
    }

    public float getStep() {
        return step;
    }

    public String getAdminId() {
        return adminId;
    }

    public String getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }


    public int getWeighted() {
        return weighted;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getStock() {
        return stock;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setBuyButtonText(String buyButtonText) {
        this.buyButtonText = buyButtonText;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDisplayBuyButton(int displayBuyButton) {
        this.displayBuyButton = displayBuyButton;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }
}
