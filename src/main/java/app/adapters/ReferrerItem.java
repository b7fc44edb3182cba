/*
 * Plain holder of one referred user's count, total, share and name as strings, read by
 * ReferrerAdapter; the fields are package-private, so code in the same package can also set them
 * without the setters.
 */
package app.adapters;

public class ReferrerItem {
    String count;
    String total;
    String share;
    String name;

    public String getCount() {
        return count;
    }

    public String getTotal() {
        return total;
    }

    public String getName() {
        return name;
    }

    public String getShare() {
        return share;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
