package app.ui;

/**
 * One shop of the cart with its name, logo, item count and total. Each getter returns null until
 * its setter is called.
 */
public class CartShop {
    private String name;
    private String shopId;
    private String total;
    private String logo;
    private String itemCount;

    public String getLogo() {
        return logo;
    }

    public String getTotal() {
        return total;
    }

    public String getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }
    public String getItemCount() {
        return itemCount;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setMarzFree(String note) {

    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItemCount(String itemCount) {
        this.itemCount = itemCount;
    }
}
