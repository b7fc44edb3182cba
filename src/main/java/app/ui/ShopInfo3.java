package app.ui;

/**
 * Title, subtitle, count and enabled flag for one entry; count starts at 0 and enabled at false.
 */
public class ShopInfo3 {
    private String title;
    private String subtitle;
    private int count;
    private boolean enabled;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
