package app.ui;

/**
 * One step of an order's progress: its name and stat (1 reached, 0 not yet).
 */
public class OrderState {
    String name;
    int stat;

    public OrderState(String name, int stat) {
        this.name = name;
        this.stat = stat;
    }
}
