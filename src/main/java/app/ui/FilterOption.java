package app.ui;

/**
 * Id, name, parent id and checked flag for one filter option; parentId starts at 0 and checked at
 * false.
 */
public class FilterOption {
    private String id;
    private String name;
    private int parentId;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
