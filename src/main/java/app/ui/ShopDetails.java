package app.ui;

/**
 * Mutable holder for one shop. Ints start at 0 and strings at null until their setters run.
 * AppUtils.parseShopDetails fills it; active 0 marks a closed shop, holiday 1 a shop on holiday
 * and infoOnly 1 a shop that only shows its information.
 */
public class ShopDetails {

    /**
     * Public, so it can be written directly as well as through setActive.
     */
    public int active;

    private String latitude;


    private int likes;


    private String longitude;


    /**
     * id, averageDeliveryTime, holiday, categoryId and deliveryTime are package-private, so app.ui
     * classes can read and write them without accessors.
     */
    String id;


    String averageDeliveryTime;


    /**
     * dislikes, likes and commentCount are ints, so text values must be converted by the
     * caller before setting.
     */
    private int dislikes;


    int holiday;

    private int commentCount;


    private String moreInfo;


    private String workFrom;


    String categoryId;

    String deliveryTime;


    private String address;


    private String minOrder;

    public void setFaved(int faved) {
        this.faved = faved;
    }

    private int faved;


    public void setInfoOnly(int infoOnly) {
        this.infoOnly = infoOnly;
    }

    private int infoOnly;


    private String name;

    private String logo;

    private String description;

    public void setActive(int active) {
        this.active = active;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAverageDeliveryTime(String averageDeliveryTime) {
        this.averageDeliveryTime = averageDeliveryTime;
    }

    public void setDislikes(int dislikes) {
        this.dislikes = dislikes;
    }

    public void setHoliday(int holiday) {
        this.holiday = holiday;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    /**
     * The argument is dropped; no field holds it.
     */
    public void setAbout(String about) {

    }

    public void setWorkFrom(String workFrom) {
        this.workFrom = workFrom;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setMinOrder(String minOrder) {
        this.minOrder = minOrder;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The argument is dropped as well, and there is no matching getter.
     */
    public void setFreeAbove(String freeAbove) {

    }

    public String getAddress() {
        return address;
    }

    public int getFaved() {
        return faved;
    }

    public int getInfoOnly() {
        return infoOnly;
    }

    public String getMinOrder() {
        return minOrder;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getDislikes() {
        return dislikes;
    }

    public String getId() {
        return id;
    }

    public int getActive() {
        return active;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getLikes() {
        return likes;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAverageDeliveryTime() {
        return averageDeliveryTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getHoliday() {
        return holiday;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public String getWorkFrom() {
        return workFrom;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }
}
