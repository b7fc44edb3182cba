/*
 * Plain holder for one menu item: an Integer icon resource id, a label and a value, each null
 * until set.
 */
package app.ui;

public class MenuEntry {
    Integer iconRes;
    String label;
    String value;

    public Integer getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
