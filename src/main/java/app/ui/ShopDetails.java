package app.ui;

/**
 * Mutable holder for one shop. Ints start at 0 and strings at null until their setters run.
 * AppUtils.parseShopDetails fills it and every reader takes the fields as it does: openTime is
 * the name, name/address the latitude/longitude, code the address, category the delivery time,
 * deliveryTime the logo, logoUrl the id, zone the category id, shopId the open flag, rating the
 * holiday flag, description the opening-time text, closeTime the description, workHours the more
 * info text, thumbUrl the average delivery time, tag the minimum order, distance the comments,
 * minOrder the likes, deliveryPrice the dislikes, discount the favourite flag and reviewCount the
 * info-only flag.
 */
public class ShopDetails {

    /**
     * Public, so it can be written directly as well as through setShopId.
     */
    public int shopId;

    private String name;


    private int minOrder;


    private String address;


    /**
     * logoUrl, thumbUrl, rating, zone and category are package-private, so app.ui classes can read
     * and write them without accessors.
     */
    String logoUrl;


    String thumbUrl;


    /**
     * deliveryPrice, minOrder and distance are ints, so text values must be converted by the
     * caller before setting.
     */
    private int deliveryPrice;


    int rating;

    private int distance;


    private String workHours;


    private String description;


    String zone;

    String category;


    private String code;


    private String tag;

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    private int discount;


    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    private int reviewCount;


    /**
     * openTime, deliveryTime and closeTime stay as strings; no time parsing happens here.
     */
    private String openTime;

    private String deliveryTime;

    private String closeTime;

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinOrder(int minOrder) {
        this.minOrder = minOrder;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setDeliveryPrice(int deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setWorkHours(String workHours) {
        this.workHours = workHours;
    }

    /**
     * The argument is dropped; no field holds a placeholder.
     */
    public void setPlaceholder(String placeholder) {

    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * The argument is dropped as well, and there is no matching getter.
     */
    public void setSpare(String spare) {

    }

    public String getCode() {
        return code;
    }

    public int getDiscount() {
        return discount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getTag() {
        return tag;
    }

    public String getZone() {
        return zone;
    }

    public int getDeliveryPrice() {
        return deliveryPrice;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public int getMinOrder() {
        return minOrder;
    }

    public String getAddress() {
        return address;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getDistance() {
        return distance;
    }

    public int getRating() {
        return rating;
    }

    public String getWorkHours() {
        return workHours;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getOpenTime() {
        return openTime;
    }
}
