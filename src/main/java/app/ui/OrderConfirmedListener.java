/*
 * Callback given the order code once the confirmation request answers "ok".
 */
package app.ui;

public interface OrderConfirmedListener {
    void onOrderConfirmed(String orderCode);
}
