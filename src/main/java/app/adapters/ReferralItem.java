/*
 * Plain holder of one referral row's texts, filled through setters and read by ReferralAdapter,
 * which formats the amount with formatThousands and shows the name, referrer and date unchanged;
 * fields stay null until set.
 */
package app.adapters;

public class ReferralItem {
    private String amount;
    private String referrer;
    private String date;
    private String name;

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }
}
