/*
 * Holds one order's values as they are set and read back, with no logic beyond storing and
 * returning them. Most values are strings, while cancelable and displayPayOnline are ints.
 * OrderAdapter reads these values on bind, and its callbacks change received and confirmed in
 * place.
 */
package app.adapters;

/**
 * Order row as shown by OrderAdapter. Flags are kept as strings and compared with literals such as
 * "1". OrderAdapter therefore needs peykFlag, statusCode, paymentId and downloadJson non-null
 * before binding, and received or confirmed too, depending on resource flags.
 */
public class OrderItem {

    /**
     * The fields without private can also be set directly by other classes in app.adapters,
     * bypassing the setters.
     */
    String orderCode;
    private String date;
    private String statusText;
    private String price;
    String deliveryAddress;
    String couponCode;
    private String userCode;
    private String paymentId;

    private String statusCode;
    String payment;
    String sellerName;
    /**
     * OrderAdapter sends orderId, not orderCode, to the server and matches it when updating rows;
     * orderCode is displayed and passed to OrderDetails.
     */
    private String orderId;
    int displayPayOnline;
    /**
     * Both ints default to 0 until set, so an unset cancelable hides OrderAdapter's cancel button,
     * which shows only for exactly 1.
     */
    int cancelable;

    private String peykFlag;
    String downloadJson;
    private String comment;
    private String confirmed;
    /**
     * received and confirmed are compared with "1", and OrderAdapter's callbacks set them to "1",
     * which hides the matching button on the next bind.
     */
    private String received;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setReserved(String reserved) {

    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getCancelable() {
        return cancelable;
    }

    public int getDisplayPayOnline() {
        return displayPayOnline;
    }

    public String getPeykFlag() {
        return peykFlag;
    }

    public String getDownloadJson() {
        return downloadJson;
    }

    public String getReceived() {
        return received;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getComment() {
        return comment;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPayment() {
        return payment;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getDate() {
        return date;
    }

    public String getPrice() {
        return price;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setCancelable(int cancelable) {
        this.cancelable = cancelable;
    }

    public void setDisplayPayOnline(int displayPayOnline) {
        this.displayPayOnline = displayPayOnline;
    }

    public void setPeykFlag(String peykFlag) {
        this.peykFlag = peykFlag;
    }

    public void setDownloadJson(String downloadJson) {
        this.downloadJson = downloadJson;
    }

    public void setReceived(String received) {
        this.received = received;
    }

    public void setConfirmed(String confirmed) {
        this.confirmed = confirmed;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }
}
