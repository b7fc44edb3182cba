package app.adapters;

/**
 * One row of the wallet or club-points history. The amount is signed text ("-" marks a debit).
 */
public class Transaction {
    private String id;
    private String reason;
    private String dates;
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return dates;
    }

    public String getSubject() {
        return reason;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
