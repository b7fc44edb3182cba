package app.adapters;

/**
 * One line of an order's details, as AppUtils.parseOrderItems reads it. Nothing is validated, and each getter returns null until
 * its setter has run, so callers must handle null.
 */
public class ItemRecord {
    private String productId;
    private String image;
    private String title;
    private String price;
    private String total;
    private String quantity;

    public String getProductId() {
        return productId;
    }

    public String getImage() {
        return image;
    }


    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
