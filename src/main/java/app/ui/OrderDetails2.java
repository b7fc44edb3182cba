package app.ui;

/**
 * One order row. quantity is an int but price and total are strings, so formatting stays with the
 * caller; fields are package-private.
 */
public class OrderDetails2 {
    String orderId;
    String customerName;
    int quantity;
    String date;
    String total;
    String price;
    String status;

    public String getOrderId() {
        return orderId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getTotal() {
        return total;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

}
